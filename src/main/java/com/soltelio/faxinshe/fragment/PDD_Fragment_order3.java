/*
 * Shows one paged list of orders for status type 3 and lets the user copy an order number or open
 * the review screen for an order in review status. loaddata posts the page, the page size and the
 * status type together with the user's token. A reply for page 1 replaces allorder, a reply for a
 * later page is appended to it, and the adapter then redraws from allorder. Page 1 is reloaded on
 * every resume, on pull-to-refresh and on either registered broadcast, while pulling up asks for
 * the next page. All of these paths share currentPage, so every failure steps it back to keep
 * paging consistent.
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
import com.soltelio.faxinshe.activity.pdd.PddGoodReputationActivity;
import com.soltelio.faxinshe.base.BaseFragment;
import com.soltelio.faxinshe.base.Constant;
import com.soltelio.faxinshe.bean.PddOrderBean;
import com.soltelio.faxinshe.util.BaseUtils;
import com.soltelio.faxinshe.util.ContextUtil;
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

/** PDD tab 3: orders after payment, shipped by the merchant; one awaiting review opens the review screen. */
public class PDD_Fragment_order3 extends BaseFragment {

    View rootview;
    XListView fragment_xlistview_view;
    Activity activity;
    Adapter adapter = new Adapter();
    /**
     * Page number of the next request. It starts at 1, onLoadMore raises it before loading, and
     * every failed or cancelled load lowers it again, never below 1.
     */
    int currentPage = 1;
    /**
     * Sent to the server and also used to decide whether more pages may exist: a full page of 10
     * turns pull-up loading on, and fewer turns it off.
     */
    int pageSize = 10;
    /**
     * Sent as statusType; RepreshOrderListBroad reacts to the same number in its flag extra.
     */
    int statusType = 3;
    /**
     * The rows that Adapter shows; replaced as a whole for page 1 and extended for later pages.
     */
    List<PddOrderBean> allorder = new ArrayList<>();
    /**
     * Both receivers are created together with the fragment, so the same instances can be
     * unregistered in onDestroy.
     */
    RepreshOrderListBroad represhOrderListBroad = new RepreshOrderListBroad();
    Fra2HBroadcast fra2HBroadcast = new Fra2HBroadcast();
    protected static final String TAG = "PDD_Fragment_order3";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        activity = getActivity();
        // Registered on the activity here and unregistered in onDestroy, so the receivers stay
        // active for the whole life of the fragment, even while its view is not shown.
        activity.registerReceiver(represhOrderListBroad, new IntentFilter(Constant.RepreshOrderListBroadPDD));
        activity.registerReceiver(fra2HBroadcast, new IntentFilter(Constant.Fra2HBroadcastPDD));
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and set up only once and then reused when the view is created
        // again. If it is still attached to an earlier container it is detached first, because a
        // view can have only one parent and adding it again would throw.
        if (rootview == null) {
            rootview = inflater.inflate(R.layout.fragment_xlistview, container, false);
            initview();
        }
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
        // Load-more starts off and is turned on only after a full page arrives.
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
                // Advances the page before loading; loaddata undoes this on failure, so the same
                // page is asked for again next time.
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
        // Every return to the screen restarts from page 1 and replaces whatever pages were loaded
        // before.
        currentPage = 1;
        loaddata();
        super.onResume();
    }

    void loaddata() {
        // Without a network nothing is sent: the pull indicator stops and a pending load-more page
        // is undone, for example currentPage 3 goes back to 2.
        if (!BaseUtils.isNetWork(activity)) {
            showToast("请检查网络");
            XListViewUtil.endload(fragment_xlistview_view);
            if (currentPage > 1) currentPage--;
            return;
        }
        RequestParams parms = new RequestParams("https://api.example/order/pikeOrderListPdd");
        parms.addBodyParameter("currentPage", currentPage + "");
        parms.addBodyParameter("pageSize", pageSize + "");
        parms.addBodyParameter("statusType", statusType + "");
        parms.addHeader("access_token", UserUtil.gettoken(activity));
        // The requested page is captured so the reply is placed by the page it answers, even if
        // currentPage changes before it arrives, for example when a refresh resets it to 1.
        final int page = currentPage;
        x.http().post(parms, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                SaveLog.SaveSuccess("https://api.example/order/pikeOrderListPdd", s);
                XListViewUtil.endload(fragment_xlistview_view);
                Log.e(TAG, "pikeOrderListPdd  status 3   " + s);
                try {
                    JSONObject json = new JSONObject(s);
                    if (json.getBoolean("success")) {
                        JSONObject content = json.getJSONObject("content");
                        // The monthly and today order counts from the reply go to Fragment2 on
                        // every successful page, not only on page 1.
                        Fragment2.settaskvalue(content.getInt("monthOrderCnt"), content.getInt("todayOrderCnt"));
                        JSONArray records = content.getJSONObject("list").getJSONArray("records");
                        // The TypeToken keeps the generic element type, so Gson builds a List of
                        // PddOrderBean; a plain class literal would lose that type.
                        List<PddOrderBean> allordertemp = new Gson().fromJson(records.toString(), new TypeToken<List<PddOrderBean>>() {
                        }.getType());
                        // Page 1 swaps in a new list and drops stale rows; later pages are added
                        // to the list already shown.
                        if (page == 1) {
                            allorder = allordertemp;
                        } else {
                            allorder.addAll(allordertemp);
                        }
                        // With pageSize 10, a reply of 10 records enables pulling up for another
                        // page, and a reply of 7 marks the last page and disables it. A last page
                        // of exactly 10 records leaves it on, and the next request returns an
                        // empty page.
                        fragment_xlistview_view.setPullLoadEnable(allordertemp.size() == pageSize);
                        adapter.notifyDataSetChanged();
                    } else {
                        // A reply with success false shows the server's errorMessage and rolls the
                        // page back, as a network failure does.
                        errorExecute("", json.getString("errorMessage"), activity);
                        if (currentPage > 1) currentPage--;
                    }
                } catch (JSONException e) {
                    // A reply without an expected key ends up here; the list stays unchanged and
                    // the page is rolled back.
                    e.printStackTrace();
                    if (currentPage > 1) currentPage--;
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Errors and cancellations roll the page back and stop the indicator; onFinished
                // stops it again after every outcome.
                if (currentPage > 1) currentPage--;
                XListViewUtil.endload(fragment_xlistview_view);
                SaveLog.SaveError("https://api.example/order/pikeOrderListPdd", throwable.toString());
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                if (currentPage > 1) currentPage--;
                XListViewUtil.endload(fragment_xlistview_view);
            }

            @Override
            public void onFinished() {
                XListViewUtil.endload(fragment_xlistview_view);
            }
        });
    }

    @Override
    public void onDestroy() {
        activity.unregisterReceiver(fra2HBroadcast);
        activity.unregisterReceiver(represhOrderListBroad);
        super.onDestroy();
    }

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
            // Only a flag of 3, this tab's statusType, triggers a reload. Other tabs' flags are
            // ignored, and so is a missing extra, which reads as 0.
            if (intent.getIntExtra("flag", 0) == 3) {
                currentPage = 1;
                loaddata();
            }
        }
    }

    class Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads the field on every call, so a list swapped in by a page-1 reply is picked up
            // at the next notifyDataSetChanged.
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
            // Rows are recycled: a row is inflated and its views are looked up only once, then
            // kept in a ViewHolder stored as the row's tag.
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
            // Listeners are set again on every bind; otherwise a recycled row would still act on
            // the order it showed before.
            final PddOrderBean order = allorder.get(position);
            holder.item_frag_order_no.setText("编号:" + order.getOrderNo());
            holder.item_frag_order_no_copy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    // Copies only the order number, without the label shown in the text.
                    cm.setText(order.getOrderNo());
                    showToast("复制成功");
                }
            });
            String firstpic = order.getFirstPic();
            if (!firstpic.startsWith("http")) {
                firstpic = "http:" + firstpic;
            }
            ImageLoader.getInstance().displayImage(firstpic, holder.item_frag_order_img);
            holder.item_frag_order_time.setText("时间:" + order.getPikePaymentTime());
            holder.item_frag_order_commission.setText("佣金:￥" + order.getPikeCommission() + "元");
            // Prefixing an empty string shows a null description as the text "null" instead of
            // throwing.
            holder.item_frag_order_status.setText("" + order.getStatusDesc());
            holder.item_frag_order_status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 8 去评价: the list item becomes the working order of the review screen
                    if ("8".equals(order.getStatus())) {
                        // The order is handed over through a static slot of ContextUtil, not
                        // through the intent, and setdoordertype is called with 1 before the
                        // screen starts.
                        ContextUtil.setPddOrderBean(order);
                        UserUtil.setdoordertype(activity, 1);
                        Intent intent = new Intent();
                        intent.setClass(activity, PddGoodReputationActivity.class);
                        startActivity(intent);
                    }
                }
            });
            return convertView;
        }

        class ViewHolder {
            ImageView item_frag_order_img;
            TextView item_frag_order_no;
            TextView item_frag_order_no_copy;
            TextView item_frag_order_time;
            TextView item_frag_order_commission;
            TextView item_frag_order_status;
        }
    }
}
