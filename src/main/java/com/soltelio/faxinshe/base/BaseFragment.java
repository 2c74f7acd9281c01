/*
 * Gives fragments the same setup order and helpers as BaseActivity: initview runs findviewWithId,
 * initListener, then initdata. Every use of the host activity is guarded, because a fragment may
 * be detached by the time a request answers. The ProgressDialog is created lazily on the activity
 * and dismissed in onDestroy.
 */
package com.soltelio.faxinshe.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

/**
 * Every page: finds its views, sets its listeners, loads its data, and shares the toast,
 * the loading dialog and the handling of a refused request.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    private ProgressDialog progressDialog;

    @Override
    public void onDestroy() {
        dismissProgressDialog();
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
        // getActivity is null while detached; the toast is then dropped.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    public void showLoading2(String msg) {
        // No dialog without a live host activity.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /** A request the server refused: tell the user why. */
    public void errorExecute(String orderno, String errorMessage, Activity activity) {
        dismissProgressDialog();
        // Without an activity the toast is skipped, but the dialog is still dismissed.
        if (activity != null) {
            Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
        }
    }
}
