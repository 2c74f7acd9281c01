/*
 * Lets the user register a bank card by picking a bank from a list passed in through the intent,
 * photographing or choosing a picture of the card, and typing the card number and holder's name. A
 * picked photo goes through a chain: takeSuccess hands its path to compressimg, which stores the
 * compressed file path, shows the image and calls getocrtoken. getocrtoken fetches an OCR token
 * from the app's server and passes it to checkimgOCR, which reads the card number on a worker
 * thread and fills it into the number field. On submit, the four inputs are checked in turn and
 * then posted with the user's access token.
 */
package com.soltelio.faxinshe.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.soltelio.faxinshe.R;
import com.soltelio.faxinshe.base.BasePhotoActivity;
import com.soltelio.faxinshe.bean.Bank;
import com.soltelio.faxinshe.ocr.Base64Util;
import com.soltelio.faxinshe.ocr.HttpUtil;
import com.soltelio.faxinshe.ocr.OCRFileUtil;
import com.soltelio.faxinshe.util.AppConfig;
import com.soltelio.faxinshe.util.BaseUtils;
import com.soltelio.faxinshe.util.FileUtil;
import com.soltelio.faxinshe.util.QiNiuCallBack;
import com.soltelio.faxinshe.util.QiNiuUtil;
import com.soltelio.faxinshe.util.SaveLog;
import com.soltelio.faxinshe.util.UserUtil;
import com.soltelio.faxinshe.view.SelectPicturePopup;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TResult;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.angmarch.views.NiceSpinner;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class UpBankActivity extends BasePhotoActivity {


    /**
     * View references filled by findviewWithId; they stay null until it runs.
     */
    ImageView back;
    NiceSpinner spinner_bank;
    FrameLayout up_bank;
    ImageView up_bank_img;
    EditText et_bankno, et_name;
    Button btn_submit;

    String TAG = "UpBankActivity";
    /**
     * Banks received from the intent extra "allbank"; the spinner's entries after the first map
     * one-to-one onto this list.
     */
    List<Bank> allbank = new ArrayList<>();
    /**
     * Name of the chosen bank, or empty while the placeholder entry is selected; submit refuses to
     * proceed while it is empty.
     */
    String selectbank = "";
    /**
     * Absolute path of the compressed card photo, set only when compressimg succeeds; the OCR step
     * reads this file and submit requires it to be non-empty.
     */
    String compressimgpath="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_up_bank);
        rootview = LayoutInflater.from(this).inflate(R.layout.activity_up_bank, null);

        // The cast assumes the caller put a serializable List<Bank>; initdata calls
        // allbank.size(), so a missing extra would leave null here.
        allbank = (List<Bank>) getIntent().getSerializableExtra("allbank");

        //初始化布局
        initview();
    }

    @Override
    public void findviewWithId() {
        back = (ImageView) findViewById(R.id.back);
        spinner_bank = (NiceSpinner) findViewById(R.id.spinner_bank);
        up_bank = (FrameLayout) findViewById(R.id.up_bank);
        up_bank_img = (ImageView) findViewById(R.id.up_bank_img);
        et_bankno = (EditText) findViewById(R.id.et_bankno);
        et_name = (EditText) findViewById(R.id.et_name);
        btn_submit = (Button) findViewById(R.id.btn_submit);
    }

    @Override
    public void initListener() {
        back.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        up_bank.setOnClickListener(this);
    }

    @Override
    public void initdata() {
        /**
         * 初始化拍照和相册选择
         */
        initTakePhoto();
        //初始化银行名称列表
        String[] sz_banks = new String[allbank.size() + 1];
        // Entry 0 is a placeholder prompt, so the array is one longer than the bank list; with 3
        // banks it holds 4 strings.
        sz_banks[0] = "请选择银行名称";
        for (int i = 0; i < allbank.size(); i++) {
            sz_banks[i + 1] = allbank.get(i).getBankName();
        }
        List<String> dataset = new ArrayList<>();
        for (int i = 0; i < sz_banks.length; i++) {
            dataset.add(sz_banks[i]);
        }
        spinner_bank.attachDataSource(dataset);
        spinner_bank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.v(TAG, "类型选择   " + "选择的  " + position);
                // Spinner positions are shifted by one because of the placeholder: with 3 banks,
                // position 2 selects allbank.get(1) and position 0 clears the selection.
                if (position == 0) {
                    selectbank = "";
                } else {
                    selectbank = allbank.get(position - 1).getBankName();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Checks run in a fixed order (bank, photo, card number, name); the first missing
            // value shows its toast and stops, so only one prompt appears per tap.
            case R.id.back:
                finish();
                break;
            case R.id.btn_submit:
                //判断银行名称
                if (TextUtils.isEmpty(selectbank)){
                    showToast("请选择银行名称");
                    return;
                }
                //判断图片路径
                if (TextUtils.isEmpty(compressimgpath)){
                    showToast("请选择银行卡正面照片");
                    return;
                }
                //判断银行卡号
                String bankno = et_bankno.getText().toString().trim();
                if (TextUtils.isEmpty(bankno)) {
                    showToast("请输入银行卡号");
                    return;
                }
                //判断持有人姓名
                String name = et_name.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    showToast("请输入真实姓名");
                    return;
                }
                submitinfo(bankno, name);
                break;
            case R.id.up_bank:
                ShowChoiceType();
                break;
        }

    }

    /**
     * 提交银行卡信息
     */
    void submitinfo(String bankCode, String name) {
        // Without a network the request is never built and no loading dialog is shown.
        if (BaseUtils.isNetWork(UpBankActivity.this) == false) {
            showToast("请检查网络");
            return;
        }
        showLoading2("正在加载");
        RequestParams parms = new RequestParams(AppConfig.updatePikeBankInfo);
        parms.addBodyParameter("bankCode", bankCode);
        parms.addBodyParameter("name", name);
        parms.addBodyParameter("bankName", selectbank);

        String access_token = UserUtil.gettoken(UpBankActivity.this);
        // The server identifies the user through this header rather than a body parameter.
        parms.addHeader("access_token", access_token);

        Log.e(TAG, "bankCode  " + bankCode);
        Log.e(TAG, "name  " + name);
        Log.e(TAG, "bankName  " + selectbank);
        x.http().post(parms, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                SaveLog.SaveSuccess(AppConfig.updatePikeBankInfo, s);
                dismissProgressDialog();
                Log.e(TAG, "updatePikeBankInfo   " + s);
                JSONObject json = null;
                try {
                    json = new JSONObject(s);
                    boolean success = json.getBoolean("success");
                    // Only a true "success" flag finishes the activity; a false flag passes the
                    // server's errorMessage to errorExecute, and a malformed body shows the
                    // generic load-failure string.
                    if (success) {
                        showToast("提交成功");
                        finish();
                    } else {
                        String errorMessage = json.getString("errorMessage");
                        errorExecute("", errorMessage, UpBankActivity.this);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast(R.string.loadfail);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                SaveLog.SaveError(AppConfig.updatePikeBankInfo, throwable.toString());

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
                // onFinished follows success, error or cancel, so the dialog is dismissed here
                // even when the earlier callback also dismissed it.
                dismissProgressDialog();

            }
        });
    }

    /**
     * 图片选择
     */
    private void ShowChoiceType() {
        // The popup reports the user's choice as an integer flag: 1 for the camera, 2 for the
        // gallery.
        final SelectPicturePopup sp = new SelectPicturePopup(UpBankActivity.this);
        sp.showView(rootview);


        sp.setOnClickFlagDialogListener(new SelectPicturePopup.OnClickFlagDialogListener() {
            @Override
            public void getFlag(int flag) {
                switch (flag) {
                    case 1:
                        sp.dimiss();
                        //拍照
                        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                            Toast.makeText(UpBankActivity.this, "SD卡不存在", Toast.LENGTH_SHORT).show();
                        } else {
                            // A fresh URI is created per capture, so each photo goes to a new
                            // timestamped file.
                            imageUri = getImageCropUri();
                            takePhoto.onPickFromCapture(imageUri);
                        }

                        break;
                    case 2:
                        sp.dimiss();
                        //相册选择照片
                        imageUri = getImageCropUri();
                        takePhoto.onPickFromGallery();
                        break;
                }
            }
        });
    }

    /**
     * 压缩并上传图像到七牛
     */
    void uploadimg(String filepath) {
        if (BaseUtils.isNetWork(getApplicationContext()) == false) {

            showToast("请检查您的网络");
            return;
        }
        showLoading2("正在上传图片");

        // A random UUID gives each upload a unique remote name, so repeated uploads never
        // overwrite one another.
        String tempname = UUID.randomUUID().toString() + ".png";
        Log.e(TAG, "tempname  " + tempname);
        File imagefile = new File(filepath);

        StringBuffer appDir = new StringBuffer(FileUtil.getAppPath(UpBankActivity.this));
        appDir.append(File.separator);
        appDir.append("A_ScreenCapture_ComPress");

        try {
            Bitmap bitmap = FileUtil.getimage(imagefile.getAbsolutePath());
            // Upload sends the size-compressed copy, not the original picture; a null result is
            // treated as failure.
            File newFile = FileUtil.sizeCompress(bitmap);
            if (newFile != null) {
                Log.e(TAG, "imagefile  " + imagefile.length());
                Log.e(TAG, "imagefile  " + imagefile.getAbsolutePath());
                Log.e(TAG, "newFile  " + newFile.length());
                Log.e(TAG, "newFile  " + newFile.getAbsolutePath());


                QiNiuUtil.uploadfile(newFile, tempname, new QiNiuCallBack() {
                    @Override
                    public void callback(String s) {
                        dismissProgressDialog();
                        Log.e(TAG, "value  " + s);
                        String imgnetpath = "http://img.example/" + s;
                        Log.e(TAG, "imgnetpath  " + imgnetpath);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });

                    }
                });
            } else {
                showToast("请重新上传图片");
            }
        } catch (Exception e) {
            showToast("请重新上传图片");
            e.printStackTrace();
        }

    }

    /**
     * 压缩图片
     */
    void compressimg(String iconPath) {
        try {


            File fileold = new File(iconPath);

            // The image is decoded, recompressed to a new file, and that file, not the original,
            // is kept for both display and OCR.
            Bitmap bitmap = FileUtil.getimage(fileold.getAbsolutePath());
            File newFile = FileUtil.sizeCompress(bitmap);
            if (newFile != null) {

                // Set before the OCR call, so the photo counts as provided for submit even if OCR
                // later fails and the number is typed by hand.
                compressimgpath=newFile.getAbsolutePath();

                //显示压缩后的图片
                Bitmap imgBitmap = FileUtil.getimage(newFile.getAbsolutePath());
                up_bank_img.setImageBitmap(imgBitmap);
                up_bank_img.setVisibility(View.VISIBLE);
                //获取百度OCr的token
                getocrtoken();
            } else {
                showToast("请重新选择图片");
            }
        } catch (Exception e) {
            showToast("请重新选择图片");
            e.printStackTrace();
        }
    }

    /**
     * 获取OcrToken
     */
    void getocrtoken() {
        /** 网络请求获取Token */
        if (BaseUtils.isNetWork(this) == false) {
            showToast("请检查网络");
            return;
        }
        showLoading2("正在加载");


        // The OCR token comes from the app's own server, authorised with the user's access token,
        // and is read from content.token in the response.
        RequestParams parms = new RequestParams(AppConfig.getOcrToken);
        String access_token = UserUtil.gettoken(UpBankActivity.this);
        parms.addHeader("access_token", access_token);

        x.http().post(parms, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                SaveLog.SaveSuccess(AppConfig.getOcrToken, s);
                dismissProgressDialog();
                Log.e(TAG, "getOcrToken   " + s);

                JSONObject json = null;
                try {
                    json = new JSONObject(s);
                    boolean success = json.getBoolean("success");
                    if (success) {
                        String ocrtoken = json.getJSONObject("content").getString("token");

                        // The token is used immediately and not stored, so each new photo triggers
                        // a new token request.
                        checkimgOCR(ocrtoken);
                    } else {
                        String errorMessage = json.getString("errorMessage");
                        errorExecute("", errorMessage, UpBankActivity.this);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A response that lacks success, content or token lands here and asks the user
                    // to upload the photo again.
                    showToast("请重新上传银行卡照片");
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                SaveLog.SaveError(AppConfig.getOcrToken, throwable.toString());

                Log.e(TAG, "getOcrToken onError   " + b);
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
     * 检测图片内容，获取里面的银行卡号
     */
    void checkimgOCR(String ocrtoken) {
        if (BaseUtils.isNetWork(this) == false) {
            showToast("请检查网络");
            return;
        }
        showLoading2("正在加载");

        // File reading, Base64 encoding and the HTTP call run off the main thread; every UI change
        // from here goes through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 请求url
                String url = "https://aip.baidubce.com/rest/2.0/ocr/v1/bankcard";
                String filePath = compressimgpath;
                try {
                    byte[] imgData = OCRFileUtil.readFileByBytes(filePath);
                    String imgStr = Base64Util.encode(imgData);
                    // The body is form-encoded as image=<Base64 of the file>, with both name and
                    // value URL-encoded, because raw Base64 can contain + and / characters.
                    String params = URLEncoder.encode("image", "UTF-8") + "=" + URLEncoder.encode(imgStr, "UTF-8");
                    String accessToken = ocrtoken;
                    String result = HttpUtil.post(url, accessToken, params);
                    Log.e(TAG, "result  " + result);
                    JSONObject json = new JSONObject(result);
                    // The OCR reply signals failure by including an error_code key, so its
                    // presence alone decides the failure path.
                    if (json.has("error_code")) {
                        //不是有效的银行卡图片，请重新选择
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                showToast("银行卡识别失败，请重新上传银行卡或者手动输入银行卡号");
                            }
                        });
                    } else {
                        String bank_card_number = json.getJSONObject("result").getString("bank_card_number");
                        if (bank_card_number.contains(" ")) {
                            // OCR returns the number grouped with spaces; for example "6222 0000
                            // 1111" becomes "622200001111" before it is shown.
                            bank_card_number = bank_card_number.replaceAll(" ", "");
                        }
                        Log.e(TAG, "bank_card_number  " + bank_card_number);

                        // Copied into a local that is never reassigned so the UI Runnable can
                        // capture it.
                        String finalBank_card_number = bank_card_number;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                showToast("银行卡识别成功");
                                et_bankno.setText("" + finalBank_card_number);
                            }
                        });

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            dismissProgressDialog();
                            showToast("请重新上传银行卡照片");
                        }
                    });
                }
            }
        }).start();


    }

    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        // The original path is passed on, and compressimg produces its own compressed copy from
        // it.
        String iconPath = result.getImage().getOriginalPath();
        compressimg(iconPath);
    }

    @Override
    public void takeFail(TResult result, String msg) {
        super.takeFail(result, msg);
        // Reports the picker library's failure message to the user as is.
        Toast.makeText(UpBankActivity.this, "Error:" + msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void takeCancel() {
        super.takeCancel();
    }

    private Uri imageUri;
    private CropOptions cropOptions;
    private CompressConfig compressConfig;
    private TakePhoto takePhoto;
    View rootview;

    private void initTakePhoto() {
        takePhoto = getTakePhoto();
        //图片裁剪
        cropOptions = new CropOptions.Builder().setAspectX(1).setAspectY(1).setWithOwnCrop(false).create();
        //压缩
        compressConfig = new CompressConfig.Builder().setMaxSize(50 * 1024).setMaxPixel(800).create();

        takePhoto.onEnableCompress(compressConfig, true);
    }

    //创建图片存放路径
    private Uri getImageCropUri() {
        // The file name is the current time in milliseconds with a .jpg suffix, under a temp
        // folder of external storage.
        File file = new File(Environment.getExternalStorageDirectory(), "/temp/" + System.currentTimeMillis() + ".jpg");
        // The temp folder is created on first use so the camera can write the file.
        if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
        return Uri.fromFile(file);
    }

}
