/*
 * Builds the "me" screen: a header with the user's account figures, and below it a pull-to-refresh
 * list of the user's subordinate accounts, fetched 10 per page from the account endpoint.
 * `loaddata` is run on every resume, refresh or load-more. It fills both the header `TextView`s
 * and `allsubPike`, which the inner `Adapter` reads for the rows. The withdraw button chains two
 * requests. First it fetches the user's payout details; if no bank card is on file, it fetches the
 * bank list and opens `UpBankActivity`. Otherwise it opens `WithdrawDepositActivity` with the
 * details as extras. `currentPage` is shared by all load paths and is rolled back when a later
 * page fails.
 */
package com.soltelio.faxinshe.fragment;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltelio.faxinshe.R;
import com.soltelio.faxinshe.activity.SettingActivity;
import com.soltelio.faxinshe.activity.UpBankActivity;
import com.soltelio.faxinshe.activity.WalletDetailsActivity;
import com.soltelio.faxinshe.activity.WithdrawDepositActivity;
import com.soltelio.faxinshe.base.BaseFragment;
import com.soltelio.faxinshe.bean.Bank;
import com.soltelio.faxinshe.bean.subPike;
import com.soltelio.faxinshe.util.AppConfig;
import com.soltelio.faxinshe.util.BaseUtils;
import com.soltelio.faxinshe.util.SaveLog;
import com.soltelio.faxinshe.util.UserUtil;
import com.soltelio.faxinshe.util.XListViewUtil;
import com.soltelio.faxinshe.view.XListView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 我的
 */
public class Fragment4_old2 extends BaseFragment {


    /**
     * Kept across `onCreateView` calls so the view tree and its list are inflated and wired only
     * once per fragment instance.
     */
    View rootview;
    /**
     * Taken in `onCreate` and used as the `Context` for network checks, inflation, intents and the
     * clipboard in every later callback.
     */
    Activity activity;

    ImageView tosetting;
    XListView xlistview;
    TextView fr4_wangwang,fr4_invitecode,fr4_invitecode_copy,fr4_alreadytask,fr4_allincome,fr4_balance,fr4_withdrawdeposit,fr4_fans,fr4_fansincome,to_walletdetail;
    CircleImageView fr4_avatar;

    /**
     * 1-based page number sent to the server. It is reset to 1 on resume and refresh, incremented
     * by load-more, and decremented again when a load of a page above 1 fails.
     */
    int currentPage = 1;
    int pageSize = 10;

    /**
     * Backing list for `adapter`. A page-1 response replaces it with a new list; later pages are
     * appended to it.
     */
    List<subPike> allsubPike = new ArrayList<>();

    /**
     * The adapter reads the `allsubPike` field on every call, so replacing the list object still
     * shows up after `notifyDataSetChanged`.
     */
    Adapter adapter = new Adapter();




    protected static final String TAG = "Fragment4_old";





    @Override
    public void onCreate(Bundle savedInstanceState) {
        activity = getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Inflates and initialises only on the first call; later calls reuse the cached tree.
        if (rootview == null) {
            rootview = inflater.inflate(R.layout.fra_4_old2, container, false);
            initview();

        }
        // A reused root may still be attached to the container from the previous view creation.
        // Android rejects adding a view that already has a parent, so it is detached first.
        ViewGroup parent = (ViewGroup) rootview.getParent();
        if (parent != null) {
            parent.removeView(rootview);
        }

        return rootview;
    }

