/*
 * Collects a bank choice and a card number, then sends two requests in a fixed chain. onCreate
 * copies the step-1 extras into fields before calling initview, so initdata and both requests can
 * read them. The spinner listener keeps selectbank current, submit checks it and the card number,
 * and submitbank posts the bank data. Only a success reply to that request starts submittb.
 * submitbank's reply dismisses the loading dialog, so submittb shows it again.
 */
package com.soltelio.faxinshe.activity.taobao;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltelio.faxinshe.R;
import com.soltelio.faxinshe.base.BaseActivity;
import com.soltelio.faxinshe.bean.Bank;
import com.soltelio.faxinshe.bean.TBAuth;
import com.soltelio.faxinshe.bean.UserBasic;
import com.soltelio.faxinshe.util.AppConfig;
import com.soltelio.faxinshe.util.BaseUtils;
import com.soltelio.faxinshe.util.SaveLog;
import com.soltelio.faxinshe.util.UserUtil;

import java.util.ArrayList;
import java.util.List;

import org.angmarch.views.NiceSpinner;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Second step of the Taobao identity form. Step 1 hands over the person and account data; this
 * screen adds the bank card (bank from the "allbank" list, card number), stores the real-name and
 * bank data, then submits the Taobao account for review (applyTbAdd, or applyTbUpd for the
 * rejected tbAuthbean). On success it answers 520, which also closes step 1.
 */
public class IdentityAuthStep2Activity extends BaseActivity {
    /**
     * Used only as the tag of the Log lines in the two request replies.
     */
    String TAG = "IdentityAuthStep2Activity";
    ImageView back;
    TextView tv_name;
    NiceSpinner spinner_bank;
    EditText et_bankno;
    TextView tv_submit;

