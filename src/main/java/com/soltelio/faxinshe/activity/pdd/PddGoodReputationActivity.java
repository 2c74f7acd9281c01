/*
 * Lets a user attach a screenshot of a review for the order held by ContextUtil, then submit it.
 * The image comes from one of two paths, chosen by UserUtil.getuploadType. One is a screen-capture
 * flow: overlay permission, then storage permissions, then the system capture consent, then
 * FloatWindowsService, whose result comes back through CompleteScreenShotBroadcast as a file path.
 * The other is a gallery pick through TakePhoto. Both paths end in uploadimg, which compresses the
 * image, uploads it under a random name and stores the returned key in pikeAssessmentImg and in
 * SharedPreferences, tagged with the order id so onResume can restore it. submit posts the order
 * id and that key with the access token; on success it clears the cache, sends a broadcast and
 * finishes.
 */
package com.soltelio.faxinshe.activity.pdd;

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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.soltelio.faxinshe.R;
import com.soltelio.faxinshe.base.BasePhotoActivity;
import com.soltelio.faxinshe.base.Constant;
import com.soltelio.faxinshe.bean.PddOrderBean;
import com.soltelio.faxinshe.screenshot.FloatWindowsService;
import com.soltelio.faxinshe.showdata.ImageShowActivity;
import com.soltelio.faxinshe.util.AppConfig;
import com.soltelio.faxinshe.util.BaseUtils;
import com.soltelio.faxinshe.util.ContextUtil;
import com.soltelio.faxinshe.util.FileUtil;
import com.soltelio.faxinshe.util.QiNiuCallBack;
import com.soltelio.faxinshe.util.QiNiuUtil;
import com.soltelio.faxinshe.util.SaveLog;
import com.soltelio.faxinshe.util.SharedPreferencesUtil;
import com.soltelio.faxinshe.util.UserUtil;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TResult;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

