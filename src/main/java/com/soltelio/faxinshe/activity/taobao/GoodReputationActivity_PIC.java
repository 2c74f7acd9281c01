/*
 * Runs the review step of an order. initdata chooses the review text, the sample image and the
 * server type from status, and shows the order's product image and store name. The copy button
 * puts the text on the clipboard. With upload type 0 the screenshot comes from a screen capture:
 * overlay, storage and consent steps, then FloatWindowsService, whose file returns through
 * CompleteScreenShotBroadcast. Otherwise it comes from the TakePhoto gallery picker. Both paths
 * end in uploadimg, which stores the returned key in assessmentImg. Submitting needs that key and
 * a confirmation, then posts the order id, type and key to AppConfig.overAssessmentUrl.
 */
package com.soltelio.faxinshe.activity.taobao;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.soltelio.faxinshe.R;
import com.soltelio.faxinshe.base.BasePhotoActivity;
import com.soltelio.faxinshe.base.Constant;
import com.soltelio.faxinshe.bean.OrderBean;
import com.soltelio.faxinshe.bean.OrderDetail;
import com.soltelio.faxinshe.screenshot.FloatWindowsService;
import com.soltelio.faxinshe.showdata.ViewSampleImageActivity;
import com.soltelio.faxinshe.util.AppConfig;
import com.soltelio.faxinshe.util.BaseUtils;
import com.soltelio.faxinshe.util.FileUtil;
import com.soltelio.faxinshe.util.QiNiuCallBack;
import com.soltelio.faxinshe.util.QiNiuUtil;
import com.soltelio.faxinshe.util.SaveLog;
import com.soltelio.faxinshe.util.UserUtil;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.TResult;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * The review step of a Taobao order (started by Fragment_order3 with "detail", "order" and "status"):
 * status 6 = receipt confirmed with the good review (assessmentContent, sample 2, type 1),
 * status 8 = the follow-up review (additionalAssessmentContent, sample 3, type 2).
 * The user copies the text, posts it, adds the screenshot (screen capture or gallery) and submits it.
 */
public class GoodReputationActivity_PIC extends BasePhotoActivity {
    String TAG = "GoodReputationActivity_PIC";
    /**
     * These request codes route the overlay settings and the capture consent to onActivityResult,
     * and the storage request to onRequestPermissionsResult.
     */
    public static int OVERLAY_PERMISSION_REQ_CODE = 1234;
    public static int READ_Write_EXTERNAL_STORAGE = 77;
    public static int REQUEST_MEDIA_PROJECTION = 18;

    ImageView back, good_reputation_img, img_haopin, img_haopin_delete, img_eg;
    TextView good_reputation_busname, good_reputation_content, to_submit;
    Button good_reputation_copy;
    private TakePhoto takePhoto;
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    CompleteScreenShotBroadcast completeScreenShotBroadcast = new CompleteScreenShotBroadcast();

