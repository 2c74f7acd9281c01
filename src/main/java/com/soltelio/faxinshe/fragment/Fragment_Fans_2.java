/*
 * Shows a pull-to-refresh list of subPike records fetched page by page from the subPikes endpoint
 * with type 2, and masks each record's wechat value. initdata and refresh set currentPage to 1,
 * load-more raises it, and loaddata posts it. The success callback replaces or extends allsubPike,
 * and the inner Adapter reads that list directly after notifyDataSetChanged. Every failure path
 * lowers currentPage again so the same page is retried. The root view is inflated once and kept
 * for later view creations.
 */
package com.soltelio.faxinshe.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltelio.faxinshe.R;
import com.soltelio.faxinshe.base.BaseFragment;
import com.soltelio.faxinshe.bean.subPike;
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

public class Fragment_Fans_2 extends BaseFragment {


    protected static final String TAG = "Fragment_Fans_2";
    Activity activity;
    View rootview;
    XListView xlistview;

    /**
     * Sent as the type body parameter; this fragment always asks for type 2.
     */
    int type = 2;
    /**
     * 1-based page counter shared by the listener and the request callbacks; it is reset to 1 on
     * refresh, and rolled back on failure but never below 1.
     */
    int currentPage = 1;
    /**
     * Page size sent to the server and used to decide load-more: only a reply with exactly 10
     * records keeps it enabled.
     */
    int pageSize = 10;
    /**
     * Rows from all loaded pages; a page-1 reply swaps in a new list, and the adapter picks it up
     * because it reads this field each time.
     */
    List<subPike> allsubPike = new ArrayList<>();
    Adapter adapter = new Adapter();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Taken before super.onCreate; needed by loaddata and by the adapter to inflate rows.
        activity = getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation and initview happen once; a recreated view gets the same root with its data
        // still loaded.
        if (rootview == null) {
            rootview = inflater.inflate(R.layout.fra_fans_2, container, false);
            initview();
        }
        // Detaching from an earlier parent is required because Android rejects adding a view that
        // is already attached elsewhere.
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
        xlistview = (XListView) rootview.findViewById(R.id.xlistview);
    }

    @Override
    public void initListener() {
        // Disabled until a reply with a full page shows more may exist.
        xlistview.setPullLoadEnable(false);
        xlistview.setPullRefreshEnable(true);
        xlistview.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                currentPage = 1;
                loaddata();
            }

            @Override
            public void onLoadMore() {
                // Raised before the request; failure callbacks lower it again so a retry asks for
                // the same page.
                currentPage++;
                loaddata();
            }
        });
        xlistview.setAdapter(adapter);
    }

    @Override
    public void initdata() {
        currentPage = 1;
        loaddata();
    }


    /**
     * Builds a POST with page, size, type and the access token header; the callbacks update the
     * list or roll back the page, and always end the loading state.
     */
    void loaddata() {
        boolean net = BaseUtils.isNetWork(activity);
        // With no network it stops at once, ends the loading indicators and undoes any load-more
        // increment.
        if (!net) {
            showToast("请检查网络");
            XListViewUtil.endload(xlistview);
            if (currentPage > 1) currentPage--;
            return;
        }
        String access_token = UserUtil.gettoken(activity);
        final String pikes = "https://admin.app.example/pike/subPikes";
        RequestParams parms = new RequestParams(pikes);
        parms.addBodyParameter("currentPage" , "" + currentPage);
        parms.addBodyParameter("pageSize" , "" +  pageSize);
        parms.addBodyParameter("type" , "" + type);
        parms.addHeader("access_token" , access_token);
        // Fixed copy of the requested page so the reply knows whether to replace or append, even
        // if currentPage changes meanwhile.
        final int page = currentPage;
        x.http().post(parms, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                SaveLog.SaveSuccess(pikes , s);
                XListViewUtil.endload(xlistview);
                Log.e(TAG, "subPikes    " + s);
                try {
                    JSONObject json = new JSONObject(s);
                    // Parsing throws JSONException for a missing key, which falls to the catch and
                    // rolls back the page.
                    boolean success = json.getBoolean("success");

                    if (success) {
                        JSONObject content = json.getJSONObject("content");
                        JSONArray records = content.getJSONArray("records");
                        List<subPike> allsubPiketmp = new Gson().fromJson( records.toString() ,  new TypeToken<List<subPike>>(){}.getType());
                        // Page 1 replaces everything, so a refresh drops older rows; any later
                        // page is added at the end.
                        if(page == 1){
                            allsubPike = allsubPiketmp;
                        }else{
                            allsubPike.addAll(allsubPiketmp);
                        }
                        // A full page keeps load-more on; a shorter or empty one turns it off.
                        if(allsubPiketmp.size() == pageSize){
                            xlistview.setPullLoadEnable(true);
                        }else{
                            xlistview.setPullLoadEnable(false);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        String errorMessage = json.getString("errorMessage");
                        errorExecute("", errorMessage,activity);
                        // Undoes the load-more increment so the failed page is requested again
                        // next time.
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
                SaveLog.SaveError(pikes , throwable.toString());
                Log.e(TAG, "s onError   " + b);
                XListViewUtil.endload(xlistview);
            }

            @Override
            public void onCancelled(CancelledException e) {
                // Cancellation rolls back the same way as an error.
                if (currentPage > 1) currentPage--;
                Log.e(TAG, "s onCancelled  ");
                XListViewUtil.endload(xlistview);
            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel, so the loading indicators are always
                // stopped here as well.
                Log.e(TAG, "s onFinished  ");
                XListViewUtil.endload(xlistview);
            }
        });

    }



    /**
     * Reads rows straight from allsubPike, so each reply only needs notifyDataSetChanged to
     * refresh the list.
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
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // New rows are inflated only without a recycled view; the tag's ViewHolder avoids
            // repeating the four lookups.
            if (null == convertView) {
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
            subPike bean = allsubPike.get(position);
            String creattime = bean.getCreate_time();
            // Cuts the text at the first space, so "D T" shows as "D"; text without a space is
            // shown unchanged.
            if (!TextUtils.isEmpty(creattime)&&creattime.contains(" ")) {
                creattime = creattime.split(" ")[0];
            }
            holder.item_fra4_1.setText("" + creattime);
            String wechat = bean.getWechat();

            // All but the last two characters become asterisks: "abcdef" (6 chars) gives 4 stars
            // and "****ef". Values of two characters or fewer are shown in full.
            if(wechat.length()>2){
                int xinglength = wechat.length() -2;
                String xing = "";
                for (int i = 0; i < xinglength; i++) {
                    xing = xing +"*";
                }
                holder.item_fra4_2.setText(xing+bean.getWechat().substring(bean.getWechat().length()-2,bean.getWechat().length()));
            }else{
                holder.item_fra4_2.setText(""+bean.getWechat());
            }
            holder.item_fra4_3.setText("" + bean.getMonthOrderCnt());
            holder.item_fra4_4.setText("" + bean.getOrderCnt());
            return convertView;
        }

        class ViewHolder {
            TextView item_fra4_1;
            TextView item_fra4_2;
            TextView item_fra4_3;
            TextView item_fra4_4;
        }

    }

}
