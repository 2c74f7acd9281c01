/*
 * Runs the signed-in user's profile tab. On every resume it posts two token-authenticated
 * requests: one fills the fan counts, the other fills the name, referral code, balance, task
 * count, team income and a rank badge worked out from total income. Most buttons go through
 * getpikedetail with a numeric code. It fetches the account again and opens the matching screen
 * only when the basic record has a usable name; otherwise getupcardlist loads the bank list and
 * opens the bank-card screen instead. The update path runs checkupdate, popnewversion, the storage
 * permission, downloadfile, openFile's signature gate, an optional unknown-sources grant and then
 * install1 or install2, with downloadurl_tmp and fileTmp carrying state across the asynchronous
 * steps.
 */
package com.soltelio.faxinshe.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltelio.faxinshe.R;
import com.soltelio.faxinshe.activity.MoneySecretActivity;
import com.soltelio.faxinshe.activity.MyFansActivity;
import com.soltelio.faxinshe.activity.MyWalletActivity;
import com.soltelio.faxinshe.activity.UpBankActivity;
import com.soltelio.faxinshe.activity.RealNameAuthShowActivity;
import com.soltelio.faxinshe.activity.SettingActivity;
import com.soltelio.faxinshe.activity.ShareActivity;
import com.soltelio.faxinshe.activity.ShareMerchantActivity;
import com.soltelio.faxinshe.activity.WalletDetailsActivity;
import com.soltelio.faxinshe.activity.WithdrawDepositActivity;
import com.soltelio.faxinshe.activity.pdd.PddAccountActivity;
import com.soltelio.faxinshe.activity.taobao.TaoBaoAccountActivity;
import com.soltelio.faxinshe.base.BaseFragment;
import com.soltelio.faxinshe.bean.Bank;
import com.soltelio.faxinshe.bean.PDDAuth;
import com.soltelio.faxinshe.bean.Pike;
import com.soltelio.faxinshe.bean.UserBasic;
import com.soltelio.faxinshe.util.AppConfig;
import com.soltelio.faxinshe.util.BaseUtils;
import com.soltelio.faxinshe.util.CloseActivityClass;
import com.soltelio.faxinshe.util.SaveLog;
import com.soltelio.faxinshe.util.SharedPreferencesUtil;
import com.soltelio.faxinshe.util.UserUtil;
import com.soltelio.faxinshe.view.JZADScoreTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.Serializable;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import pl.droidsonroids.gif.GifImageView;

/**
 * 我的
 */
