/*
 * Runs a password-reset screen in three steps: it shows a server-drawn image captcha keyed by a
 * fresh random id, requests an SMS code for the entered mobile number once that captcha is typed,
 * then posts the mobile number, both codes and the new password. The captcha id lives in a field
 * shared by all three steps, so both requests carry the id of the image currently shown. Tapping
 * the image swaps it for a new one. Each request validates its inputs first and shows a loading
 * dialog until the callback closes it.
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
import com.soltelio.faxinshe.util.SaveLog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ForgetPwdActivity extends BaseActivity {
    ImageView back,img_imgcode;
    Button btn_register;
    TextView tv_sendcode;
    EditText et_mobile,et_captcha,et_mobileCaptcha,et_password, et_password2;
    String TAG = "ForgetPwdActivity";
    /**
     * Random id sent with the image request and echoed in both POSTs. It is replaced on every
     * getimgcode call, so the server matches a typed captcha only against the last image fetched.
     */
    String captchaUId = "";//图片pin生成
    /**
     * These fields are overwritten from the inputs at the start of each send or reset. They hold
     * the last submitted values, not the live text.
     */
    String mobile = "";//手机号
    String captcha = "";//验证码
    String mobileCaptcha = "";//手机短信验证码
    String password = "";//密码


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetpwd);
        initview();
    }

    @Override
    public void findviewWithId() {
        back = (ImageView) findViewById(R.id.back);
        img_imgcode = (ImageView) findViewById(R.id.img_imgcode);
        et_mobile = (EditText) findViewById(R.id.et_mobile);
        et_captcha = (EditText) findViewById(R.id.et_captcha);
        et_mobileCaptcha = (EditText) findViewById(R.id.et_mobileCaptcha);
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
        // Loads the first captcha so an image is already shown when the screen opens.
        getimgcode();
    }

    @Override
    public void onClick(View v) {
        // tv_sendcode is detached from this listener during the SMS countdown and reattached when
        // it ends, so taps on it reach here only while it is idle.
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.img_imgcode:
                getimgcode();
                break;
            case R.id.tv_sendcode:
                sendphonecode();
                break;
            case R.id.btn_register:
                resetPassword();
                break;

        }
    }



    /*
  获取图形验证码
 */
    void getimgcode() {
        // A new UUID abandons the previous captcha. A value typed for an older image no longer
        // matches the id sent.
        captchaUId = UUID.randomUUID().toString();
        String url = "https://admin.service.example/oauth/imgCaptcha?captchaUId="+captchaUId+"&width=150&height=60";
        Log.e(TAG,"url  "+url);
        ImageLoader.getInstance().displayImage(url,img_imgcode);
    }
    /*
    重置密码
 */
    void resetPassword() {
        // Every input is trimmed, so a password of only spaces becomes empty and is reported as
        // missing rather than rejected for its length.
        mobile = et_mobile.getText().toString().trim();
        captcha = et_captcha.getText().toString().trim();
        mobileCaptcha = et_mobileCaptcha.getText().toString().trim();
        password = et_password.getText().toString().trim();
        String password2 = et_password2.getText().toString().trim();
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
        if (TextUtils.isEmpty(password)) {
            showToast("请输入密码");
            et_password.requestFocus();
            return;
        }
        // The length test runs on the trimmed value and includes both ends: 5 characters are
        // rejected, while 6 and 13 are accepted.
        if (password.length() < 6 || password.length() > 13) {
            showToast("请设置6-13位英文字母或数字");
            et_password.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(password2)) {
            showToast("请确认密码");
            et_password2.requestFocus();
            return;
        }
        // Both values are compared after trimming, so they must match exactly apart from leading
        // and trailing spaces.
        if (!password.equals(password2)) {
            showToast("两次密码不一致");
            et_password2.requestFocus();
            return;
        }


        // The network check comes only after every field passes. An offline user still sees field
        // errors first, and no dialog opens for invalid input.
        if (!BaseUtils.isNetWork(this)) {
            showToast(R.string.text_qjcwl);
            return;
        }
        showLoading2(R.string.xlistview_footer_hint_loading);
        RequestParams parms = new RequestParams("https://admin.service.example/user/resetPassword");
        parms.addBodyParameter("captchaUid",captchaUId);
        parms.addBodyParameter("captcha",captcha);
        parms.addBodyParameter("mobile",mobile);
        parms.addBodyParameter("mobileCaptcha",mobileCaptcha);
        parms.addBodyParameter("password",password);
        Log.e(TAG, "captchaUId  " + captchaUId);
        Log.e(TAG, "captcha  " + captcha);
        Log.e(TAG, "mobile  " + mobile);
        // Every failed check above returns early, so this request is only sent with all fields
        // filled and both passwords equal.
        x.http().post(parms, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                SaveLog.SaveSuccess("https://admin.service.example/user/resetPassword",s);
                Log.e(TAG, "resetPasswordURL s  " + s);
                // The dialog is closed here and again in onFinished, which runs after success,
                // error or cancel. The dialog therefore closes on every path.
                dismissProgressDialog();
                try {
                    JSONObject json = new JSONObject(s);
                    // getBoolean throws if "success" is missing or not a boolean. The catch below
                    // only prints the trace, so in that case the user sees no message.
                    boolean success = json.getBoolean("success");
                    if (success) {
                        showToast("密码重置成功");
                        // Closes the screen only on a confirmed reset. A failed reset leaves the
                        // inputs in place so the user can retry.
                        finish();

                    } else {
                        // On failure the server's errorMessage is shown verbatim. If that key is
                        // absent, the JSONException path is taken instead.
                        String errorMessage = json.getString("errorMessage");
                        showToast(errorMessage);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                SaveLog.SaveError("https://admin.service.example/user/resetPassword",throwable.toString());
                Log.e(TAG, "s onError   " + b);
                dismissProgressDialog();
                showToast(R.string.loadfail);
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
    /*
   发送手机验证码
*/
    void sendphonecode() {
        // Sending a code needs only the mobile number and the typed captcha. The captcha id of the
        // image on screen goes with them.
        mobile = et_mobile.getText().toString().trim();
        captcha = et_captcha.getText().toString().trim();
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
        // As in resetPassword, connectivity is checked only after the inputs pass.
        if (!BaseUtils.isNetWork(this)) {
            showToast(R.string.text_qjcwl);
            return;
        }
        showLoading2(R.string.xlistview_footer_hint_loading);
        RequestParams parms = new RequestParams("https://admin.service.example/user/sendPhoneCode");
        parms.addBodyParameter("captchaUId", captchaUId);
        parms.addBodyParameter("captcha", captcha);
        parms.addBodyParameter("mobile", mobile);
        x.http().post(parms, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                SaveLog.SaveSuccess("https://admin.service.example/user/sendPhoneCode",s);
                Log.e(TAG, "sendPhoneCodeURL s  " + s);
                dismissProgressDialog();
                try {
                    JSONObject json = new JSONObject(s);
                    boolean success = json.getBoolean("success");
                    // Only a successful send starts the countdown. An error reply leaves the
                    // button clickable at once.
                    if (success) {
                        showToast("短信验证码发送成功");
                            // Counts 60 seconds in 1-second ticks, showing whole seconds left. For
                            // example, 42000 ms remaining becomes "42S". onFinish restores the
                            // label, the listener and the normal background so another code can be
                            // requested.
                            new CountDownTimer(60 * 1000, 1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    // Clearing the listener on each tick stops a second send while
                                    // the timer runs. Setting it to null repeatedly has no further
                                    // effect.
                                    tv_sendcode.setOnClickListener(null);
                                    tv_sendcode.setBackgroundResource(R.drawable.corners_input_btn_bg_round5_gray);
                                    tv_sendcode.setText(millisUntilFinished / 1000 + "S");
                                }

                                @Override
                                public void onFinish() {
                                    tv_sendcode.setText("发送验证码");
                                    // Re-attaches the activity as the listener, so the next tap
                                    // goes back through onClick to sendphonecode.
                                    tv_sendcode.setOnClickListener(ForgetPwdActivity.this);
                                    tv_sendcode.setBackgroundResource(R.drawable.corners_input_btn_bg_round5);
                                }
                            }.start();

                    } else {
                        String errorMessage = json.getString("errorMessage");
                        showToast(errorMessage);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Network or server failures are logged with the endpoint and shown as a generic
                // load-failure message. The countdown is not started.
                SaveLog.SaveError("https://admin.service.example/user/sendPhoneCode",throwable.toString());
                Log.e(TAG, "s onError   " + b);
                dismissProgressDialog();
                showToast(R.string.loadfail);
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