    OrderBean order = null;
    OrderDetail detail = null;
    /**
     * Read from the intent with a default of 0. Any value other than 6, including that default,
     * takes the follow-up branch in initdata and sample type 3.
     */
    int status = 0;
    /**
     * Derived from status in initdata and sent unchanged by submit, so it is always 1 or 2.
     */
    int type = 0;
    String assessmentText = "";
    /**
     * Uploaded screenshot key. A non-empty key blocks new uploads, and an empty one blocks
     * submitting.
     */
    String assessmentImg = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good_reputation_pic);
        order = (OrderBean) getIntent().getSerializableExtra("order");
        detail = (OrderDetail) getIntent().getSerializableExtra("detail");
        status = getIntent().getIntExtra("status", 0);
        // RECEIVER_NOT_EXPORTED keeps broadcasts sent by other apps from reaching this receiver.
        ContextCompat.registerReceiver(this, completeScreenShotBroadcast, new IntentFilter(Constant.CompleteScreenShotBroadcast), ContextCompat.RECEIVER_NOT_EXPORTED);
        initview();
    }

    @Override
    public void findviewWithId() {
        back = findViewById(R.id.back);
        good_reputation_img = findViewById(R.id.good_reputation_img);
        good_reputation_busname = findViewById(R.id.good_reputation_busname);
        good_reputation_content = findViewById(R.id.good_reputation_content);
        good_reputation_copy = findViewById(R.id.good_reputation_copy);
        img_haopin = findViewById(R.id.img_haopin);
        img_haopin_delete = findViewById(R.id.img_haopin_delete);
        img_eg = findViewById(R.id.img_eg);
        to_submit = findViewById(R.id.to_submit);
    }

    @Override
    public void initListener() {
        back.setOnClickListener(this);
        good_reputation_copy.setOnClickListener(this);
        img_haopin.setOnClickListener(this);
        img_haopin_delete.setOnClickListener(this);
        img_eg.setOnClickListener(this);
        to_submit.setOnClickListener(this);
    }

    @Override
    public void initdata() {
        takePhoto = getTakePhoto();
        // Pictures taken through TakePhoto are limited to 50 * 1024 = 51200 bytes and 800 pixels.
        takePhoto.onEnableCompress(new CompressConfig.Builder().setMaxSize(50 * 1024).setMaxPixel(800).create(), true);
        // Status 6 goes to the server as type 1, status 8 as type 2 (as in ConfirmReceiveActivity_PIC).
        if (status == 6) {
            type = 1;
            assessmentText = detail.getAssessmentContent();
            img_eg.setImageResource(R.drawable.eg_haopin);
        } else {
            type = 2;
            assessmentText = detail.getAdditionalAssessmentContent();
            img_eg.setImageResource(R.drawable.eg_zhuipin);
        }
        // A null or empty text shows the placeholder, and the copy button then copies no text.
        good_reputation_content.setText(TextUtils.isEmpty(assessmentText) ? "无" : assessmentText);
        String firstpic = order.getFirstPic();
        // Any address that does not start with http, such as a protocol-relative one beginning
        // with //, gets http: prepended. https addresses pass unchanged because they also start
        // with http.
        if (!firstpic.startsWith("http")) {
            firstpic = "http:" + firstpic;
        }
        ImageLoader.getInstance().displayImage(firstpic, good_reputation_img);
        good_reputation_busname.setText("" + order.getStoreName());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.good_reputation_copy:
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setPrimaryClip(ClipData.newPlainText("Label", TextUtils.isEmpty(assessmentText) ? "" : assessmentText));
                showToast("已复制到剪贴板");
                break;
            case R.id.img_eg:
                Intent img_eg = new Intent();
                img_eg.setClass(this, ViewSampleImageActivity.class);
                // The sample viewer gets type 2 for status 6 and type 3 for every other status.
                img_eg.putExtra("type", status == 6 ? 2 : 3);
                startActivity(img_eg);
                break;
            case R.id.img_haopin:
                // Once a key is stored, taps on the slot do nothing until the delete button clears
                // it.
                if (!TextUtils.isEmpty(assessmentImg)) {
                    return;
                }
                // Upload type 0 starts the screen-capture chain; any other value opens the
                // gallery.
                if (UserUtil.getuploadType(this) == 0) {
                    askForPermission();
                } else {
                    selectpic();
                }
                break;
            case R.id.img_haopin_delete:
                // Clearing the key blocks submit again and lets the slot be tapped for a new
                // upload.
                assessmentImg = "";
                img_haopin.setImageResource(R.drawable.icon_upimg);
                img_haopin_delete.setVisibility(View.GONE);
                break;
            case R.id.to_submit:
                if (TextUtils.isEmpty(assessmentImg)) {
                    showToast("请上传评价截图");
                    return;
                }
                // The POST starts only from the dialog's positive button; the negative button just
                // closes the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("提示");
                builder.setMessage("请确保已在淘宝按照要求完成评价");
                builder.setPositiveButton("确定提交", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        submit();
                    }
                });
                builder.setNegativeButton("取消", null);
                builder.show();
                break;
        }
    }

    /**
     * Checks the network, then decodes and shrinks the file and uploads it under a fresh UUID
     * name. When the key comes back, the image and the delete button are shown. On failure the
     * user gets a retry toast and assessmentImg keeps its previous value.
     */
    void uploadimg(String filepath) {
        if (!BaseUtils.isNetWork(getApplicationContext())) {
            showToast("请检查您的网络");
            return;
        }
        showLoading2("正在上传图片");
        String tempname = UUID.randomUUID().toString() + ".png";
        try {
            Bitmap bitmap = FileUtil.getimage(new File(filepath).getAbsolutePath());
            File newFile = FileUtil.sizeCompress(bitmap);
            if (newFile != null) {
                QiNiuUtil.uploadfile(newFile, tempname, new QiNiuCallBack() {
                    @Override
                    public void callback(String value) {
                        dismissProgressDialog();
                        // This key is what submit sends as pikeAssessmentImg.
                        assessmentImg = value;
                        img_haopin_delete.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage("http://images.example/" + value, img_haopin);
                    }
                });
            } else {
                dismissProgressDialog();
                showToast("请重新上传图片");
            }
        } catch (Exception e) {
            dismissProgressDialog();
            showToast("请重新上传图片");
            e.printStackTrace();
        }
    }

    void submit() {
        if (!BaseUtils.isNetWork(this)) {
            showToast("请检查网络");
            return;
        }
        showLoading2("正在加载");
        // The body carries the order id, type 1 or 2 and the image key; the token goes in a
        // header.
        RequestParams parms = new RequestParams(AppConfig.overAssessmentUrl);
        parms.addBodyParameter("id", "" + order.getOrderId());
        parms.addBodyParameter("type", type + "");
        parms.addBodyParameter("pikeAssessmentImg", assessmentImg);
        parms.addHeader("access_token", UserUtil.gettoken(this));
        x.http().post(parms, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                SaveLog.SaveSuccess(AppConfig.overAssessmentUrl, s);
                dismissProgressDialog();
                try {
                    JSONObject json = new JSONObject(s);
                    if (json.getBoolean("success")) {
                        showToast("提交成功");
                        // The order stays in the after-sale tab (6 -> 8, or 8 -> 7 awaiting payback): tab 3 reloads.
                        Intent intent = new Intent();
                        intent.setAction(Constant.Fra3HBroadcast);
                        intent.putExtra("dump", 3);
                        sendBroadcast(intent);
                        finish();
                    } else {
                        // A refusal from the server goes to errorExecute with the server's
                        // errorMessage.
                        errorExecute("", json.getString("errorMessage"), GoodReputationActivity_PIC.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                SaveLog.SaveError(AppConfig.overAssessmentUrl, throwable.toString());
                Log.e(TAG, "s onError   " + b);
                // xUtils calls onFinished after each outcome, so the dialog is dismissed there as
                // well.
                dismissProgressDialog();
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                dismissProgressDialog();
            }

            @Override
            public void onFinished() {
                dismissProgressDialog();
            }
        });
    }

    void selectpic() {
        // The gallery opens only while external storage is mounted.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "SD卡不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        takePhoto.onPickFromGallery();
    }

    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        // uploadimg scales and compresses the picture itself
        uploadimg(result.getImage().getOriginalPath());
    }

    @Override
    public void takeFail(TResult result, String msg) {
        super.takeFail(result, msg);
        // A failed pick only shows the message; the slot is left unchanged.
        Toast.makeText(this, "Error:" + msg, Toast.LENGTH_SHORT).show();
    }

    // The screen capture: overlay permission, storage permission, capture consent, then the floating button.
    public void askForPermission() {
        // Records step 4, where PddDoOrderActivity3 records step 3, before the permission chain
        // starts.
        UserUtil.setdoorderstep(this, 4);
        // Below API 23, or when overlay permission is already granted, the chain skips straight to
        // the storage step.
        if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(this)) {
            Toast.makeText(this, "当前无权限，请授权允许【悬浮框】", Toast.LENGTH_LONG).show();
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), OVERLAY_PERMISSION_REQ_CODE);
        } else {
            startWindow();
        }
    }

    void startWindow() {
        // Storage is requested only on API 23 and above, and only when READ or WRITE is missing.
        if (Build.VERSION.SDK_INT >= 23 && !storageGranted()) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, READ_Write_EXTERNAL_STORAGE);
        } else {
            startwindows2();
        }
    }

    /**
     * True only when both READ and WRITE external storage are granted.
     */
    boolean storageGranted() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The grants are read again through storageGranted rather than from grantResults. On
        // refusal the user is sent to this app's settings page and no capture starts.
        if (requestCode == READ_Write_EXTERNAL_STORAGE) {
            if (storageGranted()) {
                startwindows2();
            } else {
                Toast.makeText(this, "请开启“" + getResources().getString(R.string.app_name) + "”的【存储】权限", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    void startwindows2() {
        // The answer to the system consent dialog returns under REQUEST_MEDIA_PROJECTION.
        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), REQUEST_MEDIA_PROJECTION);
    }

    void stopwindow() {
        // Called once the capture file arrives, so the floating service stops.
        stopService(new Intent(getApplicationContext(), FloatWindowsService.class));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == OVERLAY_PERMISSION_REQ_CODE) {
            // If overlay permission is still missing, only a toast is shown. If it was granted,
            // the chain moves on to the storage step.
            if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(this)) {
                Toast.makeText(this, "权限授予失败，无法开启悬浮窗", Toast.LENGTH_SHORT).show();
            } else {
                startWindow();
            }
        } else if (requestCode == REQUEST_MEDIA_PROJECTION) {
            // The consent intent is handed to FloatWindowsService before the service starts. A
            // refusal or a null intent puts the upload icon back.
            if (resultCode == Activity.RESULT_OK && data != null) {
                FloatWindowsService.setResultData(data);
                startService(new Intent(getApplicationContext(), FloatWindowsService.class));
            } else {
                img_haopin.setImageResource(R.drawable.icon_upimg);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; a receiver left registered would leak this
        // activity.
        unregisterReceiver(completeScreenShotBroadcast);
        super.onDestroy();
    }

    /**
     * Receives the capture file path in the filepath extra, stops the floating service and uploads
     * that file.
     */
    class CompleteScreenShotBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopwindow();
            uploadimg(intent.getStringExtra("filepath"));
        }
    }
}
