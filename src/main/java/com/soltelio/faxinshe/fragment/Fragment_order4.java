/*
 * Shows a pull-to-refresh, paged list of orders with status type 4, fetched from the server by
 * form POST and drawn by an inner BaseAdapter. loaddata builds the request from currentPage,
 * pageSize and statusType, and its callback either replaces or extends allorder, which the adapter
 * reads directly. currentPage is shared by refresh, load-more, onResume and the two broadcast
 * receivers, and it is stepped back whenever a load fails so the same page is asked for again. The
 * receivers are registered in onCreate and unregistered in onDestroy, so each pairing runs once
 * per fragment instance.
 */
package com.soltelio.faxinshe.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.soltelio.faxinshe.base.BaseFragment;
import com.soltelio.faxinshe.base.Constant;
import com.soltelio.faxinshe.bean.OrderBean;
import com.soltelio.faxinshe.util.BaseUtils;
import com.soltelio.faxinshe.util.SaveLog;
import com.soltelio.faxinshe.util.UserUtil;
import com.soltelio.faxinshe.util.XListViewUtil;
import com.soltelio.faxinshe.view.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class Fragment_order4 extends BaseFragment {

    protected static final String TAG = "Fragment_order4";
    View rootview;
    XListView fragment_xlistview_view;

    /**
     * Reads allorder on every call, so reassigning the list in the callback is seen by the next
     * notifyDataSetChanged.
     */
    Adapter adapter = new Adapter();
    Activity activity;
    int currentPage = 1;
    int pageSize = 10;
    /**
     * Sent as the statusType body field; the broadcasts below react only to the matching value 4.
     */
    int statusType = 4;

    /**
     * Backing list for the adapter: page 1 replaces it, later pages append to it.
     */
    List<OrderBean> allorder = new ArrayList<>();
    Fra3HBroadcast fra3HBroadcast = new Fra3HBroadcast();
    RepreshOrderListBroad represhOrderListBroad = new RepreshOrderListBroad();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        activity = getActivity();
        activity.registerReceiver(fra3HBroadcast, new IntentFilter(Constant.Fra3HBroadcast));
        activity.registerReceiver(represhOrderListBroad, new IntentFilter(Constant.RepreshOrderListBroad));
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated tree is cached across view recreations, so initview runs only on the first
        // inflation.
        if (rootview == null) {
            rootview = inflater.inflate(R.layout.fragment_xlistview, container, false);
            initview();
        }

        ViewGroup parent = (ViewGroup) rootview.getParent();
        if (parent != null) {
            parent.removeView(rootview);// 检查该rootview是否已经有父控件了，如果有，需要首先移除其父控件
        }
        return rootview;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    public void findviewWithId() {
        fragment_xlistview_view = (XListView) rootview.findViewById(R.id.fragment_xlistview_view);
    }

    @Override
    public void initListener() {
        // Load-more stays off until a response returns a full page of records.
        fragment_xlistview_view.setPullLoadEnable(false);
        fragment_xlistview_view.setPullRefreshEnable(true);
        fragment_xlistview_view.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                currentPage = 1;
                loaddata();
            }

            @Override
            public void onLoadMore() {
                // Advances before loading; every failure path below undoes this increment.
                currentPage++;
                loaddata();
            }
        });
        fragment_xlistview_view.setAdapter(adapter);

    }

    @Override
    public void initdata() {
    }

    @Override
    public void onResume() {
        // Each resume reloads from page 1, which replaces any pages appended earlier.
        currentPage = 1;
        loaddata();
        super.onResume();
    }

    void loaddata() {
        if (!BaseUtils.isNetWork(activity)) {
            showToast("请检查网络");
            XListViewUtil.endload(fragment_xlistview_view);
            // Offline while loading page 3 leaves currentPage at 2, so the next load-more asks for
            // page 3 again; page 1 is never lowered to 0.
            if (currentPage > 1) currentPage--;
            return;
        }
        String access_token = UserUtil.gettoken(activity);
        final RequestParams parms = new RequestParams("https://api.example/order/pikeOrderList");
        parms.addBodyParameter("currentPage", "" + currentPage);
        parms.addBodyParameter("pageSize", "" + pageSize);
        parms.addBodyParameter("statusType", "" + statusType);
        parms.addHeader("access_token", access_token);

        // Captures the requested page so the callback chooses between replace and append by the
        // page actually sent, even if currentPage changes meanwhile.
        final int page = currentPage;
        x.http().post(parms, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                SaveLog.SaveSuccess("https://api.example/order/pikeOrderList", result);
                XListViewUtil.endload(fragment_xlistview_view);
                Log.e(TAG, "getOrderListUrl  status 4    " + result);
                try {
                    JSONObject json = new JSONObject(result);
                    boolean success = json.getBoolean("success");
                    if (success) {
                        JSONObject content = json.getJSONObject("content");

                        int monthOrderCnt = content.getInt("monthOrderCnt");
                        int todayOrderCnt = content.getInt("todayOrderCnt");
                        // Monthly and daily order counts from the same response are passed on to
                        // Fragment3.settaskvalue before the list is parsed.
                        Fragment3.settaskvalue(monthOrderCnt, todayOrderCnt);

                        JSONObject list = content.getJSONObject("list");
                        JSONArray records = list.getJSONArray("records");

                        Gson gson = new Gson();
                        List<OrderBean> allordertemp = gson.fromJson(records.toString(), new TypeToken<List<OrderBean>>() {
                        }.getType());
                        if (page == 1) {
                            // Page 1 swaps in the parsed list object itself, and later pages
                            // append to that list.
                            allorder = allordertemp;
                        } else {
                            allorder.addAll(allordertemp);
                        }
                        // With pageSize 10, a response of 10 records enables load-more, while 7
                        // records marks the last page and disables it.
                        if (allordertemp.size() == pageSize) {
                            fragment_xlistview_view.setPullLoadEnable(true);
                        } else {
                            fragment_xlistview_view.setPullLoadEnable(false);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        // A false success flag hands the server's errorMessage to errorExecute and
                        // rolls the page back like a network failure.
                        String errorMessage = json.getString("errorMessage");
                        errorExecute("", errorMessage, activity);
                        if (currentPage > 1) currentPage--;
                    }
                } catch (JSONException e) {
                    // A missing or mistyped field anywhere in the response lands here, so nothing
                    // in allorder changes.
                    e.printStackTrace();
                    showToast(activity.getString(R.string.loadfail));
                    if (currentPage > 1) currentPage--;
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Same rollback as the other failure paths, so a failed load-more can be retried
                // with the same page number.
                if (currentPage > 1) currentPage--;
                SaveLog.SaveError("https://api.example/order/pikeOrderList", throwable.toString());
                Log.e(TAG, "s onError   " + b);
                XListViewUtil.endload(fragment_xlistview_view);
            }

            @Override
            public void onCancelled(CancelledException e) {
                if (currentPage > 1) currentPage--;
                Log.e(TAG, "s onCancelled  ");
                XListViewUtil.endload(fragment_xlistview_view);
            }

            // Runs after every outcome, so the list's loading state is ended even when onSuccess
            // returned early.
            @Override
            public void onFinished() {
                Log.e(TAG, "s onFinished  ");
                XListViewUtil.endload(fragment_xlistview_view);
            }

        });
    }

    /**
     * Reloads page 1 only when the intent's dump extra is 4; an intent without the extra reads as
     * 0 and is ignored.
     */
    class Fra3HBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int dump = intent.getIntExtra("dump", 0);
            if (dump == 4) {
                currentPage = 1;
                loaddata();
            }

        }
    }

    /**
     * Same reload rule as Fra3HBroadcast, keyed on the flag extra instead.
     */
    class RepreshOrderListBroad extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int flag = intent.getIntExtra("flag", 0);
            if (flag == 4) {
                currentPage = 1;
                loaddata();
            }
        }
    }

    class Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            return allorder.size();
        }

        @Override
        public Object getItem(int position) {
            return allorder.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; rows are addressed only by position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Classic holder pattern: views are looked up once per inflated row and reused through
            // the tag on recycled rows.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_frag_order, null);
                holder.item_frag_order_img = (ImageView) convertView.findViewById(R.id.item_frag_order_img);
                holder.item_frag_order_no = (TextView) convertView.findViewById(R.id.item_frag_order_no);
                holder.item_frag_order_no_copy = (TextView) convertView.findViewById(R.id.item_frag_order_no_copy);
                holder.item_frag_order_commission = (TextView) convertView.findViewById(R.id.item_frag_order_commission);
                holder.item_frag_order_time = (TextView) convertView.findViewById(R.id.item_frag_order_time);
                holder.item_frag_order_status = (TextView) convertView.findViewById(R.id.item_frag_order_status);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Captured as final for the copy listener; the listener is replaced on every bind, so
            // a recycled row always copies the order it currently shows.
            final OrderBean order = allorder.get(position);
            holder.item_frag_order_no.setText("编号:" + order.getOrderNo());
            holder.item_frag_order_no_copy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    cm.setText(order.getOrderNo());
                    showToast("复制成功");
                }
            });
            String firstpic = order.getFirstPic();
            if (!firstpic.startsWith("http")) {
                firstpic = "http:" + firstpic;
            }
            ImageLoader.getInstance().displayImage(firstpic, holder.item_frag_order_img);
            holder.item_frag_order_time.setText("时间:" + order.getMerchantPaymentTime());
            holder.item_frag_order_commission.setText("佣金:￥" + order.getPikeCommission() + "元");
            holder.item_frag_order_status.setText("" + order.getStatusDesc());
            holder.item_frag_order_status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            // This text replaces the status description set above, so the row ends up showing the
            // merchant payback type.
            holder.item_frag_order_status.setText("" + order.getMerchantPaybackType());
            return convertView;
        }

        class ViewHolder {
            ImageView item_frag_order_img;
            TextView item_frag_order_no;
            TextView item_frag_order_no_copy;
            TextView item_frag_order_commission;
            TextView item_frag_order_time;
            TextView item_frag_order_status;
        }
    }

    /**
     * Matches the two registrations in onCreate; both receivers hold the fragment and call
     * loaddata while registered.
     */
    @Override
    public void onDestroy() {
        activity.unregisterReceiver(fra3HBroadcast);
        activity.unregisterReceiver(represhOrderListBroad);
        super.onDestroy();
    }

}
