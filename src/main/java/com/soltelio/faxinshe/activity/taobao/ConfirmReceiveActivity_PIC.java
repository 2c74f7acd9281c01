/*
 * Lets the user attach a confirm-receipt screenshot to an order and submit it. The image comes
 * from one of two routes, chosen by UserUtil's upload type. One route picks a picture from the
 * gallery through TakePhoto. The other gets overlay and storage permission, starts screen capture
 * through MediaProjection and FloatWindowsService, then receives the saved file path back in
 * CompleteScreenShotBroadcast. Both routes compress the image and upload it to QiNiu, keeping the
 * returned key in assessmentImg. submit posts that key with the order id and a status-derived
 * type, then notifies another screen and closes.
 */
package com.soltelio.faxinshe.activity.taobao;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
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

public class ConfirmReceiveActivity_PIC extends BasePhotoActivity {
    String TAG="ConfirmReceiveActivity_PIC";
    private TakePhoto takePhoto;
    private CompressConfig compressConfig;
    private CropOptions cropOptions;
    private Uri imageUri;
    /**
     * Builds a file URI under external storage's temp folder with a millisecond timestamp name,
     * for example temp/1700000000000.jpg; only the parent folder is created here, not the file
     * itself.
     */
    private Uri getImageCropUri() {
        File file = new File(Environment.getExternalStorageDirectory(), "/temp/"
                + System.currentTimeMillis() + ".jpg");
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        return Uri.fromFile(file);
    }
    /**
     * Must run before selectpic, since takePhoto stays null until this sets it.
     */
    private void initTakePhoto(){
        takePhoto= getTakePhoto();
        cropOptions= new CropOptions.Builder().setAspectX(1).setAspectY(1).setWithOwnCrop(false).create();
        // Limits picked images to 50 * 1024 = 51200 bytes and 800 pixels.
        compressConfig = new CompressConfig.Builder().setMaxSize(50 * 1024).setMaxPixel(800).create();
        takePhoto.onEnableCompress(compressConfig, true);
    }

    /**
     * Request codes tell onActivityResult and onRequestPermissionsResult which step of the
     * screenshot flow is returning.
     */
    public static int OVERLAY_PERMISSION_REQ_CODE = 1234;
    public static int READ_Write_EXTERNAL_STORAGE = 77;
    public static int REQUEST_MEDIA_PROJECTION = 18;

    /**
     * Created with the activity so the same instance registered in onCreate is the one
     * unregistered in onDestroy.
     */
    CompleteScreenShotBroadcast completeScreenShotBroadcast=new CompleteScreenShotBroadcast();

    View rootview;
    ImageView back,img_confirm,img_confirm_delete;
    TextView to_submit;
    ImageView  img_confirm_receive  ,  img_eg;
    TextView    confirm_receive_busname;

