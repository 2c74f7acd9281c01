/*
 * Registers a new account in two network steps that share one captcha id. A random captchaUId is
 * made whenever the image captcha is loaded or tapped. Sending the SMS code posts that id with the
 * typed image captcha and phone number, and registering posts it again with the SMS code, referral
 * code and password. Each step checks its inputs in a fixed order and stops at the first problem
 * with a toast and focus on that field. It then checks the network and shows a loading dialog that
 * the xUtils callbacks close, and a successful registration finishes the activity.
 */
package com.soltelio.faxinshe.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltelio.faxinshe.R;
import com.soltelio.faxinshe.base.BaseActivity;
import com.soltelio.faxinshe.util.BaseUtils;
import com.soltelio.faxinshe.util.CheckUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
* @Title: RegisterActivity.java
* @Package com.soltelio.faxinshe.activity
* @Description: 注册
*/

public class RegisterActivity extends BaseActivity {

    ImageView back;

    ImageView img_imgcode;
    EditText et_mobile, et_captcha, et_mobileCaptcha, et_referralCode, et_password, et_password2;
    TextView tv_sendcode;
    Button btn_register;

    String TAG = "RegisterActivity";
    /**
     * Holds the id of the captcha image currently shown; it starts empty and is replaced by
     * getimgcode, which initdata calls once, so both requests send the id of the most recent
     * image.
     */
    String captchaUId = "";
    /**
     * These hold the last values read from the inputs; register and sendphonecode overwrite them
     * on each call, while the confirmation password stays a local variable.
     */
    String mobile = "";
    String referralCode = "";
    String captcha = "";
    String mobileCaptcha = "";
    String password = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initview();
    }

    @Override
    public void findviewWithId() {
        back = (ImageView) findViewById(R.id.back);
        img_imgcode = (ImageView) findViewById(R.id.img_imgcode);
        et_mobile = (EditText) findViewById(R.id.et_mobile);
        et_captcha = (EditText) findViewById(R.id.et_captcha);
        et_mobileCaptcha = (EditText) findViewById(R.id.et_mobileCaptcha);
        et_referralCode = (EditText) findViewById(R.id.et_referralCode);
        et_password = (EditText) findViewById(R.id.et_password);
        et_password2 = (EditText) findViewById(R.id.et_password2);
        tv_sendcode = (TextView) findViewById(R.id.tv_sendcode);
        btn_register = (Button) findViewById(R.id.btn_register);
    }

    @Override
    public void initListener() {
        back.setOnClickListener(this);
        img_imgcode.setOnClickListener(this);
        tv_sendcode.setOnClickListener(this);
        btn_register.setOnClickListener(this);
    }

    @Override
    public void initdata() {
        getimgcode();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            // Tapping the image fetches a new one under a fresh id, so text typed for the previous
            // image no longer pairs with the id that will be sent.
            case R.id.img_imgcode://更换验证码图片
                getimgcode();
                break;
            case R.id.tv_sendcode://发送手机验证码
                sendphonecode();
                break;
            case R.id.btn_register://注册
                register();
                break;
            default:
        }
    }

    /**
     * 得到验证码图片
     */
    void getimgcode() {
        // A new UUID for each image lets the image and the later posts refer to the same captcha;
        // the URL asks for a 150 by 60 image.
        captchaUId = UUID.randomUUID().toString();
        String url = "https://api.example/oauth/imgCaptcha" + "?captchaUId=" + captchaUId + "&width=150" + "&height=60";
        Log.e(TAG, "url  " + url);
        ImageLoader.getInstance().displayImage(url, img_imgcode);
    }

    /**
     * 注册
     */
    void register() {
        mobile = et_mobile.getText().toString().trim();
        captcha = et_captcha.getText().toString().trim();
        mobileCaptcha = et_mobileCaptcha.getText().toString().trim();
        referralCode = et_referralCode.getText().toString().trim();
        password = et_password.getText().toString().trim();
        String password2 = et_password2.getText().toString().trim();
        // Checks run in form order and return at the first failure, so only one toast appears and
        // the cursor lands on the field to correct.
        if (TextUtils.isEmpty(mobile)) {
            showToast("请输入手机号码");
            et_mobile.requestFocus();
            return;
        }

        if (!CheckUtil.isMobileNO(mobile)) {
            showToast("请输入正确的手机号码");
            et_mobile.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(captcha)) {
            showToast("请输入图形验证码");
            et_captcha.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(mobileCaptcha)) {
            showToast("请输入手机验证码");
            et_mobileCaptcha.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(referralCode)) {
            showToast("请输入推荐码");
            et_referralCode.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(password)) {
            showToast("请输入密码");
            et_password.requestFocus();
            return;
        }
        // The trimmed length is tested inclusive at both ends: six characters pass, five fail,
        // thirteen pass and fourteen fail.
        if (!(password.length() >= 6 && password.length() <= 13)) {
            showToast("请设置6-13位英文字母或数字");
            et_password.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(password2)) {
            showToast("请确认密码");
            et_password2.requestFocus();
            return;
        }
        // Both fields were trimmed, so spaces typed around either entry do not cause a mismatch.
        if (!password.equals(password2)) {
            showToast("两次密码不一致");
            et_password2.requestFocus();
            return;
        }

        // The network check comes after validation, so input errors are reported even when
        // offline, and no dialog is shown when there is no connection.
        if (!BaseUtils.isNetWork(this)) {
            showToast(R.string.text_qjcwl);
            return;
        }
        showLoading2(R.string.xlistview_footer_hint_loading);

        RequestParams parms = new RequestParams("https://api.example/user/pikeRegister");
        // This must be the captchaUId whose image the user read; the password is added to the body
        // but is left out of the log lines below.
        parms.addBodyParameter("captchaUId", captchaUId);//UUID
        parms.addBodyParameter("captcha", captcha);//图片验证码
        parms.addBodyParameter("mobile", mobile);//手机号
        parms.addBodyParameter("mobileCaptcha", mobileCaptcha);//手机验证码
        parms.addBodyParameter("referralCode", referralCode);//推荐码
        parms.addBodyParameter("password", password);//密码
        Log.e(TAG, "captchaUId  " + captchaUId);//UUID
        Log.e(TAG, "captcha  " + captcha);//图片验证码
        Log.e(TAG, "mobile  " + mobile);//手机号
        Log.e(TAG, "mobileCaptcha  " + mobileCaptcha);//手机验证码
        Log.e(TAG, "referralCode  " + referralCode);//推荐码
        // xUtils calls one of onSuccess, onError or onCancelled and then onFinished, so the
        // loading dialog is dismissed on every path.
        x.http().post(parms, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {//s为json
                Log.e(TAG, "pikeRegisterURL s  " + s);
                dismissProgressDialog();
                try {
                    // A missing success or errorMessage key, or a body that is not JSON, throws
                    // JSONException and falls through to the generic load-failure toast.
                    JSONObject json = new JSONObject(s);
                    boolean success = json.getBoolean("success");
                    if (success) {
                        showToast("注册成功");
                        // finish() runs only when the server reports success; a false flag shows
                        // the server's message and keeps the form filled so the user can correct
                        // it.
                        finish();//结束当前activity
                    } else {
                        String errorMessage = json.getString("errorMessage");
                        showToast(errorMessage);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast(R.string.loadfail);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Log.e(TAG, "s onError   " + b);
                dismissProgressDialog();
                showToast(R.string.loadfail);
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
     * 发送手机验证码
     */
    void sendphonecode() {
        // Unlike register, the referral code is checked first here; it is read and validated but
        // not posted, since the SMS request needs only the phone number and image captcha.
        referralCode = et_referralCode.getText().toString().trim();
        mobile = et_mobile.getText().toString().trim();
        captcha = et_captcha.getText().toString().trim();
        if (TextUtils.isEmpty(referralCode)) {
            showToast("请输入推荐码");
            et_referralCode.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(mobile)) {
            showToast("请输入手机号码");
            et_mobile.requestFocus();
            return;
        }

        if (!CheckUtil.isMobileNO(mobile)) {
            showToast("请输入正确的手机号码");
            et_mobile.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(captcha)) {
            showToast("请输入图形验证码");
            et_captcha.requestFocus();
            return;
        }

        if (!BaseUtils.isNetWork(this)) {
            showToast(R.string.text_qjcwl);
            return;
        }
        showLoading2(R.string.xlistview_footer_hint_loading);

        RequestParams parms = new RequestParams("https://api.example/user/sendPhoneCode");
        // As long as the image is not refreshed afterwards, this request and the later register
        // call carry the same captchaUId.
        parms.addBodyParameter("captchaUId", captchaUId);//UUID
        parms.addBodyParameter("captcha", captcha);//图片验证码
        parms.addBodyParameter("mobile", mobile);//手机号
        x.http().post(parms, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {//s为json
                Log.e(TAG, "sendPhoneCodeURL s  " + s);
                dismissProgressDialog();
                try {
                    JSONObject json = new JSONObject(s);
                    boolean success = json.getBoolean("success");
                    if (success) {
                        showToast("短信验证码发送成功");
                        //倒计时
                        new CountDownTimer(1 * 60 * 1000, 1000) {
                            public void onTick(long millisUntilFinished) {//用剩余时间更新界面ui（millisUntilFinished：ms）
                                // Removing the listener on every tick keeps the button from
                                // resending during the countdown; since the first tick fires at
                                // start, it is disabled at once.
                                tv_sendcode.setOnClickListener(null);
                                tv_sendcode.setBackgroundResource(R.drawable.corners_input_btn_bg_round5_gray);
                                tv_sendcode.setText(millisUntilFinished / 1000 + "S");
                            }

                            public void onFinish() {//倒计时完成
                                tv_sendcode.setText("发送验证码");
                                // When the minute ends, the text, the click listener and the
                                // normal background are restored so a new code can be requested.
                                tv_sendcode.setOnClickListener(RegisterActivity.this);
                                tv_sendcode.setBackgroundResource(R.drawable.corners_input_btn_bg_round5);
                            }
                        }.start();
                    } else {
                        String errorMessage = json.getString("errorMessage");
                        showToast(errorMessage);
                    }
                } catch (JSONException e) {
                    // A response that cannot be parsed is only printed here, with no toast, unlike
                    // the register path.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Log.e(TAG, "s onError   " + b);
                dismissProgressDialog();
                // A network or server error leaves the countdown unstarted, so the button stays
                // clickable for another try.
                showToast(R.string.loadfail);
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

}
