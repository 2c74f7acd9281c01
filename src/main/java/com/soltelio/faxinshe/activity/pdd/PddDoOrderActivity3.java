/*
 * Collects a payment screenshot, a PDD order number and an amount, and submit posts them with the
 * order id to AppConfig.overTaskPdd. With upload type 0 the screenshot comes from a screen
 * capture: overlay permission, storage permission and capture consent, then FloatWindowsService,
 * whose file returns through CompleteScreenShotBroadcast. Any other upload type uses the TakePhoto
 * gallery picker. Both paths end in uploadimg. screentype marks a pending image and paymentImg
 * holds the uploaded key; both are shared by the click handler, the permission and result
 * callbacks and the upload callback. The key and the typed fields are kept in SharedPreferences
 * across onPause and onResume.
 */
package com.soltelio.faxinshe.activity.pdd;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.soltelio.faxinshe.R;
import com.soltelio.faxinshe.base.BasePhotoActivity;
import com.soltelio.faxinshe.base.Constant;
import com.soltelio.faxinshe.bean.PddOrderBean;
import com.soltelio.faxinshe.screenshot.FloatWindowsService;
import com.soltelio.faxinshe.util.AppConfig;
import com.soltelio.faxinshe.util.BaseUtils;
import com.soltelio.faxinshe.util.CheckUtil;
import com.soltelio.faxinshe.util.ContextUtil;
import com.soltelio.faxinshe.util.FileUtil;
import com.soltelio.faxinshe.util.QiNiuCallBack;
import com.soltelio.faxinshe.util.QiNiuUtil;
import com.soltelio.faxinshe.util.SaveLog;
import com.soltelio.faxinshe.util.SharedPreferencesUtil;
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
 * Step three of a PDD order: the payment. The user uploads the payment screenshot and types the
 * PDD order number and the amount paid; on success the order is paid and the PDD lists switch to
 * tab 2.
 */
public class PddDoOrderActivity3 extends BasePhotoActivity {
    String TAG = "PddDoOrderActivity3";
    ImageView back;
    TextView tv_giveup;
    TextView order3_goodsname;
    TextView order3_price;
    TextView order3_paymentRequirement;
    ImageView img_pay;
    ImageView img_pay_delete;
    EditText order3_et;
    EditText order3_actualPayment;
    TextView to_submit;

    /**
     * Set from ContextUtil in onCreate. initdata and submit dereference it, so it must already be
     * set when this screen opens.
     */
    public PddOrderBean pddOrderBean = null;
    /** Upload key of the payment screenshot; empty until uploaded. */
    String paymentImg = "";
    /** Non-empty while a screenshot is pending, which blocks a second capture. */
    String screentype = "";
    private TakePhoto takePhoto;

