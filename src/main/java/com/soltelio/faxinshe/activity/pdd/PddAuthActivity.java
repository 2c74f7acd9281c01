/*
 * Collects a shop account owner's birth month, gender and two screenshots, then posts them as an
 * identity application that is either new or an edit of an existing one. A `PddAccount` passed in
 * the launching intent switches the screen into edit mode: its gender and images prefill the form,
 * its reason text pops up shortly after start, and submit targets the update endpoint with its id.
 * Tapping an image slot records the slot in `clicktype` and opens the gallery through the
 * TakePhoto base class. `takeSuccess` then uploads the picked file to Qiniu, and the upload
 * callback writes the resulting CDN URL into whichever slot `clicktype` still names. `submit`
 * checks every field and the network before sending anything.
 */
package com.soltelio.faxinshe.activity.pdd;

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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.soltelio.faxinshe.R;
import com.soltelio.faxinshe.base.BasePhotoActivity;
import com.soltelio.faxinshe.bean.PddAccount;
import com.soltelio.faxinshe.showdata.ImageShowActivity;
import com.soltelio.faxinshe.util.BaseUtils;
import com.soltelio.faxinshe.util.QiNiuCallBack;
import com.soltelio.faxinshe.util.QiNiuUtil;
import com.soltelio.faxinshe.util.UserUtil;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TResult;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import org.angmarch.views.NiceSpinner;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class PddAuthActivity extends BasePhotoActivity {

    String TAG = "PddAuthActivity";
    ImageView back;
    TextView tv_help_2, tv_help_3, tv_submit;
    FrameLayout framelayout_2,framelayout_4;
    ImageView framelayout_2_bg, framelayout_2_iv;
    ImageView framelayout_4_bg, framelayout_4_iv;
    TextView tv_birthday;
    NiceSpinner spinner_gender;

    View rootview;
    PopupWindow mPopupWindow;
    /**
     * Remembers which image slot (2 or 4) started the last photo pick; `setPic`'s upload callback
     * reads it to decide whether the URL lands in `wxImg` or `pddImg`, so it must be set before
     * the picker opens.
     */
    int clicktype = 1;

    /**
     * Either a full URL from a fresh upload or whatever the edited bean held; an empty value makes
     * `submit` reject the form.
     */
    String wxImg = "";
    String pddImg = "";

    /**
     * `birthday` is "yyyy-MM" from the date picker; `gender` is "" while unset, otherwise "0" or
     * "1" as mapped from the spinner.
     */
    String birthday = "";
    String gender = "";

    /**
     * Non-null only when the activity is opened to edit an existing application; it selects the
     * update endpoint and supplies the id.
     */
    PddAccount bean = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdd_identity_auth_step1);
        // The decor view serves as the anchor that `popTip` shows its full-screen popup against.
        rootview = getWindow().getDecorView();
        bean = (PddAccount) getIntent().getSerializableExtra("bean");
        Log.e(TAG, "  " + new Gson().toJson(bean));
        initview();
    }

    @Override
    public void findviewWithId() {
        back = findViewById(R.id.back);

        tv_help_2 = findViewById(R.id.tv_help_2);
        tv_help_3 = findViewById(R.id.tv_help_3);
        tv_submit = findViewById(R.id.tv_submit);

        framelayout_2 = findViewById(R.id.framelayout_2);
        framelayout_2_bg = findViewById(R.id.framelayout_2_bg);
        framelayout_2_iv = findViewById(R.id.framelayout_2_iv);

        framelayout_4 = findViewById(R.id.framelayout_4);
        framelayout_4_bg = findViewById(R.id.framelayout_4_bg);
        framelayout_4_iv = findViewById(R.id.framelayout_4_iv);

        spinner_gender = findViewById(R.id.spinner_gender);
        tv_birthday = findViewById(R.id.tv_birthday);
    }

    @Override
    public void initListener() {
        back.setOnClickListener(this);
        tv_help_2.setOnClickListener(this);

        tv_help_3.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        tv_birthday.setOnClickListener(this);

        framelayout_2.setOnClickListener(this);
        framelayout_4.setOnClickListener(this);
    }

    @Override
    public void initdata() {
        // Replaces the paint flags so the two help links render underlined.
        tv_help_2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_help_3.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        // Index 0 is a placeholder, so spinner positions map to gender codes as 0 → "", 1 (男) →
        // "0", 2 (女) → "1".
        List<String> allgender = new ArrayList<>();
        allgender.add("请选择性别");
        allgender.add("男");
        allgender.add("女");

        spinner_gender.attachDataSource(allgender);

        spinner_gender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i == 0) {
                    gender = "";
                } else if (i == 1) {
                    gender = "0";
                } else {
                    gender = "1";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Must run before any slot can be tapped, because `ShowChoiceType` uses the `takePhoto`
        // instance created here.
        initTakePhoto();

        if (bean != null) {

            // Prefills the spinner from the stored code with the same mapping as the listener; any
            // code other than "0" or "1" is cleared so `submit` asks for a gender again.
            gender = bean.getGender();
            if (gender.equalsIgnoreCase("0")) {
                spinner_gender.setSelectedIndex(1);
            } else if (gender.equalsIgnoreCase("1")) {
                spinner_gender.setSelectedIndex(2);
            } else {
                gender = "";
                spinner_gender.setSelectedIndex(0);
            }

            wxImg = bean.getWxImg();
            pddImg = bean.getPddImg();

            // Stored images may be bare keys or full URLs; anything not starting with "http" gets
            // the CDN prefix for display only, and the stored value is submitted unchanged.
            if (wxImg != null) {
                if (wxImg.startsWith("http")) {
                    ImageLoader.getInstance().displayImage(wxImg, framelayout_2_bg);
                } else {
                    ImageLoader.getInstance().displayImage("http://cdn.example/" + wxImg, framelayout_2_bg);
                }
            }
            // Hides the placeholder icon over the slot, even when no image value exists.
            framelayout_2_iv.setVisibility(View.GONE);

            if (pddImg != null) {
                if (pddImg.startsWith("http")) {
                    ImageLoader.getInstance().displayImage(pddImg, framelayout_4_bg);
                } else {
                    ImageLoader.getInstance().displayImage("http://cdn.example/" + pddImg, framelayout_4_bg);
                }
            }
            framelayout_4_iv.setVisibility(View.GONE);

            // Waits 500 ms on a worker thread, then shows the reason popup on the UI thread, so
            // the popup goes up after the activity window has had time to appear.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(500);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String reason = bean.getReason();
                                popTip(reason);
                            }
                        });
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }).start();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;

            case R.id.framelayout_2:
                clicktype = 2;
                // Both slots pass 2, so both open the gallery rather than the camera; only
                // `clicktype` tells the slots apart.
                ShowChoiceType(2);
                break;

            case R.id.framelayout_4:
                clicktype = 4;
                ShowChoiceType(2);
                break;

            case R.id.tv_birthday: {
                Calendar c = Calendar.getInstance();
                DatePickerDialog dialog = new DatePickerDialog(PddAuthActivity.this
                        , 0
                        , new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        String textString = "";
                        // `DatePicker` months are zero-based and the day is dropped. Example: year
                        // 1990, month 2 gives startMonth 3 and the text "1990-03".
                        int startMonth = month + 1;
                        int startYear = year;
                        if (startMonth < 10) {
                            textString = startYear + "-0" + startMonth;
                        } else {
                            textString = startYear + "-" + startMonth;
                        }
                        tv_birthday.setText(textString);
                        birthday = textString;
                        Log.e(TAG, "textString " + textString);

                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                dialog.show();

            }
            break;

            case R.id.tv_help_2: {
                Intent intent = new Intent();
                intent.setClass(PddAuthActivity.this, ImageShowActivity.class);
                intent.putExtra("imgnetpath", "https://static.example/pdd_wx_pic.jpg");
                startActivity(intent);
            }
            break;

            case R.id.tv_help_3: {
                Intent intent = new Intent();
                intent.setClass(PddAuthActivity.this, ImageShowActivity.class);
                intent.putExtra("imgnetpath", "https://static.example/pdd_usercenter_pic.jpg");
                startActivity(intent);
            }
            break;

            case R.id.tv_submit: {
                submit();
            }
            break;
        }
    }


    private void submit() {
        Log.e(TAG, "gender  " + gender);
        Log.e(TAG, "wxImg  " + wxImg);
        Log.e(TAG, "pddImg  " + pddImg);
        // Checks run in a fixed order and stop at the first gap, so the user sees one toast at a
        // time: birthday, gender, WeChat screenshot, shop screenshot, then network.
        if (TextUtils.isEmpty(birthday)) {
            showToast("请选择账号所有人的出生年月");
            return;
        }

        if (TextUtils.isEmpty(gender)) {
            showToast("请选择账号所有人的性别");
            return;
        }

        if (TextUtils.isEmpty(wxImg)) {
            showToast("请上传微信“我”的截图");
            return;
        }

        if (TextUtils.isEmpty(pddImg)) {
            showToast("请上传拼多多“个人中心”的截图");
            return;
        }

        if (!BaseUtils.isNetWork(this)) {
            showToast(R.string.text_qjcwl);
            return;
        }

        showLoading2(R.string.xlistview_footer_hint_loading);
        String url = "";
        // No bean means a new application posted to the add endpoint; an edited one goes to the
        // update endpoint and also carries the bean's id.
        if (bean == null) {
            url = "https://api.example//pike/applyPddAdd";
        } else {
            url = "https://api.example//pike/applyPddUpd";
        }
        // The access token travels as a header; the form fields go in the POST body.
        RequestParams parms = new RequestParams(url);
        String token = UserUtil.gettoken(this);
        parms.addHeader("access_token", token);
        parms.addBodyParameter("birthday", birthday);
        parms.addBodyParameter("wxImg", wxImg);
        parms.addBodyParameter("pddImg", pddImg);
        parms.addBodyParameter("gender", gender);
        if (bean != null) {
            parms.addBodyParameter("id", bean.getId() + "");
        }

        Log.e(TAG, "pddImg  " + pddImg);
        Log.e(TAG, "wxImg  " + wxImg);
        Log.e(TAG, "gender  " + gender);
        Log.e(TAG, "birthday  " + birthday);

        x.http().post(parms, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.e(TAG, "applyPddAdd    " + s);
                dismissProgressDialog();
                try {
                    // The reply must be JSON with a boolean "success". True shows a toast and
                    // closes the screen; false shows the server's "errorMessage". A reply that is
                    // not valid JSON is only printed, and the form stays open.
                    JSONObject json = new JSONObject(s);
                    boolean success = json.getBoolean("success");
                    if (success) {
                        showToast("提交成功，请等待审核");
                        finish();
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
                Log.e(TAG, "s onError   " + b);
                dismissProgressDialog();
                showToast(R.string.loadfail);

            }

            @Override
            public void onCancelled(CancelledException e) {
                Log.e(TAG, "s onCancelled  ");
                dismissProgressDialog();
            }

            // xUtils calls `onFinished` after success, error or cancel, so the loading dialog is
            // dismissed here on every path as well.
            @Override
            public void onFinished() {
                Log.e(TAG, "s onFinished  ");
                dismissProgressDialog();
            }
        });

    }


    private void dissmisspopwindow() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }

    private void popTip(String reason) {
        // Dismisses any popup already showing before a new one replaces the `mPopupWindow`
        // reference.
        dissmisspopwindow();
        View view = LayoutInflater.from(PddAuthActivity.this).inflate(R.layout.pop_authreject, null);
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Focusable and not outside-touchable, so taps outside do not close the popup; only its
        // cancel and confirm buttons call `dissmisspopwindow`.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(false);

        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });

        TextView pop_auth1_cancel = view.findViewById(R.id.pop_auth1_cancel);
        pop_auth1_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dissmisspopwindow();
            }
        });

        TextView tv_reason = view.findViewById(R.id.tv_reason);
        // The empty-string concatenation turns a null reason into the text "null" instead of
        // passing null to `setText`.
        tv_reason.setText("" + reason);

        TextView pop_auth1_confirm = view.findViewById(R.id.pop_auth1_confirm);
        pop_auth1_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dissmisspopwindow();
            }
        });

        // Gives the full-screen popup a translucent dark backdrop behind its layout.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x90000000));
        mPopupWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
    }


    private TakePhoto takePhoto;
    private Uri imageUri;
    private CropOptions cropOptions;
    private CompressConfig compressConfig;

    /**
     * Type 1 takes a photo from the camera into a fresh temp file; any other type opens the
     * gallery. `imageUri` is refreshed in both cases, but only the camera call uses it.
     */
    private void ShowChoiceType(int type) {
        if (type == 1) {
            imageUri = getImageCropUri();
            takePhoto.onPickFromCapture(imageUri);
        } else {
            imageUri = getImageCropUri();
            takePhoto.onPickFromGallery();
        }
    }

    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        // Uses the original file path from the pick result; that file is what `setPic` uploads.
        String iconPath = result.getImage().getOriginalPath();
        setPic(iconPath);
    }

    private void setPic(String path) {
        // With no network nothing is uploaded, and the slot keeps its previous value.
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

        // A random UUID name keeps each upload under its own key, so repeated picks do not
        // collide.
        String tempname = UUID.randomUUID().toString() + ".png";

        Log.e(TAG, "tempname  " + tempname);

        File imagefile = new File(path);
        QiNiuUtil.uploadfileUser(imagefile, tempname, new QiNiuCallBack() {
            @Override
            public void callback(String value) {
                dismissProgressDialog();

                Log.e(TAG, "QiNiuUtil  value  " + value);

                // The callback's value is treated as the stored key and joined to the CDN prefix;
                // this full URL is what is later submitted.
                String imgurl = "http://cdn.example/" + value;
                Log.e(TAG, "QiNiuUtil  imgurl  " + imgurl);

                // The slot is read from `clicktype` when the upload completes, not when it
                // started, so the result goes to the most recently tapped slot.
                switch (clicktype) {
                    case 2:
                        // View updates and the field write run on the UI thread, since the upload
                        // callback is not assumed to arrive there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ImageLoader.getInstance().displayImage(imgurl, framelayout_2_bg);
                                framelayout_2_iv.setVisibility(View.GONE);
                                wxImg = imgurl;
                            }
                        });
                        break;
                    case 4:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ImageLoader.getInstance().displayImage(imgurl, framelayout_4_bg);
                                framelayout_4_iv.setVisibility(View.GONE);
                                pddImg = imgurl;
                            }
                        });
                        break;
                }


            }
        });


    }

    @Override
    public void takeFail(TResult result, String msg) {
        super.takeFail(result, msg);
        // Shows the picker library's failure message as a short toast.
        Toast.makeText(this, "Error:" + msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void takeCancel() {
        super.takeCancel();
    }

    /**
     * 初始化拍照信息
     */
    private void initTakePhoto() {
        // Obtains the shared TakePhoto instance from `BasePhotoActivity`; every later pick goes
        // through this object.
        takePhoto = getTakePhoto();

        //设置照片裁剪参数
        cropOptions = new CropOptions.Builder().setAspectX(1).setAspectY(1).setWithOwnCrop(false).create();

        //设置照片压缩参数
        compressConfig = new CompressConfig.Builder().setMaxSize(50 * 1024).setMaxPixel(800).create();

        // Compression is limited to 51200 bytes (50 × 1024) and 800 pixels, so uploads are shrunk
        // before `takeSuccess` reports the path.
        takePhoto.onEnableCompress(compressConfig, true);
    }

    /**
     * 裁剪拍摄照片的生成地址
     */
    private Uri getImageCropUri() {
        // Each call builds a new timestamp-named JPEG under a temp folder on external storage and
        // creates missing parent folders first, so the camera has a writable target.
        File file = new File(Environment.getExternalStorageDirectory(), "/temp/" + System.currentTimeMillis() + ".jpg");
        if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
        return Uri.fromFile(file);
    }

}
