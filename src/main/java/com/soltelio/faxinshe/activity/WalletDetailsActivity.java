/*
 * Shows a paged, filterable list of wallet transactions fetched from a server. The two spinners
 * set the day-range and transaction-type filters, and any change resets to page 1 and refetches.
 * Pull-to-refresh also reloads page 1, and pull-up loading fetches the next page.
 * getPikeFinanceList posts the filters and page to the server, parses the records with Gson into
 * DataBean objects, and either replaces or extends allDataBean. The inner Adapter reads that
 * shared list to draw each row, and on any failure the page counter is stepped back so the same
 * page is asked for again.
 */
package com.soltelio.faxinshe.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

import org.angmarch.views.NiceSpinner;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class WalletDetailsActivity extends BaseActivity {

    /**
     * Back arrow; its click is routed to onClick, which closes the screen.
     */
    ImageView back;

    NiceSpinner spinner1;
    NiceSpinner spinner2;

    XListView xlistview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_details);
        initview();
    }

    @Override
    public void findviewWithId() {
        back = (ImageView) findViewById(R.id.back);

        spinner1 = (NiceSpinner) findViewById(R.id.spinner1);
        spinner2 = (NiceSpinner) findViewById(R.id.spinner2);

        xlistview = (XListView) findViewById(R.id.xlistview);
    }

    String TAG = "WalletDetails";

    @Override
    public void initListener() {
        back.setOnClickListener(this);

        // The adapter field is built with the instance, so it already exists here even though no
        // data has arrived yet. Pull-up loading starts off and is turned on only after a full page
        // comes back.
        xlistview.setAdapter(adapter);
        xlistview.setPullLoadEnable(false);
        xlistview.setPullRefreshEnable(true);
        xlistview.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // A refresh always restarts from the first page, so the response replaces the list
                // instead of appending to it.
                currentPage = 1;
                getPikeFinanceList();
            }

            @Override
            public void onLoadMore() {
                // The page is advanced before the request; every failure path in
                // getPikeFinanceList steps it back so a later pull asks for the same page.
                currentPage++;
                getPikeFinanceList();
            }
        });
    }

    /**
     * Request filters and paging state shared by the listeners and the network callback; "-1" is
     * sent when no filter is chosen.
     */
    String days = "-1";
    String type = "-1";
    int currentPage = 1;
    int pageSize = 20;

    @Override
    public void initdata() {

        final List<String> spinner1str = new ArrayList<>();
        spinner1str.add("全部");
        spinner1str.add("一个月");
        spinner1str.add("三个月");

        spinner1.attachDataSource(spinner1str);
        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.v(TAG, "类型选择   选择的  " + position);
                // Spinner positions map to the days sent to the server: 0 gives "-1", 1 gives "30"
                // and 2 gives "90".
                if (position == 0) {
                    days = "-1";
                }
                else if (position == 1) {
                    days = "30";
                }
                else if (position == 2) {
                    days = "90";
                }

                // Changing a filter invalidates loaded pages, so paging restarts at 1 and the list
                // is replaced.
                currentPage = 1;
                getPikeFinanceList();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spinner1.setSelectedIndex(0);

        final List<String> spinner2str = new ArrayList<>();

        spinner2str.add("全部");
        spinner2str.add("淘宝订单佣金");
        spinner2str.add("淘宝评价佣金");
        spinner2str.add("下级刷手提成");
        spinner2str.add("提现");
        spinner2str.add("拼多多订单佣金");
        spinner2str.add("下级商家提成");

        spinner2.attachDataSource(spinner2str);
        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.v(TAG, "类型选择   选择的  " + position);
                // Positions 1 to 6 send their own index as the type string, so the spinner order
                // must match the server's type codes; position 0 sends "-1".
                if (position == 0) {
                    type = "-1";
                }
                else if (position == 1) {
                    type = "1";
                }
                else if (position == 2) {
                    type = "2";
                }
                else if (position == 3) {
                    type = "3";
                }
                else if (position == 4) {
                    type = "4";
                }
                else if (position == 5) {
                    type = "5";
                }
                else if (position == 6) {
                    type = "6";
                }
                currentPage = 1;
                getPikeFinanceList();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spinner2.setSelectedIndex(0);

        // Resets all request state before the first explicit fetch, so the first load is page 1
        // with both filters unset.
        currentPage = 1;
        days = "-1";
        type = "-1";
        getPikeFinanceList();
    }

    /**
     * Rows shown by the adapter; reassigned on page 1 and appended to on later pages.
     */
    List<DataBean> allDataBean = new ArrayList<>();

    void getPikeFinanceList() {
        // Without a network the request is skipped, the list's loading indicators are ended and a
        // load-more page increment is undone; the guard keeps the page at 1 or more.
        if (!BaseUtils.isNetWork(WalletDetailsActivity.this)) {
            showToast("请检查网络");
            XListViewUtil.endload(xlistview);
            if (currentPage > 1) currentPage--;
            return;
        }
        // The filters and paging go as POST body fields, and the stored user token goes as the
        // access_token header.
        RequestParams parms = new RequestParams(AppConfig.getPikeFinanceListUrl);
        parms.addBodyParameter("days", days + "");
        parms.addBodyParameter("type", type + "");
        parms.addBodyParameter("currentPage", currentPage + "");
        parms.addBodyParameter("pageSize", pageSize + "");

        Log.e(TAG, "days  " + days);
        Log.e(TAG, "type  " + type);
        Log.e(TAG, "currentPage  " + currentPage);
        Log.e(TAG, "pageSize  " + pageSize);

        String access_token = UserUtil.gettoken(this);
        parms.addHeader("access_token", access_token);

        x.http().post(parms, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                SaveLog.SaveSuccess(AppConfig.getPikeFinanceListUrl, s);
                Log.e(TAG, "getPikeFinanceListUrl   " + s);
                // Loading indicators are stopped before parsing so they end even if the JSON is
                // malformed.
                XListViewUtil.endload(xlistview);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        JSONObject content = jsonObject.getJSONObject("content");
                        JSONArray records = content.getJSONArray("records");

                        Gson gson = new Gson();
                        // Gson fills DataBean fields whose names match the keys in each record.
                        List<DataBean> tempallDataBean = gson.fromJson(records.toString(), new TypeToken<List<DataBean>>() {}.getType());
                        // Page 1 takes the parsed list itself as the new contents; later pages add
                        // to the end, so rows keep server order across pages.
                        if (currentPage == 1) {
                            allDataBean = tempallDataBean;
                        }
                        else {
                            allDataBean.addAll(tempallDataBean);
                        }

                        Log.e(TAG, "tempallDataBean.size()  " + tempallDataBean.size());
                        Log.e(TAG, "tempallDataBean.size()  " + tempallDataBean.size());
                        Log.e(TAG, "tempallDataBean.size()  " + tempallDataBean.size());
                        Log.e(TAG, "tempallDataBean.size()  " + tempallDataBean.size());

                        // A full page means more records may follow
                        if (tempallDataBean.size() == pageSize) {
                            // With pageSize 20, a page of 20 records turns pull-up loading on and
                            // a page of 7 turns it off. If the last page holds exactly 20, one
                            // more load returns 0 records and then turns it off.
                            xlistview.setPullLoadEnable(true);
                        }
                        else {
                            xlistview.setPullLoadEnable(false);
                        }
                        // Needed because the adapter reads allDataBean on each call and would not
                        // otherwise redraw after it was replaced or extended.
                        adapter.notifyDataSetChanged();
                    }
                    else {
                        String errorMessage = jsonObject.getString("errorMessage");
                        // A server-side failure leaves the list as it was and undoes the load-more
                        // increment, and the message is passed to the base class's errorExecute.
                        if (currentPage > 1) currentPage--;
                        errorExecute("", errorMessage, WalletDetailsActivity.this);
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    // Unparseable replies also keep the current rows and roll the page back.
                    if (currentPage > 1) currentPage--;
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                SaveLog.SaveError(AppConfig.getPikeFinanceListUrl, throwable.toString());
                Log.e(TAG, "s onError   " + b);
                XListViewUtil.endload(xlistview);
                // Network errors and cancellation roll the page back the same way, so paging never
                // skips a page that failed.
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
                // Runs after success, error or cancel alike, so the loading indicators end on
                // every path.
                XListViewUtil.endload(xlistview);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        }
    }



    /**
     * One transaction record as sent by the server; only transactionType, balance, transactionDate
     * and amount are shown in a row.
     */
    class DataBean {
        String amount;

        long id;

        String name;

        String phoneNumber;

        String transactionDate;

        String transactionNo;

        String transactionType;
        String wangWang;
        String wechat;
        String balance;
        String remark;
    }

    Adapter adapter = new Adapter();

    class Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The count follows whatever list allDataBean currently refers to, including a newly
            // assigned page-1 list.
            return allDataBean.size();
        }

        @Override
        public Object getItem(int position) {
            return allDataBean.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final ViewHolder holder;
            // Reused row views keep their ViewHolder in the view tag, so the four TextViews are
            // looked up only when a row is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(WalletDetailsActivity.this).inflate(R.layout.item_walletdetails, null);
                holder.item_walletdetails_tv1 = (TextView) convertView.findViewById(R.id.item_walletdetails_tv1);
                holder.item_walletdetails_tv2 = (TextView) convertView.findViewById(R.id.item_walletdetails_tv2);
                holder.item_walletdetails_tv3 = (TextView) convertView.findViewById(R.id.item_walletdetails_tv3);
                holder.item_walletdetails_tv4 = (TextView) convertView.findViewById(R.id.item_walletdetails_tv4);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }

            DataBean bean = allDataBean.get(position);

            holder.item_walletdetails_tv1.setText(bean.transactionType);
            // Balance and amount are strings from the server, shown as sent with a fixed prefix or
            // suffix added.
            holder.item_walletdetails_tv2.setText("余额:" + bean.balance);
            holder.item_walletdetails_tv3.setText(bean.transactionDate);
            holder.item_walletdetails_tv4.setText(bean.amount + "元");

            return convertView;
        }

        class ViewHolder {
            TextView item_walletdetails_tv1;
            TextView item_walletdetails_tv2;
            TextView item_walletdetails_tv3;
            TextView item_walletdetails_tv4;
        }
    }

}
