/*
 * Wallet screen that shows amounts passed in by the calling screen and routes to withdrawal or to
 * account details. initdata reads three doubles from intent extras and shows their sum as total
 * income. Tapping the withdraw row calls getpikedetail, which fetches wallet and account data. If
 * the account name is missing it goes on to getupcardlist, which fetches the bank list and opens
 * UpBankActivity; otherwise it opens WithdrawDepositActivity with the bank and payment fields.
 * Each request shows a loading dialog, and every outcome callback dismisses it.
 */
package com.soltelio.faxinshe.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltelio.faxinshe.R;
import com.soltelio.faxinshe.base.BaseActivity;
import com.soltelio.faxinshe.bean.Bank;
import com.soltelio.faxinshe.util.AppConfig;
import com.soltelio.faxinshe.util.BaseUtils;
import com.soltelio.faxinshe.util.SaveLog;
import com.soltelio.faxinshe.util.UserUtil;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 我的钱包
 */
public class MyWalletActivity extends BaseActivity {
    String TAG = "MyWalletActivity";

    ImageView back;

    TextView tv_subCommission;
    TextView tv_totalOrderCommission;
    TextView tv_balance;
    TextView tv_allincome;
    LinearLayout layout_tixian;
    LinearLayout layout_zhanghu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);
        initview();
    }

    @Override
    public void findviewWithId() {
        back = (ImageView) findViewById(R.id.back);
        layout_tixian = (LinearLayout) findViewById(R.id.layout_tixian);
        layout_zhanghu = (LinearLayout) findViewById(R.id.layout_zhanghu);

        tv_balance = (TextView) findViewById(R.id.tv_balance);
        tv_subCommission = (TextView) findViewById(R.id.tv_subCommission);
        tv_totalOrderCommission = (TextView) findViewById(R.id.tv_totalOrderCommission);
        tv_allincome = (TextView) findViewById(R.id.tv_allincome);
    }

    @Override
    public void initListener() {
        back.setOnClickListener(this);
        layout_tixian.setOnClickListener(this);
        layout_zhanghu.setOnClickListener(this);
    }

    @Override
    public void initdata() {
        // Missing extras default to 0.0, so the screen shows zeros instead of failing when started
        // without them.
        double subCommission = getIntent().getDoubleExtra("subCommission", 0.00);
        double totalOrderCommission = getIntent().getDoubleExtra("totalOrderCommission", 0.00);
        double balance = getIntent().getDoubleExtra("balance", 0.00);

        // Plain double-to-string conversion is used, so 3.0 shows as "3.0" and 12.5 as "12.5", not
        // with a fixed two decimals.
        tv_balance.setText(balance + "");
        tv_subCommission.setText(subCommission + "");
        tv_totalOrderCommission.setText(totalOrderCommission + "");
        // Example: subCommission 12.5 and totalOrderCommission 30.0 show 42.5; balance is not part
        // of this total.
        double income = subCommission + totalOrderCommission;
        tv_allincome.setText(income + "");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            finish();
        } else if (id == R.id.layout_tixian) {
            // The withdraw row opens no screen directly; which screen opens is decided only after
            // the server reply.
            getpikedetail();
        } else if (id == R.id.layout_zhanghu) {
            Intent to_walletdetail = new Intent();
            to_walletdetail.setClass(this, WalletDetailsActivity.class);
            startActivity(to_walletdetail);
        }

    }

    /**
     * 获取钱包信息
     */
    void getpikedetail() {
        if (!BaseUtils.isNetWork(this)) {
            showToast("请检查网络");
            return;
        }
        // The dialog is shown only after the network check passes, so the early return leaves no
        // dialog to dismiss.
        showLoading2("正在加载");
        String access_token = UserUtil.gettoken(this);
        RequestParams parms = new RequestParams("https://backend.example/pike/get");
        parms.addHeader("access_token", access_token);
        x.http().post(parms, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                SaveLog.SaveSuccess("https://backend.example/pike/get", s);

                dismissProgressDialog();
                Log.e(TAG, "pikeget    " + s);
                try {
                    JSONObject json = new JSONObject(s);
                    boolean success = json.getBoolean("success");
                    if (success) {
                        JSONObject content = json.getJSONObject("content");
                        JSONObject pike = content.getJSONObject("pike");
                        // getDouble and getString throw JSONException when a key is absent, so any
                        // missing field lands in the catch and shows the loadfail toast instead of
                        // navigating.
                        double balance = pike.getDouble("balance");
                        String wechat = pike.getString("wechat");

                        JSONObject basic = content.getJSONObject("basic");
                        String wechatReceiptQrcode = basic.getString("wechatReceiptQrcode");
                        String subBankBranch = basic.getString("subBankBranch");
                        String bankName = basic.getString("bankName");
                        String bankCode = basic.getString("bankCode");
                        String name = basic.getString("name");

                        // An empty name, or one containing the text "null" (which also covers a
                        // JSON null read through getString), is treated as not yet verified and
                        // leads to the bank-list step instead of withdrawal.
                        if (name == null ||
                                TextUtils.isEmpty(name) ||
                                name.contains("null")) {
                            //没有认证过
                            getupcardlist();
                        } else {
                            Intent tixian = new Intent();
                            tixian.putExtra("bankName", bankName);
                            tixian.putExtra("bankCode", bankCode);
                            // This balance comes from the server reply, not from the intent extra
                            // shown on this screen.
                            tixian.putExtra("balance", balance);
                            tixian.putExtra("name", name);
                            tixian.putExtra("wechat", wechat);
                            tixian.putExtra("wechatReceiptQrcode", wechatReceiptQrcode);
                            tixian.putExtra("subBankBranch", subBankBranch);
                            tixian.setClass(MyWalletActivity.this, WithdrawDepositActivity.class);
                            startActivity(tixian);

                        }
                    } else {
                        String errorMessage = json.getString("errorMessage");
                        errorExecute("", errorMessage, MyWalletActivity.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Only this request shows a toast on parse failure; getupcardlist just logs
                    // it.
                    showToast(R.string.loadfail);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                SaveLog.SaveError("https://backend.example/pike/get", throwable.toString());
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
                // Dismisses again after the outcome callback has already done so, so the dialog is
                // gone however the request ended.
                dismissProgressDialog();
            }

        });
    }

    /**
     * 获取支持的银行列表
     */
    void getupcardlist() {
        if (!BaseUtils.isNetWork(this)) {
            showToast("请检查网络");
            return;
        }
        showLoading2("正在加载");
        String access_token = UserUtil.gettoken(this);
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
                    if (success) {
                        JSONArray content = json.getJSONArray("content");
                        Gson gson = new Gson();
                        List<Bank> allbank = gson.fromJson(content.toString(), new TypeToken<List<Bank>>() {
                        }.getType());
                        // An empty bank list shows a toast and opens nothing, so verification
                        // cannot start without at least one bank.
                        if (allbank.size() > 0) {
                            showToast("请先提交实名认证");

                            Intent intent = new Intent();
                            // The cast selects the Serializable overload of putExtra; Gson builds
                            // an ArrayList for a List type.
                            intent.putExtra("allbank", (Serializable) allbank);
                            intent.setClass(MyWalletActivity.this, UpBankActivity.class);
                            startActivity(intent);

                        } else {
                            showToast("获取银行列表为空");
                        }
                    } else {
                        String errorMessage = json.getString("errorMessage");
                        errorExecute("", errorMessage, MyWalletActivity.this);
                    }
                } catch (JSONException e) {
                    // Unparseable JSON here is only logged; the user sees no message and stays on
                    // the wallet screen.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                SaveLog.SaveError(AppConfig.getBankList, throwable.toString());
                Log.e(TAG, "getBankList  onError   " + b);
                Log.e(TAG, "getBankList  throwable   " + throwable.toString());
                // Both the error flag and the throwable text are logged before the dialog is
                // closed.
                dismissProgressDialog();
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                Log.e(TAG, "getBankList  onCancelled  ");
                dismissProgressDialog();
            }

            @Override
            public void onFinished() {
                Log.e(TAG, "getBankList  onFinished  ");
                dismissProgressDialog();
            }

        });
    }

}