public class Fragment4 extends BaseFragment {
    /**
     * Log tag for every request and download callback in this fragment.
     */
    protected static final String TAG = "Fragment4";
    /**
     * Host captured in onCreate and used as the Context for network checks, tokens, dialogs, the
     * popup inflater and every Intent target.
     */
    Activity activity;
    /**
     * userBasic and pikebean are overwritten by every successful parse in getpikedetail or
     * getpikedetailshow, so they hold whichever response arrived last.
     */
    UserBasic userBasic = null;
    PDDAuth pddAuthbean = null;
    Pike pikebean = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // getActivity is already attached by onCreate, so the host is stored once here before any
        // view or request needs it.
        activity = getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation and initview run only on the first call; later calls reuse the same view tree,
        // so its field references and listeners stay valid across view recreation.
        if (rootview == null) {
            rootview = inflater.inflate(R.layout.fra_4, container, false);
            initview();
        }
        //缓存的rootView需要判断是否已经被加过parent， 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootview.getParent();
        if (parent != null) {
            parent.removeView(rootview);
        }
        return rootview;
    }

    @Override
    public void onResume() {
        // onResume refreshes the tab every time it becomes visible; concatenating with an empty
        // string turns a null phone into the text null rather than throwing.
        String phone = UserUtil.getphone(activity);
        fr4_phone.setText(phone + "");
        // Both requests start together and finish in any order; each one writes only its own
        // views, and only getpikedetailshow overwrites the shared beans.
        loaddata();
        getpikedetailshow();
        super.onResume();
    }

    /**
     * Cached across onCreateView calls; popnewversion also uses it as the anchor for the update
     * popup.
     */
    View rootview;
    CircleImageView fr4_avatar;
    /**
     * These view fields are filled by findviewWithId and are null until it has run, so onResume
     * and the callbacks rely on it having run first.
     */
    TextView fr4_fans, fr4_phone, fr4_wangwang, fr4_invitecode, fr4_invitecode_copy, fr4_alreadytask, fr4_balance, fr4_withdrawdeposit, fr4_fansincome;
    TextView fr4_fans_pddauth, fr4_fans_tbauth;
    TextView tv_smrz_status;
    JZADScoreTextView xj_text;
    GifImageView xj_gif;
    LinearLayout layout_mywallet, layout_share, layout_share_merchant, layout_checkupdate, layout_tb, layout_pdd, layout_smrz;
    LinearLayout layout_myfans, layout_setting, layout_kefu, layout_miji;

    @Override
    public void findviewWithId() {
        // Every id looked up here must exist in fra_4, or the casts return null and the later
        // setText or setOnClickListener calls throw.
        layout_setting = (LinearLayout) rootview.findViewById(R.id.layout_setting);
        fr4_phone = (TextView) rootview.findViewById(R.id.fr4_phone);
        fr4_avatar = (CircleImageView) rootview.findViewById(R.id.fr4_avatar);
        fr4_wangwang = (TextView) rootview.findViewById(R.id.fr4_wangwang);
        fr4_invitecode = (TextView) rootview.findViewById(R.id.fr4_invitecode);
        fr4_invitecode_copy = (TextView) rootview.findViewById(R.id.fr4_invitecode_copy);
        fr4_alreadytask = (TextView) rootview.findViewById(R.id.fr4_alreadytask);
        fr4_balance = (TextView) rootview.findViewById(R.id.fr4_balance);
        fr4_withdrawdeposit = (TextView) rootview.findViewById(R.id.fr4_withdrawdeposit);
        fr4_fans = (TextView) rootview.findViewById(R.id.fr4_fans);
        fr4_fans_pddauth = (TextView) rootview.findViewById(R.id.fr4_fans_pddauth);
        fr4_fans_tbauth = (TextView) rootview.findViewById(R.id.fr4_fans_tbauth);
        fr4_fansincome = (TextView) rootview.findViewById(R.id.fr4_fansincome);
        xj_gif = (GifImageView) rootview.findViewById(R.id.xj_gif);
        xj_text = (JZADScoreTextView) rootview.findViewById(R.id.xj_text);
        //点击事件
        layout_myfans = (LinearLayout) rootview.findViewById(R.id.layout_myfans);
        layout_kefu = (LinearLayout) rootview.findViewById(R.id.layout_kefu);
        layout_share = (LinearLayout) rootview.findViewById(R.id.layout_share);
        layout_share_merchant = (LinearLayout) rootview.findViewById(R.id.layout_share_merchant);
        layout_checkupdate = (LinearLayout) rootview.findViewById(R.id.layout_checkupdate);
        layout_mywallet = (LinearLayout) rootview.findViewById(R.id.layout_mywallet);
        layout_pdd = (LinearLayout) rootview.findViewById(R.id.layout_pdd);
        layout_tb = (LinearLayout) rootview.findViewById(R.id.layout_tb);
        layout_miji = (LinearLayout) rootview.findViewById(R.id.layout_miji);
        layout_smrz = (LinearLayout) rootview.findViewById(R.id.layout_smrz);
        tv_smrz_status = (TextView) rootview.findViewById(R.id.tv_smrz_status);
    }

    @Override
    public void initListener() {
        // The fragment is the one listener for all these views, and onClick tells them apart by
        // view id.
        fr4_invitecode_copy.setOnClickListener(Fragment4.this);
        fr4_withdrawdeposit.setOnClickListener(Fragment4.this);
        layout_setting.setOnClickListener(Fragment4.this);
        layout_myfans.setOnClickListener(Fragment4.this);
        layout_kefu.setOnClickListener(Fragment4.this);
        layout_share.setOnClickListener(Fragment4.this);
        layout_share_merchant.setOnClickListener(Fragment4.this);
        layout_checkupdate.setOnClickListener(Fragment4.this);
        layout_mywallet.setOnClickListener(Fragment4.this);
        layout_pdd.setOnClickListener(Fragment4.this);
        layout_tb.setOnClickListener(Fragment4.this);
        layout_miji.setOnClickListener(Fragment4.this);
        layout_smrz.setOnClickListener(Fragment4.this);
    }

    @Override
    public void onClick(View v) {
        // Codes sent to getpikedetail: 1 withdraw, 2 wallet, 3 real-name info, 4 share, 5 merchant
        // share, 6 TaoBaoAccountActivity, 7 PddAccountActivity, 8 MoneySecretActivity; fans and
        // settings open with no account check.
        switch (v.getId()) {
            //复制邀请码
            case R.id.fr4_invitecode_copy:
                // Copies whatever text getpikedetailshow last put into the referral-code view;
                // before that response arrives this is the layout's initial text.
                String invitecode = fr4_invitecode.getText().toString().trim();
                ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(invitecode + "");
                showToast("复制成功");
                break;
            //提现
            case R.id.fr4_withdrawdeposit:
                getpikedetail(1);
                break;
            //检查更新
            case R.id.layout_checkupdate:
                checkupdate();
                break;
            //客服QQ
            case R.id.layout_kefu:
                chatKefu("123456789");
                break;
            //绑定拼多多
            case R.id.layout_pdd:
                getpikedetail(7);
                break;
            //绑定淘宝
            case R.id.layout_tb:
                getpikedetail(6);
                break;
            //秘籍
            case R.id.layout_miji:
                getpikedetail(8);
                break;
            //我的粉丝
            case R.id.layout_myfans:
                // Fans and settings open straight away, without the name gate that getpikedetail
                // applies.
                Intent layout_myfans = new Intent();
                layout_myfans.setClass(activity, MyFansActivity.class);
                startActivity(layout_myfans);
                break;
            //设置
            case R.id.layout_setting:
                Intent tosetting = new Intent();
                tosetting.setClass(activity, SettingActivity.class);
                startActivity(tosetting);
                break;
            //分享二维码
            case R.id.layout_share:
                //实名认证验证
                getpikedetail(4);
                break;
            //分享商家二维码
            case R.id.layout_share_merchant:
                //实名认证验证
                getpikedetail(5);
                break;
            //实名验证
            case R.id.layout_smrz:
                //实名认证验证
                getpikedetail(3);
                break;
            //我的钱包
            case R.id.layout_mywallet:
                getpikedetail(2);

                break;
            //钱包明细
            case R.id.to_walletdetail:
                // Opens the wallet details screen directly, with no extras.
                Intent to_walletdetail = new Intent();
                to_walletdetail.setClass(activity, WalletDetailsActivity.class);
                startActivity(to_walletdetail);
                break;
            default:
                break;
        }
    }

    /**
     * Left empty because all loading happens in onResume, so that data is fetched again on every
     * return to the tab.
     */
    @Override
    public void initdata() {
    }

    /**
     * 获取粉丝数量
     */
    void loaddata() {
        //判断网络
        if (!BaseUtils.isNetWork(activity)) {
            // With no network the fan counts keep their previous text, and the user sees only this
            // toast.
            showToast("请检查网络");
            return;
        }
        // Every request in this fragment sends the stored token as an access_token header and no
        // body, except checkupdate, which also adds a type parameter.
        String access_token = UserUtil.gettoken(activity);
        String url = "https://admin.backend.example/pike/getPikesNum";
        RequestParams parms = new RequestParams(url);
        parms.addHeader("access_token", access_token);
        x.http().post(parms, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                SaveLog.SaveSuccess(url, s);
                Log.e(TAG, "getPikesNum    " + s);
                try {
                    // Expected shape: a success boolean and, when it is true, content holding
                    // integer num, tbNum and pddNum. A missing key throws JSONException, and the
                    // views keep their old values.
                    JSONObject json = new JSONObject(s);
                    boolean success = json.getBoolean("success");
                    if (success) {
                        JSONObject content = json.getJSONObject("content");
                        int num = content.getInt("num");
                        int tbNum = content.getInt("tbNum");
                        int pddNum = content.getInt("pddNum");
                        //赋值
                        fr4_fans.setText(num + "");
                        fr4_fans_pddauth.setText(pddNum + "");
                        fr4_fans_tbauth.setText(tbNum + "");
                    } else {
                        //请求失败
                        String errorMessage = json.getString("errorMessage");
                        // The server's errorMessage goes to errorExecute with an empty first
                        // argument; this is the same failure handling used by every request here.
                        errorExecute("", errorMessage, activity);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Transport failures are saved and logged only; nothing is shown to the user, and
                // the counts keep their old values.
                SaveLog.SaveError(url, throwable.toString());
                Log.e(TAG, "getPikesNum  onError   " + b + "   " + throwable.toString());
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
     * 获取账户详情并按类型跳转
     */
    void getpikedetail(final int dumptype) {
        //判断网络
        if (!BaseUtils.isNetWork(activity)) {
            // Unlike getpikedetailshow, this path was started by a tap, so being offline is
            // reported with a toast.
            showToast("请检查网络");
            return;
        }
        //展示
        showLoading2("正在加载");

        // The loading dialog opened just above is dismissed in onSuccess and again in onError,
        // onCancelled and onFinished, so every way the request can end closes it.
        String access_token = UserUtil.gettoken(activity);
        String url = "https://admin.backend.example/pike/get";
        RequestParams parms = new RequestParams(url);
        parms.addHeader("access_token", access_token);
        x.http().post(parms, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                // The body passes through SaveLog.loggable before it is saved or logged, but the
                // raw body is what gets parsed.
                SaveLog.SaveSuccess(url, SaveLog.loggable(s));
                dismissProgressDialog();
                Log.e(TAG, "pikeget    " + SaveLog.loggable(s));
                try {
                    JSONObject json = new JSONObject(s);
                    boolean success = json.getBoolean("success");
                    if (success) {
                        JSONObject content = json.getJSONObject("content");

                        // getDouble and getString throw if a key is absent, so one missing field
                        // drops the whole navigation into the catch block and nothing opens.
                        JSONObject pike = content.getJSONObject("pike");
                        double balance = pike.getDouble("balance");
                        String wechat = pike.getString("wechat");

                        JSONObject basic = content.getJSONObject("basic");
                        String wechatReceiptQrcode = basic.getString("wechatReceiptQrcode");//微信收款码
                        String subBankBranch = basic.getString("subBankBranch");
                        String bankName = basic.getString("bankName");
                        String bankCode = basic.getString("bankCode");
                        // org.json's getString turns a JSON null into the four-letter text null.
                        // That is why the gates below also reject names that contain null; name is
                        // read here rather than from userBasic.
                        String name = basic.getString("name");
                        //转换实体
                        pikebean = new Gson().fromJson(pike.toString(), new TypeToken<Pike>() {
                        }.getType());

                        // Both beans are parsed from this response before branching, so dumptype 3
                        // passes the freshly fetched objects as extras.
                        userBasic = new Gson().fromJson(basic.toString(), new TypeToken<UserBasic>() {
                        }.getType());
                        double subCommission = basic.getDouble("subCommission");//团队总收益
                        double totalOrderCommission = basic.getDouble("totalOrderCommission");//个人订单总收益

                        // Each code except 2 requires a usable name. For example, a JSON null name
                        // reads as the text null, fails the contains check and goes to
                        // getupcardlist. Any code outside 1 to 8 only closes the dialog.
                        if (dumptype == 1) {
                            if (name != null && !TextUtils.isEmpty(name) && !name.contains("null")) {
                                //跳转到提现
                                Intent tixian = new Intent();
                                // These extras, including the balance as a double, are everything
                                // WithdrawDepositActivity gets from this screen, so the key names
                                // must match what that activity reads.
                                tixian.putExtra("bankName", bankName);
                                tixian.putExtra("bankCode", bankCode);
                                tixian.putExtra("balance", balance);
                                tixian.putExtra("name", name);
                                tixian.putExtra("wechat", wechat);
                                tixian.putExtra("wechatReceiptQrcode", wechatReceiptQrcode);
                                tixian.putExtra("subBankBranch", subBankBranch);
                                tixian.setClass(activity, WithdrawDepositActivity.class);
                                startActivity(tixian);
                            } else {
                                getupcardlist();
                            }
                        } else if (dumptype == 2) {
                            //跳转我的钱包
                            Intent layout_mywallet = new Intent();
                            // The wallet opens with no name check; it receives the balance and
                            // both commission totals read from this response.
                            layout_mywallet.putExtra("balance", balance);
                            layout_mywallet.putExtra("totalOrderCommission", totalOrderCommission);
                            layout_mywallet.putExtra("subCommission", subCommission);
                            layout_mywallet.setClass(activity, MyWalletActivity.class);
                            startActivity(layout_mywallet);
                        } else if (dumptype == 3) {
                            if (name != null && !TextUtils.isEmpty(name) && !name.contains("null")) {
                                //跳转实名认证信息
                                Intent layout_mywallet = new Intent();
                                // Both beans from this response are passed as extras under the
                                // keys pikebean and userBasic.
                                layout_mywallet.putExtra("pikebean", pikebean);
                                layout_mywallet.putExtra("userBasic", userBasic);
                                layout_mywallet.setClass(activity, RealNameAuthShowActivity.class);
                                startActivity(layout_mywallet);
                            } else {
                                getupcardlist();
                            }
                        } else if (dumptype == 4) {
                            if (name != null && !TextUtils.isEmpty(name) && !name.contains("null")) {
                                //跳转分享邀请界面
                                Intent layout_share = new Intent();
                                layout_share.setClass(activity, ShareActivity.class);
                                startActivity(layout_share);
                            } else {
                                getupcardlist();
                            }
                        } else if (dumptype == 5) {
                            if (name != null && !TextUtils.isEmpty(name) && !name.contains("null")) {
                                //跳转分享商家邀请界面
                                Intent layout_share_merchant = new Intent();
                                layout_share_merchant.setClass(activity, ShareMerchantActivity.class);
                                startActivity(layout_share_merchant);
                            } else {
                                getupcardlist();
                            }
                        } else if (dumptype == 6) {
                            if (name != null && !TextUtils.isEmpty(name) && !name.contains("null")) {
                                //跳转至绑定淘宝
                                Intent intent = new Intent();
                                intent.setClass(Fragment4.this.activity, TaoBaoAccountActivity.class);
                                startActivity(intent);
                            } else {
                                getupcardlist();
                            }
                        } else if (dumptype == 7) {
                            if (name != null && !TextUtils.isEmpty(name) && !name.contains("null")) {
                                // 跳转至绑定拼多多
                                Intent intent = new Intent();
                                intent.setClass(Fragment4.this.activity, PddAccountActivity.class);
                                startActivity(intent);
                            } else {
                                getupcardlist();
                            }
                        } else if (dumptype == 8) {
                            if (name != null && !TextUtils.isEmpty(name) && !name.contains("null")) {
                                // 跳转秘籍
                                Intent layout_miji = new Intent();
                                layout_miji.setClass(Fragment4.this.activity, MoneySecretActivity.class);
                                startActivity(layout_miji);
                            } else {
                                getupcardlist();
                            }
                        }
                    } else {
                        //请求失败
                        String errorMessage = json.getString("errorMessage");
                        // A success value of false follows the same errorExecute path as loaddata,
                        // and no screen opens.
                        errorExecute("", errorMessage, activity);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // On a network failure the dialog is closed and the reason is saved and logged;
                // the user only sees the dialog vanish.
                SaveLog.SaveError(url, throwable.toString());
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
     * 获取个人信息
     */
    void getpikedetailshow() {
        //判断网络
        if (!BaseUtils.isNetWork(activity)) {
            // No toast here, because this request runs silently on every resume and a toast would
            // repeat each time.
            return;
        }
        String access_token = UserUtil.gettoken(activity);
        String url = "https://admin.backend.example/pike/get";
        RequestParams parms = new RequestParams(url);
        parms.addHeader("access_token", access_token);
        x.http().post(parms, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                SaveLog.SaveSuccess(url, SaveLog.loggable(s));
                dismissProgressDialog();
                Log.e(TAG, "pikeget    " + SaveLog.loggable(s));
                try {
                    JSONObject json = new JSONObject(s);
                    boolean success = json.getBoolean("success");
                    if (success) {
                        JSONObject content = json.getJSONObject("content");

                        JSONObject pike = content.getJSONObject("pike");
                        JSONObject basic = content.getJSONObject("basic");
                        //转换实体
                        pikebean = new Gson().fromJson(pike.toString(), new TypeToken<Pike>() {
                        }.getType());

                        // Gson maps a JSON null to a Java null for object fields, so the name
                        // check below sees null rather than the text that the getString path in
                        // getpikedetail produces.
                        userBasic = new Gson().fromJson(basic.toString(), new TypeToken<UserBasic>() {
                        }.getType());
                        // The referral code is saved to shared preferences as well as shown, so it
                        // can be read without this response.
                        String referralCode = pikebean.getReferralCode();
                        double balance = pikebean.getBalance();
                        Log.e(TAG, "balance  " + balance);
                        SharedPreferencesUtil.putData("referralCode", referralCode);//邀请码
                        int orderCnt = userBasic.getOrderCnt();//累计任务数 （个人）
                        double totalOrderCommission = userBasic.getTotalOrderCommission();//订单收益
                        double subCommission = userBasic.getSubCommission();//团队收益

                        //姓名
                        String name = userBasic.getName();
                        // Only null and empty are checked here. A name present in the record marks
                        // the real-name row as verified in col_102; otherwise it shows pending in
                        // col_229_40_31.
                        if (name != null && !TextUtils.isEmpty(name)) {
                            fr4_wangwang.setText(name + "");
                            tv_smrz_status.setText("已认证");
                            tv_smrz_status.setTextColor(getResources().getColor(R.color.col_102));
                        } else {
                            fr4_wangwang.setText("未认证");
                            tv_smrz_status.setText("待认证");
                            tv_smrz_status.setTextColor(getResources().getColor(R.color.col_229_40_31));
                        }

                        //赋值
                        fr4_invitecode.setText(referralCode + "");
                        // The balance is shown through double-to-string conversion: 12.5 becomes
                        // ￥12.5 and 10 becomes ￥10.0.
                        fr4_alreadytask.setText(orderCnt + "");
                        fr4_balance.setText("￥" + balance);

                        // Total income is team plus personal order commission, and each tier's
                        // upper bound is inclusive. For example, 150 plus 60 gives 210, which is
                        // above 200 and not above 500, so it shows xj_2_baiying. Anything above
                        // 15000 shows the xj_7_wangzhe tier.
                        double totalIncome = subCommission + totalOrderCommission;//累计收益 分享+订单
                        fr4_fansincome.setText(subCommission + "");
                        //显示段位
                        if (totalIncome >= 0 && totalIncome <= 200) {
                            xj_gif.setImageResource(R.drawable.xj_1_qingtong);
                            xj_text.setText("倔强青铜");
                        } else if (totalIncome > 200 && totalIncome <= 500) {
                            xj_gif.setImageResource(R.drawable.xj_2_baiying);
                            xj_text.setText("秩序白银");
                        } else if (totalIncome > 500 && totalIncome <= 2000) {
                            xj_gif.setImageResource(R.drawable.xj_3_huangjing);
                            xj_text.setText("荣耀黄金");
                        } else if (totalIncome > 2000 && totalIncome <= 5000) {
                            xj_gif.setImageResource(R.drawable.xj_4_bojing);
                            xj_text.setText("尊贵铂金");
                        } else if (totalIncome > 5000 && totalIncome <= 10000) {
                            xj_gif.setImageResource(R.drawable.xj_5_zuanshi);
                            xj_text.setText("永恒钻石");
                        } else if (totalIncome > 10000 && totalIncome <= 15000) {
                            xj_gif.setImageResource(R.drawable.xj_6_xingyao);
                            xj_text.setText("至尊星耀");
                        } else if (totalIncome > 15000 && totalIncome <= 30000) {
                            xj_gif.setImageResource(R.drawable.xj_7_wangzhe);
                            xj_text.setText("最强王者");
                        } else {
                            xj_gif.setImageResource(R.drawable.xj_7_wangzhe);
                            xj_text.setText("最强王者");
                        }
                    } else {
                        //请求失败
                        String errorMessage = json.getString("errorMessage");
                        errorExecute("", errorMessage, activity);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                SaveLog.SaveError(url, throwable.toString());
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
     * 获取银行列表
     */
    void getupcardlist() {
        // Reached from getpikedetail when the account has no usable name; it shows its own loading
        // dialog, separate from the caller's.
        if (!BaseUtils.isNetWork(activity)) {
            showToast("请检查网络");
            return;
        }
        showLoading2("正在加载");
        String access_token = UserUtil.gettoken(activity);
        // The URL comes from AppConfig.getBankList instead of a literal, and the same constant is
        // used as the key for SaveLog.
        String url = AppConfig.getBankList;
        RequestParams parms = new RequestParams(url);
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
                        // A TypeToken is needed to keep the generic List type. Gson builds an
                        // ArrayList for it, which is what lets the Serializable cast in the extra
                        // succeed.
                        List<Bank> allbank = new Gson().fromJson(content.toString(), new TypeToken<List<Bank>>() {
                        }.getType());
                        // A non-empty list opens UpBankActivity with a prompt to submit real-name
                        // details first; an empty list shows only a toast and opens nothing.
                        if (allbank.size() > 0) {
                            showToast("请先提交实名认证");
                            Intent intent = new Intent();
                            intent.putExtra("allbank", (Serializable) allbank);
                            intent.setClass(activity, UpBankActivity.class);
                            startActivity(intent);
                        } else {
                            showToast("获取银行列表为空");
                        }
                    } else {
                        //请求失败
                        String errorMessage = json.getString("errorMessage");
                        errorExecute("", errorMessage, activity);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                SaveLog.SaveError(AppConfig.getBankList, throwable.toString());
                Log.e(TAG, "getBankList  onError   " + b);
                Log.e(TAG, "getBankList  throwable   " + throwable.toString());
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

    /**
     * Holds the one update popup; dissmisspopwindow and popnewversion both work through this
     * field.
     */
    PopupWindow mPopupWindow;

    /**
     * 检查更新
     */
    void checkupdate() {
        //判断网络
        if (!BaseUtils.isNetWork(activity)) {
            showToast("请检查网络");
            return;
        }
        showLoading2("正在加载");
        // Sends type=Android as a body parameter along with the token header; the response gives
        // release notes, a download URL, a version code and the forbidden flag.
        RequestParams parms = new RequestParams(AppConfig.getLatestVersion);
        parms.addBodyParameter("type", "Android");
        String access_token = UserUtil.gettoken(activity);
        parms.addHeader("access_token", access_token);
        x.http().post(parms, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                SaveLog.SaveSuccess(AppConfig.getLatestVersion, s);
                dismissProgressDialog();
                Log.e(TAG, "getLatestVersion s  " + s);
                try {
                    JSONObject json = new JSONObject(s);
                    boolean success = json.getBoolean("success");
                    if (success) {
                        JSONObject content = json.getJSONObject("content");
                        String contentstr = content.getString("content");
                        String downloadUrl = content.getString("downloadUrl");
                        double verCode = content.getDouble("verCode");
                        //为true时选择暂不更新会退出应用
                        boolean forbidden = content.getBoolean("forbidden");
                        try {
                            // The server's verCode is a double compared against the installed int
                            // code. For example, installed 12 against 13.0 opens the popup, while
                            // 13 against 13.0 shows the up-to-date toast.
                            int currentversion = UserUtil.getVersionCode(activity);
                            if (currentversion < verCode) {
                                //需要更新
                                popnewversion(downloadUrl, contentstr, forbidden);
                            } else {
                                //当前已经是最新版本
                                showToast("当前已经是最新版本");
                            }
                        } catch (Exception e) {
                            // A failure while reading the version or building the popup is only
                            // printed; the loading dialog has already closed, so the user sees
                            // nothing.
                            e.printStackTrace();
                        }
                    } else {
                        //请求失败
                        String errorMessage = json.getString("errorMessage");
                        errorExecute("", errorMessage, activity);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                SaveLog.SaveError(AppConfig.getLatestVersion, throwable.toString());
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
     * REQUEST_PERMISSIONS and INSTALL_PACKAGES_REQUESTCODE are matched in
     * onRequestPermissionsResult; the unknown-sources settings screen reports back through
     * onActivityResult with 10086 instead.
     */
    int REQUEST_PERMISSIONS = 100;
    int INSTALL_PACKAGES_REQUESTCODE = 200;
    /**
     * Written by the update button just before permissions are requested, so that the asynchronous
     * permission result knows which URL to download.
     */
    String downloadurl_tmp = "";

    /**
     * Overloads the fragment's requestPermissions; reading and writing external storage must both
     * already be granted before the download starts right away.
     */
    private void requestPermissions() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            //有权限，直接执行权限操作
            dissmisspopwindow();
            downloadfile(downloadurl_tmp);
        } else {
            //没有权限，申请权限。
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results arrive here because the request was made through the fragment, not through the
        // activity.
        if (requestCode == REQUEST_PERMISSIONS) {
            // Both entries must be granted. A cancelled request delivers an empty array, which
            // fails the length check and leads to the toast.
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                //用户同意权限申请，进行操作
                dissmisspopwindow();
                downloadfile(downloadurl_tmp);
            } else {
                // On refusal the popup stays open, so the user can tap update again and be asked
                // again.
                showToast("请同意授权才可安装");
            }
        }
        // Installs fileTmp, which openFile sets before sending the user to the install-permission
        // dialog.
        if (requestCode == INSTALL_PACKAGES_REQUESTCODE) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //用户同意权限申请，进行操作
                install2(fileTmp);
            } else {
                showToast("请同意授权才可安装");
            }
        }
    }

    /**
     * The null check lets popnewversion and the permission paths call this before any popup has
     * been created.
     */
    private void dissmisspopwindow() {
        //可能这时窗口显示着，退出
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * 显示更新的弹窗
     */
    private void popnewversion(final String downloadurl, String content, final boolean forbidden) {
        //可能这时窗口显示着，退出
        dissmisspopwindow();
        // Any earlier popup is closed first, so mPopupWindow never loses track of a popup that is
        // still showing.
        View view = LayoutInflater.from(activity).inflate(R.layout.pop_newversion, null);
        mPopupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Full-screen, focusable and ignoring outside touches, so the dimmed area belongs to the
        // popup and only its two buttons close it.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        TextView pop_newversion_content = (TextView) view.findViewById(R.id.pop_newversion_content);
        // Underscores mark line breaks. For example, a_b_c becomes the header line followed by a,
        // b and c, each on its own line, with no trailing newline after c.
        if (content.contains("_")) {
            String updatecontent = "更新内容：\n";
            String[] sz = content.split("_");
            for (int i = 0; i < sz.length; i++) {
                if (i != sz.length - 1) {
                    updatecontent = updatecontent + sz[i] + "\n";
                } else {
                    updatecontent = updatecontent + sz[i];
                }
            }
            pop_newversion_content.setText(updatecontent);
        } else {
            pop_newversion_content.setText("更新内容：\n" + content);
        }

        TextView pop_newversion_content_next = (TextView) view.findViewById(R.id.pop_newversion_content_next);
        TextView pop_newversion_content_update = (TextView) view.findViewById(R.id.pop_newversion_content_update);
        // Later closes the popup; when forbidden is true it also calls
        // CloseActivityClass.exitClient, so the user must update to keep using the app.
        pop_newversion_content_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dissmisspopwindow();
                if (forbidden) {
                    //退出应用，退出登陆
                    CloseActivityClass.exitClient(activity);
                }
            }
        });
        //立即更新
        pop_newversion_content_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The URL is stored before the permission check because on Android 6.0 and above
                // the download may only start later, from onRequestPermissionsResult.
                downloadurl_tmp = downloadurl;
                //动态申请权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//6.0才用动态权限
                    // From Android 6.0 storage access is asked for at runtime. Older versions
                    // grant it at install, so the popup closes and the download starts straight
                    // away.
                    requestPermissions();
                } else {
                    dissmisspopwindow();
                    //6.0以下自动授权  Android 6.0
                    downloadfile(downloadurl);
                }

            }
        });
        // 设置好参数之后再显示
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x90000000));
        // The background is set before showAtLocation, and the popup is anchored to rootview, so
        // the fragment's view must be attached when it is shown.
        mPopupWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
    }

    /**
     * Created fresh for each download and first shown by the first onLoading callback, not when
     * the download starts.
     */
    ProgressDialog mProgressDialog = null;

    /**
     * 文件下载
     */
    void downloadfile(String url) {
        // If external storage is not mounted, nothing happens and no message is shown.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            mProgressDialog = new ProgressDialog(activity);
            //SD卡可用
            //xUtils3 下载大文件
            String savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "dw.apk";
            // Every download aims for the same dw.apk path in the external storage root; an
            // existing copy is deleted first so that an old package is not reused.
            File file = new File(savePath);

            if (file.exists()) {
                file.delete();
            }
            RequestParams requestParams = new RequestParams(url);
            requestParams.setSaveFilePath(savePath);
            requestParams.setAutoRename(true);
            // A GET with a File progress callback; the finished file goes to openFile, which
            // checks its signature before installing.
            x.http().get(requestParams, new Callback.ProgressCallback<File>() {
                @Override
                public void onSuccess(File result) {
                    //下载完成
                    Log.i(TAG, "下载成功");
                    // Dismissed before openFile because installing opens other screens; onFinished
                    // dismisses it again whatever the outcome.
                    mProgressDialog.dismiss();
                    Log.e(TAG, "result  " + result.length());
                    Log.e(TAG, "result  " + result.getAbsolutePath());
                    openFile(result);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Log.i(TAG, "下载失败");
                    // A failed download only closes the dialog and logs; the popup was already
                    // dismissed, so the user has to choose check update again.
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

                @Override
                public void onLoading(long total, long current, boolean isDownloading) {
                    Log.i(TAG, "正在下载中......");
                    //进度条样式
                    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    // The horizontal style is set before show, because a ProgressDialog fixes its
                    // style once it is shown; setting it again on later ticks has no further
                    // effect.
                    mProgressDialog.setMessage("正在下载中......");
                    mProgressDialog.show();
                    // Byte counts are narrowed to int, so sizes above about 2 GB would overflow; a
                    // 5,000,000-byte file gives a max of 5000000.
                    mProgressDialog.setMax((int) total);
                    mProgressDialog.setProgress((int) current);
                }
            });


        }
    }

    /**
     * 按系统版本选择安装方式，8.0以上需先取得安装未知应用权限
     */
    private void openFile(File file) {
        // No install path runs unless the downloaded package matches this app's package name and
        // signing certificates.
        if (!hasOwnSignature(file)) {
            Log.e(TAG, "apk signature mismatch  " + file.getAbsolutePath());
            showToast("安装包校验失败");
            return;
        }
        Log.e(TAG, " Build.VERSION.SDK_INT  " + Build.VERSION.SDK_INT);
        Log.e(TAG, "Build.VERSION_CODES.N  " + Build.VERSION_CODES.N);
        // From API 24 a file URI handed to another app throws, so install2 uses a FileProvider
        // content URI instead; older versions use install1 with a plain file URI.
        if (Build.VERSION.SDK_INT >= 24) {
            Log.e(TAG, "7.0以上  ");
            Log.e(TAG, "7.0以上  " + file);
            Log.e(TAG, "7.0以上  " + file.getAbsolutePath());
            Log.e(TAG, "7.0以上  " + file.length());
            // From API 26 the app also needs the per-app right to install packages; without it the
            // file is kept and the settings dialog is shown.
            if (Build.VERSION.SDK_INT >= 26) {
                boolean b = activity.getPackageManager().canRequestPackageInstalls();
                if (b) {
                    install2(file);
                } else {
                    // Kept so that onActivityResult and onRequestPermissionsResult can install the
                    // same file once the user returns from settings.
                    fileTmp = file;
                    startInstallPermissionSettingActivity();
                }
            } else {
                install2(file);
            }
        } else {
            install1(file);
        }
    }

    /**
     * 安装包须与当前应用包名及签名一致
     */
    private boolean hasOwnSignature(File apk) {
        try {
            PackageManager pm = activity.getPackageManager();
            // Reads the downloaded archive's package name and signatures without installing it; a
            // null result means the file is not a parseable package.
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            // The package name is compared first. For example, an archive for another package
            // returns false before any signature is read.
            if (archive == null || !activity.getPackageName().equals(archive.packageName)) {
                return false;
            }
            // Reads the installed app's own signatures to compare against.
            PackageInfo installed = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] archiveSigs = archive.signatures;
            Signature[] installedSigs = installed.signatures;
            // An empty or missing signature array on either side counts as a mismatch, so an
            // unsigned archive is never accepted.
            if (archiveSigs == null || archiveSigs.length == 0 || installedSigs == null || installedSigs.length == 0) {
                return false;
            }
            // Compared as sets, so order does not matter and Signature equality compares the
            // certificate bytes. For example, installed A against archive A plus B gives unequal
            // sets and returns false.
            return new HashSet<>(Arrays.asList(archiveSigs)).equals(new HashSet<>(Arrays.asList(installedSigs)));
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while reading either package counts as a mismatch, so installation is
            // refused.
            return false;
        }
    }

    /**
     * 安装应用的流程
     */
    void install1(File file) {
        Log.e(TAG, "7.0以下   ");

        // Used below API 24 only, where a file URI can still be passed to the package installer.
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        // The APK MIME type makes the system offer its package installer for this file.
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * Set only by openFile before the permission detour, and read when the user comes back.
     */
    File fileTmp = null;

    /**
     * 申请未知应用来源的回调
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // the unknown-sources settings page returns RESULT_CANCELED (back), granted or not: the right is checked below
        if (requestCode == 10086) {
            // Re-checks the install right instead of trusting resultCode. If it is still missing
            // the dialog appears again, so the user cycles until they grant it or pick cancel.
            if (Build.VERSION.SDK_INT >= 26) {
                boolean haveInstallPermission = activity.getPackageManager().canRequestPackageInstalls();
                if (!haveInstallPermission) {
                    if (Build.VERSION.SDK_INT >= 26) {
                        //没有权限  跳转到设置页面 让用户授权
                        startInstallPermissionSettingActivity();
                    }
                } else {
                    //已授权  去安装
                    install2(fileTmp);
                }
            }
        }
        // Super still receives every result, including ones with other request codes.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void startInstallPermissionSettingActivity() {
        // Shown both from openFile and again after returning from settings without the right;
        // confirming opens this app's unknown-sources page.
        AlertDialog.Builder buider = new AlertDialog.Builder(activity);
        buider.setTitle("提示");
        buider.setMessage("安装应用需要打开未知来源权限，请去设置中开启权限");
        buider.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The package URI takes the user straight to this app's entry rather than the full
                // list of apps.
                Uri packageURI = Uri.parse("package:" + activity.getPackageName());
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                // Started from the fragment so that the result comes back to this fragment's
                // onActivityResult with 10086.
                startActivityForResult(intent, 10086);
            }
        });
        // Cancel only closes the dialog; fileTmp stays set, but nothing tries to install again.
        buider.setNegativeButton("取消", null);
        buider.show();
    }

    /**
     * 安装应用的流程
     */
    void install2(File file) {
        Log.e(TAG, "7.0以上   ");

        // Used from API 24 on. The content URI keeps the file path private, and the read grant
        // below lets the installer open it.
        Intent intent = new Intent();
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setAction(Intent.ACTION_VIEW);
        // 由于没有在Activity环境下启动Activity,设置下面的标签
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // FLAG_GRANT_READ_URI_PERMISSION gives the receiving installer temporary read access to
        // the content URI; without it the installer cannot open the file.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The file must lie under a path that this provider authority exposes, or getUriForFile
        // throws IllegalArgumentException.
        Uri apkUri = FileProvider.getUriForFile(activity, "com.soltelio.faxinshe.fileprovider", file); //在AndroidManifest中的android:authorities值
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        startActivity(intent);
    }

    void chatKefu(String qq) {
        // A custom-scheme URI opens the chat app directly; when no app handles the scheme,
        // startActivity throws and the catch shows the not-installed toast.
        try {
            //跳转到客服QQ
            String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
            // The id argument is appended to the URI as it is, with no validation or encoding.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {
            //尚未安装QQ
            showToast("尚未安装QQ");
        }
    }
}
