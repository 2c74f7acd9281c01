/*
 * Replacement for the TakePhoto library (com.jph.takephoto.app.TakePhoto), which no registry serves.
 * Written from the app's calls only: pick from gallery, capture to a given file, compress, and the
 * activity callbacks the host forwards.
 */
package com.jph.takephoto.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.TResult;

public interface TakePhoto {

    /** Lets the user pick an image from the gallery. */
    void onPickFromGallery();

    /** Takes a photo with the camera into the file given by outPutUri (a file: Uri). */
    void onPickFromCapture(Uri outPutUri);

    /** Compresses each result with config; showCompressDialog shows a progress dialog meanwhile. */
    void onEnableCompress(CompressConfig config, boolean showCompressDialog);

    void onCreate(Bundle savedInstanceState);

    void onSaveInstanceState(Bundle outState);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    interface TakeResultListener {
        void takeSuccess(TResult result);

        void takeFail(TResult result, String msg);

        void takeCancel();
    }
}
