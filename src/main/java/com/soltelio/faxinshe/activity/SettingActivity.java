/*
 * Runs the settings screen: it shows the installed version, confirms logout and runs a
 * self-update. A tap on the version row posts to the latest-version endpoint and compares the
 * returned verCode with the installed version code; if the server build is newer, a full-screen
 * popup opens. Choosing update stores the URL, gets storage permission where the platform needs
 * it, downloads the package to external storage, checks its signature through MainActivity and
 * passes it to the system installer. downloadurl_tmp and fileTmp carry the URL and the downloaded
 * file across the permission and settings round trips, so each must be set before the request that
 * needs it starts.
 */
package com.soltelio.faxinshe.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.soltelio.faxinshe.R;
import com.soltelio.faxinshe.base.BaseActivity;
import com.soltelio.faxinshe.util.AppConfig;
import com.soltelio.faxinshe.util.BaseUtils;
import com.soltelio.faxinshe.util.CloseActivityClass;
import com.soltelio.faxinshe.util.SaveLog;
import com.soltelio.faxinshe.util.UserUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Registers itself as the click listener for the back icon, the logout button and the version row,
 * and onClick dispatches on the view id.
 */
public class SettingActivity extends BaseActivity {


    String TAG = "SettingActivity";
    ImageView back;
    Button btn_logout;
    LinearLayout layout_version;
    TextView tv_version;

    /**
     * Holds the current update popup so that dissmisspopwindow can close it from any step;
     * popnewversion replaces it each time it runs.
     */
    PopupWindow mPopupWindow;
    /**
     * Decor view used as the anchor when the popup is shown centred over the whole window.
     */
    View rootview;

    /**
     * Matched in onRequestPermissionsResult against the two-permission storage request;
     * INSTALL_PACKAGES_REQUESTCODE is checked in the same method against a single result.
     */
    int REQUEST_PERMISSIONS =100;
    int INSTALL_PACKAGES_REQUESTCODE = 200;
    /**
     * The permission callback receives no URL, so the update button stores it here before
     * permission is requested, and downloadfile reads it back afterwards.
     */
    String downloadurl_tmp = "";

    /**
     * A new dialog is created for each download; onLoading first shows it, and every terminal
     * download callback dismisses it.
     */
    ProgressDialog mProgressDialog = null;

    /**
     * Keeps the verified package while the user visits the unknown-sources settings, so install2
     * can use it once that screen returns.
     */
    File fileTmp = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // Taken after setContentView so the window has content the popup can anchor to.
        rootview = getWindow().getDecorView();

