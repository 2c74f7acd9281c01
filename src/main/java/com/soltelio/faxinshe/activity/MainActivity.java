/*
 * Runs the app's four-tab home screen and its self-update and location-reporting work. A ViewPager
 * holds four fragments; tapping one of four bottom layouts or swiping changes the page, and each
 * page change restyles the tab icons and labels. On each resume the screen asks the server for the
 * latest version and may show an update popup. That popup can lead to a storage-permission
 * request, an APK download, a signature check, and an installer launch chosen by Android version;
 * downloadurl_tmp and fileTmp carry the URL and the downloaded file across the permission and
 * settings round trips. A receiver for the location broadcast posts the stored location to the
 * server.
 */
package com.soltelio.faxinshe.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.soltelio.faxinshe.R;
import com.soltelio.faxinshe.adapter.FragmentAdapter;
import com.soltelio.faxinshe.amap.AmapLocation;
import com.soltelio.faxinshe.base.BaseActivity;
import com.soltelio.faxinshe.base.Constant;
import com.soltelio.faxinshe.fragment.Fragment1;
import com.soltelio.faxinshe.fragment.Fragment2;
import com.soltelio.faxinshe.fragment.Fragment3;
import com.soltelio.faxinshe.fragment.Fragment4;
import com.soltelio.faxinshe.util.AppConfig;
import com.soltelio.faxinshe.util.BaseUtils;
import com.soltelio.faxinshe.util.CloseActivityClass;
import com.soltelio.faxinshe.util.QiNiuCallBack;
import com.soltelio.faxinshe.util.QiNiuUtil;
import com.soltelio.faxinshe.util.SaveLog;
import com.soltelio.faxinshe.util.SharedPreferencesUtil;
import com.soltelio.faxinshe.util.UserUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MainActivity  extends BaseActivity {

    View rootview;

    /**
     * Shared log tag for every Log call in this class, including those inside the anonymous
     * callbacks.
     */
    static String TAG = "MainActivity";

    /**
     * Static so that ControlPosition can switch pages without an instance; it holds whichever
     * pager findviewWithId bound most recently.
     */
    static ViewPager activity_main_viewpager;


    /**
     * Bottom tab containers; onClick maps each one to a page index from 0 to 3.
     */
    LinearLayout activity_main_layout1;
    LinearLayout activity_main_layout2;
    LinearLayout activity_main_layout3;
    LinearLayout activity_main_layout4;

    /**
     * Tab icons; changePosition swaps each between its selected (_1) and unselected (_2) drawable.
     */
    ImageView activity_main_icon1;
    ImageView activity_main_icon2;
    ImageView activity_main_icon3;
    ImageView activity_main_icon4;

    /**
     * Tab labels; changePosition colours the selected one col_229_40_31 and the rest col_102.
     */
    TextView activity_main_tv1;
    TextView activity_main_tv2;
    TextView activity_main_tv3;
    TextView activity_main_tv4;


    /**
     * Request codes that let onRequestPermissionsResult tell the storage request for downloading
     * apart from the install branch.
     */
    int REQUEST_PERMISSIONS = 100;
    int INSTALL_PACKAGES_REQUESTCODE = 200;

    /**
     * The one update popup; dissmisspopwindow closes it before a new one is built and before a
     * download starts, so at most one is open.
     */
    PopupWindow mPopupWindow;

    /**
     * Registers the receiver before the isTaskRoot check. A duplicate instance that finishes at
     * once still reaches onDestroy, and unregisterReceiver throws IllegalArgumentException for a
     * receiver that was never registered. RECEIVER_NOT_EXPORTED limits delivery to broadcasts from
     * this app.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);



        IntentFilter intentFilter = new IntentFilter(Constant.LocationBroadcast);
        ContextCompat.registerReceiver(this, locationBroadcast, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // The screen's own window is the anchor view passed to showAtLocation for the update popup.
        rootview = getWindow().getDecorView();
        initview();

        // When the screen is started again on top of an existing task, this extra instance closes,
        // so the service below is started only by the task's root instance.
        if (!isTaskRoot()) {
            finish();
            return;
        }
        com.soltelio.faxinshe.service.CustomerService.startActionFoo(this);
    }
    /**
     * Maps each bottom layout to its page. Restyling the tabs is left to onPageSelected, so clicks
     * and swipes share one styling path.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.activity_main_layout1:
                activity_main_viewpager.setCurrentItem(0);
                break;
            case R.id.activity_main_layout2:
                activity_main_viewpager.setCurrentItem(1);
                break;
            case R.id.activity_main_layout3:
                activity_main_viewpager.setCurrentItem(2);
                break;
            case R.id.activity_main_layout4:
                activity_main_viewpager.setCurrentItem(3);
                break;
        }
    }

    /**
     * Binds every view field. onResume calls it again, which also rebinds the static pager to this
     * instance. initListener and initdata both dereference these fields, so they need this to have
     * run first.
     */
    @Override
    public void findviewWithId() {

        activity_main_viewpager = (ViewPager) findViewById(R.id.activity_main_viewpager);
        activity_main_layout1 = (LinearLayout) findViewById(R.id.activity_main_layout1);
        activity_main_layout2 = (LinearLayout) findViewById(R.id.activity_main_layout2);
        activity_main_layout3 = (LinearLayout) findViewById(R.id.activity_main_layout3);
        activity_main_layout4 = (LinearLayout) findViewById(R.id.activity_main_layout4);

        activity_main_icon1=(ImageView)findViewById(R.id.activity_main_icon1);
        activity_main_icon2=(ImageView)findViewById(R.id.activity_main_icon2);
        activity_main_icon3=(ImageView)findViewById(R.id.activity_main_icon3);
        activity_main_icon4=(ImageView)findViewById(R.id.activity_main_icon4);

        activity_main_tv1=(TextView)findViewById(R.id.activity_main_tv1);
        activity_main_tv2=(TextView)findViewById(R.id.activity_main_tv2);
        activity_main_tv3=(TextView)findViewById(R.id.activity_main_tv3);
        activity_main_tv4=(TextView)findViewById(R.id.activity_main_tv4);

    }



    /**
     * Registers this activity as the click handler for all four tabs; the work is done in onClick.
     */
    @Override
    public void initListener() {

        activity_main_layout1.setOnClickListener(this);
        activity_main_layout2.setOnClickListener(this);
        activity_main_layout3.setOnClickListener(this);
        activity_main_layout4.setOnClickListener(this);
    }

    /**
     * Runs the update check, then rebinds the views, then decides whether to refresh the location.
     * The limit is 1000*60*60*24 = 86,400,000 ms, which still fits in an int. The stored time
     * defaults to 0L, so the first resume always qualifies. On Android M and later both fine and
     * coarse location must already be granted; otherwise the refresh is skipped without a prompt.
     * Nothing in this method writes locationtime.
     */
    @Override
    public void onResume() {
        checkupdate();
        findviewWithId();


        long now=new Date().getTime();
        long locationtime= (long) SharedPreferencesUtil.getData("locationtime",0L);
        // refresh the location at most once a day
        if((now-locationtime)>(1000*60*60*24)) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                int flag3 = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION);
                int flag5 = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION);
                if (flag3 == PackageManager.PERMISSION_GRANTED && flag5 == PackageManager.PERMISSION_GRANTED) {
                    AmapLocation.GetLocation();
                }
            } else {
                AmapLocation.GetLocation();
            }
        }
        super.onResume();
    }

    /**
     * The order of the list sets the page indexes: page 1 is Fragment3 and page 2 is Fragment2.
     * changePosition follows this order, showing the fra3 icon on the second tab.
     * setCurrentItem(0) runs before the listener is attached, so the first selection does not go
     * through changePosition.
     */
    @Override
    public void initdata() {
        List<Fragment> allFrag = new ArrayList<>();
        Fragment fragment1 = new Fragment1();
        Fragment fragment2 = new Fragment2();
        Fragment fragment3 = new Fragment3();
        Fragment fragment4 = new Fragment4();
        allFrag.add(fragment1);

        allFrag.add(fragment3);
        allFrag.add(fragment2);
        allFrag.add(fragment4);

        activity_main_viewpager.setAdapter(new FragmentAdapter(getSupportFragmentManager(),allFrag));
        activity_main_viewpager.setCurrentItem(0);


        activity_main_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                changePosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }
    /**
     * Gives the tab at the selected position its _1 icon and the col_229_40_31 colour, and gives
     * every other tab its _2 icon and col_102. For example, position 2 lights the third tab with
     * icon_fra2_1. Positions outside 0 to 3 leave every tab as it is.
     */
    private void changePosition(int position){

        switch (position){
            case 0:
                activity_main_icon1.setImageResource(R.drawable.icon_fra1_1);
                activity_main_icon2.setImageResource(R.drawable.icon_fra3_2);
                activity_main_icon3.setImageResource(R.drawable.icon_fra2_2);
                activity_main_icon4.setImageResource(R.drawable.icon_fra4_2);

                activity_main_tv1.setTextColor(getResources().getColor(R.color.col_229_40_31));
                activity_main_tv2.setTextColor(getResources().getColor(R.color.col_102));
                activity_main_tv3.setTextColor(getResources().getColor(R.color.col_102));
                activity_main_tv4.setTextColor(getResources().getColor(R.color.col_102));
                break;
            case 1:


                activity_main_icon1.setImageResource(R.drawable.icon_fra1_2);
                activity_main_icon2.setImageResource(R.drawable.icon_fra3_1);

                activity_main_icon3.setImageResource(R.drawable.icon_fra2_2);
                activity_main_icon4.setImageResource(R.drawable.icon_fra4_2);

                activity_main_tv1.setTextColor(getResources().getColor(R.color.col_102));
                activity_main_tv2.setTextColor(getResources().getColor(R.color.col_229_40_31));
                activity_main_tv3.setTextColor(getResources().getColor(R.color.col_102));
                activity_main_tv4.setTextColor(getResources().getColor(R.color.col_102));

                break;
            case 2:
                activity_main_icon1.setImageResource(R.drawable.icon_fra1_2);
                activity_main_icon2.setImageResource(R.drawable.icon_fra3_2);
                activity_main_icon3.setImageResource(R.drawable.icon_fra2_1);
                activity_main_icon4.setImageResource(R.drawable.icon_fra4_2);

                activity_main_tv1.setTextColor(getResources().getColor(R.color.col_102));
                activity_main_tv2.setTextColor(getResources().getColor(R.color.col_102));
                activity_main_tv3.setTextColor(getResources().getColor(R.color.col_229_40_31));
                activity_main_tv4.setTextColor(getResources().getColor(R.color.col_102));

                break;
            case 3:
                activity_main_icon1.setImageResource(R.drawable.icon_fra1_2);
                activity_main_icon2.setImageResource(R.drawable.icon_fra3_2);
                activity_main_icon3.setImageResource(R.drawable.icon_fra2_2);
                activity_main_icon4.setImageResource(R.drawable.icon_fra4_1);

                activity_main_tv1.setTextColor(getResources().getColor(R.color.col_102));
                activity_main_tv2.setTextColor(getResources().getColor(R.color.col_102));
                activity_main_tv3.setTextColor(getResources().getColor(R.color.col_102));
                activity_main_tv4.setTextColor(getResources().getColor(R.color.col_229_40_31));

                break;


        }
    }
    /**
     * Switches pages through the static pager, so it may only be called after some MainActivity
     * has run findviewWithId. The page change still reaches that instance's onPageSelected
     * listener.
     */
    public static void ControlPosition(int position){
        activity_main_viewpager.setCurrentItem(position);
    }



    /**
     * Overloads the framework's requestPermissions(String[], int). If read and write storage are
     * both granted, it closes the popup and downloads downloadurl_tmp at once. Otherwise it asks
     * for both, and onRequestPermissionsResult continues the flow. It is only called on Android M
     * and later, where the framework method exists.
     */
    private void requestPermissions() {
        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                &&ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
           dissmisspopwindow();
            downloadfile(downloadurl_tmp);
        } else {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSIONS);
        }
    }

    /**
     * The download branch needs exactly two results, both granted. A denial, or an empty result
     * array from a cancelled request, shows a toast and leaves the popup open so the user can tap
     * update again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_PERMISSIONS) {
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED&& grantResults[1] == PackageManager.PERMISSION_GRANTED) {
              dissmisspopwindow();
                downloadfile(downloadurl_tmp);
            } else {
                showToast("请同意授权才可安装");
            }
        }
        // This branch expects exactly one result and installs the file kept in fileTmp.
        if (requestCode == INSTALL_PACKAGES_REQUESTCODE) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
              install2(fileTmp);
            } else {
                showToast("请同意授权才可安装");
            }
        }
    }
    /**
     * Does nothing without a network. Otherwise it posts type=Android with the access token. A
     * successful reply must hold a content object with content, downloadUrl, verCode and
     * forbidden; a missing key throws JSONException, which is printed, and no popup appears. The
     * double verCode is compared with the installed int version code: with version 12 installed,
     * verCode 13.0 shows the popup and 12.0 does not. An unsuccessful reply hands its errorMessage
     * to errorExecute.
     */
    void checkupdate(){
        if (!BaseUtils.isNetWork(this)) {
            return;
        }
        RequestParams parms = new RequestParams(AppConfig.getLatestVersion);
        parms.addBodyParameter("type", "Android");
        String access_token = UserUtil.gettoken(this);
        parms.addHeader("access_token",access_token);
        x.http().post(parms, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                SaveLog.SaveSuccess( AppConfig.getLatestVersion,s);
                Log.e(TAG, "getLatestVersion s  " + s);
                try {
                    JSONObject json = new JSONObject(s);
                    boolean success = json.getBoolean("success");
                    if(success){
                        JSONObject content=json.getJSONObject("content");
                        String contentstr=content.getString("content");
                        String downloadUrl=content.getString("downloadUrl");
                        double verCode=content.getDouble("verCode");
                        boolean forbidden=content.getBoolean("forbidden");
                        try {
                            int currentversion=UserUtil.getVersionCode(MainActivity.this);
                            if (currentversion < verCode) {
                                popnewversion(downloadUrl,contentstr,forbidden);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }else{
                        String errorMessage = json.getString("errorMessage");
                        errorExecute("",errorMessage,MainActivity.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(Throwable throwable, boolean b) {
                SaveLog.SaveError( AppConfig.getLatestVersion,throwable.toString());
                Log.e(TAG, "s onError   " + b);
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                Log.e(TAG, "s onCancelled  ");
            }

            @Override
            public void onFinished() {
                Log.e(TAG, "s onFinished  ");
            }
        });
    }
    /**
     * Null-safe close of the update popup; it is called both before a new popup is built and
     * before a download starts.
     */
    private void dissmisspopwindow(){
        if(mPopupWindow!=null){
            mPopupWindow.dismiss();
        }

    }
    /**
     * Builds a full-screen focusable popup that ignores outside touches. When forbidden is true,
     * the "next" button closes the popup and exits the app through CloseActivityClass, so the
     * update cannot be skipped. The update button saves the URL in downloadurl_tmp first, because
     * the permission callback reads it from there.
     */
    private void popnewversion(final String downloadurl,String content,final boolean forbidden){
        dissmisspopwindow();
        View view = LayoutInflater.from(this).inflate(R.layout.pop_newversion, null);
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

        TextView pop_newversion_content = (TextView) view.findViewById(R.id.pop_newversion_content);
        // "_" separates the lines of the update notes
        if(content.contains("_")){
            String updatecontent="更新内容：\n";
            // For example, "a_b_c" becomes the header followed by "a\nb\nc" with no trailing
            // newline. String.split drops trailing empty pieces, so "a_b_" gives the same result
            // as "a_b".
            String[] sz=content.split("_");
            for(int i=0;i<sz.length;i++){
                if(i!=sz.length-1){
                    updatecontent=updatecontent+sz[i]+"\n";
                }else{
                    updatecontent=updatecontent+sz[i];
                }
            }
            pop_newversion_content.setText(updatecontent);
        }else{
            pop_newversion_content.setText("更新内容：\n"+content);
        }

        TextView pop_newversion_content_next = (TextView) view.findViewById(R.id.pop_newversion_content_next);
        TextView pop_newversion_content_update = (TextView) view.findViewById(R.id.pop_newversion_content_update);
        pop_newversion_content_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dissmisspopwindow();
                if (forbidden) {
                    CloseActivityClass.exitClient(MainActivity.this);
                }
            }
        });
        // On Android M and later the popup stays open until storage access is confirmed, and
        // requestPermissions closes it then. Older versions close it and download straight away.
        pop_newversion_content_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadurl_tmp=downloadurl;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                   requestPermissions();
                    return ;
                }
                dissmisspopwindow();
                downloadfile(downloadurl);
            }
        });





        // The ARGB colour has alpha 0x90 (about 56%), which dims the screen behind the popup.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x90000000));
        mPopupWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
    }
    /**
     * A new dialog is created for each download. It is first shown from onLoading and dismissed by
     * every terminal callback.
     */
    ProgressDialog mProgressDialog = null;
    /**
     * The download URL kept from the popup's update button until storage permission is resolved.
     */
    String downloadurl_tmp="";
    /**
     * Runs only when external storage is mounted; otherwise nothing happens and the user gets no
     * message. A leftover dw.apk in the storage root is deleted first. With auto-rename on, the
     * library may save under a different name, so onSuccess passes on the File it returns rather
     * than path.
     */
    void downloadfile(String url) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            mProgressDialog = new ProgressDialog(this);
            String path= Environment.getExternalStorageDirectory().getAbsolutePath();
            path=path+File.separator+"dw.apk";
            File file=new File(path);
            if(file.exists()){
                file.delete();
            }
            RequestParams requestParams=new RequestParams(url);
            requestParams.setSaveFilePath(path);
            requestParams.setAutoRename(true);
            x.http().get(requestParams, new Callback.ProgressCallback<File>() {
                @Override
                public void onSuccess(File result) {
                    Log.i(TAG, "下载成功");
                    mProgressDialog.dismiss();
                    Log.e(TAG,"result  "+result.length());
                    Log.e(TAG,"result  "+result.getAbsolutePath());
                    openFile(result);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Log.i(TAG, "下载失败");
                    mProgressDialog.dismiss();
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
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

                // Each progress callback sets the style, message, maximum and progress and shows
                // the dialog. total and current are cast to int to fit the dialog's API.
                @Override
                public void onLoading(long total, long current, boolean isDownloading) {
                    Log.i(TAG, "正在下载中......");
                    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    mProgressDialog.setMessage("正在下载中......");
                    mProgressDialog.show();
                    mProgressDialog.setMax((int) total);
                    mProgressDialog.setProgress((int) current);
                }
            });
        }

    }
    /**
     * The verified APK that is waiting for install permission. onActivityResult and the install
     * branch of onRequestPermissionsResult read it after the user returns.
     */
    File fileTmp=null;

    /**
     * Returns false if the archive cannot be parsed, if its package name differs from this app's,
     * or if it has no signatures. Otherwise it compares this installed app's signature array with
     * the archive's using Arrays.equals, so count, order and contents must all match. A
     * NameNotFoundException for this app's own package also yields false.
     */
    static boolean isSignedLikeThisApp(Context context, File apk) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || !context.getPackageName().equals(archive.packageName) || archive.signatures == null) {
            return false;
        }
        try {
            PackageInfo own = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return own.signatures != null && Arrays.equals(own.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * A null file or one that fails the signature check is deleted and reported with a toast, and
     * installation stops. Versions before N use install1 with a file URI. Versions N to 25 use
     * install2 with a content URI. From API 26 the app must also be allowed to install packages;
     * if not, the file is kept in fileTmp and the user is sent to the settings screen.
     */
    private void openFile(File file)
    {
        if (file == null || !isSignedLikeThisApp(this, file)) {
            Log.e(TAG,"apk signature mismatch");
            if (file != null) {
                file.delete();
            }
            showToast("安装包校验失败");
            return;
        }
        Log.e(TAG," Build.VERSION.SDK_INT  "+Build.VERSION.SDK_INT);
        Log.e(TAG,"Build.VERSION_CODES.N  "+ Build.VERSION_CODES.N);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Log.e(TAG,"7.0以上  ");
            Log.e(TAG,"7.0以上  "+file);
            Log.e(TAG,"7.0以上  "+file.getAbsolutePath());
            Log.e(TAG,"7.0以上  "+file.length());

            if (Build.VERSION.SDK_INT >= 26) {

                boolean b = getPackageManager().canRequestPackageInstalls();
                if (b) {
                    //安装
                    install2(file);
                } else {
                    //请求安装未知应用来源的权限
                    fileTmp=file;
                    startInstallPermissionSettingActivity();
                }
            }else{
                install2(file);
            }
        }else {
            //判断是否是AndroidN以前的系统
            install1(file);
        }
    }

    /**
     * Handles only a RESULT_OK return from the unknown-sources settings screen, identified by
     * request code 10086. If permission is still missing, the prompt is shown again. Otherwise the
     * file saved in fileTmp by openFile is installed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK&&requestCode==10086) {
            //判断是否是8.0系统
            Log.e(TAG,"Build.VERSION.SDK_INT  "+Build.VERSION.SDK_INT);
            if (Build.VERSION.SDK_INT >= 26) {
                boolean haveInstallPermission = getPackageManager().canRequestPackageInstalls();
                Log.e(TAG,"haveInstallPermission  "+haveInstallPermission);
                if (!haveInstallPermission) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startInstallPermissionSettingActivity();
                    }
                }else{
                    install2(fileTmp);
                }
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }



    /**
     * 跳转到设置-允许安装未知来源-页面
     */
    private void startInstallPermissionSettingActivity() {

        // The positive button opens this package's unknown-sources settings page with request code
        // 10086, which onActivityResult waits for. Cancelling only closes the dialog, so fileTmp
        // stays set and nothing is installed.
        AlertDialog.Builder buider = new AlertDialog.Builder(this) ;
        buider.setTitle("提示");
        buider.setMessage("安装应用需要打开未知来源权限，请去设置中开启权限");
        buider.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Uri packageURI = Uri.parse("package:" + getPackageName());
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                startActivityForResult(intent,10086);
            }
        });
        buider.setNegativeButton("取消",null);
        buider.show();
    }

    /**
     * Passes a raw file URI to the package installer, the route openFile takes before Android N.
     * FLAG_ACTIVITY_NEW_TASK starts the installer as a separate task.
     */
    void install1(File file){
        Log.e(TAG,"7.0以下   ");
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        startActivity(intent);
    }
    /**
     * FileProvider builds a content URI under this authority. The read grant lets the installer
     * open the file. getUriForFile throws IllegalArgumentException if the file is outside the
     * provider's configured paths.
     */
    void install2(File file){
        Log.e(TAG,"7.0以上   ");
        Intent intent = new Intent();
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri apkUri = FileProvider.getUriForFile(this, "com.soltelio.faxinshe.fileprovider", file);
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * Needs a network. It posts the registrationId field with the access token. On a successful
     * reply it builds a one-element tag set and only logs; on a failed reply it reads errorMessage
     * and does nothing with it. Every callback dismisses the base class's progress dialog.
     */
    void saveRegistrationID(){
        if (!BaseUtils.isNetWork(this)) {
            return;
        }
        RequestParams parms = new RequestParams("");
        String access_token = UserUtil.gettoken(this);
        parms.addHeader("access_token",access_token);
        String registrationId="";
        parms.addBodyParameter("registrationId",registrationId);

        Log.e(TAG,"registrationId  "+registrationId);

        x.http().post(parms, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.e(TAG, "saveRegistrationIDURL s  " + s);
                dismissProgressDialog();
                try {
                    JSONObject json = new JSONObject(s);
                    boolean success = json.getBoolean("success");
                    if(success){
                        Set<String> tags = new HashSet<>();
                        tags.add("testall");
                        Log.e(TAG,"JPushInterface.setTags(MainActivity.this, 111, tags);");
                        Log.e(TAG,"JPushInterface.setTags(MainActivity.this, 111, tags);");
                        Log.e(TAG,"JPushInterface.setTags(MainActivity.this, 111, tags);");
                        Log.e(TAG,"JPushInterface.setTags(MainActivity.this, 111, tags);");
                    }else{
                        json.getString("errorMessage");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(Throwable throwable, boolean b) {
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
                dismissProgressDialog();
            }
        });
    }
    /**
     * Sends mxr.txt from the storage root only if it exists, is not empty, and a network is
     * available. The upload name is the user's phone, an underscore and a 14-digit yyyyMMddHHmmss
     * timestamp, plus .txt. After the upload callback the local file is deleted, so a later call
     * finds nothing to send.
     */
    void upsavelog(){
        String sdCardDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        File file = new File(sdCardDir,"mxr.txt");
        Log.e(TAG,"upsavelog  "+file.exists());
        Log.e(TAG,"upsavelog   "+file.length());
        if(file.exists()&&file.length()>0){
            if (!BaseUtils.isNetWork(getApplicationContext())) {
                return;
            }
            SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyyMMddHHmmss");
            String nowtimestr=simpleDateFormat.format(new Date());
            final String tempname=UserUtil.getphone(this)+"_"+nowtimestr+".txt";
            Log.e(TAG,"tempname  "+tempname);

            QiNiuUtil.uploadfile(file, tempname, new QiNiuCallBack() {
                @Override
                public void callback(String value) {
                    dismissProgressDialog();
                    Log.e(TAG, "value  " + value);
                    final String imgnetpath="http://files.example/"+value;
                    Log.e(TAG,"imgnetpath  "+imgnetpath);

                    file.delete();

                }

            });
        }
    }

    /**
     * Posts the stored location to the server each time a broadcast with the
     * Constant.LocationBroadcast action reaches this receiver.
     */
    class LocationBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            uplocation();
        }
    }
    /**
     * Unregisters the receiver registered at the start of onCreate; that registration happens on
     * every path, including the early finish.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(locationBroadcast);
        super.onDestroy();
    }

    /**
     * A field initialiser, so the receiver exists when the object is constructed and is never null
     * when onCreate registers it.
     */
    LocationBroadcast locationBroadcast = new LocationBroadcast();


    /**
     * Reads six stored strings, each defaulting to empty, and posts them as lng, lat, province,
     * city, area and address; the stored district goes out as area. The success flag is read but
     * not acted on, and errors are only logged and saved to the log store.
     */
    void uplocation(){
        if (!BaseUtils.isNetWork(this)) {
            return;
        }
        String locationlongitude=(String)SharedPreferencesUtil.getData("locationlongitude","");
        String locationlatitude=(String)SharedPreferencesUtil.getData("locationlatitude","");
        String locationprovince=(String)SharedPreferencesUtil.getData("locationprovince","");
        String locationcity=(String)SharedPreferencesUtil.getData("locationcity","");
        String locationdistrict=(String)SharedPreferencesUtil.getData("locationdistrict","");
        String locationaddress=(String)SharedPreferencesUtil.getData("locationaddress","");

        String access_token =  UserUtil.gettoken(this);
        RequestParams parms = new RequestParams(AppConfig.setAddress);
        parms.addHeader("access_token",access_token);
        parms.addBodyParameter("lng", locationlongitude);
        parms.addBodyParameter("lat", locationlatitude);
        parms.addBodyParameter("province", locationprovince);
        parms.addBodyParameter("city", locationcity);
        parms.addBodyParameter("area", locationdistrict);
        parms.addBodyParameter("address", locationaddress);

        x.http().post(parms, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                SaveLog.SaveSuccess( AppConfig.setAddress,s);
                Log.e(TAG, "setAddress    " + s);
                try {
                    JSONObject json = new JSONObject(s);
                    json.getBoolean("success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(Throwable throwable, boolean b) {
                SaveLog.SaveError( AppConfig.setAddress,throwable.toString());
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
                dismissProgressDialog();
            }
        });
    }


}
