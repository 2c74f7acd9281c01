/*
 * Builds and runs the user's account page. It shows the phone number, wangwang name, invite code,
 * task count, income, balance, fan counts and the pdd and tb authorization states, and refreshes
 * them from the server on every onResume. The layout is inflated once and reused, and taps on its
 * rows either open another activity directly or start a request whose callback picks the next
 * screen. The pike/get response fills pikebean, userBasic, pddstatus, tbstatus and the
 * rejected-auth beans, and later taps on the pdd and tb rows read those fields. The update path
 * runs checkupdate, popnewversion, the storage permission request, downloadfile, openFile, then
 * install1 or install2, with downloadurl_tmp and fileTmp carrying the URL and the downloaded file
 * across the asynchronous permission and settings round trips.
 */
package com.soltelio.faxinshe.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltelio.faxinshe.R;
import com.soltelio.faxinshe.activity.MXRRecruitActivity;
import com.soltelio.faxinshe.activity.MyFansActivity;
import com.soltelio.faxinshe.activity.SettingActivity;
import com.soltelio.faxinshe.activity.ShareActivity;
import com.soltelio.faxinshe.activity.ShareMerchantActivity;
import com.soltelio.faxinshe.activity.UpBankActivity;
import com.soltelio.faxinshe.activity.WalletDetailsActivity;
import com.soltelio.faxinshe.activity.WithdrawDepositActivity;
import com.soltelio.faxinshe.activity.pdd.PddAuthActivity;
import com.soltelio.faxinshe.activity.taobao.IdentityAuthStep1Activity;
import com.soltelio.faxinshe.base.BaseFragment;
import com.soltelio.faxinshe.bean.Bank;
import com.soltelio.faxinshe.bean.PDDAuth;
import com.soltelio.faxinshe.bean.Pike;
import com.soltelio.faxinshe.bean.TBAuth;
import com.soltelio.faxinshe.bean.UserBasic;
import com.soltelio.faxinshe.util.AppConfig;
import com.soltelio.faxinshe.util.BaseUtils;
import com.soltelio.faxinshe.util.CloseActivityClass;
import com.soltelio.faxinshe.util.SaveLog;
import com.soltelio.faxinshe.util.SharedPreferencesUtil;
import com.soltelio.faxinshe.util.UserUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Acts as the click listener for every tappable view on the page and dispatches in onClick by view
 * id. All network results come back on xUtils callbacks and write straight into the views and
 * fields below.
 */
public class Fragment4_old1 extends BaseFragment {

    /**
     * Holds the inflated tree across onCreateView calls, so the views found once in findviewWithId
     * keep pointing at what is displayed.
     */
    View rootview;
    protected static final String TAG = "Fragment4";
    /**
     * Captured once in onCreate and used afterwards as the Context for requests, toasts, dialogs,
     * intents and the clipboard.
     */
    Activity activity;
    ImageView tosetting;
    TextView fr4_phone;//手机号码
    CircleImageView fr4_avatar;//头像
    TextView fr4_wangwang;//旺旺
    TextView fr4_invitecode;//邀请码
    TextView fr4_invitecode_copy;//邀请码复制
    TextView fr4_alreadytask;//已做任务
    TextView fr4_allincome;//总收益
    TextView fr4_balance;//余额
    TextView fr4_withdrawdeposit;
    TextView fr4_fans, fr4_fans_pddauth, fr4_fans_tbauth, fr4_fansincome;//粉丝 粉丝的收益
    TextView to_walletdetail;//进入钱包详情
    LinearLayout layout_yaoqianshu;//邀人教学
    LinearLayout layout_myfans;//我的粉丝
    LinearLayout layout_kefu;//客服
    LinearLayout layout_share, layout_share_merchant;//分享
    LinearLayout layout_checkupdate;//检查更新
    /**
     * Stays -1 until the first pike/get response arrives, and -1 matches no branch in onClick, so
     * the pdd row ignores taps until then. getpikedetailshow labels the values 1 as not
     * authenticated, 2 as under review, 3 as passed and 4 as rejected.
     */
    int pddstatus = -1;
    /**
     * Uses the same -1 start and the same 1 to 4 meanings as pddstatus, but for the tb row.
     */
    int tbstatus = -1;
    /**
     * Filled from the "basic" object of pike/get and passed to the auth screens only when the
     * status is 4.
     */
    UserBasic userBasic = null;
    /**
     * Set only when pddstatus is 4, from content.pddAuth. Otherwise it keeps its earlier value or
     * stays null.
     */
    PDDAuth pddAuthbean = null;

