/*
 * Shows a paged, pull-to-refresh list of orders fetched with statusType 1, and starts a multi-step
 * flow when a status-3 row is tapped. loaddata posts currentPage, pageSize and statusType, then
 * replaces or extends allorder, which the inner Adapter renders. A tap stores the order with
 * ContextUtil.setTemporder and then either calls CheckOrderStatus directly or first shows the
 * wangwang verification dialog, whose CheckWangWangOK broadcast resumes the flow with that stored
 * order. CheckOrderStatus and getOrderDetailById run as two chained requests, validate the order,
 * save its ids and open the activity for its current step. Three receivers registered in onCreate
 * reload page 1 when their broadcasts arrive.
 */
package com.soltelio.faxinshe.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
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
import com.soltelio.faxinshe.activity.taobao.DoOrderActivity1_PIC;
import com.soltelio.faxinshe.activity.taobao.DoOrderActivity2_PIC;
import com.soltelio.faxinshe.activity.taobao.DoOrderActivity3_PIC;
import com.soltelio.faxinshe.base.BaseFragment;
import com.soltelio.faxinshe.base.Constant;
import com.soltelio.faxinshe.bean.DoOrderInfo;
import com.soltelio.faxinshe.bean.OrderBean;
import com.soltelio.faxinshe.bean.OrderDetail;
import com.soltelio.faxinshe.util.BaseUtils;
import com.soltelio.faxinshe.util.ContextUtil;
import com.soltelio.faxinshe.util.SaveLog;
import com.soltelio.faxinshe.util.SharedPreferencesUtil;
import com.soltelio.faxinshe.util.UserUtil;
import com.soltelio.faxinshe.util.XListViewUtil;
import com.soltelio.faxinshe.view.OrderVerifyWangwangDialogFragment;
import com.soltelio.faxinshe.view.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Every list reload, including those from receivers and dialogs, goes through loaddata, so
 * currentPage must hold the page wanted before it is called.
 */
public class Fragment_order1 extends BaseFragment {


    protected static final String TAG = "Fragment_order1";
    Activity activity;
    View rootview;
    XListView fragment_xlistview_view;
    Adapter adapter = new Adapter();
    /**
     * One-based page index. onLoadMore raises it before the request, and every failure path in
     * loaddata lowers it again so a retry asks for the same page.
     */
    int currentPage = 1;
    /**
     * A response with exactly this many records is taken to mean more may follow, which enables
     * load-more.
     */
    int pageSize = 10;
    /**
     * Sent to the server on every list request and never changed in the shown code.
     */
    int statusType = 1;
    /**
     * Backing list for the adapter. A page-1 response replaces it, and a later page is appended to
     * it.
     */
    List<OrderBean> allorder = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        activity = getActivity();
        // Registered on the activity for the fragment's whole lifetime, not only while visible. A
        // broadcast that arrives while the fragment is in the background still triggers a reload.
        activity.registerReceiver(fra3HBroadcast, new IntentFilter(Constant.Fra3HBroadcast));
        activity.registerReceiver(checkWangWangOK, new IntentFilter(Constant.CheckWangWangOK));
        activity.registerReceiver(represhOrderListBroad, new IntentFilter(Constant.RepreshOrderListBroad));
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates and initialises only on the first call. Later calls reuse the same view tree,
        // so list state and listeners survive view recreation.
        if (rootview == null) {
            rootview = inflater.inflate(R.layout.fragment_xlistview, container, false);
            initview();
        }
        // A reused rootview may still be attached to its previous container. Android throws
        // IllegalStateException when a view that already has a parent is added again, so it is
        // detached here first.
        ViewGroup parent = (ViewGroup) rootview.getParent();
        if (parent != null) {
            parent.removeView(rootview);
        }
        return rootview;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void findviewWithId() {

        fragment_xlistview_view = rootview.findViewById(R.id.fragment_xlistview_view);

    }