    /**
     * Filled from step 1's intent extras; a missing extra leaves the field null. All but name go
     * out unchanged as request body parameters, and name is also shown in tv_name.
     */
    String name, birthday, wechat, gender, wangWang, alipayImg, huabeiImg, naughtyImg;
    /**
     * Stays 0 when step 1 sends no "naughty" extra.
     */
    int naughty;
    /**
     * Replaced in onCreate by the "allbank" extra. Its order fixes the spinner: bank i is shown in
     * row i + 1.
     */
    List<Bank> allbank = new ArrayList<>();
    /**
     * null selects applyTbAdd; any record selects applyTbUpd and adds its id to the body.
     */
    TBAuth tbAuthbean = null;
    /**
     * Read only in initdata, to prefill the bank and card number.
     */
    UserBasic userBasic = null;
    /**
     * Empty means no bank is chosen, and submit stops on it. Set by the spinner listener and by
     * the prefill in initdata.
     */
    String selectbank = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identity_auth_step2);
        name = getIntent().getStringExtra("name");
        birthday = getIntent().getStringExtra("birthday");
        wechat = getIntent().getStringExtra("wechat");
        gender = getIntent().getStringExtra("gender");
        wangWang = getIntent().getStringExtra("wangWang");
        alipayImg = getIntent().getStringExtra("alipayImg");
        huabeiImg = getIntent().getStringExtra("huabeiImg");
        naughtyImg = getIntent().getStringExtra("naughtyImg");
        naughty = getIntent().getIntExtra("naughty", 0);
        // Unchecked cast: step 1 must put a Serializable list of Bank under "allbank".
        allbank = (List<Bank>) getIntent().getSerializableExtra("allbank");
        tbAuthbean = (TBAuth) getIntent().getSerializableExtra("tbAuthbean");
        userBasic = (UserBasic) getIntent().getSerializableExtra("userBasic");
        // Must run after the extras are read, because initdata uses name, allbank and userBasic.
        initview();
    }

    @Override
    public void findviewWithId() {
        back = (ImageView) findViewById(R.id.back);
        tv_name = (TextView) findViewById(R.id.tv_name);
        spinner_bank = (NiceSpinner) findViewById(R.id.spinner_bank);
        et_bankno = (EditText) findViewById(R.id.et_bankno);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
    }

    @Override
    public void initListener() {
        back.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
    }

    @Override
    public void initdata() {
        tv_name.setText("" + name);
        // Row 0 is the prompt, so bank rows are offset by one (as in UpBankActivity).
        List<String> dataset = new ArrayList<>();
        dataset.add("请选择银行名称");
        for (int i = 0; i < allbank.size(); i++) {
            dataset.add(allbank.get(i).getBankName());
        }
        // Row i + 1 of the data source shows allbank.get(i).
        spinner_bank.attachDataSource(dataset);
        spinner_bank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    selectbank = "";
                } else {
                    // Example: with banks [A, B], row 2 gives allbank.get(1), which is B.
                    selectbank = allbank.get(position - 1).getBankName();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // A resubmission brings the earlier record: its card is shown again.
        if (userBasic != null && userBasic.getBankName() != null) {
            // Matches by name and does not break, so if a name appears twice the later row is the
            // one selected.
            for (int i = 0; i < allbank.size(); i++) {
                if (userBasic.getBankName().equals(allbank.get(i).getBankName())) {
                    selectbank = userBasic.getBankName();
                    // The + 1 skips the prompt row. selectbank is set directly here rather than
                    // left to the listener.
                    spinner_bank.setSelectedIndex(i + 1);
                }
            }
            // The card number is prefilled even when the stored bank name matches no row.
            if (userBasic.getBankCode() != null) {
                et_bankno.setText(userBasic.getBankCode());
            }
        }
    }

    @Override
    public void onClick(View v) {
        // back and tv_submit are the only views given this listener in initListener.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_submit:
                submit();
                break;
        }
    }

    void submit() {
        // Covers both the prompt row and a spinner the user never touched.
        if (TextUtils.isEmpty(selectbank)) {
            showToast("请选择银行名称");
            return;
        }
        // Trimmed, so an entry of only spaces counts as empty. Only emptiness is checked, not
        // length or digits.
        String bankno = et_bankno.getText().toString().trim();
        if (TextUtils.isEmpty(bankno)) {
            et_bankno.requestFocus();
            showToast("请输入银行卡号");
            return;
        }
        submitbank(bankno);
    }

    /** Real name and bank card first; the Taobao account follows once they are stored. */
    void submitbank(String bankno) {
        // Without a network a toast is shown and neither request is sent.
        if (!BaseUtils.isNetWork(this)) {
            showToast(R.string.text_qjcwl);
            return;
        }
        // BaseActivity makes this dialog non-cancelable, so it stays up until one of the callbacks
        // dismisses it.
        showLoading2(R.string.xlistview_footer_hint_loading);
        RequestParams parms = new RequestParams(AppConfig.updatePikeBankInfo);
        parms.addHeader("access_token", UserUtil.gettoken(this));
        parms.addBodyParameter("name", name);
        parms.addBodyParameter("bankCode", bankno);
        parms.addBodyParameter("bankName", selectbank);
        parms.addBodyParameter("gender", gender);
        parms.addBodyParameter("wechat", wechat);
        x.http().post(parms, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                SaveLog.SaveSuccess(AppConfig.updatePikeBankInfo, s);
                // Dismissed before parsing the reply; on success submittb shows it again.
                dismissProgressDialog();
                Log.e(TAG, "updatePikeBankInfo   " + s);
                try {
                    JSONObject json = new JSONObject(s);
                    // A reply with no boolean "success" throws JSONException and goes to the catch
                    // below, which only prints the trace.
                    if (json.getBoolean("success")) {
                        submittb();
                    } else {
                        // errorExecute dismisses the dialog again and toasts the server's message.
                        // The first argument is passed empty.
                        errorExecute("", json.getString("errorMessage"), IdentityAuthStep2Activity.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // The error is kept through SaveLog, and the user sees only the generic
                // load-failure text.
                SaveLog.SaveError(AppConfig.updatePikeBankInfo, throwable.toString());
                dismissProgressDialog();
                showToast(R.string.loadfail);
            }

            @Override
            public void onCancelled(CancelledException e) {
                // A cancelled request only closes the dialog, so the user can submit again.
                dismissProgressDialog();
            }

            @Override
            public void onFinished() {
            }
        });
    }

    void submittb() {
        showLoading2(R.string.xlistview_footer_hint_loading);
        String url;
        // Same parameters to both endpoints; only the update adds the id below.
        if (tbAuthbean == null) {
            url = "https://api.example//pike/applyTbAdd";
        } else {
            url = "https://api.example//pike/applyTbUpd";
        }
        RequestParams parms = new RequestParams(url);
        parms.addHeader("access_token", UserUtil.gettoken(this));
        parms.addBodyParameter("alipayImg", alipayImg);
        parms.addBodyParameter("gender", gender);
        parms.addBodyParameter("huabeiImg", huabeiImg);
        parms.addBodyParameter("naughtyImg", naughtyImg);
        parms.addBodyParameter("birthday", birthday);
        // Body parameters are strings, so the int is concatenated into text.
        parms.addBodyParameter("naughty", naughty + "");
        parms.addBodyParameter("wangWang", wangWang);
        if (tbAuthbean != null) {
            // The long id goes as text and names the record the update replaces.
            parms.addBodyParameter("id", tbAuthbean.getId() + "");
        }
        // Copied for the callback's log line.
        final String finalUrl = url;
        x.http().post(parms, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.e(TAG, finalUrl + "  " + s);
                dismissProgressDialog();
                try {
                    JSONObject json = new JSONObject(s);
                    if (json.getBoolean("success")) {
                        showToast("提交成功，请等待审核");
                        // setResult comes before finish so the caller receives 520.
                        setResult(520);
                        finish();
                    } else {
                        // The screen stays open on failure. Sending again repeats both requests,
                        // the bank update included.
                        showToast(json.getString("errorMessage"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Logs only the callback's boolean flag, not the throwable.
                Log.e(TAG, "s onError   " + b);
                dismissProgressDialog();
                showToast(R.string.loadfail);
            }

            @Override
            public void onCancelled(CancelledException e) {
                dismissProgressDialog();
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
