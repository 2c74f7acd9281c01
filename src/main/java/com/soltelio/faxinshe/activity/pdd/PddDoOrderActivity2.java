package com.soltelio.faxinshe.activity.pdd;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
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

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class PddDoOrderActivity2 extends BasePhotoActivity {
    String TAG="PddDoOrderActivity2";
    View rootview;
    ImageView back;
    TextView to_order3;
    TextView tv_collectmall_pic;
    TextView tv_collectmall_video;
    TextView tv_chat_pic;
    TextView tv_chat_video;
    TextView tv_giveup;
    TextView tv_orderouttime;

    ImageView img_collectgoods;
    ImageView img_collectgoods_delete;
    ImageView img_collectmall;
    ImageView img_collectmall_delete;
    ImageView img_chat;
    ImageView img_chat_delete;

    LinearLayout layout_chat;
    TextView layout_chat_no;
    TextView layout_collect_no;

    LinearLayout layout_collectmall;
    LinearLayout layout_collectgoods;

    String favouriteMallImg="";
    String favouriteImg="";
    String pretendChatImg="";

    public PddOrderBean pddOrderBean=null;
    String screentype="";
    TextView tv_collectgoods_pic;
    TextView tv_collectgoods_video;

    SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdd_do_order2);
        rootview= LayoutInflater.from(this).inflate(R.layout.activity_pdd_do_order2,null);
        pddOrderBean=ContextUtil.getPddOrderBean();

        ContextCompat.registerReceiver(this,giveUpOrderBroadcast,new IntentFilter(Constant.GiveUpOrderBroadcast),ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this,completeScreenShotBroadcast,new IntentFilter(Constant.CompleteScreenShotBroadcast),ContextCompat.RECEIVER_NOT_EXPORTED);

        initview();
        }

    @Override
    public void findviewWithId() {
        back=(ImageView)findViewById(R.id.back);
        to_order3=(TextView)findViewById(R.id.to_order3);
        tv_collectmall_pic=(TextView)findViewById(R.id.tv_collectmall_pic);
        tv_collectmall_video=(TextView)findViewById(R.id.tv_collectmall_video);
        tv_chat_pic=(TextView)findViewById(R.id.tv_chat_pic);
        tv_chat_video=(TextView)findViewById(R.id.tv_chat_video);
        tv_giveup=(TextView)findViewById(R.id.tv_giveup);
        tv_orderouttime=(TextView)findViewById(R.id.tv_orderouttime);

        img_collectgoods=(ImageView)findViewById(R.id.img_collectgoods);
        img_collectgoods_delete=(ImageView)findViewById(R.id.img_collectgoods_delete);
        img_collectmall=(ImageView)findViewById(R.id.img_collectmall);
        img_collectmall_delete=(ImageView)findViewById(R.id.img_collectmall_delete);
        img_chat=(ImageView)findViewById(R.id.img_chat);
        img_chat_delete=(ImageView)findViewById(R.id.img_chat_delete);

        layout_chat_no=(TextView)findViewById(R.id.layout_chat_no);
        layout_chat=(LinearLayout)findViewById(R.id.layout_chat);

        layout_collectmall=(LinearLayout)findViewById(R.id.layout_collectmall);
        layout_collectgoods=(LinearLayout)findViewById(R.id.layout_collectgoods);
        layout_collect_no=(TextView)findViewById(R.id.layout_collect_no);
        tv_collectgoods_pic=(TextView)findViewById(R.id.tv_collectgoods_pic);
        tv_collectgoods_video=(TextView)findViewById(R.id.tv_collectgoods_video);
    }

    @Override
    public void initListener() {
        back.setOnClickListener(this);
        to_order3.setOnClickListener(this);
        tv_collectgoods_pic.setOnClickListener(this);
        tv_collectgoods_video.setOnClickListener(this);
        tv_collectmall_pic.setOnClickListener(this);
        tv_collectmall_video.setOnClickListener(this);
        tv_chat_pic.setOnClickListener(this);
        tv_chat_video.setOnClickListener(this);
        tv_giveup.setOnClickListener(this);

        img_collectgoods.setOnClickListener(this);
        img_collectgoods_delete.setOnClickListener(this);
        img_collectmall.setOnClickListener(this);
        img_collectmall_delete.setOnClickListener(this);
        img_chat.setOnClickListener(this);
        img_chat_delete.setOnClickListener(this);
    }

    @Override
    public void initdata() {
            tv_collectgoods_pic.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            tv_collectgoods_video.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            tv_collectmall_pic.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            tv_collectmall_video.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            tv_chat_pic.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            tv_chat_video.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

            initTakePhoto();
            // A value of -1 means this order does not require that step. submit() uses the same -1
            // test to decide which screenshots are mandatory, so the two must stay in sync.
            int chat=pddOrderBean.getChat();
            int collection=pddOrderBean.getCollection();
            int collectionMall=pddOrderBean.getCollectionMall();
            if(chat==-1){
                layout_chat_no.setVisibility(View.VISIBLE);
                layout_chat.setVisibility(View.GONE);
            }else{
                layout_chat_no.setVisibility(View.GONE);
                layout_chat.setVisibility(View.VISIBLE);
            }
            // The shared "no collect" placeholder shows only when both collect steps are disabled.
            // Otherwise each collect block is shown or hidden on its own.
            if(collection==-1&&collectionMall==-1){
                layout_collect_no.setVisibility(View.VISIBLE);

                layout_collectmall.setVisibility(View.GONE);
                layout_collectgoods.setVisibility(View.GONE);
            }else{
                layout_collect_no.setVisibility(View.GONE);
                if(collection==-1){
                    layout_collectgoods.setVisibility(View.GONE);
                }else{
                    layout_collectgoods.setVisibility(View.VISIBLE);
                }

                if(collectionMall==-1){
                    layout_collectmall.setVisibility(View.GONE);
                }else{
                    layout_collectmall.setVisibility(View.VISIBLE);
                }
            }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.to_order3:
                submit();
                break;
            case R.id.tv_giveup:
                //放弃订单
                Intent tv_giveup=new Intent();
                tv_giveup.setClass(this,PddGiveUpOrderActivity.class);
                startActivity(tv_giveup);
                break;
            case R.id.img_collectmall:
                // Upload type 0 takes the screen-capture route and any other value picks from the
                // gallery. In capture mode a non-empty screentype means a capture is already
                // running, so taps on every slot are ignored until it is cleared.
                if(UserUtil.getuploadType(this)==0){
                    if(!TextUtils.isEmpty(screentype)){
                        return;
                    }
                    if(TextUtils.isEmpty(favouriteMallImg)){
                        // screentype names the slot that the next uploaded image belongs to.
                        // uploadimg() matches on these exact strings, as do the cancel branch in
                        // onActivityResult, clearscreentype() and the shared preference keys.
                        screentype="favouriteMallImg";
                        img_collectmall.setImageResource(R.drawable.img_doing);
                        askForPermission();
                    }
                }else{
                    if(TextUtils.isEmpty(favouriteMallImg)){
                        // In gallery mode there is no busy check, and screentype is set after the
                        // picker is launched. The result still arrives later through takeSuccess.
                        selectpic();
                        screentype="favouriteMallImg";
                    }
                }
                break;
            case R.id.img_collectmall_delete:
                // An empty string is persisted here so that onResume does not restore the deleted
                // image.
                favouriteMallImg="";
                img_collectmall.setImageResource(R.drawable.icon_upimg);
                img_collectmall_delete.setVisibility(View.GONE);
                SharedPreferencesUtil.putData("favouriteMallImg", favouriteMallImg);
                break;
            case R.id.img_collectgoods:
                if(UserUtil.getuploadType(this)==0){
                    if(!TextUtils.isEmpty(screentype)){
                        return;
                    }
                    if(TextUtils.isEmpty(favouriteImg)){
                        screentype="favouriteImg";
                        img_collectgoods.setImageResource(R.drawable.img_doing);
                        askForPermission();
                    }
                }else{
                    if(TextUtils.isEmpty(favouriteImg)){
                        selectpic();
                        screentype="favouriteImg";
                    }
                }

                break;
            case R.id.img_collectgoods_delete:
                favouriteImg="";
                img_collectgoods.setImageResource(R.drawable.icon_upimg);
                img_collectgoods_delete.setVisibility(View.GONE);
                SharedPreferencesUtil.putData("favouriteImg", favouriteImg);
                break;
            case R.id.img_chat:
                if(UserUtil.getuploadType(this)==0){
                    if(!TextUtils.isEmpty(screentype)){
                        return;
                    }
                    if(TextUtils.isEmpty(pretendChatImg)){
                        screentype="pretendChatImg";
                        img_chat.setImageResource(R.drawable.img_doing);
                        askForPermission();
                    }
                }else{
                    if(TextUtils.isEmpty(pretendChatImg)){
                        selectpic();
                        screentype="pretendChatImg";
                    }
                }

                break;
            case R.id.img_chat_delete:
                pretendChatImg="";
                img_chat.setImageResource(R.drawable.icon_upimg);
                img_chat_delete.setVisibility(View.GONE);
                SharedPreferencesUtil.putData("pretendChatImg", pretendChatImg);
                break;
            case R.id.tv_collectgoods_pic:
                Intent tv_collectgoods_pic=new Intent();
                tv_collectgoods_pic.setClass(this, ImageShowActivity.class);
                tv_collectgoods_pic.putExtra("imgnetpath","https://assets.example/pdd_collect_pic.jpg");
                startActivity(tv_collectgoods_pic);
                break;
            case R.id.tv_collectgoods_video:
                Intent tv_collectgoods_video=new Intent();
                tv_collectgoods_video.setClass(this, VideoShowActivity.class);
                tv_collectgoods_video.putExtra("netvideopath","https://assets.example/pdd_collect_video.mp4");
                startActivity(tv_collectgoods_video);
                break;
            case R.id.tv_collectmall_pic:
                Intent tv_findgoods_pic=new Intent();
                tv_findgoods_pic.setClass(this, ImageShowActivity.class);
                tv_findgoods_pic.putExtra("imgnetpath","https://assets.example/pdd_collectmall_pic.jpg");
                startActivity(tv_findgoods_pic);
                break;
            case R.id.tv_collectmall_video:
                Intent tv_findgoods_video=new Intent();
                tv_findgoods_video.setClass(this, VideoShowActivity.class);
                tv_findgoods_video.putExtra("netvideopath","https://assets.example/pdd_collectmall_video.mp4");
                startActivity(tv_findgoods_video);
                break;

                case R.id.tv_chat_pic:
                Intent tv_shopname_pic=new Intent();
                tv_shopname_pic.setClass(this, ImageShowActivity.class);
                tv_shopname_pic.putExtra("imgnetpath","https://assets.example/pdd_chat_pic.jpg");
                startActivity(tv_shopname_pic);
                break;
            case R.id.tv_chat_video:
                Intent tv_shopname_video=new Intent();
                tv_shopname_video.setClass(this, VideoShowActivity.class);
                tv_shopname_video.putExtra("netvideopath","https://assets.example/pdd_chat_video.mp4");
                startActivity(tv_shopname_video);
                break;
        }
    }

    void submit(){
        // Checks run in the order goods, mall, chat, and only the first missing screenshot is
        // reported. A step disabled with -1 may stay empty and is sent as an empty string.
        if(TextUtils.isEmpty(favouriteImg)&& pddOrderBean.getCollection()!=-1){
            showToast("请上传收藏宝贝截图");
            return;
        }
        if(TextUtils.isEmpty(favouriteMallImg)&&pddOrderBean.getCollectionMall()!=-1){
            showToast("请上传收藏店铺截图");
            return;
        }
        if(TextUtils.isEmpty(pretendChatImg)&&pddOrderBean.getChat()!=-1){
            showToast("请上传假聊截图");
            return;
        }

        long orderId=pddOrderBean.getOrderId();
        if(!BaseUtils.isNetWork(this)){
            showToast("请检查网络");
            return;
        }

        showLoading2("正在加载");
        // Only the stored keys are posted, never the full image URLs. On success the flow moves to
        // PddDoOrderActivity3 and this screen finishes.
        RequestParams parms = new RequestParams(AppConfig.viewDetailsPdd);
        parms.addBodyParameter("orderId",""+orderId);
        parms.addBodyParameter("favouriteMallImg",favouriteMallImg);
        parms.addBodyParameter("favouriteImg",favouriteImg);
        parms.addBodyParameter("pretendChatImg",pretendChatImg);
        String access_token= UserUtil.gettoken(this);
        parms.addHeader("access_token",access_token);

        Log.e(TAG, "orderId  "+orderId);
        Log.e(TAG, "favouriteMallImg  "+favouriteMallImg);
        Log.e(TAG, "favouriteImg  "+favouriteImg);
        Log.e(TAG, "pretendChatImg  "+pretendChatImg);
        x.http().post(parms, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                SaveLog.SaveSuccess(AppConfig.viewDetailsPdd,result);
                dismissProgressDialog();
                Log.e(TAG,"viewDetailsPdd  "+ result);
                try {
                    JSONObject json=new JSONObject(result);
                    boolean success=json.getBoolean("success");
                    if(success){
                        Intent to_order2 = new Intent();
                        to_order2.setClass(PddDoOrderActivity2.this, PddDoOrderActivity3.class);
                        startActivity(to_order2);
                        finish();
                    }else{
                        String errorMessage=json.getString("errorMessage");
                        String orderno="";
                            // No order number is available here, so an empty one is passed along
                            // with the server message.
                            errorExecute(orderno, errorMessage, PddDoOrderActivity2.this);
                    }
                } catch (JSONException e) {
                    // A malformed response is only logged. The loading dialog is still closed by
                    // onFinished, which runs after every outcome.
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(Throwable throwable, boolean b) {
                SaveLog.SaveError(AppConfig.foundProductUrl,throwable.toString());
                Log.e(TAG,"s onError   "+b);
                dismissProgressDialog();
            }
            @Override
            public void onCancelled(Callback.CancelledException e) {
                Log.e(TAG,"s onCancelled  ");
                dismissProgressDialog();
            }
            @Override
            public void onFinished() {
                Log.e(TAG,"s onFinished  ");
                // dismissProgressDialog can run twice per request, once in onSuccess, onError or
                // onCancelled and again here.
                dismissProgressDialog();
            }
        });
    }

    /**
     * These request codes must stay distinct, because onActivityResult and
     * onRequestPermissionsResult branch on them.
     */
    public static int OVERLAY_PERMISSION_REQ_CODE=1234;
    public static int REQUEST_MEDIA_PROJECTION=18;
    public void askForPermission() {
        //记錄回来  后继继续操作
        UserUtil.setdoorderstep(this, 2);
        //悬浮框
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From Android M the floating capture window needs the draw-over-apps permission. The
            // user is sent to the system page, and the answer comes back in onActivityResult under
            // OVERLAY_PERMISSION_REQ_CODE.
            if (!Settings.canDrawOverlays(this)) {
                Toast.makeText(this, "当前无权限，请授权允许【悬浮框】", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE);
            } else {
                //录屏工具
                startWindow();
            }
        } else {
            //录屏工具
            startWindow();
        }
    }

    public static int READ_Write_EXTERNAL_STORAGE=77;
    //开启悬浮框截屏
    void startWindow(){
        // Read and write storage are both required before capture starts. If either is missing,
        // the request result continues in onRequestPermissionsResult.
        if(Build.VERSION.SDK_INT>=23) {
            int readflag=ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            int writeflag=ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if(readflag==PackageManager.PERMISSION_GRANTED&&writeflag==PackageManager.PERMISSION_GRANTED){
                startwindows2();
            }else{
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, READ_Write_EXTERNAL_STORAGE);
                return;
            }
        }else{
            startwindows2();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (requestCode == READ_Write_EXTERNAL_STORAGE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int readflag=ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
                int writeflag=ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if(readflag==PackageManager.PERMISSION_GRANTED&&writeflag==PackageManager.PERMISSION_GRANTED){
                    startwindows2();
                }else{
                    // After a denial the user is sent to the app's settings page to grant storage
                    // manually.
                    String appname=getResources().getString(R.string.app_name);
                    Toast.makeText(PddDoOrderActivity2.this, "请开启“" + appname+"”的【存储】权限", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivity(intent);
                    clearscreentype();
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Counts returns from the overlay settings page without the permission. The first time a
     * failure message is shown, and afterwards the user is told to tap the image again.
     */
    int Count_OVERLAY_PERMISSION_REQ_CODE=0;
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == OVERLAY_PERMISSION_REQ_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    if(Count_OVERLAY_PERMISSION_REQ_CODE==0){
                        Toast.makeText(this, "权限授予失败，无法开启悬浮窗", Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(this, "若已允许授权，请点击图片继续操作", Toast.LENGTH_SHORT).show();
                    }
                    Count_OVERLAY_PERMISSION_REQ_CODE++;
                    // On refusal every slot goes back to the upload icon and screentype is
                    // cleared, so a new tap can start over.
                    screentype ="";
                    img_chat.setImageResource(R.drawable.icon_upimg);

                    img_collectgoods.setImageResource(R.drawable.icon_upimg);
                    img_collectmall.setImageResource(R.drawable.icon_upimg);
                } else {
                    Toast.makeText(this, "权限授予成功！", Toast.LENGTH_SHORT).show();
                    startWindow();
                }
            } else {
                startWindow();
            }
        } else if (requestCode== REQUEST_MEDIA_PROJECTION) {
            Log.e(TAG, "REQUEST_MEDIA_PROJECTION  " + REQUEST_MEDIA_PROJECTION);
            Log.e(TAG, "resultCode  " + resultCode);
            Log.e(TAG, "resultCode  " + resultCode);
            Log.e(TAG, "data  " + data);
            Log.e(TAG, "data  " + data);
            // The projection grant must be handed to FloatWindowsService
            // before the service is started, because the service takes its capture permission from
            // that data.
            if (resultCode == RESULT_OK && data!=null) {
                FloatWindowsService.setResultData(data);
                startService(new Intent(getApplicationContext(),FloatWindowsService.class));
            } else {
                // On cancel or a missing grant, only the slot that was waiting on capture is
                // reset; clearing screentype is what releases the busy check in onClick.
                clearscreentype();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    void startwindows2(){
        // MediaProjection exists only from API 21.
        if (android.os.Build.VERSION.SDK_INT < 21) {
            return;
        }
        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(),
                REQUEST_MEDIA_PROJECTION);
    }

    void selectpic(){
        // Picking from the gallery requires mounted external storage.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "SD卡不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        imageUri = getImageCropUri();
        takePhoto.onPickFromGallery();
    }

    void uploadimg(String filepath){
        if(!BaseUtils.isNetWork(getApplicationContext())){
            showToast("请检查您的网络");
            clearscreentype();
            return;
        }
        showLoading2("正在上传图片");
        // A random UUID name gives each upload its own key in storage, so a new upload never
        // overwrites an earlier image.
        String tempname= UUID.randomUUID().toString()+".png";
        Log.e(TAG, "tempname  "+tempname);
        File imagefile=new File(filepath);
        StringBuffer stringBuffer=new StringBuffer(FileUtil.getAppPath(this));
        stringBuffer.append(File.separator);
        stringBuffer.append("A_ScreenCapture_ComPress");
        int index=imagefile.getName().indexOf(".");
        imagefile.getName().substring(0,index);
        try {
            // Gallery images arrive here already compressed by takeSuccess and are compressed a
            // second time. Capture files are compressed only here.
            Bitmap bitmap=FileUtil.getimage(imagefile.getAbsolutePath());
            File file=FileUtil.sizeCompress(bitmap);
            if(file!=null){
                Log.e(TAG, "imagefile  "+imagefile.length());
                Log.e(TAG, "imagefile  "+imagefile.getAbsolutePath());
                Log.e(TAG, "newFile  "+file.length());
                Log.e(TAG, "newFile  "+file.getAbsolutePath());
                QiNiuUtil.uploadfile(file,tempname,new QiNiuCallBack() {
                    @Override
                    public void callback(String value) {
                        dismissProgressDialog();
                        Log.e(TAG, "value  "+value);
                        String imgnetpath="http://img.example/"+value;
                        Log.e(TAG, "screentype  "+screentype);
                        // Fields and views are updated on the UI thread. screentype is read at
                        // that moment, so it must not change between starting the upload and this
                        // callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(screentype.equalsIgnoreCase("favouriteMallImg")){
                                    img_collectmall_delete.setVisibility(View.VISIBLE);
                                    favouriteMallImg=value;
                                    Log.e(TAG, "favouriteMallImg  "+imgnetpath);
                                    ImageLoader.getInstance().displayImage(imgnetpath,img_collectmall);
                                    // The key is persisted so onResume can restore the slot after
                                    // the screen is left and shown again.
                                    SharedPreferencesUtil.putData("favouriteMallImg", favouriteMallImg);
                                }
                                if(screentype.equalsIgnoreCase("favouriteImg")){
                                    img_collectgoods_delete.setVisibility(View.VISIBLE);
                                    favouriteImg=value;
                                    Log.e(TAG, "favouriteImg  "+imgnetpath);
                                    ImageLoader.getInstance().displayImage(imgnetpath,img_collectgoods);
                                    SharedPreferencesUtil.putData("favouriteImg", favouriteImg);
                                }
                                if(screentype.equalsIgnoreCase("pretendChatImg")){
                                    img_chat_delete.setVisibility(View.VISIBLE);
                                    pretendChatImg=value;
                                    Log.e(TAG, "pretendChatImg  "+imgnetpath);
                                    ImageLoader.getInstance().displayImage(imgnetpath,img_chat);
                                    SharedPreferencesUtil.putData("pretendChatImg", pretendChatImg);
                                }
                                // Clearing screentype frees the capture flow for the next slot. It
                                // is reached only when the upload callback fires.
                                screentype="";
                            }
                        });
                    }
                });
            }else{
                // A failed compression frees the slot, so a new tap can try again.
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
    void clearscreentype(){
        if(screentype.equalsIgnoreCase("favouriteMallImg")){
            img_collectmall.setImageResource(R.drawable.icon_upimg);
        }if(screentype.equalsIgnoreCase("favouriteImg")){
            img_collectgoods.setImageResource(R.drawable.icon_upimg);
        }if(screentype.equalsIgnoreCase("pretendChatImg")){
            img_chat.setImageResource(R.drawable.icon_upimg);
        }
        screentype="";
    }

    @Override
    public void onResume() {
        // Slot state is reloaded from shared preferences on every resume, which is how uploads
        // survive trips to the settings, capture and picker screens. These keys are the same ones
        // written by upload and delete.
        favouriteMallImg=(String) SharedPreferencesUtil.getData("favouriteMallImg", "");
        favouriteImg=(String) SharedPreferencesUtil.getData("favouriteImg", "");
        pretendChatImg=(String) SharedPreferencesUtil.getData("pretendChatImg", "");
        // Only non-empty keys are restored. An empty key leaves the slot on whatever icon it
        // already shows.
        if(!TextUtils.isEmpty(favouriteMallImg)){
            String imgnetpath="http://img.example/"+favouriteMallImg;
            ImageLoader.getInstance().displayImage(imgnetpath,img_collectmall);
            img_collectmall_delete.setVisibility(View.VISIBLE);
        }if(!TextUtils.isEmpty(favouriteImg)){
            String imgnetpath= "http://img.example/"+favouriteImg;
            ImageLoader.getInstance().displayImage(imgnetpath,img_collectgoods);
            img_collectgoods_delete.setVisibility(View.VISIBLE);
        }
        if(!TextUtils.isEmpty(pretendChatImg)){
            String imgnetpath="http://img.example/"+pretendChatImg;
            ImageLoader.getInstance().displayImage(imgnetpath,img_chat);
            img_chat_delete.setVisibility(View.VISIBLE);
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void takeSuccess(TResult result) {
        Log.e(TAG, "takeSuccess(TResult result)  ");
        super.takeSuccess(result);
        // The original path is read and compressed here before the upload.
        String iconPath = result.getImage().getOriginalPath();
        Log.e(TAG, "takeSuccess   iconPath  "+iconPath);
        Log.e(TAG, "iconPath  "+iconPath);
        Log.e(TAG, "iconPath  "+iconPath);
        try {
            Bitmap bitmap=FileUtil.getimage(iconPath);
            File file=FileUtil.sizeCompress(bitmap);
            if(file!=null){
                uploadimg(file.getAbsolutePath());
            }else{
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
        Toast.makeText(this, "Error:" + msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void takeCancel() {
        super.takeCancel();
    }

    private Uri imageUri;
    private CompressConfig compressConfig;
    private TakePhoto takePhoto;
    private CropOptions cropOptions;
    private void initTakePhoto() {
        takePhoto= getTakePhoto();
        cropOptions = new CropOptions.Builder().setAspectX(1).setAspectY(1).setWithOwnCrop(false).create();
        // The size limit is 50 KB, and the longer edge is capped at
        // 800 pixels. Passing true asks the library to show progress while it compresses.
        compressConfig = new CompressConfig.Builder().setMaxSize(50 * 1024).setMaxPixel(800).create();
        takePhoto.onEnableCompress(compressConfig, true);
    }

    private Uri getImageCropUri() {
        // Each call makes a new timestamped file under a "temp" folder on external storage, and
        // the folder is created when it is missing.
        File file = new File(Environment.getExternalStorageDirectory(), "/temp/" + System.currentTimeMillis() + ".jpg");
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        return Uri.fromFile(file);
    }

    //结束录屏
    void stopwindow(){
        stopService(new Intent(getApplicationContext(),FloatWindowsService.class));
    }

    /**
     * Both receivers are created at field initialisation, so they already exist when onCreate
     * registers them.
     */
    GiveUpOrderBroadcast giveUpOrderBroadcast=new GiveUpOrderBroadcast();
    CompleteScreenShotBroadcast completeScreenShotBroadcast=new CompleteScreenShotBroadcast();
    /**
     * 强制结束订单
     */
    class GiveUpOrderBroadcast extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // A give-up broadcast closes this screen directly.
            PddDoOrderActivity2.this.finish();
        }
    }
    /**
     * 截屏完成
     */
    class CompleteScreenShotBroadcast extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            //关闭服务   上传七牛返回URL  并显示
            stopwindow();
            // The capture service reports the saved screenshot path in the "filepath" extra. The
            // service is stopped before the upload so the floating window is gone.
            String filepath=intent.getStringExtra("filepath");
            uploadimg(filepath);
        }
    }
    @Override
    protected void onDestroy() {
        // Both receivers are registered in onCreate and must be unregistered here to avoid leaking
        // this activity.
        unregisterReceiver(giveUpOrderBroadcast);
        unregisterReceiver(completeScreenShotBroadcast);
        super.onDestroy();
    }
}