    @Override
    public void initListener() {
        // Load-more starts disabled and is switched on only after a page returns a full pageSize
        // of records.
        fragment_xlistview_view.setPullLoadEnable(false);
        fragment_xlistview_view.setPullRefreshEnable(true);
        fragment_xlistview_view.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 1 makes the response replace allorder instead of being
                // appended to it.
                currentPage = 1;
                loaddata();
            }

            @Override
            public void onLoadMore() {
                // The increment happens before the request. loaddata undoes it if the request
                // fails.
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
        // Reloads from page 1 every time the fragment becomes visible, so statuses are fresh when
        // the user comes back from a step activity.
        currentPage = 1;
        loaddata();
        super.onResume();
    }


    /**
     * Requests the page in currentPage and merges it into allorder. Example: page 1 returns 10
     * records, so load-more is enabled; a pull-up sets currentPage to 2, 4 records come back, the
     * list grows to 14 and load-more is disabled.
     */
    void loaddata() {

        if (!BaseUtils.isNetWork(activity)) {
            showToast("请检查网络");
            XListViewUtil.endload(fragment_xlistview_view);
            // Undoes onLoadMore's increment so the next pull-up asks for the same page. A page-1
            // request is never lowered below 1.
            if (currentPage > 1) currentPage--;
            return;
        }

        String access_token = UserUtil.gettoken(activity);
        RequestParams parms = new RequestParams("https://admin.orders.example/order/pikeOrderList");
        parms.addBodyParameter("currentPage", currentPage + "");
        parms.addBodyParameter("pageSize", pageSize + "");
        parms.addBodyParameter("statusType", statusType + "");
        parms.addHeader("access_token", access_token);
        // Captures the page this request was made for. The callback checks this value rather than
        // currentPage, which a refresh or another load can change while the request is in flight.
        final int page = currentPage;
        x.http().post(parms, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String s) {
                SaveLog.SaveSuccess("https://admin.orders.example/order/pikeOrderList", s);
                XListViewUtil.endload(fragment_xlistview_view);
                Log.e(TAG, "pikeOrderList  status 1   " + s);
                try {
                    JSONObject json = new JSONObject(s);
                    boolean success = json.getBoolean("success");
                    if (success) {
                        JSONObject content = json.getJSONObject("content");
                        //本月订单数
                        int monthOrderCnt = content.getInt("monthOrderCnt");
                        //今日订单数
                        int todayOrderCnt = content.getInt("todayOrderCnt");
                        // Passes the month and today counts to Fragment3.settaskvalue on every
                        // successful load, whatever page was requested.
                        Fragment3.settaskvalue(monthOrderCnt, todayOrderCnt);
                        //订单
                        JSONArray records = content.getJSONObject("list").getJSONArray("records");
                        List<OrderBean> allordertemp = new Gson().fromJson(records.toString(), new TypeToken<List<OrderBean>>() {
                        }.getType());
                        // A first-page response drops all earlier pages. Any other page is added
                        // after the existing rows.
                        if (page == 1) {
                            allorder = allordertemp;
                        } else {
                            allorder.addAll(allordertemp);
                        }
                        // Fewer than pageSize records marks the last page. If the total is an
                        // exact multiple of 10, one extra pull-up returns an empty page, which
                        // then disables load-more.
                        if (allordertemp.size() == pageSize) {
                            fragment_xlistview_view.setPullLoadEnable(true);
                        } else {
                            fragment_xlistview_view.setPullLoadEnable(false);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        String errorMessage = json.getString("errorMessage");
                        errorExecute("", errorMessage, activity);
                        // A server-side rejection rolls the page back the same way a network
                        // failure does.
                        if (currentPage > 1) currentPage--;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // An unparseable response or a missing field also rolls back the page, so a
                    // later pull-up retries it.
                    if (currentPage > 1) currentPage--;
                }

            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Failure path: rolls back the page and stops the list's loading indicator.
                if (currentPage > 1) currentPage--;
                Log.e(TAG, "s onError   " + b);
                XListViewUtil.endload(fragment_xlistview_view);
                SaveLog.SaveError("https://admin.orders.example/order/pikeOrderList", throwable.toString());
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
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

    /**
     * Reads allorder at call time, so notifyDataSetChanged is enough after loaddata swaps in a new
     * list. Every row reports id 0.
     */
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
            ViewHolder holder;
            // Looks each child view up only once per inflated row. Recycled rows get their holder
            // back from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_frag_order, null);
                holder.item_frag_order_img = convertView.findViewById(R.id.item_frag_order_img);
                holder.item_frag_order_no = convertView.findViewById(R.id.item_frag_order_no);
                holder.item_frag_order_no_copy = convertView.findViewById(R.id.item_frag_order_no_copy);
                holder.item_frag_order_commission = convertView.findViewById(R.id.item_frag_order_commission);
                holder.item_frag_order_time = convertView.findViewById(R.id.item_frag_order_time);
                holder.item_frag_order_status = convertView.findViewById(R.id.item_frag_order_status);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Both click listeners are set again on every bind, so a recycled row always acts on
            // the order now at this position.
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
            holder.item_frag_order_time.setText("时间:" + order.getPikePickOrderTime());
            holder.item_frag_order_commission.setText("佣金:" + "￥" + order.getPikeCommission() + "元");
            holder.item_frag_order_status.setText(order.getStatusDesc() + "");
            holder.item_frag_order_status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stored before any branch, because CheckWangWangOK and getOrderDetailById
                    // later read the order from ContextUtil instead of receiving it.
                    ContextUtil.setTemporder(order);
                    int status = order.getStatus();
                    // Only status 3 leads anywhere. Tapping any other status just stores the order
                    // and does nothing else.
                    if (status == 3) {
                        //检测验证监听是否执行
                        long checkwangwangorderid = (long) SharedPreferencesUtil.getData("checkwangwangorderid", 0L);
                        Log.e(TAG, "checkwangwangorderid  " + checkwangwangorderid);
                        Log.e(TAG, "order.getOrderId()  " + order.getOrderId());
                        if (checkwangwangorderid == order.getOrderId()) {
                            CheckOrderStatus(order);
                        } else {
                            // Saves this order's wangwang so getOrderDetailById can compare it
                            // with the detail's wangwang. The dialog then decides whether the
                            // CheckWangWangOK broadcast continues the flow.
                            String wangwang = order.getWangWang();
                            UserUtil.setwangWang(activity, wangwang);
                            checkwangwang();
                        }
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

    /**
     * Reloads from page 1 when the Constant.Fra3HBroadcast action arrives.
     */
    class Fra3HBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            currentPage = 1;
            loaddata();
        }
    }

    Fra3HBroadcast fra3HBroadcast = new Fra3HBroadcast();

    @Override
    public void onDestroy() {
        // Must unregister the same three receiver instances that onCreate registered.
        activity.unregisterReceiver(fra3HBroadcast);
        activity.unregisterReceiver(checkWangWangOK);
        activity.unregisterReceiver(represhOrderListBroad);
        super.onDestroy();
    }

    /**
     * Reached when the info response cannot be parsed. Confirming reloads page 1; cancelling only
     * closes the dialog.
     */
    void OrderStatusChange() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("提示");
        builder.setMessage("当前订单状态已改变");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                currentPage = 1;
                loaddata();
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    OrderVerifyWangwangDialogFragment orderVerifyDialogFragment = null;

    /**
     * Non-cancelable, so the user cannot dismiss it with back or an outside tap. It is added
     * through the activity's framework fragment manager and is not shown at all below Honeycomb.
     */
    void checkwangwang() {
        orderVerifyDialogFragment = new OrderVerifyWangwangDialogFragment();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            orderVerifyDialogFragment.setCancelable(false);
            orderVerifyDialogFragment.show(activity.getFragmentManager(), "");
        }
    }

    /**
     * Continues from a successful verification using the order stored by the row's tap handler,
     * not data carried in the intent.
     */
    class CheckWangWangOK extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            OrderBean temporder = ContextUtil.getTemporder();
            CheckOrderStatus(temporder);

        }
    }

