/*
 * Sends a file and its key as one multipart POST through the xUtils HTTP client and parses the
 * JSON reply. Both public entry points build exactly the same request. A success flag leads to the
 * caller's callback; a false flag, unparseable JSON or a transport error all end in failed(), the
 * single failure path.
 */
package com.soltelio.faxinshe.util;

import android.util.Log;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;

/**
 * Uploads image files to the file store. The store answers {"success":true,"content":"<key>",...};
 * on success the callback gets the stored key (callers show it under their image host and submit the key).
 * On failure the callback is not called and a toast tells the user.
 */
public class QiNiuUtil {

    private static final String TAG = "QiNiuUtil";
    private static final String UPLOAD_URL = "http://upload.example/upload";

    /** Uploads an order screenshot or picture under key. */
    public static void uploadfile(File file, String key, QiNiuCallBack callBack) {
        upload(file, key, callBack);
    }

    /** Uploads a picture of the user's own data (identity, account screenshots) under key. */
    public static void uploadfileUser(File file, String key, QiNiuCallBack callBack) {
        upload(file, key, callBack);
    }

    private static void upload(File file, final String key, final QiNiuCallBack callBack) {
        RequestParams params = new RequestParams(UPLOAD_URL);
        params.setMultipart(true);
        params.addBodyParameter("key", key);
        params.addBodyParameter("file", file);
        // The request is asynchronous, so upload returns at once. A cancelled request reaches
        // neither the callback nor failed().
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e(TAG, "upload " + key + "  " + result);
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.optBoolean("success")) {
                        // If the reply has no content field, the key that was sent is passed back
                        // instead.
                        String stored = json.optString("content", key);
                        // A null callBack is allowed: the upload still happens and only its result
                        // is dropped.
                        if (callBack != null) {
                            callBack.callback(stored);
                        }
                    } else {
                        failed(json.optString("errorMessage", ""));
                    }
                } catch (JSONException e) {
                    failed(e.toString());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // isOnCallback is true when the exception came out of onSuccess, so no failure
                // toast is shown for an upload the store already accepted.
                if (isOnCallback) {
                    // the upload worked; the caller's callback threw
                    Log.e(TAG, "callback of " + key, ex);
                    return;
                }
                failed(String.valueOf(ex));
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private static void failed(String reason) {
        Log.e(TAG, "upload failed  " + reason);
        // x.app() is the application context, so the toast needs no activity and still shows after
        // the screen that started the upload is gone.
        Toast.makeText(x.app(), "图片上传失败，请重试", Toast.LENGTH_SHORT).show();
    }
}