    /**
     * Shows the locally stored name at once, then refetches page 1 so the header figures and list
     * are current whenever the screen becomes visible.
     */
    @Override
    public void onResume() {

        String wangwang= UserUtil.getwangWang(activity);

        fr4_wangwang.setText(wangwang);


        currentPage = 1;

        loaddata();

        super.onResume();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.fr4_invitecode_copy:

                // Copies whatever the header currently shows, so before the first successful load
                // this is the layout's placeholder text.
                String invitecode = fr4_invitecode.getText().toString().trim();

                ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(invitecode+"");
                showToast("复制成功");

                break;
            case R.id.tosetting:
                Intent tosetting =new Intent();
                tosetting.setClass(activity, SettingActivity.class);
                startActivity(tosetting);
                break;

            case R.id.to_walletdetail:
                Intent to_walletdetail =new Intent();
                to_walletdetail.setClass(activity, WalletDetailsActivity.class);
                startActivity(to_walletdetail);
                break;

            // Withdrawal does not open a screen directly; `getpikedetail` decides which screen to
            // open from the server's answer.
            case R.id.fr4_withdrawdeposit:

                getpikedetail();

                break;

        }
    }


    @Override
    public void findviewWithId() {

        tosetting = (ImageView) rootview.findViewById(R.id.tosetting);

        xlistview = (XListView) rootview.findViewById(R.id.xlistview);


        // The header widgets live in this separate layout, not in `rootview`, so they must be
        // looked up on `top`.
        View top = LayoutInflater.from(activity).inflate(R.layout.fra4_top, null);


        fr4_avatar = (CircleImageView) top.findViewById(R.id.fr4_avatar);
        fr4_wangwang = (TextView) top.findViewById(R.id.fr4_wangwang);
        fr4_invitecode = (TextView) top.findViewById(R.id.fr4_invitecode);
        fr4_invitecode_copy = (TextView) top.findViewById(R.id.fr4_invitecode_copy);
        fr4_alreadytask = (TextView) top.findViewById(R.id.fr4_alreadytask);
        fr4_allincome = (TextView) top.findViewById(R.id.fr4_allincome);
        fr4_balance = (TextView) top.findViewById(R.id.fr4_balance);
        fr4_withdrawdeposit = (TextView) top.findViewById(R.id.fr4_withdrawdeposit);
        fr4_fans = (TextView) top.findViewById(R.id.fr4_fans);
        fr4_fansincome = (TextView) top.findViewById(R.id.fr4_fansincome);
        to_walletdetail = (TextView) top.findViewById(R.id.to_walletdetail);


        // Added as a list header so the account summary scrolls together with the rows. Adapter
        // positions in `getView` therefore do not count this header.
        xlistview.addHeaderView(top);


    }

    @Override
    public void initdata() {

    }

    @Override
    public void initListener() {

        fr4_invitecode_copy.setOnClickListener(this);
        fr4_withdrawdeposit.setOnClickListener(this);
        tosetting.setOnClickListener(this);
        to_walletdetail.setOnClickListener(this);

        // Load-more stays off until a response returns a full page.
        xlistview.setPullLoadEnable(false);
        // 启用下拉刷新功能
        xlistview.setPullRefreshEnable(true);
        xlistview.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {

                // Pull-down discards paging and refetches from page 1, which replaces the whole
                // list.
                currentPage = 1;
                loaddata();

            }

            @Override
            public void onLoadMore() {
                // The page is advanced before the request; the failure paths in `loaddata` step it
                // back.
                currentPage++;
                loaddata();

            }
        });


        xlistview.setAdapter(adapter);

    }



    /**
     * 加载数据
     */
    void loaddata(){
        // When offline, the spinner is stopped and the advanced page is undone. For example, a
        // failed load-more of page 3 resets `currentPage` to 2, so the next attempt asks for 3
        // again.
        if (!BaseUtils.isNetWork(activity)) {//判断网络
            showToast("请检查网络");
            XListViewUtil.endload(xlistview);
            if (currentPage > 1) currentPage--;
            return;
        }

        final String access_token=UserUtil.gettoken(activity);

        RequestParams parms = new RequestParams("https://admin.example/pike/getMyAccount");

        parms.addBodyParameter("currentPage", ""+currentPage);
        parms.addBodyParameter("pageSize", ""+pageSize);

        parms.addHeader("access_token", access_token);

        // Captures the page this request was made for, so the reply is merged by that value even
        // if `currentPage` changes before the callback runs.
        final int page = currentPage;
        x.http().post(parms, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {

                SaveLog.SaveSuccess("https://admin.example/pike/getMyAccount",s);


                XListViewUtil.endload(xlistview);


                Log.e(TAG, "getMyAccount    " + s);

                try {
                    JSONObject json = new JSONObject(s);
                    boolean success = json.getBoolean("success");


                    if (success) {
                        JSONObject content = json.getJSONObject("content");
                        JSONObject subPikes = content.getJSONObject("subPikes");

                        JSONArray records = subPikes.getJSONArray("records");
                        Gson gson = new Gson();
                        // Maps the `records` array onto `subPike` objects by field name.
                        List<subPike> allsubPiketmp = gson.fromJson(records.toString(), new TypeToken<List<subPike>>() {}.getType());


                        // Page 1 replaces everything, for example after a refresh; any other page
                        // is appended after the rows already shown.
                        if (page == 1) {
                            allsubPike = allsubPiketmp;
                        } else {
                            allsubPike.addAll(allsubPiketmp);
                        }

                        // A full page suggests more may follow. With 23 records, pages 1 and 2
                        // return 10 each and keep load-more on; page 3 returns 3 and turns it off.
                        // With exactly 20 records, page 3 returns 0 and turns it off.
                        if (allsubPiketmp.size() == pageSize) {//判断是否有下一页
                            xlistview.setPullLoadEnable(true);
                        } else {
                            xlistview.setPullLoadEnable(false);
                        }
                        adapter.notifyDataSetChanged();//数据填充


                        // The server's total count of subordinate records is shown as the fans
                        // count, not the number loaded so far.
                        int total = subPikes.getInt("total");

                        Log.e(TAG, "records  " + records.toString());

                        // The list has already been updated by this point. A missing `account`
                        // field throws here, leaving the rows refreshed but the header unchanged.
                        JSONObject account = content.getJSONObject("account");
                        account.getLong("id");
                        double balance = account.getDouble("balance");
                String wangWang = account.getString("wangWang");
                account.getString("wechat");
                String referralCode = account.getString("referralCode");

                int orderCnt = account.getInt("orderCnt");
                double totalOrderCommission = account.getDouble("totalOrderCommission");
                double subCommission = account.getDouble("subCommission");


                fr4_wangwang.setText(wangWang);
                fr4_invitecode.setText(""+referralCode);
                fr4_alreadytask.setText("已做任务 "+orderCnt+"个");
                fr4_allincome.setText("总收益 "+totalOrderCommission);
                fr4_balance.setText("￥"+balance);

                fr4_fans.setText(""+total);
                fr4_fansincome.setText("￥"+subCommission);

            } else {
                        // A server-side failure also rolls the page back, like a network error.
                        String errorMessage = json.getString("errorMessage");
                        errorExecute("", errorMessage, activity);
                        if (currentPage > 1) currentPage--;
            }
                } catch (JSONException e) {
                    // A malformed reply is only printed: the page is not rolled back and the list
                    // keeps its earlier contents.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Undo the page advance so a retry requests the same page.
                if (currentPage > 1) currentPage--;

                SaveLog.SaveError("https://admin.example/pike/getMyAccount",throwable.toString());


                Log.e(TAG, "s onError   " + b);

                XListViewUtil.endload(xlistview);

            }

            @Override
            public void onCancelled(CancelledException e) {
                if (currentPage > 1) currentPage--;

                Log.e(TAG, "s onCancelled  ");
                XListViewUtil.endload(xlistview);
            }

            @Override
            public void onFinished() {

                // xUtils calls this after success, error or cancel, so the spinner is always ended
                // here, even when another callback already ended it.
                Log.e(TAG, "s onFinished  ");

                XListViewUtil.endload(xlistview);
            }
        });


    }



    /**
     * 提现
     */
    void getpikedetail(){

        // Fetches the user's payout details to decide between adding a bank card and withdrawing.
        // No paging is involved.
        if (!BaseUtils.isNetWork(activity)) {
            showToast("请检查网络");
            return;
        }

        // The loading dialog is dismissed in every callback, and again in `onFinished`, so it
        // cannot stay up after any outcome.
        showLoading2("正在加载");

        final String access_token = UserUtil.gettoken(activity);

        RequestParams parms = new RequestParams("https://admin.example/pike/get");



        parms.addHeader("access_token", access_token);

        x.http().post(parms, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                SaveLog.SaveSuccess("https://admin.example/pike/get",SaveLog.loggable(s));


                dismissProgressDialog();

                Log.e(TAG, "getPikeDetail    " + SaveLog.loggable(s));
                try {
                    JSONObject json = new JSONObject(s);
                    boolean success = json.getBoolean("success");
                    if (success) {

                        JSONObject content = json.getJSONObject("content");

                        String bankName = content.getString("bankName");
                        String bankCode = content.getString("bankCode");
                        double balance = content.getDouble("balance");//bankName	银行名称 bankCode	银行卡号 balance	佣金总额 name	用户真实姓名 wechat	微信号 wechatReceiptQrcode	微信收款二维码 subBankBranch	银行卡支行
                        String name = content.getString("name");
                        String wechat = content.getString("wechat");
                        String wechatReceiptQrcode = content.getString("wechatReceiptQrcode");
                        String subBankBranch = content.getString("subBankBranch");




                        // A card counts as missing when the name or number is empty or is the text
                        // "null", which is how a JSON null arrives through `getString`. In that
                        // case the user is sent to add a card instead of withdrawing.
                        if (TextUtils.isEmpty(bankName)||TextUtils.isEmpty(bankCode)||bankName==null||bankCode==null||bankName.equalsIgnoreCase("null")||bankCode.equalsIgnoreCase("null") ) {

                            showToast("没有添加银行卡信息");
                            getupcardlist();
                        }else {

                        // Passes every fetched payout field to the withdraw screen, so it needs no
                        // request of its own for them. `balance` travels as a double extra.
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

                SaveLog.SaveError("https://admin.example/pike/get",throwable.toString());

                Log.e(TAG, "s onError   " + b);

                dismissProgressDialog();

            }

            @Override
            public void onCancelled(CancelledException e) {

                Log.e(TAG, "s onCancelled  ");
                dismissProgressDialog();

            }

            // Runs after any outcome, so the dialog is always dismissed.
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
    void getupcardlist(){

        if (!BaseUtils.isNetWork(activity)) {
            showToast("请检查网络");
            return;
        }

        showLoading2("正在加载");

        final String access_token = UserUtil.gettoken(activity);

        // Reached only from `getpikedetail` when no bank card is on file; it loads the banks the
        // user can choose from.
        RequestParams parms = new RequestParams(AppConfig.getBankList);



        parms.addHeader("access_token", access_token);

        x.http().post(parms, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {

                SaveLog.SaveSuccess(AppConfig.getBankList,s);


                dismissProgressDialog();

                Log.e(TAG, "getBankList    " + s);
                try {
                    JSONObject json = new JSONObject(s);
                    boolean success = json.getBoolean("success");
                    if (success) {

                        JSONArray content =json.getJSONArray("content");


                        Gson gson = new Gson();
                        // Parses the `content` array into `Bank` objects by field name.
                        List<Bank> allbank = gson.fromJson(content.toString(), new TypeToken<List<Bank>>() {}.getType());


                        // An empty list opens nothing, since the add-card screen would have no
                        // banks to offer.
                        if (allbank.size()>0) {

                            Intent intent = new Intent();
                            // The cast works because Gson builds an `ArrayList` for a `List` type,
                            // and `ArrayList` is `Serializable`. It also needs every `Bank`
                            // element to be serializable for the extra to be written.
                            intent.putExtra("allbank", (Serializable) allbank);
                            intent.setClass(activity, UpBankActivity.class);
                            startActivity(intent);

                        }else {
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

                SaveLog.SaveError(AppConfig.getBankList,throwable.toString());


                Log.e(TAG, "getBankList  onError   " + b);
                Log.e(TAG, "getBankList  throwable   " + throwable.toString());
                dismissProgressDialog();

            }

            @Override
            public void onCancelled(CancelledException e) {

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
     * One row per entry of `allsubPike`, read live from the field, so the row count follows each
     * replace or append once `notifyDataSetChanged` runs.
     */
    class Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            return allsubPike.size();
        }

        @Override
        public Object getItem(int position) {
            return allsubPike.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids; every row reports 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycled row views carry their holder in the tag, so the four lookups run only when
            // a row view is first inflated.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_fra4, null);

                holder.item_fra4_1 = (TextView) convertView.findViewById(R.id.item_fra4_1);
                holder.item_fra4_2 = (TextView) convertView.findViewById(R.id.item_fra4_2);
                holder.item_fra4_3 = (TextView) convertView.findViewById(R.id.item_fra4_3);
                holder.item_fra4_4 = (TextView) convertView.findViewById(R.id.item_fra4_4);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // `position` counts data rows only, because the list keeps the header out of the
            // adapter's positions.
            final subPike bean = allsubPike.get(position);


            // Each value is concatenated with "" so a null or numeric field still yields text:
            // creation time, `wechat`, monthly order count and total order count.
            holder.item_fra4_1.setText(""+bean.getCreate_time());
            holder.item_fra4_2.setText(""+bean.getWechat());
            holder.item_fra4_3.setText(""+bean.getMonthOrderCnt());
            holder.item_fra4_4.setText(""+bean.getOrderCnt());

            return convertView;
        }

        /**
         * Caches the four row `TextView`s so recycled rows skip `findViewById`.
         */
        class ViewHolder {
            TextView item_fra4_1,item_fra4_2,item_fra4_3,item_fra4_4;

        }


    }




}
