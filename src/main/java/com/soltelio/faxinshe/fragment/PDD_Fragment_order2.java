/*
 * Fragment that shows the user's Pinduoduo orders with status type 2 in a pull-to-refresh list,
 * loaded one page at a time from the server. loaddata posts the page number, page size and status
 * with the access token, then either replaces or extends allorder and redraws the list through
 * Adapter. The list reloads from page 1 on resume, on pull-to-refresh and when either of the two
 * registered broadcasts arrives. getOrderDetailById fetches one order, rejects it if the account
 * name does not match or more than an hour has passed since it was picked, and otherwise stores it
 * and opens the activity for the order's current step.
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Shared state is currentPage and allorder: loaddata reads and adjusts the page, and its success
 * callback rewrites the list that Adapter reads for every row.
 */
public class PDD_Fragment_order2 extends BaseFragment {
    protected static final String TAG = "PDD_Fragment_order2";
    XListView fragment_xlistview_view;
    View rootview;
    Activity activity;
    Adapter adapter=new Adapter();
    /**
     * One-based page requested next; it moves up on load-more and is stepped back by one whenever
     * that request fails, so the next load-more asks for the same page again.
     */
    int currentPage=1;
    /**
     * Also serves as the full-page test: load-more stays enabled only while a response returns
     * exactly this many records.
     */
    int pageSize=10;
    /**
     * Sent unchanged as statusType in every list request; this fragment only ever asks for that
     * one status.
     */
    int statusType=2;
    /**
     * Backing list of Adapter; it is replaced whole for page 1 and appended to for later pages.
     */
    List<PddOrderBean> allorder=new ArrayList<>();
    /**
     * Both receivers are created with the fragment, registered in onCreate and unregistered in
     * onDestroy, so they only trigger reloads between those two calls.
     */
    Fra2HBroadcast fra2HBroadcast=new Fra2HBroadcast();
    RepreshOrderListBroad represhOrderListBroad=new RepreshOrderListBroad();

    /**
     * Registers the receivers against the hosting activity rather than the fragment, which is why
     * onDestroy must unregister them from the same activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        activity = getActivity();
        activity.registerReceiver(represhOrderListBroad, new IntentFilter(Constant.RepreshOrderListBroadPDD));
        activity.registerReceiver(fra2HBroadcast, new IntentFilter(Constant.Fra2HBroadcastPDD));
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across onCreateView calls, so initview runs only once and the
        // list keeps its rows when the fragment's view is recreated.
        if(rootview==null) {
            rootview=inflater.inflate(R.layout.fragment_xlistview, container, false);
            initview();
        }
        // A view can have only one parent, so a reused rootview must be detached from its old
        // container before it is returned; otherwise adding it again would throw.
        ViewGroup parent =(ViewGroup) rootview.getParent();
        if(parent!=null) {
            parent.removeView(rootview);
        }
        return rootview;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            default:
                break;
        }
    }

    @Override
    public void findviewWithId() {
        fragment_xlistview_view=(XListView)rootview.findViewById(R.id.fragment_xlistview_view);
    }

    /**
     * Uses fragment_xlistview_view, so findviewWithId must already have run. Load-more starts off
     * and is switched on by loaddata only after a full page arrives.
     */
    @Override
    public void initListener() {
        fragment_xlistview_view.setPullLoadEnable(false);
        fragment_xlistview_view.setPullRefreshEnable(true);
        fragment_xlistview_view.setXListViewListener(new XListView.IXListViewListener() {
            //刷新
            @Override
            public void onRefresh() {
                currentPage=1;
                loaddata();
            }
            //加载更多
            @Override
            public void onLoadMore() {
                currentPage++;
                loaddata();
            }
        });
        fragment_xlistview_view.setAdapter(adapter);
    }

    @Override
    public void initdata() {
    }

    /**
     * Every time the fragment becomes visible it reloads from page 1, which resets paging and
     * discards any appended pages.
     */
    @Override
    public void onResume() {
        currentPage=1;
        loaddata();
        super.onResume();
    }

