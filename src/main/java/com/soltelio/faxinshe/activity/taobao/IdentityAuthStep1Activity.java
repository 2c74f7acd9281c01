/*
 * Collects a user's personal details and three screenshot uploads, then fetches a bank list and
 * hands everything on to IdentityAuthStep2Activity. The draft lives in string and int fields
 * shared by onPause, onResume, submit and setPic. onPause saves the draft to SharedPreferences
 * under "tbauth…" keys, tagged with the current user id. onResume restores it only when that id
 * matches the current user. When a Pike is passed in the intent, initdata fills the draft from the
 * TBAuth and UserBasic beans and shows the stored reason in a popup. Screenshots are picked from
 * the gallery, and each upload's callback writes the returned name into the field chosen by
 * clicktype.
 */
package com.soltelio.faxinshe.activity.taobao;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltelio.faxinshe.R;
import com.soltelio.faxinshe.base.BasePhotoActivity;
import com.soltelio.faxinshe.bean.Bank;
import com.soltelio.faxinshe.bean.Pike;
import com.soltelio.faxinshe.bean.TBAuth;
import com.soltelio.faxinshe.bean.UserBasic;
import com.soltelio.faxinshe.showdata.ImageShowActivity;
import com.soltelio.faxinshe.util.AppConfig;
import com.soltelio.faxinshe.util.BaseUtils;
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
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import org.angmarch.views.NiceSpinner;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Photo handling (getTakePhoto, takeSuccess, takeFail) and the view setup hooks come from
 * BasePhotoActivity, which this screen overrides to wire its own views.
 */