        initview();
    }

    @Override
    public void findviewWithId() {
        back = (ImageView) findViewById(R.id.back);
        btn_logout = (Button) findViewById(R.id.btn_logout);
        tv_version = (TextView) findViewById(R.id.tv_version);
        layout_version = (LinearLayout) findViewById(R.id.layout_version);
    }

    @Override
    public void initListener() {
        back.setOnClickListener(this);
        btn_logout.setOnClickListener(this);
        layout_version.setOnClickListener(this);
    }

    @Override
    public void initdata() {
        // Any failure is caught and the label keeps its layout text.
        try {
            String VersionName = UserUtil.getVersionName(SettingActivity.this);
            // Upper-casing first lets a lowercase "v" count as the prefix: "1.2.0" becomes
            // "V1.2.0", and "v1.2" is shown as "V1.2" with no second V.
            VersionName = VersionName.toUpperCase();
            if(VersionName.contains("V")){
                tv_version.setText(""+VersionName);
            }else{
                tv_version.setText("V"+VersionName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.btn_logout:
                AlertDialog.Builder build = new AlertDialog.Builder(SettingActivity.this);
                build.setTitle("提示");
                build.setMessage("您确定退出登录吗？");
                build.setPositiveButton("退出",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clears the stored id to 0 before exitClient runs and LoginActivity
                        // starts, so the next screen finds no logged-in user.
                        UserUtil.setid(SettingActivity.this,0);
                        CloseActivityClass.exitClient(SettingActivity.this);
                        Intent intent = new Intent();
                        intent.setClass(SettingActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
                // A null listener means cancel only closes the dialog.
                build.setNegativeButton("取消",null);
                build.show();
                break;
            case R.id.layout_version:
                checkupdate();
                break;
        }
    }

    /**
     * Without a network it shows a toast and sends no request, so no loading dialog is left open.
     */
    void checkupdate(){
        if(!BaseUtils.isNetWork(SettingActivity.this)){
            showToast("请检查网络");
            return;
        }
        // Closed from every callback path, because xUtils calls onFinished after success, error or
        // cancel.
        showLoading2("正在加载");
        RequestParams parms = new RequestParams(AppConfig.getLatestVersion);
        parms.addBodyParameter("type", "Android");
        String access_token = UserUtil.gettoken(SettingActivity.this);
        parms.addHeader("access_token",access_token);
        x.http().post(parms, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                SaveLog.SaveSuccess(AppConfig.getLatestVersion, s);
                dismissProgressDialog();
                Log.e(TAG, "getLatestVersion s  " + s);

                try {
                    // Expects a success flag and a content object holding content, downloadUrl,
                    // verCode and forbidden; a missing key throws JSONException, which is only
                    // printed, and nothing is shown to the user.
                    JSONObject json = new JSONObject(s);
                    boolean success = json.getBoolean("success");
                    if(success){
                        JSONObject content = json.getJSONObject("content");
                        String contentstr = content.getString("content");
                        String downloadUrl = content.getString("downloadUrl");
                        double verCode = content.getDouble("verCode");
                        boolean forbidden = content.getBoolean("forbidden");//强制更新

                        try {
                            int currentversion = UserUtil.getVersionCode(SettingActivity.this);
                            // The int version code is compared with a double: an installed 12
                            // against 13.0 opens the popup, while 13 against 13.0 gives the
                            // up-to-date toast.
                            if(currentversion<verCode){
                                popnewversion(downloadUrl, contentstr,forbidden);
                            }else{
                                showToast("当前已经是最新版本");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else{
                        // On a failed response the server's errorMessage goes to errorExecute from
                        // BaseActivity.
                        String errorMessage = json.getString("errorMessage");
                        errorExecute("",errorMessage,SettingActivity.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Errors are logged to SaveLog and the dialog is closed; the user sees no message.
                SaveLog.SaveError(AppConfig.getLatestVersion, throwable.toString());
                Log.e(TAG, "s onError   " + b);
                dismissProgressDialog();
            }

            @Override
            public void onCancelled(CancelledException e) {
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


    /**
     * If both storage permissions are already held, it closes the popup and starts the download at
     * once; otherwise the system asks the user, and the answer arrives in
     * onRequestPermissionsResult under REQUEST_PERMISSIONS.
     */
    private void requestPermissions() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            dissmisspopwindow();
            downloadfile(downloadurl_tmp);
        } else {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_PERMISSIONS) {
            // Both results must be granted, in the same order the two permissions were requested.
            if (grantResults.length == 2
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED&& grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                // 权限被用户同意
                dissmisspopwindow();
                downloadfile(downloadurl_tmp);
            }
            else {
                // 权限被用户拒绝，给出提示
                showToast("请同意授权才可安装");
            }
        }
        if(requestCode == INSTALL_PACKAGES_REQUESTCODE){
            // On a single granted result it installs the file kept in fileTmp.
            if(grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                install2(fileTmp);
            }else{
                // 权限被用户拒绝，给出提示
                showToast("请同意授权才可安装");
            }
        }
    }



    private void dissmisspopwindow() {
        if(mPopupWindow!=null){
            mPopupWindow.dismiss();
        }
    }

    private void popnewversion(String downloadurl,String content,boolean forbidden) {
        // Closes any open popup first, so only one update popup exists, held in mPopupWindow.
        dissmisspopwindow();
        View view = LayoutInflater.from(SettingActivity.this).inflate(
                R.layout.pop_newversion, null);
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The popup takes focus and fills the screen, and touches outside it are not set to
        // dismiss it.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

        TextView pop_newversion_content = (TextView) view
                .findViewById(R.id.pop_newversion_content);

        // Each underscore starts a new line under the heading, with no newline after the last
        // part: "a_b_c" becomes the heading, then "a", "b" and "c" on separate lines.
        if(content.contains("_")){
            String updatecontent = "更新内容：\n";
            String[] sz  = content.split("_");
            for(int i=0;i<sz.length;i++){
                if(i!=sz.length-1){
                    updatecontent += sz[i]+"\n";
                }else{
                    updatecontent+=sz[i];
                }
            }
            pop_newversion_content.setText(updatecontent);
        }else{
            pop_newversion_content.setText("更新内容：\n"+content);
        }

        TextView pop_newversion_content_next = (TextView) view
                .findViewById(R.id.pop_newversion_content_next);
        TextView pop_newversion_content_update = (TextView) view
                .findViewById(R.id.pop_newversion_content_update);
        pop_newversion_content_next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dissmisspopwindow();
                // When forbidden is true, "next" also calls CloseActivityClass.exitClient, the
                // same call logout makes, so only a non-forced update can be skipped.
                if(forbidden){
                    CloseActivityClass.exitClient(SettingActivity.this);
                }

            }
        });

        pop_newversion_content_update.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Stored before the permission request, because the grant path reads the URL only
                // from this field.
                downloadurl_tmp = downloadurl;
                // Runtime permissions exist from API 23; on older versions they are granted at
                // install time, so the download starts at once.
                if(Build.VERSION.SDK_INT>=23){
                     requestPermissions();
                }else{
                    dissmisspopwindow();
                    downloadfile(downloadurl);
                }

            }
        });

        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x90000000));
        mPopupWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
    }



    /**
     * Does nothing at all if external storage is not mounted.
     */
    void downloadfile(String url) {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {

            mProgressDialog = new ProgressDialog(SettingActivity.this);

            // The download always targets one fixed file at the storage root, and any earlier copy
            // is deleted so an old package is not reused.
            String path = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + File.separator + "dw.apk";

            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }

            RequestParams requestParams = new RequestParams(url);

            // 自定义保存路径
            requestParams.setSaveFilePath(path);

            // 自动为文件命名
            requestParams.setAutoRename(true);

            // 使用 get 异步下载文件
            x.http().get(requestParams,
                    new Callback.ProgressCallback<File>() {

                        @Override
                        public void onSuccess(File result) {
                            Log.i(TAG, "下载成功");
                            // Closes the progress dialog and passes the actual downloaded file to
                            // openFile for checking and installation.
                            mProgressDialog.dismiss();
                            Log.e(TAG, "result  " + result.length());
                            Log.e(TAG, "result  " + result.getAbsolutePath());
                            openFile(result);
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            Log.i(TAG, "下载失败");
                            mProgressDialog.dismiss();
                        }

                        @Override
                        public void onCancelled(CancelledException cex) {
                            Log.i(TAG, "取消下载");
                            mProgressDialog.dismiss();

                        }

                        @Override
                        public void onFinished() {
                            Log.i(TAG, "结束下载");
                            mProgressDialog.dismiss();
                        }

                        @Override
                        public void onWaiting() {
                            Log.i(TAG, "等待下载");
                        }

                        @Override
                        public void onStarted() {
                            Log.i(TAG, "开始下载");
                        }

                        @Override
                        public void onLoading(long total, long current,
                                              boolean isDownloading) {
                            Log.i(TAG, "正在下载中......");
                            // The dialog is set up and shown on every progress tick; total and
                            // current are cast to int for setMax and setProgress.
                            mProgressDialog
                                    .setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                            mProgressDialog.setMessage("正在下载中......");
                            mProgressDialog.show();
                            mProgressDialog.setMax((int) total);
                            mProgressDialog.setProgress((int) current);
                        }

                    });
        }

    }

    private void openFile(File file)
    {
        // A null file or a file that fails the signature check is deleted and reported with a
        // toast, and nothing is installed.
        if (file == null || !MainActivity.isSignedLikeThisApp(this, file)) {
            Log.e(TAG, "apk signature mismatch");
            if (file != null) {
                file.delete();
            }
            showToast("安装包校验失败");
            return;
        }
        Log.e(TAG, " Build.VERSION.SDK_INT  "+Build.VERSION.SDK_INT);
        Log.e(TAG, "Build.VERSION_CODES.N  "+Build.VERSION_CODES.N);
        // Below API 24 the file is installed through a raw file URI (install1); from API 24 the
        // FileProvider path (install2) is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){ // 7.0
            Log.e(TAG, "7.0以上  ");
            Log.e(TAG, "7.0以上  "+file);
            Log.e(TAG, "7.0以上  "+file.getAbsolutePath());
            Log.e(TAG, "7.0以上  "+file.length());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // 8.0
                // From API 26 the app needs the unknown-sources grant; without it the file is kept
                // in fileTmp and the user is sent to settings.
                boolean b = getPackageManager().canRequestPackageInstalls();
                if (b) {
                    install2(file);
                } else { // 没有未知来源安装权限
                    fileTmp = file;
                    startInstallPermissionSettingActivity();
                }
            }else{
               install2(file);
            }
        }else{
            install1(file);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Only request code 10086 with RESULT_OK is handled: the grant is checked again, the
            // settings prompt repeats if it is still missing, and fileTmp is installed once it is
            // granted.
            if (requestCode == 10086) {// 8.0上获取到未知来源权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // 8.0
                    boolean haveInstallPermission = getPackageManager().canRequestPackageInstalls();
                    if (!haveInstallPermission) { // 没有
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // 8.0
                            startInstallPermissionSettingActivity();
                        }
                    }else{
                        install2(fileTmp);
                    }
                }
            }
        }
        // super is called for every result, including ones this method does not handle.
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 外部来源权限
    private void startInstallPermissionSettingActivity() {
        // 未知来源权限
        AlertDialog.Builder buider = new AlertDialog.Builder(SettingActivity.this);
        buider.setTitle("提示");
        buider.setMessage("安装应用需要打开未知来源权限，请去设置中开启权限");
        buider.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The package URI opens this app's own entry in the unknown-sources settings, and
                // the 10086 request code routes the return to onActivityResult.
                Uri packageURI = Uri.parse("package:" + getPackageName());
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                startActivityForResult(intent, 10086);
            }
        });
        buider.setNegativeButton("取消", null);
        buider.show();
    }


    /**
     * Used only below API 24, where a file URI can still be passed to another app.
     */
    void install1(File file){
        Log.e(TAG, "7.0以下   ");
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        startActivity(intent);
    }

    void install2(File file){
        Log.e(TAG, "7.0以上   ");
        Intent intent = new Intent();
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setAction(Intent.ACTION_VIEW);
        // The read grant lets the installer open the content URI, which it could not read
        // otherwise.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The authority string must match the FileProvider registered for the app; if it does not,
        // getUriForFile cannot map the file to a URI.
        Uri apkUri = FileProvider.getUriForFile(this, "com.soltelio.faxinshe.fileprovider", file);
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        startActivity(intent);
    }
}
