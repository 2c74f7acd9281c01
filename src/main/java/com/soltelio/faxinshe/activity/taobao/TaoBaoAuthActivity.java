/*
 * Collects one account application (a birth month, a gender, a naughty value, a wangWang id and
 * three screenshots) and posts it to an add or update endpoint. A TaoBaoAccount passed as the
 * "bean" intent extra puts the screen in edit mode. In that mode initdata fills the fields and
 * previews from it and shows its rejection reason in a popup, and submit sends its id to the
 * update endpoint. Tapping a screenshot frame sets clicktype and opens the picker. takeSuccess
 * passes the chosen path to setPic, which uploads it through QiNiuUtil and uses clicktype in the
 * callback to decide which image field and preview get the returned key.
 */
package com.soltelio.faxinshe.activity.taobao;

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
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.soltelio.faxinshe.R;
import com.soltelio.faxinshe.base.BasePhotoActivity;
import com.soltelio.faxinshe.bean.TaoBaoAccount;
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

/**
 * Uses BasePhotoActivity for getTakePhoto, initview, showLoading2, showToast,
 * dismissProgressDialog and the takeSuccess/takeFail/takeCancel hooks it overrides.
 */
public class TaoBaoAuthActivity extends BasePhotoActivity {
    String TAG = "TaoBaoAuthActivity";
    /**
     * Assigned in initTakePhoto; ShowChoiceType dereferences it, so initdata must have run before
     * any frame is tapped.
     */
    private TakePhoto takePhoto;
    /**
     * Rewritten on every ShowChoiceType call, but only the capture branch passes it on.
     */
    private Uri imageUri;
    private CompressConfig compressConfig;
    private CropOptions cropOptions;
    ImageView back;
    TextView tv_help_2;
    TextView tv_help_3;
    TextView tv_submit;
    FrameLayout framelayout_2;
    FrameLayout framelayout_4;
    FrameLayout framelayout_5;
    ImageView framelayout_2_bg;
    ImageView framelayout_2_iv;
    ImageView framelayout_4_bg;
    ImageView framelayout_4_iv;
    TextView tv_help_5;
    ImageView framelayout_5_bg;
    ImageView framelayout_5_iv;
    TextView tv_birthday;
    NiceSpinner spinner_gender;
    EditText et_naughty;
    EditText et_wangwang;
    /**
     * Null means a new application; non-null means editing an existing one, which changes the
     * endpoint and adds an id to the request.
     */
    TaoBaoAccount bean=null;
    /**
     * Set in onClick just before the picker opens and read later in the upload callback. The
     * initial value 1 matches no case there, so an upload with clicktype 1 is discarded.
     */
    int clicktype=1;//2 支付宝 4 花呗 5 淘气值
    /**
     * These three image fields hold whatever the upload callback returned or the bean supplied,
     * not a full URL; initdata adds the host prefix only for display, and submit sends the stored
     * value unchanged.
     */
    String huabeiImg="";//花呗
    String alipayImg="";//支付宝
    String wangWang="";//旺旺号
    String naughtyImg="";//淘气值
    /**
     * An empty string means no gender is chosen, and submit rejects it; spinner position 1 maps to
     * "0" and position 2 maps to "1".
     */
    String gender="";//0 男 1 女
    /**
     * Set only by the date picker, always as year, dash and two-digit month.
     */
    String birthday="";//格式 2018-03
    /**
     * Parsed from et_naughty in submit and must be greater than zero to pass validation.
     */
    int naughty=0;//淘气值
    /**
     * At most one popup is tracked; popTip dismisses any earlier one before it replaces this
     * reference.
     */
    PopupWindow mPopupWindow;
    /**
     * The decor view serves as the anchor for showAtLocation in popTip.
     */
    View rootview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tao_bao_auth);
        rootview= getWindow().getDecorView();
        // Null when the extra is absent, which leaves the screen in add mode.
        bean= (TaoBaoAccount) getIntent().getSerializableExtra("bean");
        initview();
    }

    @Override
    public void findviewWithId() {
        // Each cast must match the view type in activity_tao_bao_auth, or it throws
        // ClassCastException.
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
        tv_birthday = (TextView) findViewById(R.id.tv_birthday);
        spinner_gender = (NiceSpinner) findViewById(R.id.spinner_gender);
        et_naughty = (EditText) findViewById(R.id.et_naughty);
        et_wangwang = (EditText) findViewById(R.id.et_wangwang);
    }

    @Override
    public void initListener() {
        // All these views route to onClick below, which dispatches on the view id.
        back.setOnClickListener(this);
        tv_help_2.setOnClickListener(this);
        tv_help_3.setOnClickListener(this);
        tv_help_5.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        framelayout_2 .setOnClickListener(this);
        framelayout_4 .setOnClickListener(this);
        framelayout_5 .setOnClickListener(this);
        tv_birthday .setOnClickListener(this);
    }

    @Override
    public void initdata() {
        // Underlines the three help labels; tapping one opens an example image in onClick.
        tv_help_2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_help_3.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_help_5.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // List order is the mapping: index 0 is the placeholder, index 1 stands for gender "0" and
        // index 2 for "1", matching the listener and both selection blocks below.
        List<String> allgender=new ArrayList<>();
        //0 男 1 女
        allgender.add("请选择性别");
        allgender.add("男");
        allgender.add("女");
        spinner_gender.attachDataSource(allgender);
        // gender still holds its initial empty string here, so on first run the else branch resets
        // the spinner to the placeholder.
        if(gender.equalsIgnoreCase("0")){
            spinner_gender.setSelectedIndex(1);
        }else if(gender.equalsIgnoreCase("1")){
            spinner_gender.setSelectedIndex(2);
        }else{
            gender="";
            spinner_gender.setSelectedIndex(0);
        }
        // Keeps gender in sync with the spinner; choosing the placeholder clears it back to the
        // empty string that submit rejects.
        spinner_gender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(position==0) {
                    gender="";
                }else if(position==1) {
                    //0 男 1 女
                    gender="0";
                }else{
                    gender="1";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Must run before the user can tap a frame, because ShowChoiceType uses takePhoto.
        initTakePhoto();
        // Edit mode copies every stored value into the fields so that a resubmission sends them
        // even if the user changes nothing; birthday is not copied and still has to be picked.
        if(bean!=null){
            alipayImg=bean.getAlipayImg();
            wangWang=bean.getWangWang();
            huabeiImg=bean.getHuabeiImg();
            naughtyImg=bean.getNaughtyImg();
            gender=bean.getGender();
            naughty=bean.getNaughty();
            et_wangwang.setText(""+wangWang);
            // A stored value of 0 shows as "0", which submit would then reject as not above zero.
            et_naughty.setText(""+naughty);
            Log.e(TAG,"initdata  ");
            // Repeats the gender-to-index mapping now that gender comes from the bean, for example
            // "1" selects index 2.
            if(gender.equalsIgnoreCase("0")){
                spinner_gender.setSelectedIndex(1);
            }else if(gender.equalsIgnoreCase("1")){
                spinner_gender.setSelectedIndex(2);
            }else{
                spinner_gender.setSelectedIndex(0);
            }
            // A stored value that starts with "http" is shown as is; any other value is treated as
            // a key and gets the image host prefix first.
            if(alipayImg!=null){
                if(alipayImg.startsWith("http")){
                    ImageLoader.getInstance().displayImage(alipayImg,framelayout_2_bg);
                }else{
                    ImageLoader.getInstance().displayImage("http://images.example/"+alipayImg,framelayout_2_bg);
                }
            }
            // The placeholder icon is hidden whether or not an image was loaded.
            framelayout_2_iv.setVisibility(View.GONE);
            if(huabeiImg!=null){
                if(huabeiImg.startsWith("http")){
                    ImageLoader.getInstance().displayImage(huabeiImg,framelayout_4_bg);
                }else{
                    ImageLoader.getInstance().displayImage("http://images.example/"+huabeiImg,framelayout_4_bg);
                }
            }
            framelayout_4_iv.setVisibility(View.GONE);
            // Unlike the other two images, an empty naughtyImg is skipped as well as a null one.
            if(naughtyImg!=null&& !TextUtils.isEmpty(naughtyImg)) {
                if (naughtyImg.startsWith("http")) {
                    ImageLoader.getInstance().displayImage(naughtyImg, framelayout_5_bg);
                } else {
                    ImageLoader.getInstance().displayImage("http://images.example/"+naughtyImg, framelayout_5_bg);
                }
            }
            framelayout_5_iv.setVisibility(View.GONE);
            // A background thread waits 500 ms, then posts back with runOnUiThread, because the
            // popup must be built and shown on the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(500);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Checks bean again and shows the popup only when the record
                                // carries a reason.
                                if(bean!=null&&bean.getReason()!=null){
                                    String reason=bean.getReason();
                                    popTip(reason);
                                }
                            }
                        });
                    } catch (InterruptedException e) {
                        // If the wait is interrupted, no popup is shown.
                        e.printStackTrace();
                    }

                }
            }).start();
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.tv_help_2:
                // The three help cases differ only in the remote example image passed under the
                // "imgnetpath" extra to ImageShowActivity.
                Intent intent2=new Intent();
                intent2.setClass(this, ImageShowActivity.class);
                intent2.putExtra("imgnetpath","https://help-images.example/tb_alipayinfo.jpg");
                startActivity(intent2);
                break;
            case R.id.tv_help_3:
                Intent intent3=new Intent();
                intent3.setClass(this, ImageShowActivity.class);
                intent3.putExtra("imgnetpath","https://help-images.example/tb_huabei.jpg");
                startActivity(intent3);
                break;
            case R.id.tv_help_5:
                Intent intent4=new Intent();
                intent4.setClass(this, ImageShowActivity.class);
                intent4.putExtra("imgnetpath","https://help-images.example/tb_taoqizhi.jpg");
                startActivity(intent4);
                break;
            case R.id.tv_submit:
                submit();
                break;
            case R.id.framelayout_2:
                // clicktype must be set before the picker opens, because the upload callback reads
                // it later; all three frames pass 2, so they always open the gallery.
                clicktype=2;
                ShowChoiceType(2);
                break;
            case R.id.framelayout_4:
                clicktype=4;
                ShowChoiceType(2);
                break;
            case R.id.framelayout_5:
                clicktype=5;
                ShowChoiceType(2);
                break;
            case R.id.tv_birthday:
                // The dialog opens on today's date; the user's day choice is dropped and only the
                // year and month are kept.
                final Calendar c = Calendar.getInstance();
                DatePickerDialog datePickerDialog = new DatePickerDialog(
                        this, 0, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker startDatePicker,
                                          int startYear, int startMonthOfYear, int startDayOfMonth) {
                        // DatePicker months start at 0, so 1 is added and single digits get a
                        // leading zero: year 2018 with month index 2 gives "2018-03".
                        int month = startMonthOfYear + 1;
                        String textString ;
                        if(month<10){
                            textString = startYear + "-0" + month;
                        }else {
                            textString = startYear + "-" + month;
                        }
                        tv_birthday.setText(textString);
                        birthday=textString;
                        Log.e(TAG,"textString "+textString);
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing when no popup has been created yet; the reference is kept after dismissal.
     */
    private void dissmisspopwindow(){
        if(mPopupWindow!=null){
            mPopupWindow.dismiss();
        }
    }
    /**
     * Shows a full-screen, focusable popup with the rejection reason; touches outside do not close
     * it, and both buttons only dismiss it.
     */
    private void popTip (String reason){
        dissmisspopwindow();
        View view = LayoutInflater.from(this).inflate(R.layout.pop_authreject, null);
        // MATCH_PARENT in both directions together with the translucent background below makes the
        // popup cover and dim the whole screen.
        mPopupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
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
            public void onClick(View v) {
                dissmisspopwindow();
            }
        });
        TextView tv_reason = (TextView) view.findViewById(R.id.tv_reason);
        tv_reason.setText(""+reason);
        TextView pop_auth1_confirm = (TextView) view.findViewById(R.id.pop_auth1_confirm);
        pop_auth1_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dissmisspopwindow();
            }
        });
        // Gives a semi-transparent dark backdrop behind the popup's content.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x90000000));
        mPopupWindow.showAtLocation(rootview, Gravity.CENTER,0, 0);
    }
    /**
     *	选择拍照或者本地图片
     */
    private void ShowChoiceType(int type) {
        // Type 1 captures a photo into imageUri; any other type opens the gallery, and every
        // caller here passes 2.
        if (type ==1 ) {
            imageUri = getImageCropUri();
            takePhoto.onPickFromCapture(imageUri);
        } else {
            imageUri = getImageCropUri();
            takePhoto.onPickFromGallery();
        }
    }

    //选择图片成功后会回调的方法
    @Override
    public void takeSuccess(TResult result) {
        // The picked image's original path is what setPic uploads.
        super.takeSuccess(result);
        String iconPath = result.getImage().getOriginalPath();
        setPic(iconPath);
    }

    private void setPic(final String path) {
        // When offline, it returns before showing the loading dialog, so the chosen image is
        // dropped and the matching field keeps its old value.
        if (!BaseUtils.isNetWork(getApplicationContext())) {
            showToast("请检查您的网络");
            return;
        }
        // Blocks the calling thread for one second after the loading dialog is shown and before
        // the upload starts.
        showLoading2("正在上传图片");
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // A random UUID gives every upload a distinct name, and the name always ends in .png
        // whatever the source format.
        String tempname = UUID.randomUUID().toString()+".png";
        Log.e(TAG,"tempname  "+tempname);
        File imagefile = new File(path);
        // The value passed to the callback is stored as the image key; view updates inside the
        // callback go through runOnUiThread.
        QiNiuUtil.uploadfileUser(imagefile, tempname, new QiNiuCallBack() {
            @Override
            public void callback(String value) {
                dismissProgressDialog();
                Log.e(TAG,"QiNiuUtil  value  "+value);
                final String imgurl ="http://images.example/"+value;
                Log.e(TAG,"QiNiuUtil  imgurl  "+imgurl);
                // clicktype is read when the upload finishes, not when it starts; value 1 falls to
                // default, so nothing is stored.
                switch (clicktype){
                    case 2://支付宝
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ImageLoader.getInstance().displayImage(imgurl, framelayout_2_bg);
                                framelayout_2_iv.setVisibility(View.GONE);
                            }
                        });

                        // Stores the bare key rather than imgurl, matching the prefixing in
                        // initdata and what submit sends.
                        alipayImg=value;
                        break;
                    case 4://花呗
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ImageLoader.getInstance().displayImage(imgurl, framelayout_4_bg);
                                framelayout_4_iv.setVisibility(View.GONE);
                            }
                        });
                        huabeiImg=value;
                        break;
                    case 5://淘气值
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ImageLoader.getInstance().displayImage(imgurl, framelayout_5_bg);
                                framelayout_5_iv.setVisibility(View.GONE);
                            }
                        });
                        naughtyImg=value;
                        break;
                    default:
                        break;
                }
            }
        });
    }
    /**
     * Validates in a fixed order (birthday, gender, naughty, wangWang, the three images, then the
     * network); the first failure shows a toast and returns without sending.
     */
    void submit(){
        // Read and trimmed first, so the same value is used in the empty check and in the request
        // body.
        wangWang= et_wangwang.getText().toString().trim();
        if(TextUtils.isEmpty(birthday)){
            showToast("请选择账号所有人的出生年月");
            return;
        }
        if(TextUtils.isEmpty(gender)){
            showToast("请选择账号所有人的性别");
            return;
        }
        String naughtystr=et_naughty.getText().toString().trim();
        if(TextUtils.isEmpty(naughtystr)){
            et_naughty.requestFocus();
            showToast("请输入淘宝账号的淘气值");
            return;
        }else{
            // Non-numeric text or a number too large for an int becomes 0 and is then rejected
            // below; "abc" and "99999999999" both fail this way.
            try {
                naughty=Integer.parseInt(naughtystr);
            } catch (NumberFormatException e) {
                naughty=0;
            }
            if(naughty<=0){
                showToast("请输入正确的淘气值");
                et_naughty.requestFocus();
                return;
            }
        }
        if(TextUtils.isEmpty(wangWang)){
            et_wangwang.requestFocus();
            showToast("请输入旺旺号");
            return;
        }
        if(TextUtils.isEmpty(alipayImg)){
            showToast("请上传支付宝个人信息截图");
            return;
        }
        if(TextUtils.isEmpty(huabeiImg)){
            showToast("请上传花呗信息截图");
            return;
        }
        if(TextUtils.isEmpty(naughtyImg)){
            showToast("请上传淘气值信息截图");
            return;
        }
        // The network is checked after validation, so missing fields are reported even when
        // offline.
        if (!BaseUtils.isNetWork(this)) {
            showToast(R.string.text_qjcwl);
            return;
        }
        showLoading2(R.string.xlistview_footer_hint_loading);
        String url="";
        // The endpoint depends only on bean: no bean means add, and a bean means update, which
        // also gets the id further down.
        if (bean==null){
            url="https://api.example//pike/applyTbAdd";
        }else{
            url="https://api.example//pike/applyTbUpd";
        }
        RequestParams parms = new RequestParams(url);
        String token= UserUtil.gettoken(this);
        // The access_token header carries the token stored by UserUtil.
        parms.addHeader("access_token", token);
        parms.addBodyParameter("alipayImg",alipayImg);
        parms.addBodyParameter("gender",gender);
        parms.addBodyParameter("huabeiImg",huabeiImg);
        parms.addBodyParameter("naughtyImg",naughtyImg);
        parms.addBodyParameter("birthday",birthday);
        // naughty has already passed the greater-than-zero check, so this always sends a positive
        // decimal string.
        parms.addBodyParameter("naughty",naughty+"");
        parms.addBodyParameter("wangWang",wangWang);
        //修改有id
        if(bean!=null){
            parms.addBodyParameter("id",bean.getId()+"");
        }
        Log.e(TAG,"alipayImg  "+alipayImg);
        Log.e(TAG,"wangWang  "+wangWang);
        Log.e(TAG,"gender  "+gender);
        Log.e(TAG,"huabeiImg  "+huabeiImg);
        Log.e(TAG,"naughtyImg  "+naughtyImg);
        Log.e(TAG,"birthday  "+birthday);
        Log.e(TAG,"naughty  "+naughty);
        Log.e(TAG,"wangWang  "+wangWang);
        final String finalUrl = url;
        x.http().post(parms, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e(TAG,finalUrl+"  "+result);
                dismissProgressDialog();
                try {
                    // Expects a JSON object with a boolean "success" and, when it is false, an
                    // "errorMessage". If either key is missing or the body is not JSON, the
                    // exception is only printed and no toast is shown.
                    JSONObject json=new JSONObject(result);
                    boolean success=json.getBoolean("success");
                    if(success){
                        showToast("提交成功，请等待审核");
                        finish();
                    }else{
                        String errorMessage=json.getString("errorMessage");
                        showToast(errorMessage);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                Log.e(TAG,"s onError   "+isOnCallback);
                dismissProgressDialog();
                showToast(R.string.loadfail);
            }

            @Override
            public void onCancelled(CancelledException e) {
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


    /*********图片选择回调-开始**************************************************/
    //选取照片失败后会回调的方法
    @Override
    public void takeFail(TResult result, String msg) {
        // Shows the picker's failure message with an "Error:" prefix; no field or clicktype
        // changes.
        super.takeFail(result, msg);
        Toast.makeText(this, "Error:" + msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void takeCancel() {
        // Only the base behaviour runs; clicktype keeps its last value until the next frame tap.
        super.takeCancel();
    }

    private void initTakePhoto() {
        // getTakePhoto comes from BasePhotoActivity; compression is enabled with a size cap of 50
        // * 1024 = 51200 and a pixel cap of 800.
        takePhoto = getTakePhoto();
        //参数为原始期望图片的x和y比例
        cropOptions = new CropOptions.Builder().setAspectX(1).setAspectY(1).setWithOwnCrop(false).create();
        compressConfig = new CompressConfig.Builder().setMaxSize(50 * 1024).setMaxPixel(800).create();
        takePhoto.onEnableCompress(compressConfig, true);
    }

    /**
     * Builds a timestamped .jpg path under a temp folder in external storage and creates the
     * parent folders if needed; the file itself is not created here.
     */
    private Uri getImageCropUri() {
        File file = new File(Environment.getExternalStorageDirectory(), "/temp/" + System.currentTimeMillis() + ".jpg");
        if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
        return Uri.fromFile(file);
    }

}
  /*********图片选择回调-结束**************************************************/