    OrderBean order=null;
    OrderDetail detail=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_confirm_receive);
        rootview= LayoutInflater.from(this).inflate(R.layout.activity_confirm_receive,null);
        order=(OrderBean)getIntent().getSerializableExtra("order");
        detail=(OrderDetail)getIntent().getSerializableExtra("detail");
        // Defaults to 0 when the caller passes no status; initdata turns it into the submitted
        // type.
        status =getIntent().getIntExtra("status",0);

        // Not exported, so only broadcasts from inside this app reach the receiver; it must stay
        // registered until onDestroy because the screenshot result arrives after this activity has
        // launched other screens.
        ContextCompat.registerReceiver(this, completeScreenShotBroadcast, new IntentFilter(Constant.CompleteScreenShotBroadcast), ContextCompat.RECEIVER_NOT_EXPORTED);

        initview();


    }


    @Override
    public void findviewWithId()
    {
        back=(ImageView)findViewById(R.id.back);
        img_confirm_receive=(ImageView)findViewById(R.id.img_confirm_receive);
        confirm_receive_busname=(TextView)findViewById(R.id.confirm_receive_busname);
        img_confirm=(ImageView)findViewById(R.id.img_confirm);
        img_confirm_delete=(ImageView)findViewById(R.id.img_confirm_delete);
        to_submit=(TextView)findViewById(R.id.to_submit);
        img_eg=(ImageView)findViewById(R.id.img_eg);
    }

    @Override
    public void initListener()
    {
        back.setOnClickListener(this);
        img_confirm.setOnClickListener(this);
        img_confirm_delete.setOnClickListener(this);
        to_submit.setOnClickListener(this);
        img_eg.setOnClickListener(this);
    }
    @Override
    public void initdata()
    {
        initTakePhoto();
        // Status 6 maps to type 1; every other status, including the default 0, maps to type 2,
        // which submit sends to the server.
        if (status==6){
            type=1;
        }else{
            type=2;
        }
        String firstpic=order.getFirstPic();
        if (!firstpic.startsWith("http"))
        {
            firstpic="http:"+firstpic  ;
        }
        ImageLoader.getInstance().displayImage(firstpic,img_confirm_receive);
        // Concatenation with an empty string makes sure a String reaches setText whatever
        // getStoreName returns.
        confirm_receive_busname.setText(""+order.getStoreName());

    }
    int  status=0;
    int type=0;
    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.back:
                finish();
                break;
            case R.id.img_confirm:

                // Upload type 0 takes the screen-capture route, which starts with the overlay
                // permission check; any other value opens the gallery.
                if( UserUtil.getuploadType(this)==0 ) {
                    askForPermission();
                }else{
                selectpic();
                }
                break;
            case R.id.img_confirm_delete:
                // Clearing the key makes to_submit refuse again until a new image is uploaded.
                assessmentImg="";
                img_confirm.setImageResource(R.drawable.icon_upimg) ;
                img_confirm_delete.setVisibility(View.GONE);
                break;
            case R.id.img_eg:
                Intent img_eg=new Intent();
                img_eg.setClass(ConfirmReceiveActivity_PIC.this, ViewSampleImageActivity.class);
                img_eg.putExtra("type",1) ;
                startActivity(img_eg);
                break;
            case R.id.to_submit:

                // Submission needs an uploaded key; the empty default or a deleted image stops
                // here with a toast.
                if (TextUtils.isEmpty(assessmentImg))
                {
                    showToast("请上传确认收货截图");
                    return;
                }
                AlertDialog.Builder builder=new AlertDialog.Builder(this);
                builder.setTitle("提示");
                builder.setMessage("请确保已在淘宝按照要求完成确认收货");
                // The request is sent only when the user confirms in this dialog; the negative
                // button just closes it.
                builder.setPositiveButton("确定提交", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        submit();
                    }
                });
                builder.setNegativeButton("取消",null);
                builder.show();

                break;
        }
    }
    /**
     * Holds the QiNiu key returned by the upload, not the full URL; an empty value means no image
     * is attached.
     */
    String assessmentImg="";
    /**
     * Shared by both image routes; gallery images reach it already compressed by takeSuccess and
     * are compressed again here before upload.
     */
    void uploadimg( String  filepath) {
        if (!BaseUtils.isNetWork(getApplicationContext()))
        {
            showToast("请检查您的网络");
            return;
        }
        showLoading2("正在上传图片");

        // A random UUID name gives each upload its own storage key, so repeated uploads do not
        // reuse a name.
        String tempname= UUID.randomUUID().toString()+".png";
        Log.e(TAG,"tempname  "+tempname);

        File imagefile=new File(filepath);
        StringBuffer stringBuffer = new StringBuffer(FileUtil.getAppPath(this)  );
        stringBuffer.append(File.separator);
        stringBuffer.append("A_ScreenCapture_ComPress");

        try {
            Bitmap bitmap = FileUtil.getimage(imagefile.getAbsolutePath());
            File newFile = FileUtil.sizeCompress(bitmap);
            if (newFile!=null){
                Log.e(TAG, "imagefile  " + imagefile.length());
                Log.e(TAG, "imagefile  " + imagefile.getAbsolutePath());
                Log.e(TAG, "newFile  " + newFile.length());
                Log.e(TAG, "newFile  " + newFile.getAbsolutePath());
                QiNiuUtil.uploadfile(newFile, tempname, new QiNiuCallBack()
                {
                    @Override
                    public void callback(String value)
                    {
                        // The key returned by QiNiuUtil is prefixed with the fixed image host to
                        // build the preview URL, while only the bare key is kept for submit.
                        dismissProgressDialog();
                        Log.e(TAG,"value  "+value);
                        String imgnetpath="http://images.example/"+value;
                        img_confirm_delete.setVisibility(View.VISIBLE);
                        assessmentImg=value;

                        Log.e(TAG,"haopingimg  "+imgnetpath);
                        ImageLoader.getInstance().displayImage(imgnetpath,img_confirm);
                    }
                });
            }else{
                // A null result from sizeCompress means nothing was uploaded, so the loading
                // dialog is closed and the user is asked to retry.
                dismissProgressDialog();
                showToast("请重新上传图片");

            }
        } catch (Exception e) {
            // Any exception while decoding, compressing or starting the upload closes the dialog
            // and asks for a retry instead of leaving the loading state on screen.
            dismissProgressDialog();
            showToast("请重新上传图片");

            e.printStackTrace();
        }


    }
    @Override
    protected void onDestroy() {


        // Pairs with the registration in onCreate.
        unregisterReceiver(completeScreenShotBroadcast);

        super.onDestroy();
    }
    //悬浮窗权限
    public void askForPermission(){
        UserUtil.setdoorderstep( this,5);
        // From API 23 the overlay grant is a runtime setting; without it the user is sent to the
        // system page and the answer returns through onActivityResult with
        // OVERLAY_PERMISSION_REQ_CODE.
        if (Build.VERSION.SDK_INT >= 23) {
            if (!Settings.canDrawOverlays(this)) {
                Toast.makeText(this, "当前无权限，请授权允许【悬浮框】", Toast.LENGTH_LONG).show();
                Intent intent =new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE);
            }else{
                startWindow();
            }
        }else{
            startWindow();
        }
    }
    @TargetApi(Build.VERSION_CODES.M)
    void startWindow(){
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            int flag1= ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            int flag2= ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (flag1== PackageManager.PERMISSION_GRANTED&&flag2== PackageManager.PERMISSION_GRANTED ){
                startwindows2();
            }else{
                String[] p=new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE};
                requestPermissions(p, READ_Write_EXTERNAL_STORAGE);
            }
        }else{
            startwindows2();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Checks the current permission state again instead of reading grantResults; if either
        // permission is still missing, the user is sent to the app's details page and the flow is
        // not resumed automatically.
        if (requestCode == READ_Write_EXTERNAL_STORAGE) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                int flag1 = ContextCompat.checkSelfPermission(this ,Manifest.permission.READ_EXTERNAL_STORAGE);
                int flag2 = ContextCompat.checkSelfPermission(this ,Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (flag1 == PackageManager.PERMISSION_GRANTED && flag2 == PackageManager.PERMISSION_GRANTED) {
                    startwindows2();
                }else{
                    String appname=getResources().getString(R.string.app_name);
                    Toast.makeText(this,"请开启“"+appname+"”的【存储】权限",Toast.LENGTH_LONG).show();
                    Intent intent = new Intent();
                    intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivity(intent);
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    void stopwindow(){
        // Stops the floating capture service once a screenshot has been reported, so the window
        // does not stay on screen during upload.
        stopService(new Intent(getApplicationContext(), FloatWindowsService.class));

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Returning from the overlay settings page: the grant is checked again, and only a
        // successful grant moves on to the storage step.
        if (requestCode == OVERLAY_PERMISSION_REQ_CODE)  {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    Toast.makeText(this, "权限授予失败，无法开启悬浮窗", Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(this, "权限授予成功！", Toast.LENGTH_SHORT).show();
                    startWindow();
                }
            }else{
                startWindow();
            }
        }else if (requestCode == REQUEST_MEDIA_PROJECTION ){
            // The projection result is handed to FloatWindowsService before the service is
            // started, so it is already set when the service begins.
            if (resultCode == Activity.RESULT_OK && data != null) {
                FloatWindowsService.setResultData(data);
                startService(new Intent(getApplicationContext(), FloatWindowsService.class));
            }else{
                // A denied or empty capture result leaves the placeholder image shown.
                img_confirm.setImageResource(R.drawable.icon_upimg);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    void startwindows2(){
        // MediaProjection exists only from API 21, so on older devices the chain ends here without
        // any message.
        if (Build.VERSION.SDK_INT < 21) {
            return;
        }
        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        //请求截屏
        startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), REQUEST_MEDIA_PROJECTION);
    }

    /**
     * Sends the order id, the type from initdata and the uploaded key, with the user's access
     * token in a header.
     */
    void submit(){
        if (!BaseUtils.isNetWork(this)){
            showToast("请检查网络");
            return;
        }

        showLoading2("正在加载");
        RequestParams parms = new RequestParams(AppConfig.overAssessmentUrl);
        long id=order.getOrderId();
        parms.addBodyParameter("id", ""+id);
        parms.addBodyParameter("type", type+"");
        parms.addBodyParameter("pikeAssessmentImg",assessmentImg);
        String access_token= UserUtil.gettoken(this);
        parms.addHeader("access_token", access_token);

        Log.e(TAG,"id  "+id);
        Log.e(TAG,"type  "+type);
        Log.e(TAG,"pikeAssessmentImg  "+assessmentImg);

        // onFinished also closes the dialog, so it is dismissed whatever the outcome; the earlier
        // dismiss calls in the other callbacks only repeat it.
        x.http().post(parms, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String s) {
                SaveLog.SaveSuccess(AppConfig.overAssessmentUrl,s);
                dismissProgressDialog();
                Log.e(TAG,"s  "+s);
                try
                {
                    JSONObject json=new JSONObject(s);
                    // A response without a boolean success field throws JSONException, which is
                    // only printed, so the screen stays open with nothing shown.
                    boolean success=json.getBoolean("success");

                    if (success)
                    {
                        showToast("提交成功");
                        Intent intent=new Intent();
                        // Tells the listening screen, through dump value 3, that this order
                        // changed before this activity closes.
                        intent.setAction(Constant.Fra3HBroadcast);
                        intent.putExtra("dump",3);
                        sendBroadcast(intent);

                        finish();

                    }else{
                        // Server-side failures pass errorMessage to the base class handler.
                        String errorMessage=json.getString("errorMessage");
                        ConfirmReceiveActivity_PIC.this.errorExecute("",errorMessage,ConfirmReceiveActivity_PIC.this);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                SaveLog.SaveError(AppConfig.overAssessmentUrl,throwable.toString());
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
                dismissProgressDialog();
            }

        });
    }

    /**
     * Opens the gallery only when external storage is mounted; the chosen picture comes back
     * through takeSuccess, takeFail or takeCancel.
     */
    void  selectpic(){
        //进入相册
        String sdStatus = Environment.getExternalStorageState();
        if(!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(ConfirmReceiveActivity_PIC.this, "SD卡不存在", Toast.LENGTH_SHORT).show();
            return;
        }else{
            imageUri=getImageCropUri();



            takePhoto.onPickFromGallery();

        }
    }
    @Override
    public void takeSuccess(TResult result) {
        Log.e(TAG,"takeSuccess(TResult result)  ");
        super.takeSuccess(result);
        // Uses the original path rather than a TakePhoto-compressed one, since compression is done
        // by FileUtil below.
        String iconPath= result.getImage().getOriginalPath();
        Log.e(TAG,"takeSuccess   iconPath  "+iconPath);

        Log.e(TAG,"iconPath  "+iconPath);
        Log.e(TAG,"iconPath  "+iconPath);

        try {
            Bitmap bitmap = FileUtil.getimage(iconPath);
            // A null file means compression failed; only a non-null file moves on to uploadimg.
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
        // Shows the library's failure message after a fixed prefix.
        Toast.makeText(ConfirmReceiveActivity_PIC.this, "Error:" + msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void takeCancel() {
        // Cancelling adds nothing beyond the base class, so any earlier uploaded image stays
        // attached.
        super.takeCancel();

    }

    /**
     * Receives the saved screenshot from the capture flow; it expects the file path in the
     * "filepath" extra.
     */
    class CompleteScreenShotBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The floating service is stopped first, then the file is uploaded through the same
            // path as gallery images.
            stopwindow();
            String filepath=intent.getStringExtra("filepath");
            uploadimg(filepath);
        }
    }

}
