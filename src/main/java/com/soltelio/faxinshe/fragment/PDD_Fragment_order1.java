/*
 * Shows a pull-to-refresh, paged list of PDD orders fetched from the order-list endpoint, and
 * opens the right work screen when an order's status is tapped. loaddata is the single entry point
 * for fetching: resume, pull-to-refresh, load-more, both broadcast receivers and the status dialog
 * all set currentPage and then call it. The shared state is currentPage and allorder, which the
 * callbacks replace or extend and which Adapter reads on every redraw. Tapping a status calls
 * getOrderDetailById, which re-reads the order, rejects it if it is no longer the user's or is
 * over an hour old, and otherwise stores it and launches the activity for its step.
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
import com.soltelio.faxinshe.activity.pdd.PddDoOrderActivity1;
import com.soltelio.faxinshe.activity.pdd.PddDoOrderActivity2;
import com.soltelio.faxinshe.activity.pdd.PddDoOrderActivity3;
import com.soltelio.faxinshe.base.BaseFragment;
import com.soltelio.faxinshe.base.Constant;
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

public class PDD_Fragment_order1 extends BaseFragment {

    View rootview;
    XListView fragment_xlistview_view;
    Activity activity;
    /**
     * Created with the fragment and reused across view recreation, so it always reads the current
     * allorder field.
     */
    Adapter adapter = new Adapter();
    /**
     * One-based page index sent to the server; it is advanced before a load-more request and
     * rolled back on any failure so the next attempt asks for the same page.
     */
    int currentPage = 1;
    /**
     * Also the full-page test: a response of exactly this many records is taken to mean more pages
     * may exist.
     */
    int pageSize = 10;
    /**
     * Sent unchanged as the statusType body parameter of every list request.
     */
    int statusType = 1;
    /**
     * Replaced wholesale when page 1 arrives and appended to for later pages; Adapter indexes it
     * directly.
     */
    List<PddOrderBean> allorder = new ArrayList<>();
    //刷新数据
    RepreshOrderListBroad represhOrderListBroad = new RepreshOrderListBroad();
    Fra2HBroadcast fra2HBroadcast = new Fra2HBroadcast();
    protected static final String TAG = "PDD_Fragment_order1";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        activity = getActivity();
        // Both receivers are registered here and unregistered in onDestroy; the two must stay
        // paired, since unregistering a receiver that was never registered throws
        // IllegalArgumentException.
        activity.registerReceiver(represhOrderListBroad, new IntentFilter(Constant.RepreshOrderListBroadPDD));
        activity.registerReceiver(fra2HBroadcast, new IntentFilter(Constant.Fra2HBroadcastPDD));
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached so initview runs only on first inflation and the list keeps
        // its adapter when the view is recreated.
        if (rootview == null) {
            rootview = inflater.inflate(R.layout.fragment_xlistview, container, false);
            initview();
        }
        ViewGroup parent = (ViewGroup) rootview.getParent();
        // A view can have only one parent, so the cached root is detached from any previous
        // container before being returned, or adding it again would throw.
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
        fragment_xlistview_view = rootview.findViewById(R.id.fragment_xlistview_view);
    }

    @Override
    public void initListener() {
        // Load-more starts disabled and is switched on only after a response returns a full page.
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
                // The page is advanced before the request; loaddata decrements it again on every
                // failure path.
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
        // Every resume reloads from page 1, discarding any later pages already shown.
        currentPage = 1;
        loaddata();
        super.onResume();
    }

    void loaddata() {
        boolean netWork = BaseUtils.isNetWork(activity);
        // Offline: the refresh or load-more indicator is stopped and a pending load-more increment
        // is undone, e.g. a load-more that moved the page from 2 to 3 leaves it at 2.
        if (!netWork) {
            showToast("请检查网络");
            XListViewUtil.endload(fragment_xlistview_view);
            if (currentPage > 1) currentPage--;
            return;
        }
        String access_token = UserUtil.gettoken(activity);
        RequestParams parms = new RequestParams("https://api.example/order/pikeOrderListPdd");
        parms.addBodyParameter("currentPage",currentPage+"");
        parms.addBodyParameter("pageSize",pageSize+"");
        parms.addBodyParameter("statusType",statusType+"");
        parms.addHeader("access_token", access_token);
        // The requested page is captured here so the response is merged according to the page it
        // answers, even if currentPage changes before it arrives.
        final int page = currentPage;
        x.http().post(parms, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                SaveLog.SaveSuccess("https://api.example/order/pikeOrderList", s);
                XListViewUtil.endload(fragment_xlistview_view);
                Log.e(TAG, "pikeOrderListPdd  status 1   " + s);
                try {
                    JSONObject json = new JSONObject(s);
                    boolean success = json.getBoolean("success");
                    if (success) {
                        JSONObject content = json.getJSONObject("content");
                        JSONObject list = content.getJSONObject("list");
                        int monthOrderCnt = content.getInt("monthOrderCnt");
                        int todayOrderCnt = content.getInt("todayOrderCnt");
                        //更新本月和今日接单量
                        Fragment2.settaskvalue(monthOrderCnt,todayOrderCnt);
                        JSONArray records = list.getJSONArray("records");
                        List<PddOrderBean> allordertemp = new Gson().fromJson(records.toString(), new TypeToken<List<PddOrderBean>>() {
                        }.getType());
                        // Page 1 replaces the list, which is what lets refresh, resume and
                        // broadcasts discard stale rows; later pages are appended.
                        if (page == 1) {
                            allorder = allordertemp;
                        } else {
                            allorder.addAll(allordertemp);
                        }
                        // With pageSize 10, a page of 10 records enables load-more and a page of 7
                        // disables it, so the user cannot pull past the last partial page.
                        if (allordertemp.size() == pageSize) {
                            fragment_xlistview_view.setPullLoadEnable(true);
                        } else {
                            fragment_xlistview_view.setPullLoadEnable(false);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        String errorMessage = json.getString("errorMessage");
                        errorExecute("", errorMessage, activity);
                        // A server-reported failure is passed to errorExecute and the page
                        // increment is rolled back like a network error.
                        if (currentPage > 1) currentPage--;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A response missing any of the expected keys lands here; the list and adapter
                    // are left unchanged.
                    if (currentPage > 1) currentPage--;
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                if (currentPage > 1) currentPage--;
                Log.e(TAG, "s onError   " + b);
                XListViewUtil.endload(fragment_xlistview_view);
                SaveLog.SaveError("https://api.example/order/pikeOrderList", throwable.toString());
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
                // Runs after success, error or cancel, so the indicator is stopped even on paths
                // that skipped it above.
                XListViewUtil.endload(fragment_xlistview_view);
            }
        });
    }


    @Override
    public void onDestroy() {
        // Receivers are registered on the host activity, so they must be unregistered from it here
        // or they would keep calling into this fragment after it is destroyed.
        activity.unregisterReceiver(fra2HBroadcast);
        activity.unregisterReceiver(represhOrderListBroad);
        super.onDestroy();
    }

    /**
     * Unconditionally reloads page 1 whenever the Fra2HBroadcastPDD action is received.
     */
    class Fra2HBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            currentPage = 1;
            loaddata();
        }
    }


    class RepreshOrderListBroad extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only flag 1 triggers a reload; an intent without the extra reads as 0 and is
            // ignored.
            int flag = intent.getIntExtra("flag", 0);
            if (flag == 1) {
                currentPage = 1;
                loaddata();
            }
        }
    }

    /**
     * Binds allorder rows to item_frag_order views, reusing inflated rows through a ViewHolder
     * stored in the view's tag.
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
            ViewHolder holder = null;
            // A new row is inflated and its child views looked up once; recycled rows take the
            // holder back from the tag instead.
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
            PddOrderBean order = allorder.get(position);
            holder.item_frag_order_no.setText("编号:" + order.getOrderNo());
            //复制订单号
            holder.item_frag_order_no_copy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    cm.setText(order.getOrderNo());
                    showToast("复制成功");
                }
            });
            //首图
            String firstpic = order.getFirstPic();
            // A picture address that does not start with "http" is given the "http:" prefix, so
            // one beginning with two slashes becomes a full http address; addresses already
            // starting with http or https are left unchanged.
            if (!firstpic.startsWith("http")) {
                firstpic = "http:" + firstpic;
            }
            ImageLoader.getInstance().displayImage(firstpic, holder.item_frag_order_img);
            holder.item_frag_order_time.setText("时间:" + order.getPikePickOrderTime());
            holder.item_frag_order_commission.setText("佣金:￥" + order.getPikeCommission() + "元");
            holder.item_frag_order_status.setText("" + order.getStatusDesc());
            // Tapping the status fetches a fresh copy of the order by id instead of acting on the
            // row's data, which may be out of date.
            holder.item_frag_order_status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //根据订单id获取新的订单
                    long orderId = order.getOrderId();
                    getOrderDetailById(orderId,order);
                }
            });
            return convertView;
        }

        class ViewHolder {
            ImageView item_frag_order_img;//首图
            TextView item_frag_order_no;
            TextView item_frag_order_no_copy;
            TextView item_frag_order_time;//时间
            TextView item_frag_order_commission;//佣金
            TextView item_frag_order_status;//订单状态
        }
    }

    /**
     * Shows a dialog saying the order status has changed; confirming reloads page 1, and
     * cancelling only closes the dialog.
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
     * Re-reads one order, checks that it still belongs to this user and was picked within the last
     * hour, then stores it and opens the activity for its current step.
     */
    void getOrderDetailById(long orderId,PddOrderBean doOrderInfo) {
        boolean netWork = BaseUtils.isNetWork(activity);
        if (!netWork) {
            showToast("请检查网络");
            return;
        }
        // The loading dialog is dismissed by every callback, including onFinished, so it closes
        // whatever the result.
        showLoading2("正在加载");
        String access_token = UserUtil.gettoken(activity);
        RequestParams parms = new RequestParams("https://api.example/order/getOrderDetailByIdPdd");
        parms.addBodyParameter("orderId",orderId+"");
        parms.addHeader("access_token", access_token);
        x.http().post(parms, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                SaveLog.SaveSuccess("https://api.example/order/getOrderDetailByIdPdd", s);
                dismissProgressDialog();
                Log.e(TAG, "getOrderDetailByIdPdd     " + s);
                try {
                    JSONObject json = new JSONObject(s);
                    boolean success = json.getBoolean("success");
                    if (success) {
                        JSONObject content = json.getJSONObject("content");
                        PddOrderBean detail = new Gson().
                                fromJson(content.toString(), new TypeToken<PddOrderBean>() {
                                }.getType());
                        //判断接单时间是否超过一小时
                        int mypikeid = UserUtil.getid(activity);
                        boolean loseefficacy = false;
                        // The order is invalid if its pikeId differs from the logged-in user's id.
                        if(detail.getPikeId()!=mypikeid){
                            loseefficacy = true;
                        }
                        String pikePickOrderTime = detail.getPikePickOrderTime();
                        if(TextUtils.isEmpty(pikePickOrderTime)){
                            loseefficacy = true;
                        }else{
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            long nowtime = new Date().getTime();
                            long PikePickOrderTimelong = 0L;
                            try {
                                // The parsed pick time plus one hour is the deadline; a parse
                                // failure leaves it at 0, which the check below treats as invalid.
                                PikePickOrderTimelong = simpleDateFormat.parse(pikePickOrderTime).getTime()+60*60*1000;
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            // Deadline passed means timecha >= 0: picked at 10:00:00, the deadline
                            // is 11:00:00, so at 10:59:59 timecha is -1000 and the order is still
                            // valid, while at exactly 11:00:00 it is 0 and the order is invalid.
                            long timecha = nowtime-PikePickOrderTimelong;
                            if(PikePickOrderTimelong==0){
                                loseefficacy = true;
                            }else{
                                if(timecha>=0){
                                    loseefficacy = true;
                                }
                            }
                        }

                        // An invalid order reloads page 1 and returns before any order state is
                        // saved or any screen is opened.
                        if(loseefficacy){
                            showToast("订单已失效，请重新获取订单");
                            currentPage = 1;
                            loaddata();
                            return;
                        }
                        int step = detail.getStep();
                        //判断是否是当前订单
                        long orderid = detail.getOrderId();
                        long orderidsave = (long) SharedPreferencesUtil.getData("pddorderid", 0L);
                        // When a different order is opened, removeAll is called before the new id
                        // is written; the reverse order would erase the id just saved.
                        if (orderid != orderidsave) {
                            SharedPreferencesUtil.removeAll();
                        }
                        SharedPreferencesUtil.putData("pddorderid", orderid);
                        //把当前的订单存起来
                        ContextUtil.setPddOrderBean(detail);
                        //去做订单
                        UserUtil.setdoordertype(activity, 1);
                        // Only steps 1, 2 and 3 open a screen; any other step still saves the
                        // order and sets the type but navigates nowhere.
                        if (step == 1) {
                            Intent intent = new Intent();
                            intent.setClass(activity, PddDoOrderActivity1.class);
                            startActivity(intent);
                        } else if (step == 2) {
                            Intent intent = new Intent();
                            intent.setClass(activity, PddDoOrderActivity2.class);
                            startActivity(intent);
                        } else if (step == 3) {
                            Intent intent = new Intent();
                            intent.setClass(activity, PddDoOrderActivity3.class);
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
                // Network failures only close the dialog and log; the list and saved order are not
                // touched.
                SaveLog.SaveError("https://api.example/order/getOrderDetailById", throwable.toString());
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
}
