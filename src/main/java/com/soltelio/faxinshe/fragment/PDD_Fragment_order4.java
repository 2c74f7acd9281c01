/*
 * Shows a pull-to-refresh, paged list of orders requested with status type 4, and can reopen an
 * accepted order at its saved step. Loading starts in onResume and again whenever either
 * registered broadcast arrives; each request posts the current page, and the callback either
 * replaces the shared allorder list (page 1) or appends to it, then tells the adapter to redraw
 * from that list. currentPage is shared state: a load-more raises it before the request, and every
 * failure path lowers it back so the next pull asks for the same page. The receivers registered in
 * onCreate must be unregistered on the same activity in onDestroy.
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
import com.soltelio.faxinshe.bean.PddOrderBean;
import com.soltelio.faxinshe.util.BaseUtils;
import com.soltelio.faxinshe.util.ContextUtil;
import com.soltelio.faxinshe.util.SaveLog;
import com.soltelio.faxinshe.util.SharedPreferencesUtil;
import com.soltelio.faxinshe.util.UserUtil;
import com.soltelio.faxinshe.util.XListViewUtil;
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

public class PDD_Fragment_order4 extends BaseFragment {
    View rootview;
    XListView fragment_xlistview_view;
    Activity activity;
    /**
     * The adapter reads allorder through the outer field each time, so it still sees the new list
     * after page 1 swaps the reference.
     */
    Adapter adapter = new Adapter();
    /**
     * Page numbers start at 1 and never drop below it, because every rollback is guarded by
     * currentPage > 1.
     */
    int currentPage = 1;
    /**
     * Besides the request size, this decides whether load-more is offered: a page that returns
     * exactly this many records enables it.
     */
    int pageSize = 10;
    int statusType = 4;
    /**
     * Replaced wholesale when page 1 arrives, appended to for later pages.
     */
    List<PddOrderBean> allorder = new ArrayList<>();
    protected static final String TAG = "PDD_Fragment_order4";
    Fra2HBroadcast fra2HBroadcast = new Fra2HBroadcast();
    RepreshOrderListBroad represhOrderListBroad = new RepreshOrderListBroad();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 动态注册广播
        activity = getActivity();
        // Receivers go on the hosting activity, so getActivity() must already be non-null here,
        // and the same activity must unregister them in onDestroy.
        activity.registerReceiver(represhOrderListBroad, new IntentFilter(Constant.RepreshOrderListBroadPDD));
        activity.registerReceiver(fra2HBroadcast, new IntentFilter(Constant.Fra2HBroadcastPDD));
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached across view recreation, so initview runs only on the first
        // inflate and the list keeps its adapter and listeners.
        if(rootview == null){
            rootview = inflater.inflate(R.layout.fragment_xlistview, container, false);
            initview();
        }
        // 缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootview.getParent();
        if (parent != null) {
            parent.removeView(rootview);
        }

        return rootview;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public void findviewWithId() {
        fragment_xlistview_view = (XListView) rootview.findViewById(R.id.fragment_xlistview_view);
    }

    @Override
    public void initListener() {
        // Load-more stays off until a full page has arrived, so an empty or short list cannot
        // request page 2.
        fragment_xlistview_view.setPullLoadEnable(false);
        // 拖动刷新
        fragment_xlistview_view.setPullRefreshEnable(true);
        // 设置拖动刷新监听
        fragment_xlistview_view.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // A refresh resets to page 1, which makes the callback replace the list instead of
                // appending.
                currentPage = 1;
                loaddata();
            }
            @Override
            public void onLoadMore() {
                // The page is raised before the request; each failure path lowers it again, e.g. a
                // failed request for page 3 leaves currentPage at 2, so the next pull asks for 3
                // again.
                currentPage = currentPage+1;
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
        // Every resume reloads only page 1, dropping appended pages, so the list is current after
        // coming back from another screen.
        currentPage = 1;
        loaddata();
        super.onResume();
    }

    void loaddata(){
        // Offline, no callback will run, so the spinner is stopped and a load-more increment is
        // undone right here.
        if (!BaseUtils.isNetWork(activity)) {
            showToast("请检查网络");
            XListViewUtil.endload(fragment_xlistview_view);
            if (currentPage > 1) currentPage--;
            return;
        }
        String access_token = UserUtil.gettoken(activity);
        RequestParams parms = new RequestParams("https://admin.orders.example/order/pikeOrderListPdd");
        parms.addBodyParameter("currentPage", "" + currentPage);
        parms.addBodyParameter("pageSize",""+pageSize);
        parms.addBodyParameter("statusType",""+statusType);
        parms.addHeader("access_token",access_token);
        // The requested page is captured so the callback chooses replace or append by what this
        // request asked for, even if currentPage changes before the response arrives.
        final int page = currentPage;
        x.http().post(parms, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                SaveLog.SaveSuccess("https://admin.orders.example/order/pikeOrderListPdd", s);
                XListViewUtil.endload(fragment_xlistview_view);
                Log.e(TAG, "pikeOrderList  status 1   " + s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        JSONObject content = jsonObject.getJSONObject("content");
                        // Both counts are read on every successful page, not just page 1, and a
                        // missing key throws before the records are read, so the whole page is
                        // dropped.
                        int monthOrderCnt = content.getInt("monthOrderCnt");
                        int todayOrderCnt = content.getInt("todayOrderCnt");
                        Fragment2.settaskvalue(monthOrderCnt,todayOrderCnt);
                        JSONObject list = content.getJSONObject("list");
                        JSONArray records = list.getJSONArray("records");
                        Gson gson = new Gson();
                        // Gson maps each element of records onto PddOrderBean, so the JSON keys
                        // must match the bean's fields.
                        List<PddOrderBean> allordertemp = gson.fromJson(records.toString(), new TypeToken<List<PddOrderBean>>() {
                        }.getType());
                        if (page == 1) {
                            allorder = allordertemp;
                        } else {
                            allorder.addAll(allordertemp);
                        }
                        // A full page means more may exist: 10 records enables load-more, 7
                        // disables it; if the total is an exact multiple of 10, one more pull
                        // returns 0 records and then disables it.
                        if (allordertemp.size() == pageSize) {
                            fragment_xlistview_view.setPullLoadEnable(true);
                        } else {
                            fragment_xlistview_view.setPullLoadEnable(false);
                        }
                        adapter.notifyDataSetChanged();
                    } else{
                        String errorMessage = jsonObject.getString("errorMessage");
                        errorExecute("", errorMessage, activity);
                        // The server reported failure, so the page number is rolled back and the
                        // list is left unchanged.
                        if (currentPage > 1) currentPage--;
                    }
                } catch (JSONException e) {
                    // Any missing key such as success, content, list or records lands here; the
                    // list is kept and the page is rolled back.
                    e.printStackTrace();
                    if (currentPage > 1) currentPage--;
                }

            }
            @Override
            public void onError(Throwable arg0, boolean arg1) {
                // Network failure rolls the page back so the same page is asked for again on the
                // next pull.
                if (currentPage > 1) currentPage--;
                Log.e(TAG, "s onError   " + arg1);
                XListViewUtil.endload(fragment_xlistview_view);
                SaveLog.SaveError("https://admin.orders.example/order/pikeOrderListPdd", arg0.toString());
            }

            @Override
            public void onCancelled(Callback.CancelledException arg0) {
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

    @Override
    public void onDestroy() {
        // Must match the two registerReceiver calls in onCreate on the same activity.
        activity.unregisterReceiver(fra2HBroadcast);
        activity.unregisterReceiver(represhOrderListBroad);
        super.onDestroy();
    }

    class Adapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Count and items are read from the live allorder field, so notifyDataSetChanged picks
            // up both a replaced and an appended list.
            return allorder.size();
        }
        @Override
        public Object getItem(int position) {
            return allorder.get(position);
        }
        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so rows have no stable ids.
            return 0;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row inflates the item layout once and keeps its views in a ViewHolder tag; a
            // recycled row reuses them.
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
            final PddOrderBean order = allorder.get(position);
            holder.item_frag_order_no.setText("编号:" + order.getOrderNo());
            // The listener is set again on every bind, so a recycled row copies its current
            // order's number, not the one it first showed.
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
            ImageLoader.getInstance().displayImage(firstpic,holder.item_frag_order_img);
            holder.item_frag_order_time.setText("时间:" +order.getMerchantPaymentTime());
            holder.item_frag_order_commission.setText("佣金:￥" + order.getPikeCommission() + "元");
            // String concatenation shows a null description as the text "null" instead of
            // throwing.
            holder.item_frag_order_status.setText("" + order.getStatusDesc());
            holder.item_frag_order_status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            return convertView;
        }

        class ViewHolder {
            ImageView item_frag_order_img;
            TextView item_frag_order_no ;
            TextView item_frag_order_no_copy ;
            TextView item_frag_order_commission ;
            TextView item_frag_order_time ;
            TextView item_frag_order_status ;
        }
    }
    class RepreshOrderListBroad extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only flag 1 reloads; a missing extra defaults to 0 and is ignored.
            int flag = intent.getIntExtra("flag", 0);
            if(flag == 1) {
                currentPage = 1;
                loaddata();
            }
        }
    }
    class Fra2HBroadcast extends  BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast with this action reloads page 1, whatever extras it carries.
            currentPage = 1;
            loaddata();
         }
    }
    /**
     * Confirming reloads the first page; cancelling only closes the dialog, because its listener
     * is null.
     */
    void OrderStatusChange(){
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
        builder.setNegativeButton("取消",null);
        builder.show();
    }
    /**
     * Fetches the order's detail, checks that it still belongs to the current user's wangwang and
     * that no more than one hour has passed since it was picked, then stores the order and opens
     * the activity for its saved step.
     */
    void getOrderDetailById(long orderId, final DoOrderInfo doOrderInfo) {
        if (!BaseUtils.isNetWork(activity)) {
            showToast("请检查网络");
            return;
        }
        // The loading dialog is closed in every callback, so it never stays on screen after the
        // request ends.
        showLoading2("正在加载");
        String access_token = UserUtil.gettoken(activity);
        RequestParams parms = new RequestParams("https://admin.orders.example/order/getOrderDetailById");
        parms.addBodyParameter("orderId", "" + orderId);
        parms.addHeader("access_token", access_token);
        x.http().post(parms, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                SaveLog.SaveSuccess("https://admin.orders.example/order/getOrderDetailById", s);
                dismissProgressDialog();
                Log.e(TAG, "getOrderDetailById     " + s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        JSONObject content = jsonObject.getJSONObject("content");
                        Gson gson = new Gson();
                        OrderDetail detail =gson.fromJson(content.toString(), new TypeToken<OrderDetail>() {}.getType());
                        boolean FavouriteFlag = detail.isFavouriteFlag();			//是否收藏
                        boolean PretendChatFlag = detail.isPretendChatFlag();		//是否客户副聊
                        boolean ShoppingCartFlag = detail.isShoppingCartFlag();		//是否加购物车
                        Log.e(TAG, "FavouriteFlag  " + FavouriteFlag);
                        Log.e(TAG, "PretendChatFlag  " + PretendChatFlag);
                        Log.e(TAG, "ShoppingCartFlag  " + ShoppingCartFlag);
                        //检查旺旺
                        boolean loseefficacy = false;
                        // Both values are trimmed and compared ignoring case; any other difference
                        // marks the order expired.
                        String detailwangwang = detail.getWangWang().trim();
                        String wangWang = UserUtil.getwangWang(activity).trim();
                        if(!detailwangwang.equalsIgnoreCase(wangWang)){
                            loseefficacy = true;
                        }
                        //接单时间
                        String pikePickOrderTime = detail.getPikePickOrderTime();
                        // An order with no pick time is always treated as expired.
                        if(TextUtils.isEmpty(pikePickOrderTime)){
                            loseefficacy = true;
                        }else {
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            long nowtime = new Date().getTime();
                            long PikePickOrderTimelong = 0;
                            try {
                                // The deadline is pick time plus 60*60*1000 = 3,600,000 ms: picked
                                // at 10:00:00, a check at 10:59:59 gives a negative difference and
                                // passes, while at 11:00:00 the difference is 0 and the order
                                // expires.
                                PikePickOrderTimelong = simpleDateFormat.parse(pikePickOrderTime).getTime() + 60 * 60 * 1000;
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            long timecha = nowtime - PikePickOrderTimelong;
                            // Zero means parsing failed and the initial value was kept, so the
                            // order counts as expired. The parse uses the device's default time
                            // zone.
                            if(PikePickOrderTimelong == 0){
                                loseefficacy = true;
                            }else if (timecha >= 0) {
                                loseefficacy = true;
                            }
                        }

                        // An expired order shows a toast, reloads page 1 and opens no step
                        // activity.
                        if(loseefficacy){
                            showToast("订单已失效，请重新获取订单");
                            currentPage = 1;
                            loaddata();
                            return;
                        }
                        //继续任务
                        OrderBean temporder = ContextUtil.getTemporder();
                        doOrderInfo.setOrderBean(temporder);
                        ContextUtil.setOrder(doOrderInfo);
                        int step = doOrderInfo.getStep();
                        long orderid = temporder.getOrderId();
                        // If the saved id differs from this order, all saved preferences are
                        // cleared so the previous order's progress cannot carry over; e.g. saved
                        // 5, now 7 clears everything and then saves 7.
                        long orderidsave = (Long) SharedPreferencesUtil.getData("orderid", 0L);
                        if(orderid != orderidsave){
                            SharedPreferencesUtil.removeAll();
                        }
                        SharedPreferencesUtil.putData("checkwangwangorderid", orderid);
                        SharedPreferencesUtil.putData("orderid", orderid);
                        // The step chooses the activity; step 1 also resets order3verify to an
                        // empty string, and a step outside 1 to 3 opens nothing.
                        if (step == 1) {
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
                        // A server-reported failure is handed to errorExecute with its message,
                        // and no activity is opened.
                        String errorMessage = jsonObject.getString("errorMessage");
                        errorExecute("", errorMessage, activity);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(Throwable arg0, boolean arg1) {
                SaveLog.SaveError("https://admin.orders.example/order/getOrderDetailById", arg0.toString());
                Log.e(TAG, "s onError   " + arg1);
                dismissProgressDialog();
            }
            @Override
            public void onCancelled(Callback.CancelledException arg0) {
                Log.e(TAG, "s onCancelled  ");
                dismissProgressDialog();
            }
            @Override
            public void onFinished() {
                Log.e(TAG, "s onFinished  ");
                // Called after every outcome, so the dialog is closed even if an earlier callback
                // already closed it.
                dismissProgressDialog();
            }
        });
    }
}