    /**
     * Without a network it shows a toast, ends the list's refresh or load animation, and undoes
     * the page increment from onLoadMore; a page-1 request is never stepped below 1.
     */
    void loaddata() {
        if (!BaseUtils.isNetWork(activity)) {
            showToast("请检查网络");
            XListViewUtil.endload(fragment_xlistview_view);
            if (currentPage > 1) currentPage--;
            return;
        }
        String access_token= UserUtil.gettoken(activity);
        RequestParams parms = new RequestParams("https://admin.example/order/pikeOrderListPdd");
        parms.addBodyParameter("currentPage", currentPage+"");
        parms.addBodyParameter("pageSize", pageSize+"");
        parms.addBodyParameter("statusType", statusType+"");
        parms.addHeader("access_token", access_token);

        // The page is captured at send time, so the callback decides between replacing and
        // appending by the page this request asked for, not by whatever currentPage holds when the
        // response arrives.
        final int page = currentPage;
        x.http().post(parms, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                SaveLog.SaveSuccess("https://admin.example/order/pikeOrderList", s);
                XListViewUtil.endload(fragment_xlistview_view);
                Log.e(TAG, "pikeOrderListPdd  status 2   "+s);
                try {
                    JSONObject json = new JSONObject(s);
                    boolean success = json.getBoolean("success");
                    if (success) {

                        JSONObject content = json.getJSONObject("content");

                        int monthOrderCnt = content.getInt("monthOrderCnt");
                        int todayOrderCnt = content.getInt("todayOrderCnt");
                        // Passes the month and today order counts from the same response to
                        // Fragment2 through a static call.
                        Fragment2.settaskvalue(monthOrderCnt,todayOrderCnt);

                        JSONObject list = content.getJSONObject("list");
                        JSONArray records = list.getJSONArray("records");
                        Gson gson=new Gson();
                        List<PddOrderBean> allordertemp=gson.fromJson(records.toString(), new TypeToken<List<PddOrderBean>>() {
                        }.getType());
                        // Page 1 swaps in the new list, which also drops stale rows; later pages
                        // are appended, e.g. pages 1 and 2 of 10 each give 20 rows.
                        if(page==1){
                            allorder=allordertemp;
                        }else{
                            allorder.addAll(allordertemp);
                        }
                        // With pageSize 10, a response of 10 records enables load-more and a
                        // response of 7 disables it, because a short page is taken as the last
                        // one.
                        if(allordertemp.size()==pageSize){
                            fragment_xlistview_view.setPullLoadEnable(true);
                        }else{
                            fragment_xlistview_view.setPullLoadEnable(false);
                        }
                        adapter.notifyDataSetChanged();
                    }else{
                        String errorMessage = json.getString("errorMessage");
                        errorExecute("",errorMessage,activity);
                        // A response with success false, a malformed body or a missing field all
                        // step the page back, the same as a network error.
                        if (currentPage > 1) currentPage--;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    if (currentPage > 1) currentPage--;
                }
            }
            @Override
            public void onError(Throwable throwable, boolean b) {
                if (currentPage > 1) currentPage--;
                Log.e(TAG, "s onError   "+b);
                XListViewUtil.endload(fragment_xlistview_view);
                SaveLog.SaveError("https://admin.example/order/pikeOrderList", throwable.toString());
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

    //items
    class Adapter extends BaseAdapter {
        @Override
        public int getCount() {
            return allorder.size();
        }

        @Override
        public Object getItem(int position) {
            return allorder.get(position);
        }

        /**
         * Every row reports id 0, so the list can't tell rows apart by id.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Rows are recycled through the ViewHolder stored in the view's tag; every field and both
         * click listeners are set again on each call so a reused row never shows the previous
         * order.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder=null;
            if(convertView==null){
                viewHolder=new ViewHolder();
                convertView= LayoutInflater.from(activity).inflate(R.layout.item_frag_order, null);
                viewHolder.item_frag_order_img = convertView.findViewById(R.id.item_frag_order_img);
                viewHolder.item_frag_order_no = convertView.findViewById(R.id.item_frag_order_no);
                viewHolder.item_frag_order_no_copy = convertView.findViewById(R.id.item_frag_order_no_copy);
                viewHolder.item_frag_order_commission = convertView.findViewById(R.id.item_frag_order_commission);
                viewHolder.item_frag_order_time = convertView.findViewById(R.id.item_frag_order_time);
                viewHolder.item_frag_order_status = convertView.findViewById(R.id.item_frag_order_status);
                convertView.setTag(viewHolder);
            }else{
                viewHolder=(ViewHolder)convertView.getTag();
            }
            final  PddOrderBean order=allorder.get(position);
            viewHolder.item_frag_order_no.setText("编号:"+order.getOrderNo());
            // The copy listener closes over this row's order, so it is replaced on each bind to
            // copy the order number of the order now shown.
            viewHolder.item_frag_order_no_copy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    cm.setText(order.getOrderNo());
                    showToast("复制成功");
                }
            });
            String imgurl=order.getFirstPic();
            // Any picture URL that doesn't start with http gets the http: scheme prepended, so a
            // protocol-relative path starting with // becomes a full http URL before ImageLoader
            // loads it.
            if(!imgurl.startsWith("http")){
                imgurl="http:"+imgurl;
            }
            ImageLoader.getInstance().displayImage(imgurl, viewHolder.item_frag_order_img);

            viewHolder.item_frag_order_time.setText("时间:"+order.getPikePaymentTime());
            viewHolder.item_frag_order_commission.setText("佣金:￥"+order.getPikeCommission()+"元");
            viewHolder.item_frag_order_status.setText(""+order.getStatusDesc());

            viewHolder.item_frag_order_status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            return convertView;
        }
        class ViewHolder{
            ImageView item_frag_order_img;
            TextView item_frag_order_no;
            TextView item_frag_order_no_copy;
            TextView item_frag_order_commission;
            TextView item_frag_order_time;
            TextView item_frag_order_status;
        }
    }



    /**
     * Unregisters both receivers registered in onCreate; unregistering a receiver that isn't
     * registered would throw, so the two methods must stay paired.
     */
    @Override
    public void onDestroy() {
        activity.unregisterReceiver(fra2HBroadcast);
        activity.unregisterReceiver(represhOrderListBroad);
        super.onDestroy();
    }

    /**
     * Any broadcast on this action, whatever its extras, reloads the list from page 1.
     */
    class Fra2HBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            currentPage=1;
            loaddata();
        }
    }
    class RepreshOrderListBroad extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a flag extra of 1 reloads; an intent without the extra reads the default 0 and
            // is ignored.
            int flag = intent.getIntExtra("flag", 0);
            if (flag == 1) {
                currentPage = 1;
                loaddata();
            }
        }
    }
    /**
     * Tells the user the order status has changed; only the confirm button reloads from page 1,
     * and cancel just closes the dialog.
     */
    void OrderStatusChange() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("提示");
        builder.setMessage("当前订单状态已改变");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                currentPage=1;loaddata();
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    /**
     * Shows a loading dialog that every callback path dismisses, then validates the fetched order
     * before opening any step screen. An invalid order shows a toast and reloads the list from
     * page 1 instead of opening a step screen.
     */
    void getOrderDetailById(long orderId, DoOrderInfo doOrderInfo) {
        if (!BaseUtils.isNetWork(activity)) {
            showToast("请检查网络");
            return;
        }
        showLoading2("正在加载");
        String access_token= UserUtil.gettoken(activity);
        RequestParams parms = new RequestParams("https://admin.example/order/getOrderDetailById");
        parms.addBodyParameter("orderId", orderId+"");
        parms.addHeader("access_token", access_token);
        x.http().post(parms, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                SaveLog.SaveSuccess("https://admin.example/order/getOrderDetailById", s);
                dismissProgressDialog();
                Log.e(TAG, "getOrderDetailById     "+s);
                try {
                    JSONObject json = new JSONObject(s);
                    boolean success = json.getBoolean("success");
                    if (success) {
                        JSONObject content = json.getJSONObject("content");
                        Gson gson=new Gson();
                        OrderDetail detail=gson.fromJson(content.toString(), new TypeToken<OrderDetail>() {}.getType());

                        // These three flags are read only for logging here.
                        boolean FavouriteFlag=detail.isFavouriteFlag();
                        boolean PretendChatFlag=detail.isPretendChatFlag();
                        boolean ShoppingCartFlag=detail.isShoppingCartFlag();
                        Log.e(TAG, "FavouriteFlag  "+FavouriteFlag);
                        Log.e(TAG, "PretendChatFlag  "+PretendChatFlag);
                        Log.e(TAG, "ShoppingCartFlag  "+ShoppingCartFlag);

                        // Set by either check below; when both pass, it stays false and the order
                        // goes on.
                        boolean loseefficacy=false;
                        //校验 获取的旺旺是否 相符
                        String wangWangDetail = detail.getWangWang().trim();
                        // Both names are trimmed and compared ignoring case, so an account name
                        // that differs only in letter case or in surrounding spaces still matches.
                        String wangWangInfo = UserUtil.getwangWang(activity);
                        wangWangInfo=wangWangInfo.trim();
                        if (!wangWangDetail.equalsIgnoreCase(wangWangInfo)) {
                            loseefficacy=true;
                        }
                        //检查订单是否过期   1小时失效
                        String PikePickOrderTime = detail.getPikePickOrderTime();
                        // A missing or empty pick time counts as expired.
                        if(TextUtils.isEmpty(PikePickOrderTime)){
                            loseefficacy=true;
                        }else{
                            // The pick time must be in the pattern yyyy-MM-dd HH:mm:ss, read in
                            // the device's time zone.
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            java.util.Date endDate = new java.util.Date();// 获取当前时间
                            long nowtime = endDate.getTime();

                            long PikePickOrderTimelong=0L;
                            try {
                                java.util.Date beginDate = formatter.parse(PikePickOrderTime);
                                // 3600000 ms is one hour, so the deadline is one hour after the
                                // pick time; a parse failure leaves it at 0.
                                PikePickOrderTimelong = beginDate.getTime()+3600000L;
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            // Picked at 10:00:00, the deadline is 11:00:00; at 10:59:59 timecha is
                            // -1000 and the order is valid, and at 11:00:00 it is 0 and expired. A
                            // deadline of 0 from a failed parse is treated as expired before
                            // timecha is checked.
                            long timecha=nowtime-PikePickOrderTimelong;
                            if(PikePickOrderTimelong==0L) {
                                loseefficacy=true;
                            }else if(timecha>=0L){
                                loseefficacy=true;
                            }
                        }
                        if(loseefficacy==true){
                            showToast("订单已失效，请重新获取订单");
                            currentPage=1;loaddata();
                            return;
                        }
                        // The order is taken from ContextUtil's temporary order, not from the
                        // fetched detail, and the combined DoOrderInfo is stored there for the
                        // step activities to read.
                        OrderBean temporder=ContextUtil.getTemporder();
                        doOrderInfo.setOrderBean(temporder);
                        ContextUtil.setOrder(doOrderInfo);
                        int step= doOrderInfo.getStep();
                        //判断上次保存信息的订单号和 这次的订单号是否一致
                        long orderid=temporder.getOrderId();
                        long orderidsave=(long) SharedPreferencesUtil.getData("orderid",0L);
                        // When the saved order id differs from this one, all saved preferences are
                        // cleared first, so progress saved for another order is dropped; a first
                        // run reads the default 0 and clears too.
                        if(orderid!=orderidsave){
                            SharedPreferencesUtil.removeAll();
                        }
                        SharedPreferencesUtil.putData("checkwangwangorderid",orderid);
                        SharedPreferencesUtil.putData("orderid",orderid);
                        // Step 1 also resets order3verify before opening the first screen. Steps 2
                        // and 3 open their own screens, and any other step value opens nothing.
                        if (step == 1) {
                            SharedPreferencesUtil.putData("order3verify","");
                            Intent intent = new Intent();
                            intent.setClass(activity, DoOrderActivity1_PIC.class);
                            startActivity(intent);
                        } else if(step==2){
                            Intent intent=new Intent();
                            intent.setClass(activity, DoOrderActivity2_PIC.class);
                            startActivity(intent);
                        }else if(step==3){
                            Intent intent=new Intent();
                            intent.setClass(activity,DoOrderActivity3_PIC.class);
                            startActivity(intent);
                        }
                    }else{
                        // A response with success false is shown through errorExecute and opens no
                        // screen.
                        String errorMessage = json.getString("errorMessage");
                        errorExecute("",errorMessage,activity);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
  
            }
            @Override
            public void onError(Throwable throwable, boolean b) {
                SaveLog.SaveError("https://admin.example/order/getOrderDetailById", throwable.toString());
                Log.e(TAG, "s onError   "+b);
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
                dismissProgressDialog();
            }
        });
    }
}
