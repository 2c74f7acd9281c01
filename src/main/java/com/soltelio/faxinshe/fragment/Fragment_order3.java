/*
 * Shows a paged list of the user's orders for status type 3, fetched by POST with currentPage,
 * pageSize, statusType and the stored access token. Pull-to-refresh, onResume and two broadcasts
 * reset to page 1 and call loaddata, while load-more advances the page, and every failure path
 * steps the page back so the next attempt asks for the same page again. Each response either
 * replaces or extends allorder, which the inner Adapter reads directly, and also hands the month
 * and today order counts to Fragment3. Tapping a row's status text for status 6 or 8 fetches that
 * order's detail and opens a confirm-receipt or review screen, passing the detail, the order and
 * the status as extras.
 */
package com.soltelio.faxinshe.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.soltelio.faxinshe.activity.taobao.ConfirmReceiveActivity_PIC;
import com.soltelio.faxinshe.activity.taobao.GoodReputationActivity_PIC;
import com.soltelio.faxinshe.base.BaseFragment;
import com.soltelio.faxinshe.base.Constant;
import com.soltelio.faxinshe.bean.OrderBean;
import com.soltelio.faxinshe.bean.OrderDetail;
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

/**
 * The rootview, list, page counter and order list are all shared between the lifecycle methods,
 * the network callbacks, the adapter and the two receivers, all on one fragment instance.
 */
public class Fragment_order3 extends BaseFragment {
    View rootview;
    XListView fragment_xlistview_view;
    /**
     * The adapter holds no copy of the data and reads allorder on every call, so assigning a new
     * list in loaddata is picked up by the next notifyDataSetChanged.
     */
    Adapter adapter = new Adapter();
    /**
     * One-based page index sent to the server; failure paths decrement it but never below 1.
     */
    int currentPage = 1;
    /**
     * Also the test for whether more pages exist: a response with exactly this many records turns
     * load-more on.
     */
    int pageSize = 10;
    /**
     * Sent as statusType; the receivers react to the same value 3 in their extras.
     */
    int statusType = 3;
    List<OrderBean> allorder = new ArrayList<>();
    Activity activity;
    /**
     * Both receivers are registered in onCreate and unregistered in onDestroy, so each
     * registration is paired with exactly one unregistration.
     */
    Fra3HBroadcast fra3HBroadcast = new Fra3HBroadcast();
    RepreshOrderListBroad represhOrderListBroad = new RepreshOrderListBroad();
    protected static final String TAG = "Fragment_order3";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The activity is captured first because it is used to register here, to unregister in
        // onDestroy and as the context for every request and inflation.
        activity = getActivity();
        activity.registerReceiver(fra3HBroadcast, new IntentFilter(Constant.Fra3HBroadcast));
        activity.registerReceiver(represhOrderListBroad, new IntentFilter(Constant.RepreshOrderListBroad));
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so initview runs only once per fragment instance and the
        // list keeps its rows and scroll state when the view is requested again.
        if (rootview == null) {
            rootview = inflater.inflate(R.layout.fragment_xlistview, container, false);
            initview();
        }
        // A reused view may still be attached to its previous container, and adding a view that
        // already has a parent throws, so it is detached first.
        ViewGroup parent = (ViewGroup) rootview.getParent();
        if (parent != null) {
            parent.removeView(rootview);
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
        fragment_xlistview_view = rootview.findViewById(R.id.fragment_xlistview_view);
    }

    @Override
    public void initListener() {
        //处理加载更多  刷新事件
        fragment_xlistview_view.setPullLoadEnable(false);
        // Load-more starts off and is enabled only after a full page arrives in loaddata.
        fragment_xlistview_view.setPullRefreshEnable(true);
        fragment_xlistview_view.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 1 makes the response replace allorder instead of appending to
                // it.
                currentPage = 1;
                loaddata();
            }

            @Override
            public void onLoadMore() {
                // The page is advanced before the request; every failure path in loaddata undoes
                // this.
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
        // Reloads the first page each time the fragment resumes, so statuses changed on the
        // confirm or review screens are shown on return.
        currentPage = 1;
        loaddata();
        super.onResume();
    }