public class IdentityAuthStep1Activity extends BasePhotoActivity {
    ImageView back;
    TextView tv_help_2, tv_help_3, tv_submit;
    FrameLayout framelayout_2, framelayout_4, framelayout_5;
    ImageView framelayout_2_bg, framelayout_2_iv, framelayout_4_bg, framelayout_4_iv, framelayout_5_bg, framelayout_5_iv;
    EditText et_name, et_wechat, et_wangwang, et_naughty;
    NiceSpinner spinner_gender;
    TextView tv_birthday;
    TextView tv_help_5;
    String TAG = "IdentityAuthStep1Activity";
    private CompressConfig compressConfig;
    private TakePhoto takePhoto;
    private CropOptions cropOptions;
    private Uri imageUri;
    /**
     * Records which image slot (2, 4 or 5) was tapped last; it must be set before a gallery pick
     * starts, because setPic reads it only when the upload finishes to decide which field and
     * preview to update.
     */
    int clicktype = 1;
    /**
     * These three beans come from the intent and may be null; a non-null pike is the sign that the
     * form should be prefilled from tbAuthbean and userBasic.
     */
    Pike pike = null;
    TBAuth tbAuthbean = null;
    UserBasic userBasic = null;
    /**
     * Holds the one rejection popup at a time so that dissmisspopwindow can close it before a new
     * one is built.
     */
    PopupWindow mPopupWindow;
    View rootview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identity_auth);
        // The screen's own window is the anchor view when popTip shows the rejection popup.
        rootview = getWindow().getDecorView();
        // Each extra is cast from getSerializableExtra, so a missing key leaves the field null
        // rather than failing here.
        pike = (Pike) getIntent().getSerializableExtra("pike");
        tbAuthbean = (TBAuth) getIntent().getSerializableExtra("tbAuthbean");
        userBasic = (UserBasic) getIntent().getSerializableExtra("userBasic");
        initview();
    }

    @Override
    public void findviewWithId() {
        back = (ImageView) findViewById(R.id.back);
        tv_help_2 = (TextView) findViewById(R.id.tv_help_2);
        tv_help_3 = (TextView) findViewById(R.id.tv_help_3);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        framelayout_2 = (FrameLayout) findViewById(R.id.framelayout_2);
        framelayout_2_bg = (ImageView) findViewById(R.id.framelayout_2_bg);
        framelayout_2_iv = (ImageView) findViewById(R.id.framelayout_2_iv);
        framelayout_4 = (FrameLayout) findViewById(R.id.framelayout_4);
        framelayout_4_bg = (ImageView) findViewById(R.id.framelayout_4_bg);
        framelayout_4_iv = (ImageView) findViewById(R.id.framelayout_4_iv);
        tv_help_5 = (TextView) findViewById(R.id.tv_help_5);
        framelayout_5 = (FrameLayout) findViewById(R.id.framelayout_5);
        framelayout_5_bg = (ImageView) findViewById(R.id.framelayout_5_bg);
        framelayout_5_iv = (ImageView) findViewById(R.id.framelayout_5_iv);

        et_name = (EditText) findViewById(R.id.et_name);
        et_wechat = (EditText) findViewById(R.id.et_wechat);
        et_wangwang = (EditText) findViewById(R.id.et_wangwang);
        et_naughty = (EditText) findViewById(R.id.et_naughty);
        spinner_gender = (NiceSpinner) findViewById(R.id.spinner_gender);
        tv_birthday = (TextView) findViewById(R.id.tv_birthday);
    }

    @Override
    public void initListener() {
        back.setOnClickListener(this);
        tv_help_2.setOnClickListener(this);
        tv_help_3.setOnClickListener(this);
        tv_help_5.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        framelayout_2.setOnClickListener(this);
        framelayout_4.setOnClickListener(this);
        framelayout_5.setOnClickListener(this);
        tv_birthday.setOnClickListener(this);
    }

    /**
     * Sets up the gender spinner and the photo picker, and prefills the draft from the intent
     * beans when pike is present. It writes the prefilled values into the same preference keys
     * that onResume reads, so the resume that follows shows them instead of an older draft.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void initdata() {
        tv_help_2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_help_3.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_help_5.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // Index 0 is a prompt entry, so a selection there means no gender has been chosen and
        // gender is cleared to "" for submit to reject.
        List<String> allgender = new ArrayList<>();
        allgender.add("请选择性别");
        allgender.add("男");
        allgender.add("女");
        spinner_gender.attachDataSource(allgender);
        // Gender code "0" maps to spinner index 1 and "1" to index 2, and any other value is reset
        // to "" at index 0; the listener below applies the reverse mapping.
        if (gender.equalsIgnoreCase("0")) {
            spinner_gender.setSelectedIndex(1);
        } else if (gender.equalsIgnoreCase("1")) {
            spinner_gender.setSelectedIndex(2);
        } else {
            gender = "";
            spinner_gender.setSelectedIndex(0);
        }
        spinner_gender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    gender = "";
                } else if (position == 1) {
                    gender = "0";
                } else {
                    gender = "1";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        initTakePhoto();

        // The id is stored first so that onResume's id check matches and the values written below
        // are restored rather than ignored.
        if (pike != null) {
            int id = UserUtil.getid(this);
            SharedPreferencesUtil.putData("tbauthid", id);
            name = userBasic.getName();
            wechat = UserUtil.getwechat(this);
            alipayImg = tbAuthbean.getAlipayImg();
            wangWang = tbAuthbean.getWangWang();
            huabeiImg = tbAuthbean.getHuabeiImg();
            naughtyImg = tbAuthbean.getNaughtyImg();
            gender = userBasic.getGender();
            naughty = tbAuthbean.getNaughty();
            SharedPreferencesUtil.putData("tbauthname", name);
            SharedPreferencesUtil.putData("tbauthwechat", wechat);
            SharedPreferencesUtil.putData("tbauthgender", gender);
            SharedPreferencesUtil.putData("tbauthalipayImg", alipayImg);
            SharedPreferencesUtil.putData("tbauthhuabeiImg", huabeiImg);
            SharedPreferencesUtil.putData("tbauthnaughtyImg", naughtyImg);
            SharedPreferencesUtil.putData("tbauthwangWang", wangWang);
            SharedPreferencesUtil.putData("tbauthnaughty", naughty);
            // The "" + prefix turns a null string into the text "null" instead of failing; naughty
            // is an int, so this also converts it.
            et_name.setText("" + name);
            et_wechat.setText("" + wechat);
            et_wangwang.setText("" + wangWang);
            et_naughty.setText("" + naughty);

            if (gender.equalsIgnoreCase("0")) {
                spinner_gender.setSelectedIndex(1);
            } else if (gender.equalsIgnoreCase("1")) {
                spinner_gender.setSelectedIndex(2);
            } else {
                spinner_gender.setSelectedIndex(0);
            }

            // A stored image name that already begins with "http" is used as is; otherwise it is a
            // bare upload name, and the image host base is put in front of it before display.
            if (alipayImg != null) {
                //显示图片
                if (alipayImg.startsWith("http")) {
                    ImageLoader.getInstance().displayImage(alipayImg, framelayout_2_bg);
                } else {
                    ImageLoader.getInstance().displayImage("http://img.example/" + alipayImg, framelayout_2_bg);
                }
            }
            // The placeholder icon is hidden even when the image value is null, unlike in
            // onResume, where it stays visible for empty values.
            framelayout_2_iv.setVisibility(View.GONE);

            if (huabeiImg != null) {
                //显示图片
                if (huabeiImg.startsWith("http")) {
                    ImageLoader.getInstance().displayImage(huabeiImg, framelayout_4_bg);
                } else {
                    ImageLoader.getInstance().displayImage("http://img.example/" + huabeiImg, framelayout_4_bg);
                }
            }
            framelayout_4_iv.setVisibility(View.GONE);

            if (naughtyImg != null && !TextUtils.isEmpty(naughtyImg)) {
                //显示图片
                if (naughtyImg.startsWith("http")) {
                    ImageLoader.getInstance().displayImage(naughtyImg, framelayout_5_bg);
                } else {
                    ImageLoader.getInstance().displayImage("http://img.example/" + naughtyImg, framelayout_5_bg);
                }
            }
            framelayout_5_iv.setVisibility(View.GONE);

            // The reason popup is shown after a 500 ms pause on a worker thread, and the popup
            // itself is built back on the UI thread through runOnUiThread.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        Thread.sleep(500);
                        runOnUiThread(new Runnable() {      // UI thread
                            @Override
                            public void run() {
                                if (tbAuthbean != null && tbAuthbean.getReason() != null) {
                                    String reason = tbAuthbean.getReason();
                                    popTip(reason);
                                }
                            }
                        });
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Restores the saved draft into the views, but only when the stored tbauthid equals the
     * current user's id, so one user's draft is never shown to another. With a match, the text
     * fields, spinner and three previews are rebuilt from preferences, and the reason popup is
     * scheduled again if tbAuthbean has one.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onResume() {

        int id = UserUtil.getid(this);
        int tbauthid = (int) SharedPreferencesUtil.getData("tbauthid", 0);
        // With no id stored yet, tbauthid reads back as 0, so nothing is restored unless getid
        // also returns 0.
        if (id == tbauthid) {
            name = (String) SharedPreferencesUtil.getData("tbauthname", "");
            wechat = (String) SharedPreferencesUtil.getData("tbauthwechat", "");
            gender = (String) SharedPreferencesUtil.getData("tbauthgender", "");
            alipayImg = (String) SharedPreferencesUtil.getData("tbauthalipayImg", "");
            huabeiImg = (String) SharedPreferencesUtil.getData("tbauthhuabeiImg", "");
            naughtyImg = (String) SharedPreferencesUtil.getData("tbauthnaughtyImg", "");
            wangWang = (String) SharedPreferencesUtil.getData("tbauthwangWang", "");
            naughty = (int) SharedPreferencesUtil.getData("tbauthnaughty", 0);

            Log.e(TAG, "onResume  ");
            Log.e(TAG, " name  " + name);
            Log.e(TAG, "wechat  " + wechat);
            Log.e(TAG, "gender  " + gender);
            Log.e(TAG, "alipayImg  " + alipayImg);
            Log.e(TAG, "huabeiImg  " + huabeiImg);
            Log.e(TAG, "naughtyImg  " + naughtyImg);
            Log.e(TAG, "wangWang  " + wangWang);
            Log.e(TAG, "naughty  " + naughty);

            et_name.setText(name);
            et_wechat.setText(wechat);
            et_wangwang.setText("" + wangWang);
            // A stored 0 stands for an empty or unreadable naughty field (see onPause), so the field is left
            // blank rather than showing "0".
            if (naughty > 0) {
                et_naughty.setText("" + naughty);
            }

            if (gender.equalsIgnoreCase("0")) {
                spinner_gender.setSelectedIndex(1);
            } else if (gender.equalsIgnoreCase("1")) {
                spinner_gender.setSelectedIndex(2);
            } else {
                spinner_gender.setSelectedIndex(0);
            }


            // An empty stored image name shows the placeholder icon again, so a slot with no
            // upload always looks empty after a resume.
            if (alipayImg != null && !TextUtils.isEmpty(alipayImg)) {
                //显示图片
                framelayout_2_iv.setVisibility(View.GONE);

                if (alipayImg.startsWith("http")) {
                    ImageLoader.getInstance().displayImage(alipayImg, framelayout_2_bg);
                } else {
                    ImageLoader.getInstance().displayImage("http://img.example/" + alipayImg, framelayout_2_bg);
                }
            } else {
                framelayout_2_iv.setVisibility(View.VISIBLE);
            }

            if (huabeiImg != null && !TextUtils.isEmpty(huabeiImg)) {
                //显示图片
                framelayout_4_iv.setVisibility(View.GONE);

                if (huabeiImg.startsWith("http")) {
                    ImageLoader.getInstance().displayImage(huabeiImg, framelayout_4_bg);
                } else {
                    ImageLoader.getInstance().displayImage("http://img.example/" + huabeiImg, framelayout_4_bg);
                }
            } else {
                framelayout_4_iv.setVisibility(View.VISIBLE);
            }

            if (naughtyImg != null && !TextUtils.isEmpty(naughtyImg)) {
                //显示图片
                framelayout_5_iv.setVisibility(View.GONE);

                if (naughtyImg.startsWith("http")) {
                    ImageLoader.getInstance().displayImage(naughtyImg, framelayout_5_bg);
                } else {
                    ImageLoader.getInstance().displayImage("http://img.example/" + naughtyImg, framelayout_5_bg);
                }
            } else {
                framelayout_5_iv.setVisibility(View.VISIBLE);
            }

            // initdata schedules this same popup as well, but popTip dismisses any open popup
            // first, so only one stays on screen.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        Thread.sleep(500);
                        runOnUiThread(new Runnable() {      // UI thread
                            @Override
                            public void run() {
                                if (tbAuthbean != null && tbAuthbean.getReason() != null) {
                                    String reason = tbAuthbean.getReason();
                                    popTip(reason);
                                }
                            }
                        });
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
        // super.onResume runs after the views are filled rather than first.
        super.onResume();
    }

    /**
     * The draft shared by the lifecycle methods, submit and the upload callback. Image fields hold
     * the name returned by the upload, not a full URL, and gender holds "0", "1" or "". birthday
     * is never saved to preferences, so it survives only while the activity object does.
     */
    String name = "", wechat = "", huabeiImg = "", alipayImg = "", wangWang = "", birthday = "", naughtyImg = "", gender = "";
    int naughty = 0;

    /**
     * Saves the current draft before the screen leaves the foreground. The text fields are read
     * fresh from the views, while gender and the image names are taken from the fields that the
     * spinner listener and setPic keep up to date.
     */
    @Override
    public void onPause() {
        name = et_name.getText().toString().trim();
        wechat = et_wechat.getText().toString().trim();
        wangWang = et_wangwang.getText().toString().trim();

        // The owner id is written with the draft, and onResume checks it before restoring
        // anything.
        int id = UserUtil.getid(this);
        SharedPreferencesUtil.putData("tbauthid", id);
        SharedPreferencesUtil.putData("tbauthname", name);
        SharedPreferencesUtil.putData("tbauthwechat", wechat);
        SharedPreferencesUtil.putData("tbauthgender", gender);
        SharedPreferencesUtil.putData("tbauthalipayImg", alipayImg);
        SharedPreferencesUtil.putData("tbauthhuabeiImg", huabeiImg);
        SharedPreferencesUtil.putData("tbauthnaughtyImg", naughtyImg);
        SharedPreferencesUtil.putData("tbauthwangWang", wangWang);

        String naughtystr = et_naughty.getText().toString().trim();
        // An empty naughty field, or one that is no int, is stored as 0, which onResume treats as
        // "not entered".
        if (TextUtils.isEmpty(naughtystr)) {
            SharedPreferencesUtil.putData("tbauthnaughty", 0);
        } else {
            try {
                SharedPreferencesUtil.putData("tbauthnaughty", Integer.parseInt(naughtystr));
            } catch (NumberFormatException e) {
                SharedPreferencesUtil.putData("tbauthnaughty", 0);
            }
        }
        super.onPause();
    }


    /**
     * Handles every click registered in initListener. The three image slots set clicktype and open
     * the gallery, the help links open a sample image, and submit starts validation.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            // ShowChoiceType(2) opens the gallery; the chosen picture comes back through
            // takeSuccess.
            case R.id.framelayout_2://支付宝信息
                clicktype = 2;
                ShowChoiceType(2);
                break;
            case R.id.framelayout_4://淘宝花呗
                clicktype = 4;
                ShowChoiceType(2);
                break;
            case R.id.framelayout_5://淘气值
                clicktype = 5;
                ShowChoiceType(2);
                break;
            case R.id.tv_birthday://选择出生日期
                // The picker opens on today's date, and only the year and month are kept.
                final Calendar c = Calendar.getInstance();
                DatePickerDialog dialog = new DatePickerDialog(this, 0, new DatePickerDialog.OnDateSetListener() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onDateSet(DatePicker startDatePicker, int startYear, int startMonthOfYear, int startDayOfMonth) {
                        // DatePicker months count from 0, so one is added and months below 10 get
                        // a leading zero: year 1995 with month index 2 gives "1995-03", and with
                        // month index 11 gives "1995-12".
                        int month = startMonthOfYear + 1;
                        String textString = "";
                        if (month < 10) {
                            textString = startYear + "-0" + month;
                        } else {
                            textString = startYear + "-" + month;
                        }
                        tv_birthday.setText(textString);
                        birthday = textString;
                        Log.e(TAG, "textString " + textString);
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                dialog.show();
                break;
            // Each help link opens ImageShowActivity with a fixed remote image path passed in the
            // "imgnetpath" extra.
            case R.id.tv_help_2:
                Intent tv_help_2 = new Intent();
                tv_help_2.setClass(this, ImageShowActivity.class);
                tv_help_2.putExtra("imgnetpath", "https://help.example/tb_alipayinfo.jpg");
                startActivity(tv_help_2);
                break;
            case R.id.tv_help_3:
                Intent tv_help_3 = new Intent();
                tv_help_3.setClass(this, ImageShowActivity.class);
                tv_help_3.putExtra("imgnetpath", "https://help.example/tb_huabei.jpg");
                startActivity(tv_help_3);
                break;
            case R.id.tv_help_5:
                Intent tv_help_5 = new Intent();
                tv_help_5.setClass(this, ImageShowActivity.class);
                tv_help_5.putExtra("imgnetpath", "https://help.example/tb_taoqizhi.jpg");
                startActivity(tv_help_5);
                break;
            case R.id.tv_submit://提交
                submit();
                break;
        }
    }

    /**
     * Reads the text fields and checks the draft in a fixed order: name, birthday, wechat, gender,
     * naughty, wangWang, then the three image names. The first failure shows a toast, moves focus
     * to its field where there is one, and returns. Only when every check passes does it call
     * getupcardlist, which carries on asynchronously.
     */
    private void submit() {
        name = et_name.getText().toString().trim();
        wechat = et_wechat.getText().toString().trim();
        wangWang = et_wangwang.getText().toString().trim();

        String naughtystr = et_naughty.getText().toString().trim();

        Log.e(TAG, "name  " + name);
        Log.e(TAG, "wechat  " + wechat);
        Log.e(TAG, "gender  " + gender);
        Log.e(TAG, "wangWang  " + wangWang);
        Log.e(TAG, "alipayImg  " + alipayImg);
        Log.e(TAG, "huabeiImg  " + huabeiImg);
        Log.e(TAG, "naughtyImg  " + naughtyImg);
        Log.e(TAG, "naughtystr  " + naughtystr);
        // birthday and gender have no text field, so their checks show a toast without moving
        // focus.
        if (TextUtils.isEmpty(name)) {
            showToast("请输入真实姓名");
            et_name.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(birthday)) {
            showToast("请选择出生年月");
            return;
        }
        if (TextUtils.isEmpty(wechat)) {
            showToast("请输入微信号");
            et_wechat.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(gender)) {
            showToast("请选择性别");
            return;
        }
        if (TextUtils.isEmpty(naughtystr)) {
            showToast("请输入淘宝账号的淘气值");
            et_naughty.requestFocus();
            return;
        } else {
            // The naughty value must parse to a number above zero. 0, negatives and what is no
            // int are rejected with their own message.
            try {
                // For example, "12" parses to 12 and passes, while the value stored in naughty
                // here is the one later put in the intent.
                naughty = Integer.parseInt(naughtystr);
            } catch (NumberFormatException e) {
                naughty = 0;
            }
            if (naughty <= 0) {
                showToast("请输入正确的淘气值");
                et_naughty.requestFocus();
                return;
            }
        }
        if (TextUtils.isEmpty(wangWang)) {
            showToast("请输入旺旺号");
            et_wangwang.requestFocus();
            return;

        }
        // The image checks only see names that setPic stored after a finished upload, or names
        // restored from the intent or preferences.
        if (TextUtils.isEmpty(alipayImg)) {
            showToast("请上传支付宝信息截图");
            return;

        }
        if (TextUtils.isEmpty(huabeiImg)) {
            showToast("请上传淘宝花呗信息截图");
            return;

        }
        if (TextUtils.isEmpty(naughtyImg)) {
            showToast("请上传淘气值信息截图");
            return;

        }
        // The log lines below run right after the request is queued, not after it returns.
        getupcardlist();
        Log.e(TAG, "name  " + name);
        Log.e(TAG, "birthday  " + birthday);
        Log.e(TAG, "wechat  " + wechat);
        Log.e(TAG, "gender  " + gender);
        Log.e(TAG, "wangWang  " + wangWang);
        Log.e(TAG, "alipayImg  " + alipayImg);
        Log.e(TAG, "huabeiImg  " + huabeiImg);
        Log.e(TAG, "naughty  " + naughty);

    }

    /**
     * Requests the bank list and, when it is non-empty, opens step 2 with the whole draft. With no
     * network it shows a toast and returns before any request or loading dialog.
     */
    void getupcardlist() {
        if (!BaseUtils.isNetWork(IdentityAuthStep1Activity.this)) {
            showToast("请检查网络");
            return;
        }
        showLoading2("正在加载");

        String access_token = UserUtil.gettoken(this);
        // The user's access token is sent as an "access_token" header on a POST to
        // AppConfig.getBankList.
        RequestParams parms = new RequestParams(AppConfig.getBankList);
        parms.addHeader("access_token", access_token);
        x.http().post(parms, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                SaveLog.SaveSuccess(AppConfig.getBankList, s);
                dismissProgressDialog();
                Log.e(TAG, "getBankList    " + s);
                try {
                    JSONObject json = new JSONObject(s);
                    boolean success = json.getBoolean("success");
                    // The reply is expected to have a boolean "success"; when it is true,
                    // "content" is parsed by Gson into a list of Bank.
                    if (success) {
                        JSONArray content = json.getJSONArray("content");
                        List<Bank> allbank = new Gson().fromJson(content.toString(), new TypeToken<List<Bank>>() {
                        }.getType());
                        if (allbank.size() > 0) {
                            Intent intent = new Intent();
                            intent.putExtra("name", name);
                            intent.putExtra("birthday", birthday);
                            intent.putExtra("wechat", wechat);
                            intent.putExtra("gender", gender);
                            intent.putExtra("wangWang", wangWang);
                            intent.putExtra("alipayImg", alipayImg);
                            intent.putExtra("huabeiImg", huabeiImg);
                            intent.putExtra("naughtyImg", naughtyImg);
                            intent.putExtra("naughty", naughty);
                            // The bank list is passed as Serializable, and the three intent beans
                            // are forwarded unchanged so that step 2 receives the same context.
                            intent.putExtra("allbank", (Serializable) allbank);
                            intent.putExtra("pike", pike);
                            intent.putExtra("tbAuthbean", tbAuthbean);
                            intent.putExtra("userBasic", userBasic);
                            intent.setClass(IdentityAuthStep1Activity.this, IdentityAuthStep2Activity.class);
                            // Request code 520 pairs with onActivityResult, which closes this
                            // screen when step 2 returns result 520.
                            startActivityForResult(intent, 520);
                        } else {
                            showToast("获取银行列表为空");
                        }
                    } else {
                        // A false "success" hands "errorMessage" to errorExecute. A JSONException
                        // is only printed, so a reply in an unexpected shape leaves the screen
                        // without any message.
                        String errorMessage = json.getString("errorMessage");
                        errorExecute("", errorMessage, IdentityAuthStep1Activity.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Each callback closes the loading dialog; onFinished does so as well, so the dialog
            // closes whichever outcome comes first.
            @Override
            public void onError(Throwable throwable, boolean b) {
                SaveLog.SaveError(AppConfig.getBankList, throwable.toString());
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
     * Both the request code and the result code must be 520; any other result leaves this screen
     * open, for example when the user backs out of step 2.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 520 && resultCode == 520) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void dissmisspopwindow() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * Builds a full-screen popup that shows the given reason. Outside touches do not dismiss it,
     * and both buttons only close it.
     */
    private void popTip(String reason) {
        dissmisspopwindow();
        View view = LayoutInflater.from(this).inflate(R.layout.pop_authreject, null);
        // Matching the parent in both directions, together with the background set below, makes
        // the popup cover the whole window with a dim layer.
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        TextView pop_auth1_cancel = (TextView) view.findViewById(R.id.pop_auth1_cancel);
        pop_auth1_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dissmisspopwindow();
            }
        });

        TextView tv_reason = (TextView) view.findViewById(R.id.tv_reason);
        tv_reason.setText("" + reason);

        TextView pop_auth1_confirm = (TextView) view.findViewById(R.id.pop_auth1_confirm);
        pop_auth1_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dissmisspopwindow();
            }
        });
        // 0x90000000 is black with alpha 0x90, about 56 percent opacity.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x90000000));
        mPopupWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
    }


    /**
     * Type 1 captures from the camera into a new file URI; any other value opens the gallery.
     * Every caller in this class passes 2, so only the gallery path runs, though imageUri is still
     * set.
     */
    private void ShowChoiceType(int showtype) {
        if (showtype == 1) {
            imageUri = getImageCropUri();
            takePhoto.onPickFromCapture(imageUri);
        } else {
            imageUri = getImageCropUri();
            takePhoto.onPickFromGallery();
        }
    }

    /**
     * Uploads the picked picture from its original path, and setPic decides which slot it fills
     * from clicktype.
     */
    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        String iconPath = result.getImage().getOriginalPath();
        setPic(iconPath);
    }

    /**
     * Uploads the image at path and, in the callback, stores the returned name in the field picked
     * by clicktype, then shows it in that slot's preview. With no network it shows a toast and
     * returns before the loading dialog appears.
     */
    private void setPic(final String path) {
        if (!BaseUtils.isNetWork(getApplicationContext())) {
            showToast("请检查您的网络");
            return;
        }
        showLoading2("正在上传图片");

        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // A random UUID with ".png" appended is used as the upload name, so repeated uploads of
        // the same file get different names.
        final String tempname = UUID.randomUUID().toString() + ".png";
        Log.e(TAG, "tempname  " + tempname);
        File imagefile = new File(path);
        QiNiuUtil.uploadfileUser(imagefile, tempname, new QiNiuCallBack() {
            @Override
            public void callback(String value) {
                dismissProgressDialog();
                Log.e(TAG, "QiNiuUtil  value  " + value);
                // value is the bare name returned by the upload; the field keeps that bare name,
                // and only the preview uses the full URL built from the image host base.
                final String imgurl = "http://img.example/" + value;
                Log.e(TAG, "QiNiuUtil  imgurl  " + imgurl);
                // clicktype is read when the callback runs, so tapping another slot before the
                // upload finishes sends this image to the slot tapped last. Any value other than
                // 2, 4 or 5 updates nothing.
                switch (clicktype) {
                    case 2:
                        // The view changes are posted with runOnUiThread so that they happen on
                        // the UI thread whichever thread runs the callback.
                        runOnUiThread(new Runnable() {      // UI thread
                            @Override
                            public void run() {
                                //显示图片
                                ImageLoader.getInstance().displayImage(imgurl, framelayout_2_bg);
                                framelayout_2_iv.setVisibility(View.GONE);
                            }
                        });
                        alipayImg = value;
                        break;
                    case 4:
                        runOnUiThread(new Runnable() {      // UI thread
                            @Override
                            public void run() {
                                //显示图片
                                ImageLoader.getInstance().displayImage(imgurl, framelayout_4_bg);
                                framelayout_4_iv.setVisibility(View.GONE);
                            }
                        });
                        huabeiImg = value;
                        break;
                    case 5:
                        runOnUiThread(new Runnable() {      // UI thread
                            @Override
                            public void run() {
                                //显示图片
                                ImageLoader.getInstance().displayImage(imgurl, framelayout_5_bg);
                                framelayout_5_iv.setVisibility(View.GONE);
                            }
                        });
                        naughtyImg = value;
                        break;
                }
            }
        });
    }

    /**
     * A failed pick shows the library's message in a short toast, and no field is changed.
     */
    @Override
    public void takeFail(TResult result, String msg) {
        super.takeFail(result, msg);
        Toast.makeText(this, "Error:" + msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void takeCancel() {
        super.takeCancel();
    }

    /**
     * Gets the TakePhoto instance from the base class and turns on compression. It runs from
     * initdata, before any slot can be tapped.
     */
    private void initTakePhoto() {
        takePhoto = getTakePhoto();
        cropOptions = new CropOptions.Builder().setAspectX(1).setAspectY(1).setWithOwnCrop(false).create();
        // Images are compressed to at most 50 * 1024 = 51200 bytes and at most 800 pixels.
        compressConfig = new CompressConfig.Builder().setMaxSize(50 * 1024).setMaxPixel(800).create();
        takePhoto.onEnableCompress(compressConfig, true);
    }

    /**
     * Returns a file URI for a new JPEG under the external storage "temp" folder, named by the
     * current time in milliseconds, and creates the folder first if it does not exist.
     */
    private Uri getImageCropUri() {
        File file = new File(Environment.getExternalStorageDirectory(), "/temp/" + System.currentTimeMillis() + ".jpg");
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        return Uri.fromFile(file);
    }
}