    LinearLayout layout_pdd;
    TextView tv_pdd;
    LinearLayout layout_tb;
    /**
     * Filled from content.pike in getpikedetailshow and sent as the "pike" extra when a rejected
     * auth is reopened.
     */
    Pike pikebean = null;
    /**
     * Set only in the tbstatus == 4 branch of getpikedetailshow, from content.tbAuth.
     */
    TBAuth tbAuthbean=null;
    TextView tv_tb;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Taken before super.onCreate. The fragment is already attached at this point, so
        // getActivity returns the host.
        activity = getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation and initview happen only on the first call, so a view re-created from the back
        // stack keeps its filled-in texts and listeners.
        if (null == rootview) {
            rootview = inflater.inflate(R.layout.fra_4_old1, container, false);
            initview();
        }
        // A reused root may still hang on its old container. Adding a view that already has a
        // parent throws IllegalStateException, so the root is detached before it is returned.
        ViewGroup parent = (ViewGroup) rootview.getParent();
        if (parent != null) {
            parent.removeView(rootview);
        }
        return rootview;
    }

    @Override
    public void onResume() {
        // Shows the cached wangwang name at once so the field isn't blank while pike/get runs.
        // getpikedetailshow later overwrites both the view and the cache.
        String wangwang = UserUtil.getwangWang(activity);
        if (TextUtils.isEmpty(wangwang)) {
            wangwang = "无";
        }
        fr4_wangwang.setText(wangwang);

        String phone = UserUtil.getphone(activity);
        fr4_phone.setText("" + phone);
        // Both requests run on every resume without waiting for each other. They fill different
        // views, so either may finish first.
        loaddata();
        getpikedetailshow();
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fr4_invitecode_copy:
                // Copies whatever the view shows: the referral code from the last pike/get, or the
                // layout's own text before that response has arrived.
                String invitecode = fr4_invitecode.getText().toString().trim();
                ClipboardManager cm = (ClipboardManager) activity.getSystemService(activity.CLIPBOARD_SERVICE);
                cm.setText("" + invitecode);
                showToast("复制成功");
                break;
            case R.id.fr4_withdrawdeposit:
                // Doesn't use the cached pikebean. It fetches pike/get again so the balance and
                // bank fields are current, and that callback decides whether the withdraw screen
                // opens.
                getpikedetail();
                break;
            case R.id.layout_pdd:
                // Status 1 opens the auth screen with no extras, for a fresh submission. Status 4
                // opens the same screen with the rejected record, pikebean and userBasic. Statuses
                // 2 and 3 only show a toast, and -1 or any other value does nothing.
                if (pddstatus == 1) {
                    Intent intent = new Intent();
                    intent.setClass(activity, PddAuthActivity.class);
                    startActivity(intent);
                } else if (pddstatus == 2) {
                    showToast("您的【拼多多】认证正在审核中");
                } else if (pddstatus == 3) {
                    showToast("您的【拼多多】认证已通过");
                } else if (pddstatus == 4) {
                    Intent intent = new Intent();
                    intent.putExtra("pike", pikebean);
                    intent.putExtra("status", pddstatus);
                    intent.putExtra("pddAuthbean", pddAuthbean);
                    intent.putExtra("userBasic", userBasic);

                    intent.setClass(activity, PddAuthActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.layout_tb:
                // Uses the same routing as the pdd row. Status 4 passes tbAuthbean, which
                // getpikedetailshow fills only when tbstatus was 4.
                if (tbstatus == 1) {
                    Intent intent = new Intent();
                    intent.setClass(activity, IdentityAuthStep1Activity.class);
                    startActivity(intent);
                } else if (tbstatus == 2) {
                    showToast("您的【淘宝】认证正在审核中");
                } else if (tbstatus == 3) {
                    showToast("您的【淘宝】认证已通过");
                } else if (tbstatus == 4) {

                    Intent intent = new Intent();
                    intent.putExtra("pike", pikebean);
                    intent.putExtra("status", tbstatus);
                    intent.putExtra("tbAuthbean", tbAuthbean);
                    intent.putExtra("userBasic", userBasic);
                    intent.setClass(activity, IdentityAuthStep1Activity.class);
                    startActivity(intent);
                }
                break;
            case R.id.to_walletdetail://进入钱包详情
                Intent to_walletdetail = new Intent();
                to_walletdetail.setClass(activity, WalletDetailsActivity.class);
                startActivity(to_walletdetail);
                break;
            case R.id.tosetting://进入设置
                Intent tosetting = new Intent();
                tosetting.setClass(activity, SettingActivity.class);
                startActivity(tosetting);
                break;
            case R.id.layout_yaoqianshu://邀人教学
                Intent layout_yaoqianshu = new Intent();
                layout_yaoqianshu.setClass(activity, MXRRecruitActivity.class);
                startActivity(layout_yaoqianshu);
                break;
            case R.id.layout_myfans://我的粉丝
                Intent layout_myfans = new Intent();
                layout_myfans.setClass(activity, MyFansActivity.class);
                startActivity(layout_myfans);
                break;
            case R.id.layout_kefu://客服
                // The fixed account number is handed to chatKefu, which builds the chat URI from
                // it.
                String qq = "12345678";
                chatKefu(qq);
                break;
            case R.id.layout_share://分享
                Intent layout_share = new Intent();
                layout_share.setClass(activity, ShareActivity.class);
                startActivity(layout_share);
                break;
            case R.id.layout_share_merchant://商家入驻分享
                Intent layout_share_merchant = new Intent();
                layout_share_merchant.setClass(activity, ShareMerchantActivity.class);
                startActivity(layout_share_merchant);
                break;
            case R.id.layout_checkupdate://检查更新
                checkupdate();
                break;
            default:
                break;
        }
    }


    /**
     * Each cast must match the view type in fra_4_old1. An id missing from that layout leaves a
     * null field, and initListener or the callbacks would then dereference it.
     */
    @Override
    public void findviewWithId() {
        tosetting = (ImageView)rootview.findViewById(R.id.tosetting);
        fr4_phone = (TextView) rootview.findViewById(R.id.fr4_phone);
        fr4_avatar = (CircleImageView) rootview.findViewById(R.id.fr4_avatar);
        fr4_wangwang = (TextView) rootview.findViewById(R.id.fr4_wangwang);
        fr4_invitecode = (TextView) rootview.findViewById(R.id.fr4_invitecode);
        fr4_invitecode_copy = (TextView) rootview.findViewById(R.id.fr4_invitecode_copy);
        fr4_alreadytask = (TextView) rootview.findViewById(R.id.fr4_alreadytask);
        fr4_allincome = (TextView) rootview.findViewById(R.id.fr4_allincome);
        fr4_balance = (TextView) rootview.findViewById(R.id.fr4_balance);
        fr4_withdrawdeposit = (TextView) rootview.findViewById(R.id.fr4_withdrawdeposit);
        fr4_fans = (TextView) rootview.findViewById(R.id.fr4_fans);
        fr4_fans_pddauth = (TextView) rootview.findViewById(R.id.fr4_fans_pddauth);//分享pdd的数量
        fr4_fans_tbauth = (TextView) rootview.findViewById(R.id.fr4_fans_tbauth);//分享tb的数量
        fr4_fansincome = (TextView) rootview.findViewById(R.id.fr4_fansincome);

        to_walletdetail = (TextView) rootview.findViewById(R.id.to_walletdetail);
        layout_yaoqianshu = (LinearLayout) rootview.findViewById(R.id.layout_yaoqianshu);
        layout_myfans = (LinearLayout) rootview.findViewById(R.id.layout_myfans);
        layout_kefu = (LinearLayout) rootview.findViewById(R.id.layout_kefu);
        layout_share = (LinearLayout) rootview.findViewById(R.id.layout_share);
        layout_share_merchant = (LinearLayout) rootview.findViewById(R.id.layout_share_merchant);
        layout_checkupdate = (LinearLayout) rootview.findViewById(R.id.layout_checkupdate);
        layout_pdd = (LinearLayout) rootview.findViewById(R.id.layout_pdd);
        tv_pdd = (TextView) rootview.findViewById(R.id.tv_pdd);

        layout_tb = (LinearLayout) rootview.findViewById(R.id.layout_tb);
        tv_tb = (TextView) rootview.findViewById(R.id.tv_tb);
    }

    /**
     * Registers this fragment as the one listener for all of these views. Views not listed here,
     * such as the avatar and balance, never reach onClick.
     */
    @Override
    public void initListener() {
        fr4_invitecode_copy.setOnClickListener(this);
        fr4_withdrawdeposit.setOnClickListener(this);

        tosetting.setOnClickListener(this);
        to_walletdetail.setOnClickListener(this);
        layout_myfans.setOnClickListener(this);
        layout_yaoqianshu.setOnClickListener(this);
        layout_kefu.setOnClickListener(this);
        layout_share.setOnClickListener(this);
        layout_share_merchant.setOnClickListener(this);
        layout_checkupdate.setOnClickListener(this);
        layout_pdd.setOnClickListener(this);
        layout_tb.setOnClickListener(this);
    }

    /**
     * Left empty, because all loading happens in onResume so the data is refreshed on every return
     * to the page.
     */
    @Override
    public void initdata() {

    }

    /**
     * Fetches the fan counts: the total, and how many fans have tb and pdd authorization. With no
     * network it shows a toast and leaves the old numbers in place, and it shows no loading
     * dialog.
     */
    void loaddata() {
        if (!BaseUtils.isNetWork(activity)) {
            showToast("请检查网络");
            return;
        }
        String access_token = UserUtil.gettoken(activity);
        RequestParams parms = new RequestParams("https://api.example/pike/getPikesNum");
        // The stored login token travels as a header, as it does on every request in this class.
        parms.addHeader("access_token", access_token);
        x.http().post(parms, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                SaveLog.SaveSuccess("https://api.example/pike/getPikesNum", s);
                Log.e(TAG, "getPikesNum    " + s);
                try {
                    JSONObject json = new JSONObject(s);
                    // getBoolean and the content reads throw JSONException when a key is missing.
                    // The catch below only logs it, so the fan views keep their previous text.
                    boolean success = json.getBoolean("success");
                    if (success) {
                        JSONObject content = json.getJSONObject("content");
                        int num = content.getInt("num");
                        int tbNum = content.getInt("tbNum");
                        int pddNum = content.getInt("pddNum");
                        // Concatenating with "" passes a String. A bare int would be taken by
                        // setText as a string resource id.
                        fr4_fans.setText(num + "");
                        fr4_fans_pddauth.setText(pddNum + "");
                        fr4_fans_tbauth.setText(tbNum + "");
                    } else {
                        String errorMessage = json.getString("errorMessage");
                        // On a server failure, the server's errorMessage goes to errorExecute from
                        // BaseFragment.
                        errorExecute("", errorMessage, activity);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                SaveLog.SaveError("https://api.example/pike/getPikesNum", throwable.toString());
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
     * Shows a blocking "loading" dialog, then fetches pike/get to decide whether a withdrawal can
     * start. Every callback path dismisses the dialog, and onFinished does so again after
     * onSuccess or onError.
     */
    void getpikedetail() {
        if (!BaseUtils.isNetWork(activity)) {
            showToast("请检查网络");
            return;
        }
        showLoading2("正在加载");
        String access_token = UserUtil.gettoken(activity);
        RequestParams parms = new RequestParams("https://api.example/pike/get");
        parms.addHeader("access_token", access_token);
        x.http().post(parms, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                SaveLog.SaveSuccess("https://api.example/pike/get", SaveLog.loggable(s));
                dismissProgressDialog();
                Log.e(TAG, "pikeget    " + SaveLog.loggable(s));
                try {
                    JSONObject json = new JSONObject(s);
                    boolean success = json.getBoolean("success");
                    if (success) {
                        JSONObject content = json.getJSONObject("content");
                        JSONObject pike = content.getJSONObject("pike");
                        // The balance is forwarded as a double extra, so the withdraw screen must
                        // read it with getDoubleExtra.
                        double balance = pike.getDouble("balance");//提现金额
                        String wechat = pike.getString("wechat");
                        JSONObject basic = content.getJSONObject("basic");
                        String wechatReceiptQrcode = basic.getString("wechatReceiptQrcode");//收款码
                        String subBankBranch = basic.getString("subBankBranch");
                        String bankName = basic.getString("bankName");
                        String bankCode = basic.getString("bankCode");
                        String name = basic.getString("name");
                        // JSONObject.getString returns the text "null" for a JSON null value. So
                        // the inner check also compares against "null": {"bankName":null} gives
                        // "null", fails the test, and shows the bank-card toast instead of opening
                        // the screen.
                        if (!TextUtils.isEmpty(bankName) && !TextUtils.isEmpty(bankCode)) {//检测银行卡信息
                            if (bankName != null && bankCode != null && !bankName.equalsIgnoreCase("null") && !bankCode.equalsIgnoreCase("null")) {
                                // Opens the withdraw screen only when both bank name and bank code
                                // are real values. It passes the bank, balance, name, wechat and
                                // receipt-QR fields as extras.
                                Intent tixian = new Intent();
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
                                showToast("没有添加银行卡信息，请先进行身份认证");
                            }
                        } else {
                            showToast("没有添加银行卡信息，请先进行身份认证");
                        }
                    } else {
                        String errorMessage = json.getString("errorMessage");
                        errorExecute("", errorMessage, activity);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                SaveLog.SaveError("https://api.example/pike/get", throwable.toString());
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
     * A silent version of getpikedetail: no toast, no dialog, and it returns quietly when offline.
     * It fills the page texts, the two status labels and the state fields that onClick reads.
     */
    void getpikedetailshow() {
        if (!BaseUtils.isNetWork(activity)) {
            return;
        }
        String access_token = UserUtil.gettoken(activity);
        RequestParams parms = new RequestParams("https://api.example/pike/get");
        parms.addHeader("access_token", access_token);
        x.http().post(parms, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                SaveLog.SaveSuccess("https://api.example/pike/get", SaveLog.loggable(s));
                dismissProgressDialog();
                Log.e(TAG, "pikeget    " + SaveLog.loggable(s));
                // The response can arrive after the fragment has been detached. getResources() and
                // the view updates below need an attached fragment, so processing stops here.
                if (!isAdded()) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(s);
                    boolean success = json.getBoolean("success");
                    if (success) {
                        JSONObject content = json.getJSONObject("content");
                        JSONObject pike = content.getJSONObject("pike");
                        JSONObject basic = content.getJSONObject("basic");

                        // Gson maps the raw pike and basic objects onto the beans. Any key without
                        // a matching bean field is simply ignored.
                        pikebean = new Gson().fromJson(pike.toString(), new TypeToken<Pike>() {
                        }.getType());
                        userBasic = new Gson().fromJson(basic.toString(), new TypeToken<UserBasic>() {
                        }.getType());

                        // The referral code is also saved in SharedPreferences so it can be read
                        // outside this page.
                        String referralCode = pikebean.getReferralCode();
                        double balance = pikebean.getBalance();
                        // putData runs before any view update, so even if a later JSON read fails,
                        // the stored code is already updated.
                        SharedPreferencesUtil.putData("referralCode", referralCode);
                        int orderCnt = userBasic.getOrderCnt();
                        double totalOrderCommission = userBasic.getTotalOrderCommission();//总收益
                        double subCommission = userBasic.getSubCommission();
                        String wangWang = "";
                        // get throws when "tbAuth" is absent, and the catch then skips every view
                        // update below. A JSON null comes back as JSONObject.NULL, whose toString
                        // is "null", so the inner check skips it and wangWang stays empty.
                        Object tbAuthobj = content.get("tbAuth");
                        if(tbAuthobj!=null){
                            if (!TextUtils.isEmpty(tbAuthobj.toString())&&!tbAuthobj.toString().equalsIgnoreCase("null")){
                                JSONObject tbAuth = content.getJSONObject("tbAuth");
                                TBAuth tbAuthbean = new Gson().fromJson(tbAuth.toString(), new TypeToken<TBAuth>() {
                                }.getType());
                                wangWang = tbAuthbean.getWangWang();
                            }
                        }
                        // The cache is written even when empty. If a tb auth disappears, the name
                        // that onResume shows from the cache is cleared too.
                        UserUtil.setwangWang(activity, wangWang);
                        if (TextUtils.isEmpty(wangWang)) {
                            wangWang = "无";
                        }
                        fr4_wangwang.setText(wangWang);

                        fr4_invitecode.setText("" + referralCode);
                        // Example: orderCnt 5 and totalOrderCommission 12.5 display as "已做任务 5个"
                        // and "总收益 12.5". Doubles are printed by Java's default formatting, so 3.0
                        // shows as "3.0".
                        fr4_alreadytask.setText("已做任务 " + orderCnt + "个");
                        fr4_allincome.setText("总收益 " + (totalOrderCommission ));
                        fr4_balance.setText("￥" + (balance ));
                        fr4_fansincome.setText("￥" + (subCommission ));
                        // Both statuses are stored in fields so a later tap on the pdd or tb row
                        // can route on them without another request.
                        pddstatus = userBasic.getPddStatus();
                        tbstatus = userBasic.getTbStatus();
                        // Statuses 1 and 4 use col_229_40_31 and statuses 2 and 3 use col_102. Any
                        // other value leaves the label text and color unchanged.
                        if (pddstatus == 1) {
                            tv_pdd.setText("未认证");
                            tv_pdd.setTextColor(getResources().getColor(R.color.col_229_40_31));
                        } else if (pddstatus == 2) {
                            tv_pdd.setText("审核中");
                            tv_pdd.setTextColor(getResources().getColor(R.color.col_102));
                        } else if (pddstatus == 3) {
                            tv_pdd.setText("通过认证");
                            tv_pdd.setTextColor(getResources().getColor(R.color.col_102));
                        } else if (pddstatus == 4) {
                            tv_pdd.setText("审核未通过");
                            tv_pdd.setTextColor(getResources().getColor(R.color.col_229_40_31));
                            // pddAuth is read only in the rejected case. If it is missing,
                            // JSONException ends the method here, and the tb label below is not
                            // updated on this pass.
                            JSONObject pddAuth = content.getJSONObject("pddAuth");
                            pddAuthbean = new Gson().fromJson(pddAuth.toString(), new TypeToken<PDDAuth>() {
                            }.getType());
                        }
                        if (tbstatus == 1) {
                            tv_tb.setText("未认证");
                            tv_tb.setTextColor(getResources().getColor(R.color.col_229_40_31));
                        } else if (tbstatus == 2) {
                            tv_tb.setText("审核中");
                            tv_tb.setTextColor(getResources().getColor(R.color.col_102));
                        } else if (tbstatus == 3) {
                            tv_tb.setText("通过认证");
                            tv_tb.setTextColor(getResources().getColor(R.color.col_102));
                        } else if (tbstatus == 4) {
                            tv_tb.setText("审核未通过");
                            tv_tb.setTextColor(getResources().getColor(R.color.col_229_40_31));
                            // The rejected tb record is stored in the tbAuthbean field, which
                            // onClick sends to the tb auth screen when tbstatus is 4.
                            JSONObject tbAuth = content.getJSONObject("tbAuth");
                            tbAuthbean = new Gson().fromJson(tbAuth.toString(), new TypeToken<TBAuth>() {
                            }.getType());
                        }
                    } else {
                        String errorMessage = json.getString("errorMessage");
                        errorExecute("", errorMessage, activity);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                SaveLog.SaveError("https://api.example/pike/get", throwable.toString());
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
     * Fetches the bank list and opens UpBankActivity with it. An empty list only shows a toast,
     * and the loading dialog is dismissed on every path.
     */
    void getupcardlist() {
        if (!BaseUtils.isNetWork(activity)) {
            showToast("请检查网络");
            return;
        }
        showLoading2("正在加载");
        String access_token = UserUtil.gettoken(activity);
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
                        List<Bank> allbank = new Gson().fromJson(content.toString(), new TypeToken<List<Bank>>() {
                        }.getType());
                        if (allbank.size() > 0) {
                            Intent intent = new Intent();
                            // Gson builds the list as an ArrayList, which is Serializable, so the
                            // cast holds and the list can travel as an intent extra.
                            intent.putExtra("allbank", (Serializable) allbank);
                            intent.setClass(activity, UpBankActivity.class);
                            startActivity(intent);
                        } else {
                            showToast("获取银行列表为空");
                        }
                    } else {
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

    //检测是否更新
    void checkupdate() {
        // Asks the server for the latest Android release, sending type=Android as a body field. It
        // shows the update popup only when the server's verCode is above the installed version
        // code.
        if (!BaseUtils.isNetWork(activity)) {
            showToast("请检查网络");
            return;
        }
        showLoading2("正在加载");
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
                        // verCode is read as a double and the installed int is widened for the
                        // comparison. With 12 installed, a server value of 13 or 12.5 opens the
                        // popup, while 12 shows "already latest".
                        double verCode = content.getDouble("verCode");
                        boolean forbidden = content.getBoolean("forbidden");//是否强制更新
                        // Any exception from reading the installed version code is only logged,
                        // and neither the popup nor the toast appears.
                        try {
                            int currentversion = UserUtil.getVersionCode(activity);
                            if (currentversion < verCode) {
                                popnewversion(downloadUrl, contentstr, forbidden);
                            } else {
                                showToast("当前已经是最新版本");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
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
     * Carries the chosen APK URL from the popup's update button to onRequestPermissionsResult,
     * which has no access to that button's parameters.
     */
    String downloadurl_tmp = "";

    //访问手机文件权限，请求授权
    private void requestPermissions() {
        // When either storage permission is missing, both are requested with REQUEST_PERMISSIONS
        // and the download waits for the answer. When both are already granted, the popup closes
        // and the download starts at once.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // 申请读写存储权限
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSIONS);
        } else {
            dissmisspopwindow();
            downloadfile(downloadurl_tmp);
        }
    }

    /**
     * onRequestPermissionsResult tells the answers apart by these codes, so they must stay
     * different from each other.
     */
    int REQUEST_PERMISSIONS = 100;
    int INSTALL_PACKAGES_REQUESTCODE = 200;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_PERMISSIONS) {
            // The length check matches the two permissions requested together. An empty result,
            // for example from an interrupted request, falls to the toast.
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                dissmisspopwindow();
                downloadfile(downloadurl_tmp);
            } else {
                showToast("请同意授权才可安装");
                // Permission Denied
            }
        }
        if (requestCode == INSTALL_PACKAGES_REQUESTCODE) {
            // On a grant, installation resumes with fileTmp, the APK kept from the last download.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                install2(fileTmp);
            } else {
                showToast("请同意授权才可安装");
                // Permission Denied
            }
        }
    }

    //消失弹框
    private void dissmisspopwindow() {
        // Guards the first call, made before any popup has been created. dismiss on an already
        // closed window has no effect.
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }


    PopupWindow mPopupWindow;

    private void popnewversion(String downloadurl, String content, boolean forbidden) {
        // Any earlier popup is closed first, so pressing "check update" repeatedly doesn't stack
        // windows. mPopupWindow always refers to the newest one.
        dissmisspopwindow();
        View view = LayoutInflater.from(activity).inflate(R.layout.pop_newversion, null);
        mPopupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // Full-screen and focusable. Outside touches don't close it, so it goes away only through
        // its two buttons or another dissmisspopwindow call.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        TextView pop_newversion_content = view.findViewById(R.id.pop_newversion_content);
        // "_" separates lines in the update notes. "a_b_c" becomes "更新内容：\na\nb\nc" with no
        // newline after the last part, and split drops trailing empty parts, so "a_b_" gives only
        // a and b.
        if (content.contains("_")) {
            String updatecontent = "更新内容：\n";
            String[] sz = content.split("_");
            for (int i = 0; i < sz.length; i++) {
                if (i != sz.length - 1) {
                    updatecontent += sz[i] + "\n";
                } else {
                    updatecontent += sz[i];
                }
            }
            pop_newversion_content.setText(updatecontent);
        } else {
            pop_newversion_content.setText("更新内容：\n" + content);
        }
        TextView pop_newversion_content_next = view.findViewById(R.id.pop_newversion_content_next);
        TextView pop_newversion_content_update = view.findViewById(R.id.pop_newversion_content_update);
        pop_newversion_content_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dissmisspopwindow();
                // forbidden marks a forced update, so declining it exits the app through
                // CloseActivityClass instead of just closing the popup.
                if (forbidden) {
                    CloseActivityClass.exitClient(activity);
                }
            }
        });
        pop_newversion_content_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is stored before the permission branch because the permission answer
                // comes back later, in onRequestPermissionsResult.
                downloadurl_tmp = downloadurl;
                // Runtime permissions start at API 23. Below that, storage access is granted at
                // install time, so the download can begin directly.
                if (Build.VERSION.SDK_INT >= 23) {
                    requestPermissions();
                } else {
                    dissmisspopwindow();
                    downloadfile(downloadurl);
                }
            }
        });
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x90000000));
        // Shown centered over rootview, which must be attached to a window for showAtLocation to
        // work.
        mPopupWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
    }

    ProgressDialog mProgressDialog = null;

    //下载
    void downloadfile(String url) {
        // Runs only when external storage is mounted. Otherwise nothing happens and the user gets
        // no message.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            mProgressDialog = new ProgressDialog(activity);
            //下载的文件路径，文件名
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "dw.apk";
            final File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
            RequestParams requestParams = new RequestParams(url);
            requestParams.setSaveFilePath(path);
            //自动重命名文件
            requestParams.setAutoRename(true);
            x.http().get(requestParams, new Callback.ProgressCallback<File>() {
                //result 为文件被保存后的位置（本地路径）
                @Override
                public void onSuccess(File result) {
                    Log.i(TAG, "下载成功");
                    // The dialog is dismissed here and again in onFinished, which the library
                    // calls after success, error or cancel.
                    mProgressDialog.dismiss();
                    //此处调用打开文件的方法，以便调出系统程序界面选择打开
                    Log.e(TAG, "result  " + result.length());
                    Log.e(TAG, "result  " + result.getAbsolutePath());
                    //判断系统版本，适配
                    openFile(result);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Log.i(TAG, "下载失败");
                    mProgressDialog.dismiss();


                }

                @Override
                public void onCancelled(CancelledException cex) {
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
                public void onLoading(long total, long current,
                                      boolean isDownloading) {
                    Log.i(TAG, "正在下载中......");
                    // The dialog is set up and shown on every progress callback rather than once.
                    // Example: total 5,000,000 and current 1,250,000 bytes fill a quarter of the
                    // bar.
                    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    mProgressDialog.setMessage("正在下载中......");
                    mProgressDialog.show();
                    mProgressDialog.setMax((int) total);
                    mProgressDialog.setProgress((int) current);
                }
            });
        }
    }

    /**
     * Holds the downloaded APK while the user visits the install-permission settings.
     * onActivityResult and onRequestPermissionsResult install it from here.
     */
    File fileTmp = null;

    private void openFile(File file) {
        Log.e(TAG, " Build.VERSION.SDK_INT  " + Build.VERSION.SDK_INT);
        Log.e(TAG, "Build.VERSION_CODES.N  " + Build.VERSION_CODES.N);
        if (Build.VERSION.SDK_INT >= 24) {
            Log.e(TAG, "7.0以上  ");
            Log.e(TAG, "7.0以上  " + file);
            Log.e(TAG, "7.0以上  " + file.getAbsolutePath());
            Log.e(TAG, "7.0以上  " + file.length());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                boolean b = activity.getPackageManager().canRequestPackageInstalls();
                if (b) {
                    install2(file);
                } else {
                    // The file is stored before the settings detour because the install resumes in
                    // onActivityResult, which has no other way to reach it.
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // the unknown-sources settings page returns RESULT_CANCELED (back), granted or not: the right is checked below
        if (requestCode == 10086) {
            // Back from the settings page, the right is checked again. While it is still missing,
            // the explanation dialog reappears, so the loop ends only on a grant or a tap on
            // cancel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                boolean haveInstallPermission = activity.getPackageManager().canRequestPackageInstalls();
                if (!haveInstallPermission) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startInstallPermissionSettingActivity();
                    }
                } else {
                    install2(fileTmp);
                }
            }
        }
        // super is called after the install handling so the other request codes still reach the
        // base class.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The positive button opens this app's own unknown-sources page with request code 10086, which
     * onActivityResult matches. Cancel just closes the dialog, leaving fileTmp set and nothing
     * installed.
     */
    private void startInstallPermissionSettingActivity() {
        AlertDialog.Builder buider = new AlertDialog.Builder(activity);
        buider.setTitle("提示");
        buider.setMessage("安装应用需要打开未知来源权限，请去设置中开启权限");
        buider.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Uri packageURI = Uri.parse("package:" + activity.getPackageName());
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                startActivityForResult(intent, 10086);
            }
        });
        buider.setNegativeButton("取消", null);
        buider.show();
    }

    /**
     * Used below API 24. NEW_TASK starts the system installer in its own task, and the plain file
     * URI is read directly by the installer.
     */
    void install1(File file) {
        Log.e(TAG, "7.0以下   ");
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * The authority string must match the FileProvider declared for the app, and file must lie
     * under one of that provider's configured paths. Otherwise getUriForFile throws
     * IllegalArgumentException.
     */
    void install2(File file) {
        Log.e(TAG, "7.0以上   ");
        Intent intent = new Intent();
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setAction(Intent.ACTION_VIEW);
        // The installer reads the content URI through this temporary read grant, and without it
        // the APK can't be opened.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri apkUri = FileProvider.getUriForFile(activity, "com.soltelio.faxinshe.fileprovider", file);
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        startActivity(intent);
    }


    /**
     * Opens a chat by URI scheme. If no installed app handles that scheme, startActivity throws
     * ActivityNotFoundException, and the catch shows the "QQ not installed" toast.
     */
    void chatKefu(String qq) {
        try {
            String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            showToast("尚未安装QQ");
        }
    }
}
