/*
 * Shows the user's withdrawal records as a paged, pull-to-refresh list filled from the server.
 * initdata and pull-to-refresh reset currentPage to 1 before calling getdata, while
 * pull-to-load-more increments it first. getdata posts the page number, page size and access
 * token, then either replaces allWithdrawData (page 1) or appends to it, and the inner Adapter
 * renders that list. Every failed request rolls currentPage back by one when it is above 1, so the
 * next load-more asks for the same page again.
 */
package com.soltelio.faxinshe.activity;

import android.os.Bundle;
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
import com.soltelio.faxinshe.base.BaseActivity;
import com.soltelio.faxinshe.util.AppConfig;
import com.soltelio.faxinshe.util.BaseUtils;
import com.soltelio.faxinshe.util.SaveLog;
import com.soltelio.faxinshe.util.UserUtil;
import com.soltelio.faxinshe.util.XListViewUtil;
import com.soltelio.faxinshe.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class WithdrawDepositRecordActivity extends BaseActivity {
    String TAG = "WithdrawDepositRecord";
    ImageView back;
    XListView xlistview;
    /**
     * 1-based page index. onLoadMore raises it before the request, and each failure path lowers it
     * again, but never below 1.
     */
    int currentPage = 1;
    /**
     * Also decides whether more pages may exist: a response with exactly this many records turns
     * load-more on.
     */
    int pageSize = 20;
    /**
     * The adapter reads this field directly on every call, so reassigning it on page 1 needs only
     * notifyDataSetChanged to show the new rows.
     */
    List<WithdrawData> allWithdrawData = new ArrayList<>();
    Adapter adapter = new Adapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_deposit_record);
        initview();
    }

    @Override
    public void findviewWithId() {
        back = (ImageView) findViewById(R.id.back);
        xlistview = (XListView) findViewById(R.id.xlistview);
    }

    @Override
    public void initListener() {
back.setOnClickListener(this);
        // Load-more starts off and is enabled only after a response returns a full page.
        xlistview.setPullLoadEnable(false);
        xlistview.setPullRefreshEnable(true);
        xlistview.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                currentPage = 1;
                getdata();
            }

            @Override
            public void onLoadMore() {
                // Raised before the request; getdata lowers it again if the request fails.
                currentPage++;
                getdata();
            }
        });
        xlistview.setAdapter(adapter);

    }

    @Override
    public void initdata() {
        currentPage = 1;
        getdata();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    void getdata() {
        if (!BaseUtils.isNetWork(this)) {
            showToast("请检查网络");
            XListViewUtil.endload(xlistview);
            // No request is sent without a network, so the increment from a load-more is undone
            // here.
            if (currentPage > 1) currentPage--;

            return;
        }
        RequestParams parms = new RequestParams(AppConfig.withdrawList);
        parms.addBodyParameter("currentPage", "" + currentPage);
        parms.addBodyParameter("pageSize", "" + pageSize);
        Log.e(TAG, "currentPage  " + currentPage);
        Log.e(TAG, "pageSize  " + pageSize);
        String access_token = UserUtil.gettoken(this);
        // The server identifies the user from this header rather than from a body parameter.
        parms.addHeader("access_token", access_token);
        x.http().post(parms, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                SaveLog.SaveSuccess(AppConfig.withdrawList, result);
                Log.e(TAG, "withdrawList   " + result);
                XListViewUtil.endload(xlistview);
                // 判断以下是否接口请求成功
                try {
                    JSONObject json = new JSONObject(result);
                    boolean success = json.getBoolean("success");
                    if (success) {
                        JSONObject content = json.getJSONObject("content");
                        JSONArray records = content.getJSONArray("records");
                        // Gson fills WithdrawData by matching the JSON keys of each record to
                        // field names.
                        List<WithdrawData> allinfotmp = new Gson().fromJson(records.toString(), new TypeToken<List<WithdrawData>>() {
                        }.getType());
                        // Page 1 replaces the list, so a refresh drops stale rows; later pages are
                        // appended after the existing ones.
                        if (currentPage == 1) {
                            allWithdrawData = allinfotmp;
                        } else {
                            allWithdrawData.addAll(allinfotmp);
                        }
                        // With pageSize 20, a response of 20 records may have more behind it, so
                        // load-more is enabled, while 7 records marks the last page. If the total
                        // is an exact multiple of 20, the next load-more returns an empty page,
                        // which then disables it.
                        if (allinfotmp.size() == pageSize) {
                            xlistview.setPullLoadEnable(true);
                        } else {
                            xlistview.setPullLoadEnable(false);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        String errorMessage = json.getString("errorMessage");
                        // A server-side failure rolls the page back so that a retry requests the
                        // same page.
                        if (currentPage > 1) currentPage--;
                        errorExecute("", errorMessage, WithdrawDepositRecordActivity.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Reached when the body is not valid JSON or lacks success, content or
                    // records.
                    if (currentPage > 1) currentPage--;
                    showToast(R.string.loadfail);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                SaveLog.SaveError(AppConfig.withdrawList, throwable.toString());
                Log.e(TAG, "s onError   " + b);
                XListViewUtil.endload(xlistview);
                if (currentPage > 1) currentPage--;
            }

            @Override
            public void onCancelled(CancelledException e) {
                Log.e(TAG, "s onCancelled  ");
                XListViewUtil.endload(xlistview);
                if (currentPage > 1) currentPage--;
            }

            @Override
            public void onFinished() {
                Log.e(TAG, "s onFinished  ");
                // xUtils calls onFinished after success, error or cancellation, so the list's
                // loading state is ended here whatever the outcome.
                XListViewUtil.endload(xlistview);
            }
        });
    }

    /**
     * One record as returned by the server. Rows display only statusDesc, balance, applyTime and
     * applyAmount.
     */
    class WithdrawData {
        long id;
        String wangWang;
        String wechat;
        String dealTime;
        String applyTime;
        String mobile;
        String statusDesc;
        double applyAmount;
        double sumWithdraw;
        int withdrawCnt;
        double balance;
        String wechatReceiptQrcode;
    }

    class Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            return allWithdrawData.size();
        }

        @Override
        public Object getItem(int i) {
            return allWithdrawData.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0, so row identity does not rely on ids.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Rows are recycled. A new row inflates the layout once and keeps its four TextViews
            // in a ViewHolder set as the tag, so reused rows skip findViewById.
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(WithdrawDepositRecordActivity.this).inflate(R.layout.item_walletdetails, null);
                holder.item_walletdetails_tv1 = (TextView) view.findViewById(R.id.item_walletdetails_tv1);
                holder.item_walletdetails_tv2 = (TextView) view.findViewById(R.id.item_walletdetails_tv2);
                holder.item_walletdetails_tv3 = (TextView) view.findViewById(R.id.item_walletdetails_tv3);
                holder.item_walletdetails_tv4 = (TextView) view.findViewById(R.id.item_walletdetails_tv4);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            WithdrawData bean = allWithdrawData.get(i);
            holder.item_walletdetails_tv1.setText(bean.statusDesc);
            // The doubles are converted by string concatenation, so a balance of 100 shows as
            // "余额:100.0" and 12.5 shows as "余额:12.5".
            holder.item_walletdetails_tv2.setText("余额:" + bean.balance);
            holder.item_walletdetails_tv3.setText(bean.applyTime);
            holder.item_walletdetails_tv4.setText("提现" + bean.applyAmount + "元");
            return view;
        }

        class ViewHolder {
            TextView item_walletdetails_tv1;
            TextView item_walletdetails_tv2;
            TextView item_walletdetails_tv3;
            TextView item_walletdetails_tv4;
        }
    }
}