    /**
     * These request codes route the overlay settings screen and the capture consent back into
     * onActivityResult, and the storage request into onRequestPermissionsResult. Each code must
     * differ from the other two.
     */
    public static int OVERLAY_PERMISSION_REQ_CODE = 1234;
    public static int READ_Write_EXTERNAL_STORAGE = 77;
    public static int REQUEST_MEDIA_PROJECTION = 18;
    /**
     * Both receivers are registered in onCreate and unregistered in onDestroy. They are inner
     * classes so that they can call this activity's methods.
     */
    CompleteScreenShotBroadcast completeScreenShotBroadcast = new CompleteScreenShotBroadcast();
    GiveUpOrderBroadcast giveUpOrderBroadcast = new GiveUpOrderBroadcast();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdd_do_order3);
        pddOrderBean = ContextUtil.getPddOrderBean();
        // RECEIVER_NOT_EXPORTED keeps broadcasts sent by other apps from reaching these receivers.
        ContextCompat.registerReceiver(this, giveUpOrderBroadcast, new IntentFilter(Constant.GiveUpOrderBroadcast), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, completeScreenShotBroadcast, new IntentFilter(Constant.CompleteScreenShotBroadcast), ContextCompat.RECEIVER_NOT_EXPORTED);
        initview();
    }

    @Override
    public void findviewWithId() {
        back = (ImageView) findViewById(R.id.back);
        tv_giveup = (TextView) findViewById(R.id.tv_giveup);
        order3_goodsname = (TextView) findViewById(R.id.order3_goodsname);
        order3_price = (TextView) findViewById(R.id.order3_price);
        order3_paymentRequirement = (TextView) findViewById(R.id.order3_paymentRequirement);
        img_pay = (ImageView) findViewById(R.id.img_pay);
        img_pay_delete = (ImageView) findViewById(R.id.img_pay_delete);
        order3_et = (EditText) findViewById(R.id.order3_et);
        order3_actualPayment = (EditText) findViewById(R.id.order3_actualPayment);
        to_submit = (TextView) findViewById(R.id.to_submit);
    }

    @Override
    public void initListener() {
        back.setOnClickListener(this);
        tv_giveup.setOnClickListener(this);
        img_pay.setOnClickListener(this);
        img_pay_delete.setOnClickListener(this);
        to_submit.setOnClickListener(this);
    }

    @Override
    public void initdata() {
        initTakePhoto();
        order3_goodsname.setText("" + pddOrderBean.getProductName());
        order3_price.setText("单价:￥" + pddOrderBean.getUnitPrice());
        String paymentRequirement = pddOrderBean.getPaymentRequirement();
        // TextUtils.isEmpty covers both null and empty, so either case shows the placeholder
        // instead of a bare label.
        order3_paymentRequirement.setText("付款要求:" + (TextUtils.isEmpty(paymentRequirement) ? "无" : paymentRequirement));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_giveup:
                Intent intent = new Intent();
                intent.setClass(this, PddGiveUpOrderActivity.class);
                startActivity(intent);
                break;
            case R.id.img_pay:
                // Upload type 0 starts the screen-capture chain; any other value opens the
                // gallery.
                if (UserUtil.getuploadType(this) == 0) {
                    // A capture already under way blocks a second one. An uploaded image blocks
                    // replacement until the delete button clears paymentImg.
                    if (!TextUtils.isEmpty(screentype)) {
                        return;
                    }
                    if (TextUtils.isEmpty(paymentImg)) {
                        screentype = "paymentImg";
                        // The slot shows the in-progress image until the upload callback shows the
                        // result, or until clearscreentype or onActivityResult restores the upload
                        // icon.
                        img_pay.setImageResource(R.drawable.img_doing);
                        askForPermission();
                    }
                } else {
                    // Here screentype is set after the picker starts; uploadimg only stores the
                    // returned key while screentype still reads paymentImg.
                    if (TextUtils.isEmpty(paymentImg)) {
                        selectpic();
                        screentype = "paymentImg";
                    }
                }
                break;
            case R.id.img_pay_delete:
                // The preference is cleared as well; otherwise onResume would bring the deleted
                // image back.
                paymentImg = "";
                img_pay.setImageResource(R.drawable.icon_upimg);
                img_pay_delete.setVisibility(View.GONE);
                SharedPreferencesUtil.putData("paymentImg", paymentImg);
                break;
            case R.id.to_submit:
                submit();
                break;
        }
    }

    /**
     * Checks run in order and stop at the first failure: screenshot, order number, amount,
     * network. Only after all of them pass does the loading dialog open and the POST start.
     */
    void submit() {
        if (TextUtils.isEmpty(paymentImg)) {
            showToast("请进行付款截图");
            return;
        }
        String pddOrderId = order3_et.getText().toString().trim();
        if (TextUtils.isEmpty(pddOrderId)) {
            showToast("请输入拼多多订单号");
            order3_et.requestFocus();
            return;
        }
        String actualPayment = order3_actualPayment.getText().toString().trim();
        if (TextUtils.isEmpty(actualPayment)) {
            showToast("请输入实际付款金额");
            order3_actualPayment.requestFocus();
            return;
        }
        // The || short-circuits, so parseFloat only runs on text that isIntOrFloat accepted. The
        // accepted range is 1 to 5000 inclusive: 0.5 and 5000.01 are refused, while 1 and 5000
        // pass.
        if (!CheckUtil.isIntOrFloat(actualPayment) || Float.parseFloat(actualPayment) < 1 || Float.parseFloat(actualPayment) > 5000) {
            showToast("实际付款金额应为大于1并且小于5000");
            order3_actualPayment.requestFocus();
            return;
        }
        if (!BaseUtils.isNetWork(this)) {
            showToast("请检查网络");
            return;
        }
        showLoading2("正在加载");
        // The body carries the order id, the typed PDD order number and amount, and the uploaded
        // image key; the token goes in a header.
        RequestParams parms = new RequestParams(AppConfig.overTaskPdd);
        parms.addBodyParameter("orderId", pddOrderBean.getOrderId() + "");
        parms.addBodyParameter("pddOrderId", pddOrderId);
        parms.addBodyParameter("actualPayment", actualPayment);
        parms.addBodyParameter("paymentImg", paymentImg);
        parms.addHeader("access_token", UserUtil.gettoken(this));
        x.http().post(parms, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                SaveLog.SaveSuccess(AppConfig.overTaskPdd, s);
                dismissProgressDialog();
                Log.e(TAG, "overTaskPdd  " + s);
                try {
                    JSONObject json = new JSONObject(s);
                    // A body that is not JSON, or that lacks success, only prints a stack trace;
                    // the user sees the dialog close and nothing more.
                    if (json.getBoolean("success")) {
                        showToast("做单完成！");
                        // The PDD pager moves to tab 2 (paid) and every PDD list reloads.
                        Intent intent = new Intent();
                        intent.setAction(Constant.Fra2HBroadcastPDD);
                        intent.putExtra("dump", 2);
                        sendBroadcast(intent);
                        finish();
                    } else {
                        // A refusal from the server goes to errorExecute with the server's
                        // errorMessage.
                        errorExecute("", json.getString("errorMessage"), PddDoOrderActivity3.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                SaveLog.SaveError(AppConfig.overTaskPdd, throwable.toString());
                // xUtils calls onFinished after onSuccess, onError or onCancelled, so the dialog
                // is dismissed again there whatever the outcome.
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

    @Override
    public void onResume() {
        // The screenshot key and the typed values survive leaving the screen (capture, gallery).
        paymentImg = (String) SharedPreferencesUtil.getData("paymentImg", "");
        order3_et.setText((String) SharedPreferencesUtil.getData("pddOrderId", ""));
        order3_actualPayment.setText((String) SharedPreferencesUtil.getData("actualPayment", ""));
        // The image and the delete button are shown only when a key is stored; with no key, the
        // slot keeps whatever the layout or the click handler last set.
        if (!TextUtils.isEmpty(paymentImg)) {
            ImageLoader.getInstance().displayImage("http://img.example/" + paymentImg, img_pay);
            img_pay_delete.setVisibility(View.VISIBLE);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // The fields are saved trimmed on every pause, so onResume can refill them after the
        // settings screens, the capture consent or the gallery return.
        SharedPreferencesUtil.putData("pddOrderId", order3_et.getText().toString().trim());
        SharedPreferencesUtil.putData("actualPayment", order3_actualPayment.getText().toString().trim());
        super.onPause();
    }

    /** Records step 3, then overlay permission, storage permission and capture consent. */
    public void askForPermission() {
        UserUtil.setdoorderstep(this, 3);
        // Below API 23 overlays need no runtime grant, so the chain goes straight to the storage
        // step.
        if (Build.VERSION.SDK_INT >= 23) {
            if (!Settings.canDrawOverlays(this)) {
                Toast.makeText(this, "当前无权限，请授权允许【悬浮框】", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                // The answer returns in onActivityResult, which checks canDrawOverlays again
                // instead of trusting the result code.
                startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE);
            } else {
                startWindow();
            }
        } else {
            startWindow();
        }
    }

    /**
     * Both READ and WRITE external storage must be granted before capture consent is requested.
     * Otherwise the answer arrives in onRequestPermissionsResult.
     */
    void startWindow() {
        if (Build.VERSION.SDK_INT >= 23) {
            int flag1 = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            int flag2 = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (flag1 == PackageManager.PERMISSION_GRANTED && flag2 == PackageManager.PERMISSION_GRANTED) {
                startwindows2();
            } else {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, READ_Write_EXTERNAL_STORAGE);
            }
        } else {
            startwindows2();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The grants are read again with checkSelfPermission rather than from grantResults, so
        // granting only one of the two still counts as refused.
        if (requestCode == READ_Write_EXTERNAL_STORAGE && Build.VERSION.SDK_INT >= 23) {
            int flag1 = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            int flag2 = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (flag1 == PackageManager.PERMISSION_GRANTED && flag2 == PackageManager.PERMISSION_GRANTED) {
                startwindows2();
            } else {
                String appname = getResources().getString(R.string.app_name);
                Toast.makeText(this, "请开启“" + appname + "”的【存储】权限", Toast.LENGTH_LONG).show();
                // On refusal the user is sent to this app's page in system settings, and the
                // pending capture ends so that a later tap can start over.
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
                clearscreentype();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == OVERLAY_PERMISSION_REQ_CODE) {
            // If overlay permission is still missing, the pending capture is dropped and the
            // upload icon comes back. Otherwise the chain moves on to the storage step.
            if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(this)) {
                Toast.makeText(this, "权限授予失败，无法开启悬浮窗", Toast.LENGTH_SHORT).show();
                screentype = "";
                img_pay.setImageResource(R.drawable.icon_upimg);
            } else {
                startWindow();
            }
        } else if (requestCode == REQUEST_MEDIA_PROJECTION) {
            // The consent intent is handed to FloatWindowsService before the service starts. A
            // refusal or a null intent ends the pending capture.
            if (resultCode == RESULT_OK && data != null) {
                FloatWindowsService.setResultData(data);
                startService(new Intent(getApplicationContext(), FloatWindowsService.class));
            } else {
                screentype = "";
                img_pay.setImageResource(R.drawable.icon_upimg);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    void startwindows2() {
        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        // The answer to the system consent dialog returns under REQUEST_MEDIA_PROJECTION.
        startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), REQUEST_MEDIA_PROJECTION);
    }

    void stopwindow() {
        // Called when the capture file arrives, so the floating service stops once its file has
        // been delivered.
        stopService(new Intent(getApplicationContext(), FloatWindowsService.class));
    }

    void selectpic() {
        // The gallery opens only while external storage is mounted.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "SD卡不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        takePhoto.onPickFromGallery();
    }

    /**
     * Both the capture path and the gallery path end here. The method decodes and shrinks the
     * file, uploads it and, when the key comes back, fills the slot. Every failure path calls
     * clearscreentype so the slot can be tapped again.
     */
    void uploadimg(String filepath) {
        if (!BaseUtils.isNetWork(getApplicationContext())) {
            showToast("请检查您的网络");
            clearscreentype();
            return;
        }
        showLoading2("正在上传图片");
        // A random UUID gives each upload its own name, so a second upload never reuses the first
        // one's.
        String tempname = UUID.randomUUID().toString() + ".png";
        try {
            Bitmap bitmap = FileUtil.getimage(new File(filepath).getAbsolutePath());
            File file = FileUtil.sizeCompress(bitmap);
            if (file != null) {
                // The callback's value is the key that submit later sends as paymentImg.
                QiNiuUtil.uploadfile(file, tempname, new QiNiuCallBack() {
                    @Override
                    public void callback(String value) {
                        dismissProgressDialog();
                        // Field and view changes go through runOnUiThread, so they happen on the
                        // UI thread whichever thread delivers the callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The key is kept only while screentype still names this slot.
                                // screentype is cleared in either case, which ends the pending
                                // state.
                                if (screentype.equalsIgnoreCase("paymentImg")) {
                                    paymentImg = value;
                                    ImageLoader.getInstance().displayImage("http://img.example/" + value, img_pay);
                                    img_pay_delete.setVisibility(View.VISIBLE);
                                    // The key is persisted so that onResume can show the image
                                    // again after the user leaves and returns.
                                    SharedPreferencesUtil.putData("paymentImg", paymentImg);
                                }
                                screentype = "";
                            }
                        });
                    }
                });
            } else {
                dismissProgressDialog();
                showToast("请重新上传图片");
                clearscreentype();
            }
        } catch (Exception e) {
            dismissProgressDialog();
            showToast("请重新上传图片");
            clearscreentype();
            e.printStackTrace();
        }
    }

    /** Ends a capture or pick that failed or was refused: the slot shows the upload icon again and screentype is cleared. */
    void clearscreentype() {
        if (screentype.equalsIgnoreCase("paymentImg")) {
            img_pay.setImageResource(R.drawable.icon_upimg);
        }
        screentype = "";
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
        // A failed pick only shows the message; screentype is left as it was.
        Toast.makeText(this, "Error:" + msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void takeCancel() {
        super.takeCancel();
    }

    private void initTakePhoto() {
        takePhoto = getTakePhoto();
        // The limits are 50 * 1024 = 51200 bytes and 800 pixels.
        CompressConfig compressConfig = new CompressConfig.Builder().setMaxSize(50 * 1024).setMaxPixel(800).create();
        takePhoto.onEnableCompress(compressConfig, true);
    }

    /**
     * Fired when a capture file is ready; its filepath extra names the image to upload.
     */
    class CompleteScreenShotBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopwindow();
            uploadimg(intent.getStringExtra("filepath"));
        }
    }

    /**
     * Finishes this screen whenever Constant.GiveUpOrderBroadcast arrives, so a give-up completed
     * on another screen also closes this step.
     */
    class GiveUpOrderBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters both receivers registered in onCreate; a receiver left registered would leak
        // this activity.
        unregisterReceiver(giveUpOrderBroadcast);
        unregisterReceiver(completeScreenShotBroadcast);
        super.onDestroy();
    }
}
