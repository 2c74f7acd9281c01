/*
 * Signs a user in by phone number and password against the pikeLogin endpoint, and on success
 * stores the session and profile fields through UserUtil and SharedPreferencesUtil before opening
 * MainActivity. initdata fills in saved credentials and loads a captcha image keyed by a fresh
 * UUID. The login button first checks five runtime permissions, and onRequestPermissionsResult
 * resumes the same login path once all of them are granted. Each rejection from the server
 * increments errorCnt. From the third rejection on, the captcha row is shown, and its text and the
 * current UUID go with every attempt. The counter lives only in this activity instance.
 */
package com.soltelio.faxinshe.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.soltelio.faxinshe.R;
import com.soltelio.faxinshe.base.BaseActivity;
import com.soltelio.faxinshe.util.BaseUtils;
import com.soltelio.faxinshe.util.CheckUtil;
import com.soltelio.faxinshe.util.SaveLog;
import com.soltelio.faxinshe.util.SharedPreferencesUtil;
import com.soltelio.faxinshe.util.UserUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class LoginActivity extends BaseActivity {
    String TAG = "LoginActivity";
    /**
     * Request code that links the requestPermissions call in onClick to the matching branch in
     * onRequestPermissionsResult; both sides must use this same field or the result goes
     * unhandled.
     */
    public static int READ_Write_EXTERNAL_STORAGE = 77;
    Button btn_login;
    TextView tv_register,tv_forgetpwd;
    LinearLayout layout_imgcode;
    EditText et_userName,et_password,et_captcha;
    ImageView img_imgcode;
    /**
     * Counts logins the server rejected in this instance; it is only ever incremented. Both login
     * and onSuccess compare it against 3, so after three rejections (0→1→2→3) every later attempt
     * requires a captcha.
     */
    int errorCnt =0;
    /**
     * captchaUid belongs to the captcha image currently displayed; captcha is read from its field
     * only once errorCnt has reached 3.
     */
    String userName="",password="",captchaUid="",captcha="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initview();
        // An instance that is not the root of its task closes at once; initview has already run by
        // this point.
        if (!isTaskRoot()) {
            finish();
            return;
        }
    }

    @Override
    public void findviewWithId() {
        btn_login=(Button) findViewById(R.id.btn_login);
        tv_register=(TextView) findViewById(R.id.tv_register);
        tv_forgetpwd=(TextView) findViewById(R.id.tv_forgetpwd);
        et_userName=(EditText) findViewById(R.id.et_userName);
        et_password=(EditText) findViewById(R.id.et_password);
        layout_imgcode=(LinearLayout) findViewById(R.id.layout_imgcode);
        et_captcha=(EditText) findViewById(R.id.et_captcha);
        img_imgcode=(ImageView) findViewById(R.id.img_imgcode);
    }

    @Override
    public void initListener() {
        // The activity is the single listener for all four views and onClick dispatches by id, so
        // findviewWithId must have assigned these fields first.
        btn_login.setOnClickListener(this);
        tv_register.setOnClickListener(this);
        tv_forgetpwd.setOnClickListener(this);
        img_imgcode.setOnClickListener(this);
    }

    @Override
    public void initdata() {
        // Requests a captcha image up front, so a UUID and a matching image already exist whenever
        // captcha input becomes required.
        getimgcode();
        String phone= UserUtil.getphone(this);
        // The saved password is filled in only when a saved phone number exists.
        if (!TextUtils.isEmpty(phone)){
            et_userName.setText(phone);
            String pwd= UserUtil.getpwd(this);
            et_password.setText(pwd);
        }
    }
    void getimgcode(){
        // Each call replaces the UUID and reloads the image under it, so the UUID sent at login
        // always matches the latest image. Tapping the image in onClick refreshes both together.
        captchaUid = UUID.randomUUID().toString();
        String url= "https://admin.platform.example/oauth/imgCaptcha"+"?captchaUId="+captchaUid+"&width=150&height=60";
        Log.e(TAG,"url  "+url);
        ImageLoader.getInstance().displayImage(url,img_imgcode);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_login:
                // On API 23 and above all five permissions must already be granted before login
                // runs. Older versions grant them at install time, so login is called directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int permissionStatus1 = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
                    int permissionStatus2 = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    int permissionStatus3 = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
                    int permissionStatus4 = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
                    int permissionStatus5 = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);

                    // If any single permission is missing, the whole set of five is requested, and
                    // login then continues only from onRequestPermissionsResult.
                    if (permissionStatus1 == PackageManager.PERMISSION_GRANTED &&
                            permissionStatus2 == PackageManager.PERMISSION_GRANTED && permissionStatus3 == PackageManager.PERMISSION_GRANTED && permissionStatus4 == PackageManager.PERMISSION_GRANTED
                            && permissionStatus5 == PackageManager.PERMISSION_GRANTED) {
                        //如果用户之前已经授权，则直接登录
                        login();
                    } else {
                        //弹出是否允许使用存储空间权限的对话框
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION}, READ_Write_EXTERNAL_STORAGE);

                    }
                }else {
                    login();
                }

                break;
            case R.id.tv_register:
                Intent register=new Intent();
                register.setClass(this,RegisterActivity.class);
                startActivity(register);
                break;
            case R.id.img_imgcode:
                getimgcode();
                break;
            case R.id.tv_forgetpwd:
                Intent forgetpwd=new Intent();
                forgetpwd.setClass(this,ForgetPwdActivity.class);
                startActivity(forgetpwd);
                break;
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, focusing the offending field:
     * empty phone, phone format, empty password, captcha (only when errorCnt is at least 3), then
     * network. Only after all pass is the spinner shown and the POST sent.
     */
    void login(){
        userName=et_userName.getText().toString().trim();
        password=et_password.getText().toString().trim();
        if (TextUtils.isEmpty(userName)){
            showToast("请输入手机号码");
            et_userName.requestFocus();
            return;
        }

        if (!CheckUtil.isMobileNO(userName)){
            showToast("请输入正确的手机号码");
            et_userName.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(password)){
            showToast("请输入密码");
            et_password.requestFocus();
            return;
        }
        if (errorCnt>=3){
            captcha=et_captcha.getText().toString().trim();
            if (TextUtils.isEmpty(captcha)){
                showToast("请输入图形验证码");
                et_captcha.requestFocus();
                return;
            }
        }

        // Connectivity is checked last, so input errors are still reported while offline.
        if (!BaseUtils.isNetWork(this)){
            showToast(R.string.text_qjcwl);
            return;
        }
        showLoading2(R.string.xlistview_footer_hint_loading);
        RequestParams parms=new RequestParams("https://admin.platform.example/user/pikeLogin");
        // The current count goes with every attempt as text, e.g. "0" on the first try and "3"
        // once the captcha is required.
        parms.addBodyParameter("errorCnt",errorCnt+"");
        parms.addBodyParameter("userName",userName);
        parms.addBodyParameter("password",password);
        Log.e(TAG,"errorCnt  "+errorCnt);
        Log.e(TAG,"userName  "+userName);
        // Uses the same threshold as the input check above, so the captcha fields are sent exactly
        // when the user had to fill them.
        if (errorCnt>=3){
            parms.addBodyParameter("captchaUid",captchaUid);
            parms.addBodyParameter("captcha",captcha);
            Log.e(TAG,"captchaUid  "+captchaUid);
            Log.e(TAG,"captcha  "+captcha);
        }

        x.http().post(parms, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                SaveLog.SaveSuccess("https://admin.platform.example/user/pikeLogin",s);
                Log.e(TAG, "pikeLoginURL s  " + s);
                dismissProgressDialog();
                try {
                    JSONObject json=new JSONObject(s);
                    // A missing "success" key throws and lands in the catch block. No toast and no
                    // navigation follow, although the spinner has already been dismissed.
                    boolean status=json.getBoolean("success");
                    if (status){
                        JSONObject content = json.getJSONObject("content");
                        String token=content.getString("token");
                        JSONObject pike=content.getJSONObject("pike");
                        int id=pike.getInt("id");
                        int pikestatus=pike.getInt("status");
                        // Values are stored one by one as they are read. If a later key is
                        // missing, the resulting JSONException leaves the earlier values saved but
                        // skips opening MainActivity.
                        UserUtil.setid(LoginActivity.this, id);
                        UserUtil.settoken(LoginActivity.this,token);
                        UserUtil.setphone(LoginActivity.this,userName);
                        UserUtil.setpwd(LoginActivity.this,password);//记住密码
                        // Stored as the value's string form whatever its JSON type; a JSON null
                        // becomes the text "null".
                        String wechat=pike.get("wechat").toString();
                        UserUtil.setwechat(LoginActivity.this,wechat);
                        String referralCode=pike.getString("referralCode");
                        SharedPreferencesUtil.putData("referralCode",referralCode);
                        boolean cheatFlag=pike.getBoolean("cheatFlag");

                        JSONObject basic=content.getJSONObject("basic");
                        int uploadType=basic.getInt("uploadType");
                        UserUtil.setuploadType(LoginActivity.this,uploadType);

                        String gender=basic.getString("gender");
                        // Normalizes gender to "0", "1" or empty. For example "女" becomes "1", "0"
                        // stays "0", and any other value such as "x" becomes "".
                        if (gender.equalsIgnoreCase("0")||gender.equalsIgnoreCase("男"))
                             gender="0";
                        else if (gender.equalsIgnoreCase("1")||gender.equalsIgnoreCase("女"))
                             gender="1";
                        else
                            gender="";
                        UserUtil.setgender(LoginActivity.this,gender);

                        int sendorder=pike.getInt("sendorder");
                        int tbStatus=basic.getInt("tbStatus");
                        int pddStatus=basic.getInt("pddStatus");
                        // These three flags go to SharedPreferencesUtil under their own keys
                        // instead of through UserUtil.
                        SharedPreferencesUtil.putData("sendorder",sendorder);
                        SharedPreferencesUtil.putData("tbStatus",tbStatus);
                        SharedPreferencesUtil.putData("pddStatus",pddStatus);

                        Intent main=new Intent();
                        main.setClass(LoginActivity.this,MainActivity.class);
                        startActivity(main);
                        // Finishing removes the login screen, so going back from MainActivity does
                        // not return here.
                        finish();
                    }else {
                        // Only answers the server rejects count. For example, the third rejection
                        // raises errorCnt to 3 and reveals the captcha row, and the next attempt
                        // then requires it.
                        errorCnt++;
                        if (errorCnt>=3)
                            layout_imgcode.setVisibility(View.VISIBLE);
                        // getString throws when the key is absent, which skips any toast. The
                        // default message appears only when the key is present but empty.
                        String errorMessage=json.getString("errorMessage");
                        if (errorMessage!=null&&!TextUtils.isEmpty(errorMessage)){
                            showToast(errorMessage);
                        }else {
                            showToast("用户名或密码错误");
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                SaveLog.SaveError("https://admin.platform.example/user/pikeLogin",throwable.toString());
                Log.e(TAG, "s onError   " + b);
                // Transport errors leave errorCnt unchanged, so they never bring up the captcha
                // requirement.
                dismissProgressDialog();
                showToast(R.string.loadfail);
            }

            @Override
            public void onCancelled(CancelledException e) {
                Log.e(TAG, "s onCancelled  ");
                // The dialog is dismissed in every callback, so it closes whichever path the
                // request ends on.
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
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 77 is handled here. Permission state is re-read with
        // checkSelfPermission instead of grantResults, so the outcome reflects all five
        // permissions as they are now.
        if (requestCode == READ_Write_EXTERNAL_STORAGE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int permissionStatus1 = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
                int permissionStatus2 = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                int permissionStatus3 = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
                int permissionStatus4 = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
                int permissionStatus5 = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
                if (permissionStatus1 == PackageManager.PERMISSION_GRANTED && permissionStatus2 == PackageManager.PERMISSION_GRANTED && permissionStatus3 == PackageManager.PERMISSION_GRANTED && permissionStatus4 == PackageManager.PERMISSION_GRANTED
                        && permissionStatus5 == PackageManager.PERMISSION_GRANTED) {
                    login();
                } else {
                    // If anything is still denied, this shows a toast and opens the app's system
                    // settings page for this package. Login does not run, and the user must tap
                    // the button again after returning.
                    String appname = getResources().getString(R.string.app_name);
                    showToast("为了更好的匹配给您任务，请开启“" + appname + "”的【存储】【定位】权限");
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivity(intent);
                }
            }

        }
        // The superclass is called for every request code after the local handling.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