//好评截图
public class PddGoodReputationActivity extends BasePhotoActivity {
    String TAG = "PddGoodReputationActivity";
    ImageView back;
    TextView good_reputation_money;//佣金
    //商品图片
    ImageView good_reputation_img;
    //商家名称
    TextView good_reputation_busname;
    //好评内容
    TextView good_reputation_content;
    //复制好评
    Button good_reputation_copy;
    /**
     * Remote key returned by the upload, not a full address; empty means no screenshot yet. It
     * decides whether a tap on the image starts acquisition or opens the large view, and whether
     * submit goes ahead. Displayed images prefix a fixed host to it.
     */
    String pikeAssessmentImg = "";
    //好评截图
    ImageView img_haopin, img_haopin_delete;
    TextView to_submit;
    View rootview;
    /**
     * Read once in onCreate; initdata, onResume, uploadimg and submit all call methods on it
     * without a null check, so it has to be set before this screen opens.
     */
    public PddOrderBean pddOrderBean = null;//订单信息
    /**
     * Registered in onCreate and unregistered in onDestroy, so screenshot results are received
     * only while this activity exists.
     */
    CompleteScreenShotBroadcast completeScreenShotBroadcast = new CompleteScreenShotBroadcast();
    /**
     * Request code for the overlay-permission settings screen; onActivityResult branches on it.
     */
    public static int OVERLAY_PERMISSION_REQ_CODE = 1234;
    /**
     * Request code for the storage permission prompt, matched in onRequestPermissionsResult.
     */
    public static int READ_Write_EXTERNAL_STORAGE = 77;
    private CompressConfig compressConfig;
    private CropOptions cropOptions;
    //裁剪之后的图片路径
    private Uri imageUri;
    /**
     * Assigned in initTakePhoto, which initdata calls; selectpic uses it, so the gallery path
     * works only after initdata has run.
     */
    private TakePhoto takePhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdd_good_reputation);
        rootview = LayoutInflater.from(this).inflate(R.layout.activity_pdd_good_reputation, null);
        pddOrderBean = ContextUtil.getPddOrderBean();
        //好评截图之后
        ContextCompat.registerReceiver(this, completeScreenShotBroadcast, new IntentFilter
                (Constant.CompleteScreenShotBroadcast), ContextCompat.RECEIVER_NOT_EXPORTED);
        initview();
    }

    @Override
    public void findviewWithId() {
        back = (ImageView) findViewById(R.id.back);
        good_reputation_money = (TextView) findViewById(R.id.good_reputation_money);
        good_reputation_img = (ImageView) findViewById(R.id.good_reputation_img);
        good_reputation_busname = (TextView) findViewById(R.id.good_reputation_busname);
        good_reputation_content = (TextView) findViewById(R.id.good_reputation_content);
        good_reputation_copy = (Button) findViewById(R.id.good_reputation_copy);
        //好评截图
        img_haopin = (ImageView) findViewById(R.id.img_haopin);
        img_haopin_delete = (ImageView) findViewById(R.id.img_haopin_delete);
        to_submit = (TextView) findViewById(R.id.to_submit);
    }

    //监听控件
    @Override
    public void initListener() {
        back.setOnClickListener(this);
        good_reputation_copy.setOnClickListener(this);
        img_haopin.setOnClickListener(this);
        //删除图片
        img_haopin_delete.setOnClickListener(this);
        //提交
        to_submit.setOnClickListener(this);
    }

    @Override
    public void initdata() {
        initTakePhoto();
        // Commission is wrapped with a yuan sign before and the unit after; a commission of 3.5
        // shows as ￥3.5元.
        good_reputation_money.setText("￥" + pddOrderBean.getPikeCommission() + "元");
        // Concatenating with an empty string turns a null field into the text "null" rather than
        // throwing.
        ImageLoader.getInstance().displayImage(pddOrderBean.getFirstPic() + "", good_reputation_img);
        good_reputation_busname.setText(pddOrderBean.getStoreName() + "");
        good_reputation_content.setText(pddOrderBean.getGoodAssessment() + "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.good_reputation_copy:
                //复制到剪贴板
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // 将文本内容放到系统剪贴板里。
                ClipData mClipData = ClipData.newPlainText("Label", pddOrderBean.getGoodAssessment() + "");
                cm.setPrimaryClip(mClipData);
                showToast("已复制到剪贴板");
                break;
            case R.id.img_haopin:
                // With no uploaded key yet, a tap starts acquisition: upload type 0 goes to the
                // screen-capture flow, any other value to the gallery picker.
                if (TextUtils.isEmpty(pikeAssessmentImg)) {
                    if (UserUtil.getuploadType(PddGoodReputationActivity.this) == 0) {
                        askForPermission();
                    } else {
                        selectpic();

                    }
                } else {
                    //查看大图
                    String imgnetpath = "http://images.example/" + pikeAssessmentImg;
                    // Once a key exists, the tap opens the full-size image instead, using the same
                    // host prefix as onResume and uploadimg.
                    Intent intent = new Intent();
                    intent.putExtra("imgnetpath", imgnetpath);
                    intent.setClass(PddGoodReputationActivity.this, ImageShowActivity.class);
                    startActivity(intent);
                }

                break;
            case R.id.img_haopin_delete:
                //删除图片
                pikeAssessmentImg = "";
                img_haopin.setImageResource(R.drawable.icon_upimg);
                img_haopin_delete.setVisibility(View.GONE);
                SharedPreferencesUtil.putData("pikeAssessmentImg_id", 0);
                SharedPreferencesUtil.putData("pikeAssessmentImg", "");
                break;
            case R.id.to_submit:
                //提交好评
                if (TextUtils.isEmpty(pikeAssessmentImg)) {
                    showToast("请上传好评截图");
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("提示");
                    builder.setMessage("请确保已在【拼多多】按照要求完成好评");
                    builder.setPositiveButton("确定提交", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            submit();
                        }
                    });
                    builder.setNegativeButton("取消", null);
                    builder.show();
                }
                break;
        }
    }

    @Override
    public void onResume() {
        //读取上次上传的图片
        int tmp_assessmentImg_id = (int) SharedPreferencesUtil.getData("pikeAssessmentImg_id", 0);
        String tmp_assessmentImg = (String) SharedPreferencesUtil.getData("pikeAssessmentImg", "");
        if (tmp_assessmentImg_id == pddOrderBean.getOrderId()) {
            pikeAssessmentImg = tmp_assessmentImg;
            // A matching id with an empty cached key still overwrites the field with the empty
            // text, but nothing is shown.
            if (!TextUtils.isEmpty(tmp_assessmentImg)) {
                String imgnetpath = "http://images.example/" + pikeAssessmentImg;
                img_haopin_delete.setVisibility(View.VISIBLE);
                Log.e(TAG, "haopingimg  " + imgnetpath);
                ImageLoader.getInstance().displayImage(imgnetpath, img_haopin);
            }
        }
        super.onResume();
    }


    //上传图片
    void uploadimg(String filepath) {
        // Returning before showLoading2 means there is no dialog to dismiss on this path.
        if (!BaseUtils.isNetWork(getApplicationContext())) {
            showToast("请检查您的网络");
            return;
        }

        showLoading2("正在上传图片");
        //生成一个随机的文件名
        String tempname = UUID.randomUUID().toString() + ".png";
        Log.e(TAG, "tempname  " + tempname);
        File imagefile = new File(filepath);
        //缓存地址
        StringBuffer stringBuffer = new StringBuffer(FileUtil.getAppPath(PddGoodReputationActivity.this));
        stringBuffer.append(File.separator);
        stringBuffer.append("A_ScreenCapture_ComPress");
        try {
            //读取原图
            Bitmap bitmap = FileUtil.getimage(imagefile.getAbsolutePath());
            //压缩
            File newFile = FileUtil.sizeCompress(bitmap);
            // A null file from sizeCompress means compression produced nothing; the dialog is
            // closed and the user is asked to upload again.
            if (newFile != null) {
                Log.e(TAG, "imagefile  " + imagefile.length());
                Log.e(TAG, "imagefile  " + imagefile.getAbsolutePath());
                Log.e(TAG, "newFile  " + newFile.length());
                Log.e(TAG, "newFile  " + newFile.getAbsolutePath());
                // The callback gets the remote key. It closes the dialog, shows the delete icon,
                // stores the key and loads the remote image. It also caches the key with the order
                // id so that onResume can bring it back when the user returns.
                QiNiuUtil.uploadfile(newFile, tempname, new QiNiuCallBack() {
                    @Override
                    public void callback(String value) {
                        dismissProgressDialog();
                        Log.e(TAG, "value  " + value);
                        String imgnetpath = "http://images.example/" + value;
                        img_haopin_delete.setVisibility(View.VISIBLE);
                        pikeAssessmentImg = value;
                        Log.e(TAG, "haopingimg  " + imgnetpath);
                        //显示在控件中
                        ImageLoader.getInstance().displayImage(imgnetpath, img_haopin);
                        //临时缓存一下
                        SharedPreferencesUtil.putData("pikeAssessmentImg_id", pddOrderBean.getOrderId());
                        SharedPreferencesUtil.putData("pikeAssessmentImg", pikeAssessmentImg);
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

    /**
     * Receives a finished capture: the floating window is stopped first, then the path from the
     * "filepath" extra goes to uploadimg.
     */
    class CompleteScreenShotBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            //结束悬浮窗
            stopwindow();
            String filepath = intent.getStringExtra("filepath");

            //开始上传图片
            uploadimg(filepath);
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; a receiver left registered after the activity
        // is destroyed would leak it.
        unregisterReceiver(completeScreenShotBroadcast);
        super.onDestroy();
    }


    /**
     * 动态申请权限
     */
    public void askForPermission() {
        // Records order step 4 through UserUtil before any permission check.
        UserUtil.setdoorderstep(PddGoodReputationActivity.this, 4);
        //6.0以上动态申请权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Without the overlay permission, this app's overlay settings page opens. Its result
            // returns to onActivityResult under OVERLAY_PERMISSION_REQ_CODE, which calls
            // startWindow only if the permission is now granted.
            if (!Settings.canDrawOverlays(this)) {
                Toast.makeText(this, "当前无权限，请授权允许【悬浮框】", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE);
            } else {
                //权限已有，可以显示悬浮窗
                startWindow();
            }

        } else {
            //6.0以下
            startWindow();
        }

    }

    //启动悬浮窗
    void startWindow() {
        //6.0以上动态申请权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Both read and write storage must be granted; if either is missing, both are
            // requested and onRequestPermissionsResult checks again.
            int flag1 = ContextCompat.checkSelfPermission(PddGoodReputationActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
            int flag2 = ContextCompat.checkSelfPermission(PddGoodReputationActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (flag1 == PackageManager.PERMISSION_GRANTED && flag2 == PackageManager.PERMISSION_GRANTED) {
                //权限已有，可以显示悬浮窗
                startwindows2();
            } else {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, READ_Write_EXTERNAL_STORAGE);

            }

        } else {
            //6.0以下
            startwindows2();
        }
    }


    /**
     * Instead of reading grantResults, this checks both storage permissions again. If both are
     * granted it moves on to the capture consent. Otherwise it opens this app's details page in
     * system settings, where the user can enable storage.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (requestCode == READ_Write_EXTERNAL_STORAGE) {
            //6.0以上动态申请权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //权限检查
                int flag1 = ContextCompat.checkSelfPermission(PddGoodReputationActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
                int flag2 = ContextCompat.checkSelfPermission(PddGoodReputationActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (flag1 == PackageManager.PERMISSION_GRANTED && flag2 == PackageManager.PERMISSION_GRANTED) {
                    //权限已有，可以显示悬浮窗
                    startwindows2();
                } else {
                    //没有给予权限
                    String appname = getResources().getString(R.string.app_name);
                    Toast.makeText(PddGoodReputationActivity.this, "请开启“" + appname + "”的【存储】权限", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivity(intent);
                }

            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /*结束悬浮窗*/
    void stopwindow() {
        // Stopping the service removes the floating window once a capture has been delivered.
        Intent intent = new Intent(getApplicationContext(), FloatWindowsService.class);
        stopService(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Back from overlay settings: the permission is checked again, and only a grant continues
        // to the storage check in startWindow.
        if (requestCode == OVERLAY_PERMISSION_REQ_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    Toast.makeText(PddGoodReputationActivity.this, "权限授予失败，无法开启悬浮窗", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(PddGoodReputationActivity.this, "权限授予成功！", Toast.LENGTH_SHORT).show();
                    startWindow();

                }

            } else {
                startWindow();
            }
        } else if (requestCode == REQUEST_MEDIA_PROJECTION) {
            // The consent Intent is handed to FloatWindowsService before the service starts. A
            // refusal or a null Intent puts the upload placeholder back on the image.
            if (resultCode == Activity.RESULT_OK && data != null) {
                FloatWindowsService.setResultData(data);
                //启动悬浮窗
                Intent intent = new Intent(getApplicationContext(), FloatWindowsService.class);
                startService(intent);
            } else {
                img_haopin.setImageResource(R.drawable.icon_upimg);
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Request code for the system screen-capture consent opened in startwindows2.
     */
    public static int REQUEST_MEDIA_PROJECTION = 18;

    void startwindows2() {
        // MediaProjection exists only from API 21, so on older devices the capture flow stops here
        // without any message.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // The system shows its own capture consent; its answer arrives in onActivityResult under
        // REQUEST_MEDIA_PROJECTION.
        startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(),
                REQUEST_MEDIA_PROJECTION);

    }

    //提交好评
    void submit() {

        if (!BaseUtils.isNetWork(this)) {
            showToast("请检查网络");
            return;
        }

        showLoading2("正在加载");
        // The body carries the order id and the uploaded key, not a full address; the user token
        // goes in the access_token header.
        RequestParams parms = new RequestParams(AppConfig.overAssessmentPdd);
        int orderId = pddOrderBean.getOrderId();
        parms.addBodyParameter("orderId", orderId + "");
        parms.addBodyParameter("pikeAssessmentImg", pikeAssessmentImg);
        String access_token = UserUtil.gettoken(PddGoodReputationActivity.this);
        parms.addHeader("access_token", access_token);
        Log.e(TAG, "orderId  " + orderId);
        Log.e(TAG, "pikeAssessmentImg  " + pikeAssessmentImg);
        x.http().post(parms, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                SaveLog.SaveSuccess(AppConfig.overAssessmentUrl, s);
                dismissProgressDialog();
                Log.e(TAG, "s  " + s);
                try {
                    // The response must be JSON with a boolean "success"; malformed text or a
                    // missing key throws JSONException, which shows the load-failure message.
                    JSONObject json = new JSONObject(s);
                    boolean success = json.getBoolean("success");
                    if (success) {//接口请求成功
                        showToast("提交成功");
                        //清空缓存
                        SharedPreferencesUtil.putData("pikeAssessmentImg_id", 0);
                        SharedPreferencesUtil.putData("pikeAssessmentImg", "");

                        //发送消息
                        Intent intent = new Intent();
                        intent.setAction(Constant.Fra2HBroadcastPDD);
                        intent.putExtra("dump", 3);
                        sendBroadcast(intent);
                        PddGoodReputationActivity.this.finish();
                    } else {
                        //给出提示信息
                        String errorMessage = json.getString("errorMessage");
                        errorExecute("", errorMessage, PddGoodReputationActivity.this);
                    }
                } catch (JSONException e) {
                    showToast(R.string.loadfail);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Network errors are logged and the dialog closed, but the user gets no message.
                SaveLog.SaveError(AppConfig.overAssessmentUrl, throwable.toString());
                Log.e(TAG, "s onError   " + b);
                dismissProgressDialog();
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                Log.e(TAG, "s onCancelled  ");
                dismissProgressDialog();
            }

            @Override
            public void onFinished() {
                Log.e(TAG, "s onFinished  ");
                // In xUtils, onFinished follows success, error or cancel, so dismissing here
                // covers every outcome.
                dismissProgressDialog();
            }
        });
    }

    /**
     * 获取图库图片
     */
    void selectpic() {
        // Gallery picking requires mounted external storage; otherwise a toast is shown and no
        // picker opens.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Toast.makeText(PddGoodReputationActivity.this, "SD卡不存在", Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        imageUri = getImageCropUri();
        // The picked image comes back through takeSuccess, takeFail or takeCancel.
        takePhoto.onPickFromGallery();

    }

    @Override
    public void takeSuccess(TResult result) {
        Log.e(TAG, "takeSuccess(TResult result)  ");
        super.takeSuccess(result);
        // Uses the original path of the picked image, which is decoded and compressed here before
        // the new file's path goes to uploadimg.
        String iconPath = result.getImage().getOriginalPath();
        Log.e(TAG, "takeSuccess   iconPath  " + iconPath);
        Log.e(TAG, "iconPath  " + iconPath);
        Log.e(TAG, "iconPath  " + iconPath);
        try {
            //读取原图
            Bitmap bitmap = FileUtil.getimage(iconPath);
            //压缩
            File newFile = FileUtil.sizeCompress(bitmap);
            // A null file from compression gets the same retry message as an exception.
            if (newFile != null) {
                //开始上传
                uploadimg(newFile.getAbsolutePath());
            } else {
                showToast("请重新上传图片");
            }
        } catch (Exception e) {
            showToast("请重新上传图片");
            e.printStackTrace();
        }

    }

    @Override
    public void takeFail(TResult result, String msg) {
        super.takeFail(result, msg);
        // The library's message is shown unchanged after "Error:".
        Toast.makeText(this, "Error:" + msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void takeCancel() {
        super.takeCancel();
    }

    /*初始化库*/
    private void initTakePhoto() {
        takePhoto = getTakePhoto();
        // Square 1:1 crop, with setWithOwnCrop(false) selecting the system crop tool rather than
        // the library's own.
        cropOptions = new CropOptions.Builder().setAspectX(1).setAspectY(1).setWithOwnCrop(false).create();
        compressConfig = new CompressConfig.Builder().setMaxSize(50 * 1024).setMaxPixel(800).create();
        // Library compression aims for at most 50 KB (50 × 1024 bytes) and 800 pixels on the
        // longest side; the true flag shows a progress dialog while it compresses.
        takePhoto.onEnableCompress(compressConfig, true);//使用开源库实现压缩
    }

    /**
     * 裁剪后图片的绝对路径
     */
    private Uri getImageCropUri() {
        // The file is named by the current time in milliseconds under a temp folder on external
        // storage, and the folder is created if it does not exist.
        File file = new File(Environment.getExternalStorageDirectory(), "/temp/" + System.currentTimeMillis() + ".jpg");
        if (!file.getParentFile().exists())
            file.getParentFile().mkdirs();
        return Uri.fromFile(file);
    }

}
