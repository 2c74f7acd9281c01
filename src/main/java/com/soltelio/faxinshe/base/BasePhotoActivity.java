/*
 * Forwards the activity's lifecycle to one TakePhoto instance so a picture chosen in another app
 * comes back here. onCreate restores TakePhoto's state before BaseActivity's onCreate runs, and
 * onSaveInstanceState saves it. onActivityResult passes each result to TakePhoto before the
 * superclass sees it. The three result methods are empty here, so subclasses override the ones
 * they need.
 */
package com.soltelio.faxinshe.base;

import android.content.Intent;
import android.os.Bundle;

import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoImpl;
import com.jph.takephoto.model.TResult;

/**
 * A screen that picks pictures from the gallery or the camera: hands the activity's state and
 * results to TakePhoto, which answers through takeSuccess / takeFail / takeCancel.
 */
public abstract class BasePhotoActivity extends BaseActivity implements TakePhoto.TakeResultListener {
    private TakePhoto takePhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so TakePhoto has its saved state back before the screen sets
        // itself up.
        getTakePhoto().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        getTakePhoto().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    public TakePhoto getTakePhoto() {
        // Created once, then shared by the lifecycle calls and by subclasses.
        if (takePhoto == null) {
            // The activity is both TakePhoto's host and its result listener.
            takePhoto = new TakePhotoImpl(this, this);
        }
        return takePhoto;
    }

    @Override
    public void takeSuccess(TResult result) {
    }

    @Override
    public void takeFail(TResult result, String msg) {
    }

    @Override
    public void takeCancel() {
    }
}