    CheckWangWangOK checkWangWangOK = new CheckWangWangOK();

    // 检查订单是否为异常订单
    void CheckOrderStatus(final OrderBean order) {
        if (!BaseUtils.isNetWork(activity)) {
            showToast("请检查网络");
            return;
        }
        // The loading dialog is dismissed in every callback path, including onFinished, which runs
        // after each of the others.
        showLoading2("正在加载");
        String access_token = UserUtil.gettoken(activity);
        RequestParams parms = new RequestParams("https://admin.orders.example/order/getOrderInfoById");
        parms.addBodyParameter("orderId", order.getOrderId() + "");
        parms.addHeader("access_token", access_token);
        Log.e(TAG, "orderId  " + order.getOrderId());
        x.http().post(parms, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String s) {
                SaveLog.SaveSuccess("https://admin.orders.example/order/getOrderInfoById", s);
                dismissProgressDialog();
                Log.e(TAG, "getOrderInfoById  status   " + s);
                try {
                    JSONObject json = new JSONObject(s);
                    boolean success = json.getBoolean("success");
                    if (success) {
                        Object contentjson = json.get("content");
                        Log.e(TAG, "contentjson   " + contentjson);
                        // content can be JSON null, whose toString is "null", or an empty string.
                        // Both are treated as an expired or abnormal order.
                        if (contentjson == null || contentjson.toString().equalsIgnoreCase("null") || contentjson.toString().length() == 0) {
                            showToast("该订单已失效，可能已超时或被列为异常订单");
                            currentPage = 1;
                            loaddata();
                        } else {
                            JSONObject content = json.getJSONObject("content");
                            DoOrderInfo doOrderInfo = new Gson().fromJson(content.toString(), new TypeToken<DoOrderInfo>() {
                            }.getType());
                            getOrderDetailById(order.getOrderId(), doOrderInfo);
                        }

                    } else {
                        String errorMessage = json.getString("errorMessage");
                        errorExecute("", errorMessage, activity);
                    }

                } catch (JSONException e) {
                    // getJSONObject throws here when content is neither null nor an object, for
                    // example a non-empty string, so that case also ends in the status-changed
                    // dialog.
                    e.printStackTrace();
                    //如果执行了catch,说明订单状态己经改变了
                    OrderStatusChange();
                }

            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                SaveLog.SaveError("https://admin.orders.example/order/getOrderInfoById", throwable.toString());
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
     * Second request. It rejects the order if the wangwang differs from the one saved at tap time
     * or if the one-hour window has passed. Otherwise it saves the order's ids and opens the
     * screen for doOrderInfo's step.
     */
    void getOrderDetailById(long orderId, final DoOrderInfo doOrderInfo) {
        if (!BaseUtils.isNetWork(activity)) {
            showToast("请检查网络");
            return;
        }
        showLoading2("正在加载");
        String access_token = UserUtil.gettoken(activity);
        RequestParams parms = new RequestParams("https://admin.orders.example/order/getOrderDetailById");
        parms.addBodyParameter("orderId", orderId + "");
        parms.addHeader("access_token", access_token);
        x.http().post(parms, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String s) {
                SaveLog.SaveSuccess("https://admin.orders.example/order/getOrderDetailById", s);
                dismissProgressDialog();
                Log.e(TAG, "getOrderDetailById     " + s);
                try {
                    JSONObject json = new JSONObject(s);
                    boolean success = json.getBoolean("success");
                    if (success) {
                        JSONObject content = json.getJSONObject("content");
                        OrderDetail detail = new Gson().fromJson(content.toString(), new TypeToken<OrderDetail>() {
                        }.getType());
                        // These three flags are only logged and do not affect the result.
                        boolean FavouriteFlag = detail.isFavouriteFlag();
                        boolean PretendChatFlag = detail.isPretendChatFlag();
                        boolean ShoppingCartFlag = detail.isShoppingCartFlag();
                        Log.e(TAG, "FavouriteFlag  " + FavouriteFlag);
                        Log.e(TAG, "PretendChatFlag  " + PretendChatFlag);
                        Log.e(TAG, "ShoppingCartFlag  " + ShoppingCartFlag);

                        // Both sides are trimmed and compared ignoring case, so " Abc " matches
                        // "abc".
                        String detailwangwang = detail.getWangWang().trim();
                        String wangWang = UserUtil.getwangWang(activity).trim();
                        boolean loseefficacy = false;
                        if (!detailwangwang.equalsIgnoreCase(wangWang)) {
                            loseefficacy = true;
                        }
                        String pikePickOrderTime = detail.getPikePickOrderTime();
                        if (TextUtils.isEmpty(pikePickOrderTime)) {
                            loseefficacy = true;
                        } else {
                            // Parsed in the device's default time zone. Example: picked at
                            // 10:00:00, so the deadline is 11:00:00. At 10:59:59 timecha is -1000
                            // and the order stays valid; at 11:00:00 timecha is 0 and it is
                            // invalid.
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            long nowtime = new Date().getTime();
                            long PikePickOrderTimelong = 0L;
                            try {
                                PikePickOrderTimelong = simpleDateFormat.parse(pikePickOrderTime).getTime() + 60 * 60 * 1000;
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            long timecha = nowtime - PikePickOrderTimelong;
                            // A failed parse leaves the value at 0, which counts as invalid in the
                            // same way as an empty time.
                            if (PikePickOrderTimelong == 0) {
                                loseefficacy = true;
                            } else {
                                //当前时间与取单时间+1小时的差值：若取单时间+1小时不晚于当前时间，则将该单视为无效单
                                if (timecha >= 0) {
                                    loseefficacy = true;
                                }
                            }
                        }
                        // Any failed check shows a toast and reloads page 1 instead of opening a
                        // step screen.
                        if (loseefficacy) {
                            showToast("订单已失效，请重新获取订单");
                            currentPage = 1;
                            loaddata();
                            return;
                        }
                        // Attaches the stored list order to the fetched info and saves the pair
                        // with ContextUtil.setOrder before any step activity starts.
                        OrderBean temporder = ContextUtil.getTemporder();
                        doOrderInfo.setOrderBean(temporder);
                        ContextUtil.setOrder(doOrderInfo);
                        int step = doOrderInfo.getStep();
                        long orderid = temporder.getOrderId();
                        long orderidsave = (long) SharedPreferencesUtil.getData("orderid", 0L);
                        // When the order differs from the last saved one, removeAll runs first.
                        // The two ids are written after it so they are not wiped along with the
                        // rest.
                        if (orderid != orderidsave) {
                            SharedPreferencesUtil.removeAll();
                        }
                        // Lets the next tap on this same order skip the wangwang dialog.
                        SharedPreferencesUtil.putData("checkwangwangorderid", orderid);
                        SharedPreferencesUtil.putData("orderid", orderid);
                        UserUtil.setdoordertype(activity, 2);
                        // 按订单步骤打开对应的做单页面
                        if (step == 1) {
                            // Only step 1 clears "order3verify" before opening. Any step other
                            // than 1, 2 or 3 opens nothing.
                            SharedPreferencesUtil.putData("order3verify", "");
                            Intent intent = new Intent();
                            intent.setClass(activity, DoOrderActivity1_PIC.class);
                            startActivity(intent);
                        } else if (step == 2) {
                            Intent intent = new Intent();
                            intent.setClass(activity, DoOrderActivity2_PIC.class);
                            startActivity(intent);
                        } else if (step == 3) {
                            Intent intent = new Intent();
                            intent.setClass(activity, DoOrderActivity3_PIC.class);
                            startActivity(intent);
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
                SaveLog.SaveError("https://admin.orders.example/order/getOrderDetailById", throwable.toString());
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
     * Reloads from page 1 only when the int extra "flag" is 1. A missing extra defaults to 0 and
     * is ignored.
     */
    class RepreshOrderListBroad extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int flag = intent.getIntExtra("flag", 0);
            if (flag == 1) {
                currentPage = 1;
                loaddata();
            }

        }
    }

    RepreshOrderListBroad represhOrderListBroad = new RepreshOrderListBroad();

}
