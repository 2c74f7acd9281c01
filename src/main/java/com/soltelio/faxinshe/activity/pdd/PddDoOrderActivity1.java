/*
 * Runs the first proof step of an order task: the user copies a keyword or scans a generated QR
 * code, then supplies two screenshots, one of the found product and one of the shop name, and
 * submits them. Each screenshot slot is filled either by a screen capture through a
 * floating-window service or by a gallery pick, depending on the user's upload type. Both paths
 * end in uploadimg, which compresses the image, uploads it through QiNiuUtil and keeps the
 * returned key in a field and in shared preferences under the same name. The field screentype
 * records which slot is waiting, so only one capture runs at a time and each upload result lands
 * in the right slot. submit posts both keys with the order id and, on success, moves on to the
 * second step activity.
 */
package com.soltelio.faxinshe.activity.pdd;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Paint;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.soltelio.faxinshe.R;
import com.soltelio.faxinshe.base.BasePhotoActivity;
import com.soltelio.faxinshe.base.Constant;
import com.soltelio.faxinshe.bean.PddOrderBean;
import com.soltelio.faxinshe.screenshot.FloatWindowsService;
import com.soltelio.faxinshe.showdata.ImageShowActivity;
import com.soltelio.faxinshe.showdata.VideoShowActivity;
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
import com.uuzuche.lib_zxing.activity.CodeUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class PddDoOrderActivity1 extends BasePhotoActivity {

    ImageView back;
    TextView to_order2;
    TextView tv_findgoods_pic;
    TextView tv_findgoods_video;
    TextView tv_shopname_pic;
    TextView tv_shopname_video;
    TextView tv_giveup;
    TextView tv_orderouttime;
    TextView order1_paymentRequirement;
    TextView order1_title1;
    ImageView order1_img;
    TextView order1_keyword;
    TextView order1_keyword_copy;
    LinearLayout order1_layout;
    TextView order1_goodsname;
    TextView order1_shopname;
    ImageView img_firstPic;
    ImageView img_findgoods;
    ImageView img_findgoods_delete;
    ImageView img_findmall;
    ImageView img_findmall_delete;
    private TakePhoto takePhoto;
    private CropOptions cropOptions;
    private CompressConfig compressConfig;
    private Uri imageUri;
    View rootview;
    String TAG = "PddDoOrderActivity1";
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Order being worked on, loaded from ContextUtil in onCreate; initdata, onClick and submit
     * call its getters without a null check.
     */
    public PddOrderBean pddOrderBean = null;
    /**
     * Names the slot waiting for an image: "foundProductImg", "mallImg", or empty when idle. It is
     * set on a tap, read when the upload finishes, and cleared by the upload callback or by
     * clearscreentype.
     */
    String screentype = "";
    /**
     * These hold upload keys, not full URLs; the displayed address is a fixed prefix plus the key.
     * Empty means the slot has no image yet, and submit refuses to send until both are set.
     */
    String foundProductImg = "";
    String mallImg = "";
    /**
     * Counts returns from the overlay settings page without permission, so the first refusal and
     * later ones show different toasts.
     */
    int Count_OVERLAY_PERMISSION_REQ_CODE = 0;
    /**
     * Request codes matched in onActivityResult and onRequestPermissionsResult; each path is
     * chosen only by which code comes back.
     */
    public static int OVERLAY_PERMISSION_REQ_CODE = 1234;
    public static int READ_Write_EXTERNAL_STORAGE = 77;
    public static int REQUEST_MEDIA_PROJECTION = 18;
    /**
     * Both receivers are registered in onCreate and unregistered in onDestroy, so they live as
     * long as the activity does.
     */
    CompleteScreenShotBroadcast completeScreenShotBroadcast = new CompleteScreenShotBroadcast();
    GiveUpOrderBroadcast giveUpOrderBroadcast = new GiveUpOrderBroadcast();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdd_do_order1);
        rootview = LayoutInflater.from(PddDoOrderActivity1.this).inflate(R.layout.activity_pdd_do_order1, null);
        pddOrderBean = ContextUtil.getPddOrderBean();
        // Registered as not exported, so broadcasts from other apps are not delivered. They must
        // be in place before a capture starts, because a finished capture is reported only by
        // CompleteScreenShotBroadcast.
        ContextCompat.registerReceiver(this, giveUpOrderBroadcast, new IntentFilter(Constant.GiveUpOrderBroadcast), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, completeScreenShotBroadcast, new IntentFilter(Constant.CompleteScreenShotBroadcast), ContextCompat.RECEIVER_NOT_EXPORTED);
        initview();
    }

    @Override
    public void findviewWithId() {
        back = (ImageView) findViewById(R.id.back);
        to_order2 = (TextView) findViewById(R.id.to_order2);
        tv_findgoods_pic = (TextView) findViewById(R.id.tv_findgoods_pic);
        tv_findgoods_video = (TextView) findViewById(R.id.tv_findgoods_video);
        tv_shopname_pic = (TextView) findViewById(R.id.tv_shopname_pic);
        tv_shopname_video = (TextView) findViewById(R.id.tv_shopname_video);
        tv_giveup = (TextView) findViewById(R.id.tv_giveup);
        tv_orderouttime = (TextView) findViewById(R.id.tv_orderouttime);
        order1_paymentRequirement = (TextView) findViewById(R.id.order1_paymentRequirement);
        order1_title1 = (TextView) findViewById(R.id.order1_title1);
        order1_img = (ImageView) findViewById(R.id.order1_img);
        order1_layout = (LinearLayout) findViewById(R.id.order1_layout);
        order1_keyword = (TextView) findViewById(R.id.order1_keyword);
        order1_keyword_copy = (TextView) findViewById(R.id.order1_keyword_copy);
        order1_goodsname = (TextView) findViewById(R.id.order1_goodsname);
        order1_shopname = (TextView) findViewById(R.id.order1_shopname);
        img_firstPic = (ImageView) findViewById(R.id.img_firstPic);
        img_findgoods = (ImageView) findViewById(R.id.img_findgoods);
        img_findgoods_delete = (ImageView) findViewById(R.id.img_findgoods_delete);
        img_findmall = (ImageView) findViewById(R.id.img_findmall);
        img_findmall_delete = (ImageView) findViewById(R.id.img_findmall_delete);
    }

    /**
     * Every clickable view goes to onClick, which switches on the view id.
     */
    @Override
    public void initListener() {
        back.setOnClickListener(this);
        to_order2.setOnClickListener(this);
        tv_findgoods_pic.setOnClickListener(this);
        tv_findgoods_video.setOnClickListener(this);
        tv_shopname_pic.setOnClickListener(this);
        tv_shopname_video.setOnClickListener(this);
        tv_giveup.setOnClickListener(this);
        order1_keyword_copy.setOnClickListener(this);
        img_findgoods.setOnClickListener(this);
        img_findgoods_delete.setOnClickListener(this);
        img_findmall.setOnClickListener(this);
        img_findmall_delete.setOnClickListener(this);
    }

    /**
     * Fills the views from the order. When the search mode text contains the QR code word, the
     * keyword row is hidden and a 400 by 400 QR code is shown for a shop page address built from
     * the mall id; otherwise the keyword row is shown.
     */
    @Override
    public void initdata() {
        initTakePhoto();
        tv_findgoods_pic.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_findgoods_video.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_shopname_pic.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_shopname_video.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // The "" + prefix turns a null getter result into the text null instead of throwing.
        order1_paymentRequirement.setText("" + pddOrderBean.getPaymentRequirement());
        order1_title1.setText("2." + pddOrderBean.getSearchMode());
        if (pddOrderBean.getSearchMode().contains("二维码")) {
            order1_img.setVisibility(View.VISIBLE);
            order1_layout.setVisibility(View.GONE);
            String shareurl = "https://mobile.yangkeduo.com/mall_page.html?mall_id=" + pddOrderBean.getMallId();
            // The QR bitmap is encoded on a worker thread and handed back through runOnUiThread,
            // since views may only be changed on the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Bitmap mBitmap = CodeUtils.createImage(shareurl, 400, 400, null);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            order1_img.setImageBitmap(mBitmap);
                        }
                    });
                }
            }).start();
        } else {
            order1_img.setVisibility(View.GONE);
            order1_layout.setVisibility(View.VISIBLE);
            order1_keyword.setText("" + pddOrderBean.getKeyword());
        }
        order1_goodsname.setText("" + pddOrderBean.getProductName());
        order1_shopname.setText("" + pddOrderBean.getStoreName());
        ImageLoader.getInstance().displayImage("" + pddOrderBean.getFirstPic(), img_firstPic);
    }


    /**
     * Each image slot has two paths: with upload type 0 a screen capture starts, with any other
     * type the gallery opens. A slot that already holds a key ignores taps until its delete button
     * empties it.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.img_findgoods:   //找到宝贝
                if (UserUtil.getuploadType(PddDoOrderActivity1.this) == 0) {
                    // A capture is already in progress, so taps are ignored until it completes,
                    // fails or is refused, which clears screentype.
                    if (!TextUtils.isEmpty(screentype)) {
                        return;
                    }
                    if (TextUtils.isEmpty(foundProductImg)) {
                        // screentype is set before askForPermission so every later step of the
                        // capture chain, including refusals that call clearscreentype, knows which
                        // slot to reset; the slot shows the in-progress image meanwhile.
                        screentype = "foundProductImg";
                        img_findgoods.setImageResource(R.drawable.img_doing);
                        askForPermission();
                    }
                } else {
                    if (TextUtils.isEmpty(foundProductImg)) {
                        // The picked image comes back later through takeSuccess, after this
                        // handler returns, so screentype is already set when uploadimg reads it.
                        selectpic();
                        screentype = "foundProductImg";
                    }
                }
                break;
            case R.id.img_findgoods_delete:
                // Both the field and its stored copy are cleared; leaving the stored copy would
                // let onResume bring the old key back.
                foundProductImg = "";
                img_findgoods.setImageResource(R.drawable.icon_upimg);
                img_findgoods_delete.setVisibility(View.GONE);
                SharedPreferencesUtil.putData("foundProductImg", foundProductImg);
                break;
            case R.id.img_findmall:   //寻找店铺
                if (UserUtil.getuploadType(PddDoOrderActivity1.this) == 0) {
                    if (!TextUtils.isEmpty(screentype)) {
                        return;
                    }
                    if (TextUtils.isEmpty(mallImg)) {
                        screentype = "mallImg";
                        img_findmall.setImageResource(R.drawable.img_doing);
                        askForPermission();
                    }
                } else {
                    if (TextUtils.isEmpty(mallImg)) {
                        selectpic();
                        screentype = "mallImg";
                    }
                }
                break;
            case R.id.img_findmall_delete:
                mallImg = "";
                img_findmall.setImageResource(R.drawable.icon_upimg);
                img_findmall_delete.setVisibility(View.GONE);
                SharedPreferencesUtil.putData("mallImg", mallImg);
                break;
            case R.id.order1_keyword_copy:
                // Puts the order's keyword on the clipboard and confirms with a toast.
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText("" + pddOrderBean.getKeyword());
                showToast("复制成功");
                break;
            case R.id.to_order2:
                submit();
                break;
            case R.id.tv_findgoods_pic:
                // The four guide links open ImageShowActivity or VideoShowActivity with a fixed
                // network address in the imgnetpath or netvideopath extra.
                intent = new Intent();
                intent.setClass(this, ImageShowActivity.class);
                intent.putExtra("imgnetpath", "https://media.example/pdd_findgoods_pic.jpg");
                startActivity(intent);
                break;
            case R.id.tv_findgoods_video:
                intent = new Intent();
                intent.setClass(this, VideoShowActivity.class);
                intent.putExtra("netvideopath", "https://media.example/pdd_findgoods_video.mp4");
                startActivity(intent);
                break;
            case R.id.tv_shopname_pic:
                intent = new Intent();
                intent.setClass(this, ImageShowActivity.class);
                intent.putExtra("imgnetpath", "https://media.example/pdd_shopname_pic.jpg");
                startActivity(intent);
                break;
            case R.id.tv_shopname_video:
                intent = new Intent();
                intent.setClass(this, VideoShowActivity.class);
                intent.putExtra("netvideopath", "https://media.example/pdd_shopname_video.mp4");
                startActivity(intent);
                break;
            case R.id.tv_giveup:
                // Opens the give-up screen; this activity stays open and closes only when a
                // give-up broadcast arrives.
                intent = new Intent();
                intent.setClass(this, PddGiveUpOrderActivity.class);
                startActivity(intent);
                break;
        }
    }

    void submit() {
        // Checks run in order: found-product key, shop key, then network. The first failure shows
        // a toast and nothing is sent.
        if (TextUtils.isEmpty(foundProductImg)) {
            showToast("请上传找到宝贝截图");
            return;
        }
        if (TextUtils.isEmpty(mallImg)) {
            showToast("请上传店铺名称截图");
            return;
        }
        long orderId = pddOrderBean.getOrderId();
        if (!BaseUtils.isNetWork(PddDoOrderActivity1.this)) {
            showToast("请检查网络");
            return;
        }
        showLoading2("正在加载");
        // The POST carries the order id and both keys as form fields and the user's token in the
        // access_token header.
        RequestParams parms = new RequestParams(AppConfig.foundProductPdd);
        parms.addBodyParameter("orderId", orderId + "");
        parms.addBodyParameter("foundProductImg", foundProductImg);
        parms.addBodyParameter("mallImg", mallImg);
        String access_token = UserUtil.gettoken(PddDoOrderActivity1.this);
        parms.addHeader("access_token", access_token);
        Log.e(TAG, "orderId  " + orderId);
        Log.e(TAG, "foundProductImg  " + foundProductImg);
        Log.e(TAG, "mallImg  " + mallImg);
        x.http().post(parms, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                SaveLog.SaveSuccess(AppConfig.foundProductPdd, result);
                dismissProgressDialog();
                Log.e(TAG, "foundProductPdd  " + result);
                try {
                    JSONObject json = new JSONObject(result);
                    boolean success = json.getBoolean("success");
                    if (success) {
                        SharedPreferencesUtil.putData("completeorder1", new Date().getTime());
                        Intent intent = new Intent();
                        intent.setClass(PddDoOrderActivity1.this, PddDoOrderActivity2.class);
                        PddDoOrderActivity1.this.startActivity(intent);
                        finish();
                    } else {
                        String errorMessage = json.getString("errorMessage");
                        errorExecute("", errorMessage, PddDoOrderActivity1.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                SaveLog.SaveError(AppConfig.foundProductUrl, ex.toString());
                Log.e(TAG, "s onError   " + isOnCallback);
                dismissProgressDialog();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Log.e(TAG, "s onCancelled  ");
                dismissProgressDialog();
            }

            @Override
            public void onFinished() {
                Log.e(TAG, "s onFinished  ");
                dismissProgressDialog();
            }
        });
    }

    @Override
    public void onResume() {
        foundProductImg = (String) SharedPreferencesUtil.getData("foundProductImg", "");
        mallImg = (String) SharedPreferencesUtil.getData("mallImg", "");
        if (!TextUtils.isEmpty(foundProductImg)) {
            String imgnetpath = "http://upload.example/" + foundProductImg;
            ImageLoader.getInstance().displayImage(imgnetpath, img_findgoods);
            img_findgoods_delete.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(mallImg)) {
            String imgnetpath = "http://upload.example/" + mallImg;
            ImageLoader.getInstance().displayImage(imgnetpath, img_findmall);
            img_findmall_delete.setVisibility(View.VISIBLE);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 开启录屏操作
     */
    public void askForPermission() {
        // Records step 1 through UserUtil, then begins the capture chain: overlay permission on
        // API 23 and up, then storage permissions in startWindow, then screen capture consent in
        // startwindows2. Each link either continues at once or waits for its result callback.
        UserUtil.setdoorderstep(PddDoOrderActivity1.this, 1);
        if (Build.VERSION.SDK_INT >= 23) { //6.0才用动态权限
            // Without overlay permission the settings page for this package opens, and
            // onActivityResult with OVERLAY_PERMISSION_REQ_CODE either continues or resets the
            // slots.
            if (!Settings.canDrawOverlays(PddDoOrderActivity1.this)) {  //没有打开权限,提示用户必须打开权限
                Toast.makeText(PddDoOrderActivity1.this, "当前无权限，请授权允许【悬浮框】", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE);
            } else {
                startWindow();
            }
        } else {
            startWindow();
        }
    }

    void startWindow() {
        // On API 23 and up, both storage permissions are requested together if either is missing,
        // and onRequestPermissionsResult resumes the chain; otherwise it goes straight to the
        // capture consent.
        if (Build.VERSION.SDK_INT >= 23) { //6.0才用动态权限
            int flag1 = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            int flag2 = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (flag1 != PackageManager.PERMISSION_GRANTED || flag2 != PackageManager.PERMISSION_GRANTED) { //没有打开权限
                // 第一个参数是一个 String Array，里面是需要您动态申请的权限
                // 第二个参数是请求码
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, READ_Write_EXTERNAL_STORAGE);
            } else {
                startwindows2();
            }
        } else {
            startwindows2();
        }
    }

    /*
     * 因读取授权框内点击了【不再提醒】
     * 系统将不再次弹出申请授权框
     * 所以为了防止卡住用户只能去权限设置打开读取权限
     * */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Re-reads both permissions instead of using grantResults. If either is still denied, the
        // app details page opens and clearscreentype resets the waiting slot, so the user can tap
        // again after granting.
        if (requestCode == READ_Write_EXTERNAL_STORAGE && Build.VERSION.SDK_INT >= 23) {
            int flag1 = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            int flag2 = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (flag1 != PackageManager.PERMISSION_GRANTED || flag2 != PackageManager.PERMISSION_GRANTED) {
                String appname = getResources().getString(R.string.app_name);
                Toast.makeText(PddDoOrderActivity1.this, "请开启“" + appname + "”的【存储】权限", Toast.LENGTH_LONG).show();
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
                clearscreentype();
            } else {
                startwindows2();
            }
        }
        // The base class still receives every result, including request codes this method does not
        // handle.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Back from overlay settings without permission: the counter picks the toast, so a count
        // of 0 gives the failure text, then the counter becomes 1 and later returns give the hint
        // to tap the image again. screentype is cleared and both slots show the upload icon. With
        // permission the chain continues at startWindow.
        if (requestCode == OVERLAY_PERMISSION_REQ_CODE) {
            if (Build.VERSION.SDK_INT >= 23) {
                if (!Settings.canDrawOverlays(PddDoOrderActivity1.this)) {
                    if (Count_OVERLAY_PERMISSION_REQ_CODE == 0) {
                        Toast.makeText(PddDoOrderActivity1.this, "权限授予失败，无法开启悬浮窗", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(PddDoOrderActivity1.this, "若已允许授权，请点击图片继续操作", Toast.LENGTH_SHORT).show();
                    }
                    Count_OVERLAY_PERMISSION_REQ_CODE++;
                    screentype = "";
                    img_findgoods.setImageResource(R.drawable.icon_upimg);
                    img_findmall.setImageResource(R.drawable.icon_upimg);
                } else {
                    Toast.makeText(PddDoOrderActivity1.this, "权限授予成功！", Toast.LENGTH_SHORT).show();
                    startWindow();
                }
            } else {
                startWindow();
            }
        } else if (requestCode == REQUEST_MEDIA_PROJECTION) {
            Log.e(TAG, "REQUEST_MEDIA_PROJECTION  " + REQUEST_MEDIA_PROJECTION);
            Log.e(TAG, "resultCode  " + resultCode);
            Log.e(TAG, "resultCode  " + resultCode);
            Log.e(TAG, "data  " + data);
            Log.e(TAG, "data  " + data);
            //用户同意授权
            if (resultCode == RESULT_OK && data != null) {
                FloatWindowsService.setResultData(data);
                startService(new Intent(getApplicationContext(), FloatWindowsService.class));
            } else {//用户拒绝授权
                clearscreentype();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    void startwindows2() {
        // MediaProjection needs API 21, so below that nothing is started. Otherwise the system
        // consent screen opens and its answer arrives in onActivityResult with
        // REQUEST_MEDIA_PROJECTION.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), REQUEST_MEDIA_PROJECTION);
    }

    void selectpic() {
        // The gallery path needs mounted external storage; without it a toast appears and no
        // picker opens.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(PddDoOrderActivity1.this, "SD卡不存在", Toast.LENGTH_SHORT).show();
            return;
        }

        //创建拍照文件存放路径
        imageUri = getImageCropUri();
        takePhoto.onPickFromGallery();
    }

    /**
     * Shared end of both paths. Without network the slot is reset. Otherwise the file is decoded
     * and compressed by FileUtil and uploaded under a new name; a null compressed file or an
     * exception inside the try dismisses the dialog, asks for a new upload and resets the slot.
     */
    void uploadimg(String filepath) {
        //判断网络状态
        if (!BaseUtils.isNetWork(getApplicationContext())) {
            showToast("请检查您的网络");
            clearscreentype();
            return;
        }
        showLoading2("正在上传图片");
        // A random UUID with a .png suffix gives each upload its own file name.
        String fileName = UUID.randomUUID().toString() + ".png";
        Log.e(TAG, "tempname  " + fileName);
        final File imagefile = new File(filepath);
        StringBuffer stringBuffer = new StringBuffer(FileUtil.getAppPath(this));
        stringBuffer.append(File.separator);
        stringBuffer.append("A_ScreenCapture_ComPress");
        int index = imagefile.getName().indexOf(".");
        String name = imagefile.getName().substring(0, index);
        try {
            Bitmap bitmap = FileUtil.getimage(imagefile.getAbsolutePath());
            File newFile = FileUtil.sizeCompress(bitmap);
            if (newFile != null) {
                Log.e(TAG, "imagefile  " + imagefile.length());
                Log.e(TAG, "imagefile  " + imagefile.getAbsolutePath());
                Log.e(TAG, "newFile  " + newFile.length());
                Log.e(TAG, "newFile  " + newFile.getAbsolutePath());
                QiNiuUtil.uploadfile(newFile, fileName, new QiNiuCallBack() {
                    @Override
                    public void callback(final String value) {
                        // The callback's value is the upload key; only the key is stored, while
                        // the display address adds the fixed prefix. View changes go through
                        // runOnUiThread so they happen on the UI thread whichever thread runs the
                        // callback.
                        dismissProgressDialog();
                        Log.e(TAG, "value  " + value);
                        final String imgnetpath = "http://upload.example/" + value;
                        Log.e(TAG, "screentype  " + screentype);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // screentype is read when the upload finishes, so the key goes to
                                // the slot waiting at that moment. Each slot updates its field,
                                // image, delete button and stored copy the same way, and
                                // screentype is cleared last so the next tap can start a capture.
                                if (screentype.equalsIgnoreCase("foundProductImg")) {
                                    img_findgoods_delete.setVisibility(View.VISIBLE);
                                    foundProductImg = value;
                                    Log.e(TAG, "img_collectStr  " + imgnetpath);
                                    ImageLoader.getInstance().displayImage(imgnetpath, img_findgoods);
                                    SharedPreferencesUtil.putData("foundProductImg", foundProductImg);
                                }
                                if (screentype.equalsIgnoreCase("mallImg")) {
                                    img_findmall_delete.setVisibility(View.VISIBLE);
                                    mallImg = value;
                                    Log.e(TAG, "img_chatStr  " + imgnetpath);
                                    ImageLoader.getInstance().displayImage(imgnetpath, img_findmall);
                                    SharedPreferencesUtil.putData("mallImg", mallImg);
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

    /**
     * Ends a capture or pick that failed or was refused: the waiting slot shows the upload icon
     * again and screentype is cleared, so the next tap can start over.
     */
    void clearscreentype() {
        if (screentype.equalsIgnoreCase("foundProductImg")) {
            img_findgoods.setImageResource(R.drawable.icon_upimg);
        }
        if (screentype.equalsIgnoreCase("mallImg")) {
            img_findmall.setImageResource(R.drawable.icon_upimg);
        }
        screentype = "";
    }

    /**
     * 相册返回
     */
    @Override
    public void takeSuccess(TResult result) {
        Log.e(TAG, "takeSuccess(TResult result)  ");
        super.takeSuccess(result);
        // Takes the original path of the picked image, decodes and compresses it, then passes the
        // compressed file to uploadimg, which decodes and compresses it again. A null file or an
        // exception only shows a toast.
        String iconPath = result.getImage().getOriginalPath();
        Log.e(TAG, "takeSuccess   iconPath  " + iconPath);
        Log.e(TAG, "iconPath  " + iconPath);
        Log.e(TAG, "iconPath  " + iconPath);
        try {
            Bitmap bitmap = FileUtil.getimage(iconPath);
            File newFile = FileUtil.sizeCompress(bitmap);
            if (newFile != null) {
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
        // Shows the picker's error message in a toast after the base handling.
        Toast.makeText(this, "Error:" + msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void takeCancel() {
        super.takeCancel();
    }

    /**
     * @功能描述 图片选取
     */

    private void initTakePhoto() {

        // The crop options ask for a 1:1 ratio. Compression is capped at 50 * 1024 = 51200 bytes
        // and 800 pixels and enabled on the TakePhoto instance.
        takePhoto = getTakePhoto();

        //AspectX／AspectY 是宽高的比例
        cropOptions = new CropOptions.Builder().setAspectX(1).setAspectY(1).setWithOwnCrop(false).create();

        compressConfig = new CompressConfig.Builder()
                .setMaxSize(50 * 1024)//需要进行压缩，就一定要设置最大的值
                .setMaxPixel(800).create(); //需要压缩，设置最大值，不然不生效

        takePhoto.onEnableCompress(compressConfig, true);

    }

    /**
     * 创建拍照文件存放路径
     */
    private Uri getImageCropUri() {
        // Builds an address like temp/<current millis>.jpg under external storage, creating the
        // temp folder when it is missing; the file itself is not created here.
        File file = new File(Environment.getExternalStorageDirectory(), "/temp/" + System.currentTimeMillis() + ".jpg");
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        return Uri.fromFile(file);
    }

    /**
     * 关闭悬浮窗
     */
    void stopwindow() {
        // Stops FloatWindowsService; the capture receiver calls this before uploading the
        // screenshot.
        Intent intent = new Intent(getApplicationContext(), FloatWindowsService.class);
        stopService(intent);
    }

    /*
    收到截图完成的广播
    * */
    class CompleteScreenShotBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The service's broadcast carries the screenshot path in the filepath extra. The
            // window is stopped first, then the file takes the same upload route as a gallery
            // pick.
            stopwindow();
            String filepath = intent.getStringExtra("filepath");
            uploadimg(filepath);
        }
    }

    /*
    收到放弃任务的广播
    * */
    class GiveUpOrderBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Closes this step when a give-up broadcast arrives.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the two receivers added in onCreate, one call for each registration.
        unregisterReceiver(giveUpOrderBroadcast);
        unregisterReceiver(completeScreenShotBroadcast);
        super.onDestroy();
    }
}