    /**
     * Requests the page in currentPage and merges the result into allorder; the caller must set
     * currentPage first.
     */
    void loaddata() {
        if (!BaseUtils.isNetWork(activity)) {
            showToast("请检查网络");
            XListViewUtil.endload(fragment_xlistview_view);
            // Undoes the load-more increment when offline, e.g. page 3 goes back to 2, so the next
            // pull retries page 3.
            if (currentPage > 1) currentPage--;
            return;
        }
        String access_token = UserUtil.gettoken(activity);
        RequestParams parms = new RequestParams("https://api.example/order/pikeOrderList");
        parms.addBodyParameter("currentPage", currentPage + "");
        parms.addBodyParameter("pageSize", pageSize + "");
        parms.addBodyParameter("statusType", statusType + "");
        parms.addHeader("access_token", access_token);
        // The requested page is captured so the callback decides replace versus append by the page
        // actually asked for, even if a refresh changes currentPage before the reply arrives.
        final int page = currentPage;
        x.http().post(parms, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                SaveLog.SaveSuccess("https://api.example/order/pikeOrderList",s);
                XListViewUtil.endload(fragment_xlistview_view);
                Log.e(TAG, "getOrderListUrl  status 3   " + s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        JSONObject content = jsonObject.getJSONObject("content");
                        int monthOrderCnt = content.getInt("monthOrderCnt");
                        int todayOrderCnt = content.getInt("todayOrderCnt");
                        // The counts go to Fragment3 on every successful response, including
                        // load-more pages.
                        Fragment3.settaskvalue(monthOrderCnt, todayOrderCnt);
                        JSONObject list = content.getJSONObject("list");
                        JSONArray records = list.getJSONArray("records");
                        List<OrderBean> allordertemp = new Gson().fromJson(records.toString(), new TypeToken<List<OrderBean>>() {
                        }.getType());
                        // Page 1 replaces the list outright, dropping rows that are no longer
                        // returned.
                        if (page == 1) {
                            allorder = allordertemp;
                        } else {
                            allorder.addAll(allordertemp);
                        }
                        // With pageSize 10, a reply of 10 records means more may exist and
                        // load-more is enabled; 7 records means this was the last page.
                        if (allordertemp.size() == pageSize) {
                            fragment_xlistview_view.setPullLoadEnable(true);
                        } else {
                            fragment_xlistview_view.setPullLoadEnable(false);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        String errorMessage = jsonObject.getString("errorMessage");
                        errorExecute("", errorMessage, activity);
                        // A reply with success false is treated like a failed request and steps
                        // the page back.
                        if (currentPage > 1) currentPage--;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A missing key or malformed JSON also steps the page back.
                    if (currentPage > 1) currentPage--;
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                if (currentPage > 1) currentPage--;
                Log.e(TAG, "s onError   " + b);
                XListViewUtil.endload(fragment_xlistview_view);
                SaveLog.SaveError("https://api.example/order/pikeOrderList",throwable.toString());
            }

            @Override
            public void onCancelled(CancelledException e) {
                if (currentPage > 1) currentPage--;
                Log.e(TAG, "s onCancelled  ");
                XListViewUtil.endload(fragment_xlistview_view);
            }

            @Override
            public void onFinished() {
                Log.e(TAG, "s onFinished  ");
                XListViewUtil.endload(fragment_xlistview_view);
            }
        });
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
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are inflated once and their child views cached in the tag; recycled rows reuse
            // the holder instead of looking the views up again.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_frag_order,null);
                viewHolder.item_frag_order_img = convertView.findViewById(R.id.item_frag_order_img);
                viewHolder.item_frag_order_no = convertView.findViewById(R.id.item_frag_order_no);
                viewHolder.item_frag_order_no_copy = convertView.findViewById(R.id.item_frag_order_no_copy);
                // 佣金
                viewHolder.item_frag_order_commission = convertView.findViewById(R.id.item_frag_order_commission);
                viewHolder.item_frag_order_time = convertView.findViewById(R.id.item_frag_order_time);
                viewHolder.item_frag_order_status = convertView.findViewById(R.id.item_frag_order_status);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The order is final so the click listeners can capture it; both listeners are set
            // again on every bind, so a recycled row always acts on the order it currently shows.
            final OrderBean order = allorder.get(position);
            viewHolder.item_frag_order_no.setText("编号:" + order.getOrderNo());
            viewHolder.item_frag_order_no_copy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    // Copies only the order number of this row's order.
                    cm.setText(order.getOrderNo());
                    showToast("复制成功");
                }
            });
            String firstpic = order.getFirstPic();
            // A picture address that does not begin with http, such as one beginning with //, gets
            // http: prefixed before loading.
            if (!firstpic.startsWith("http")) {
                firstpic = "http:" + firstpic;
            }
            ImageLoader.getInstance().displayImage(firstpic,viewHolder.item_frag_order_img);
            viewHolder.item_frag_order_time.setText("时间:" + order.getPikePickOrderTime());
            viewHolder.item_frag_order_commission.setText("佣金:￥" + order.getPikeCommission() + "元");
            viewHolder.item_frag_order_status.setText("" + order.getStatusDesc());
            viewHolder.item_frag_order_status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                // 6 订单确认收货
                    // 8 上传评论图片
                    int status = order.getStatus();
                    // Statuses 6 and 8 take the same call; the status passed along decides which
                    // screen opens. Any other status ignores the tap.
                    if (status == 6) {
                        getOrderDetailById(order, status);
                    } else if (status == 8) {
                        getOrderDetailById(order, status);
                    }
                }
            });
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

    @Override
    public void onDestroy() {
        // Unregisters through the same activity used in onCreate.
        activity.unregisterReceiver(fra3HBroadcast);
        activity.unregisterReceiver(represhOrderListBroad);
        super.onDestroy();
    }



    class Fra3HBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only dump value 3 reloads the first page; 1 and any other value, including a missing
            // extra that defaults to 0, do nothing.
            int dump = intent.getIntExtra("dump", 0);
            switch (dump) {
                case 1:
                    break;
                case 3:
                    currentPage = 1;
                    loaddata();
                    break;
            }
        }
    }

    class RepreshOrderListBroad extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int flag = intent.getIntExtra("flag", 0);
            // Only flag 3, matching statusType, reloads; a missing extra defaults to 0 and is
            // ignored.
            if (flag == 3) {
                currentPage = 1;
                loaddata();
            }
        }
    }


    /**
     * Fetches the full detail for one order and opens the screen that fits its status; nothing
     * opens when offline or when the server reports failure.
     */
    void getOrderDetailById(final OrderBean order, final int status) {
        if (!BaseUtils.isNetWork(activity)) {
            showToast("请检查网络");
            return;
        }
        // The loading dialog is dismissed in every callback, so it never stays up after the
        // request ends.
        showLoading2("正在加载");
        String access_token = UserUtil.gettoken(activity);
        RequestParams parms = new RequestParams("https://api.example/order/getOrderDetailById");
        // The order id is sent as a string built from the bean.
        parms.addBodyParameter("orderId", "" + order.getOrderId());
        parms.addHeader("access_token", access_token);
        x.http().post(parms, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                SaveLog.SaveSuccess("https://api.example/order/getOrderDetailById",s);
                dismissProgressDialog();
                Log.e(TAG, "getOrderDetailById     " + s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        JSONObject content = jsonObject.getJSONObject("content");
                        OrderDetail orderDetail = new Gson().fromJson(content.toString(), new TypeToken<OrderDetail>() {
                        }.getType());
                        // Stores type 2 through UserUtil before either screen is started.
                        UserUtil.setdoordertype(activity,2);
                        if (status == 6) {
                            // 6 订单确认收货
                            // 8 上传评论图片
                            String assessmentContent = orderDetail.getAssessmentContent();
                            String assessmentPics = orderDetail.getAssessmentPics();
                            // For status 6, an order with neither review text nor review pictures
                            // goes to confirm receipt; if either one is present, e.g. pictures but
                            // empty text, it goes to the review screen instead.
                            if (TextUtils.isEmpty(assessmentContent) && TextUtils.isEmpty(assessmentPics)) {
                                // 去确认收货
                                Intent intent = new Intent();
                                intent.setClass(activity,ConfirmReceiveActivity_PIC.class);
                                // Each screen receives the same three extras: the fetched detail,
                                // the list's order bean and the status that led here.
                                intent.putExtra("detail",orderDetail);
                                intent.putExtra("order",order);
                                intent.putExtra("status",status);
                                startActivity(intent);
                            }else {
                                // 填写评论
                                Intent intent = new Intent();
                                intent.setClass(activity,GoodReputationActivity_PIC.class);
                                intent.putExtra("detail",orderDetail);
                                intent.putExtra("order",order);
                                intent.putExtra("status",status);
                                startActivity(intent);
                            }
                        } else if (status == 8) {
                            // 去填写评论
                            Intent intent = new Intent();
                            // Status 8 always opens the review screen, whatever the detail's
                            // review fields hold.
                            intent.setClass(activity,GoodReputationActivity_PIC.class);
                            intent.putExtra("detail",orderDetail);
                            intent.putExtra("order",order);
                            intent.putExtra("status",status);
                            startActivity(intent);
                        }
                    } else {
                        String errorMessage = jsonObject.getString("errorMessage");
                        // Server failures are passed to errorExecute with the server's message and
                        // open no screen.
                        errorExecute("", errorMessage, activity);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                SaveLog.SaveError("https://api.example/order/getOrderDetailById",throwable.toString());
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
                // Runs after every outcome, so the dialog is dismissed even if an earlier callback
                // did not do so.
                dismissProgressDialog();
            }
        });
    }
}
