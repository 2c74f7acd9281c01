/*
 * Gives every screen one setup order and shared helpers. onCreate registers the activity with
 * CloseActivityClass. onDestroy dismisses any loading dialog so it does not outlive its window,
 * then removes the activity. Subclasses call initview themselves once their layout is set, and it
 * runs findviewWithId, initListener, then initdata. Each activity lazily creates one
 * ProgressDialog and reuses it.
 */
package com.soltelio.faxinshe.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.soltelio.faxinshe.util.CloseActivityClass;

/**
 * Every screen: finds its views, sets its listeners, loads its data, and shares the toast,
 * the loading dialog and the handling of a refused request.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Created on the first showLoading2 and reused afterwards; each call replaces its message.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CloseActivityClass.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        CloseActivityClass.removeActivity(this);
        super.onDestroy();
    }

    public void initview() {
        findviewWithId();
        initListener();
        initdata();
    }

    public abstract void findviewWithId();

    public abstract void initListener();

    public abstract void initdata();

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int resId) {
        showToast(getString(resId));
    }

    public void showLoading2(String msg) {
        // A finishing activity gets no dialog, since showing one on a closing window would fail.
        if (isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            // The user cannot cancel it, so every request path must call dismissProgressDialog.
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    public void showLoading2(int resId) {
        showLoading2(getString(resId));
    }

    public void dismissProgressDialog() {
        // Does nothing when no dialog was made or it is already hidden, so callers may dismiss
        // twice.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /** A request the server refused: tell the user why. */
    public void errorExecute(String orderno, String errorMessage, Activity activity) {
        // orderno is not used here; the toast uses the activity that is passed in.
        dismissProgressDialog();
        Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
    }
}
