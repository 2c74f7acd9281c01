/*
 * Shows a paged list of notifications from the backend, with pull-to-refresh and pull-to-load-more
 * through XListView. initdata and the refresh listener set currentPage to 1, and load-more
 * increments it. loaddata then posts that page with the stored access token, and on success either
 * replaces allinfo (page 1) or appends to it; the inner Adapter reads allinfo directly. Every
 * failure path steps currentPage back, so the next load-more asks for the same page again. Tapping
 * a row opens MessageDetailActivity for a result, and a matching result marks that message read
 * locally without fetching again.
 */
package com.soltelio.faxinshe.activity;

import android.content.Intent;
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
import com.soltelio.faxinshe.bean.MessageInfo;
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

/**
 * 消息
 */
public class MessageListActivity extends BaseActivity {
    String TAG = "MessageListActivity";
    ImageView back;
    XListView xlistview;

    /**
     * One-based page counter shared by the listener callbacks and loaddata; page 1 means the
     * response replaces the list, and any higher page appends to it.
     */
    int currentPage = 1;
    /**
     * Rows asked for per request; a response holding exactly this many rows is taken as a sign
     * that another page may exist.
     */
    int pageSize = 10;
    /**
     * Backing list for Adapter; it is reassigned on page 1, which works only because Adapter reads
     * this field on every call instead of keeping its own reference.
     */
    List<MessageInfo> allinfo = new ArrayList<>();
    Adapter adapter = new Adapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);
        initview();

        testpush();
    }

    void testpush() {
    }

    @Override
    public void findviewWithId() {
        back = (ImageView) findViewById(R.id.back);
        xlistview = (XListView) findViewById(R.id.xlistview);
    }

    @Override
    public void initListener() {
        back.setOnClickListener(this);
        // Load-more starts disabled; onSuccess enables it only after a full page arrives.
        xlistview.setPullLoadEnable(false);
        xlistview.setPullRefreshEnable(true);
        xlistview.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Refresh always restarts at page 1 so the response replaces the list instead of
                // being appended to it.
                currentPage = 1;
                loaddata();
            }

            @Override
            public void onLoadMore() {
                // Incremented before the request; every failure branch in loaddata undoes this so
                // a failed page is retried rather than skipped.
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

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            finish();
        }
    }


    void loaddata() {
        // With no network the request is never sent, so the pull indicator is stopped here and the
        // load-more increment is undone; the greater-than-1 guard keeps a failed refresh from
        // pushing the counter to 0.
        if (!BaseUtils.isNetWork(this)) {
            showToast("请检查网络");
            XListViewUtil.endload(xlistview);
            if (currentPage > 1) currentPage--;
            return;
        }
        String access_token = UserUtil.gettoken(this);
        RequestParams parms = new RequestParams("https://backend.example/pike/notificationList");
        parms.addBodyParameter("currentPage", currentPage + "");
        parms.addBodyParameter("pageSize", pageSize + "");
        parms.addHeader("access_token", access_token);
        x.http().post(parms, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                SaveLog.SaveSuccess("https://backend.example/pike/notificationList", s);

                XListViewUtil.endload(xlistview);
                Log.e(TAG, "notificationList    " + s);
                try {
                    JSONObject json = new JSONObject(s);
                    boolean success = json.getBoolean("success");
                    if (success) {
                        JSONObject content = json.getJSONObject("content");
                        JSONArray records = content.getJSONArray("records");
                        Gson gson = new Gson();
                        List<MessageInfo> allinfotmp = gson.fromJson(records.toString(), new TypeToken<List<MessageInfo>>() {
                        }.getType());

                        // Example: after pages 1 and 2 of 10 rows each, allinfo holds 20 rows; a
                        // refresh sets currentPage to 1, and the next success replaces them with
                        // the fresh 10.
                        if (currentPage == 1) {
                            allinfo = allinfotmp;
                        } else {
                            allinfo.addAll(allinfotmp);
                        }
                        // Example with pageSize 10: a page of 7 rows disables load-more, and a
                        // page of 10 enables it; if no rows remain, the next page returns 0 rows
                        // and disables it.
                        if (allinfotmp.size() == pageSize) {
                            xlistview.setPullLoadEnable(true);
                        } else {
                            xlistview.setPullLoadEnable(false);
                        }
                        adapter.notifyDataSetChanged();

                    } else {
                        String errorMessage = json.getString("errorMessage");
                        // The server reported failure, so the page counter is rolled back before
                        // the error is passed to errorExecute.
                        if (currentPage > 1) currentPage--;
                        errorExecute("", errorMessage, MessageListActivity.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Unparseable JSON leaves the list untouched and only rolls back the page
                    // counter; no message is shown.
                    if (currentPage > 1) currentPage--;
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                SaveLog.SaveError("https://backend.example/pike/notificationList", throwable.toString());
                Log.e(TAG, "s onError   " + b);
                XListViewUtil.endload(xlistview);
                if (currentPage > 1) currentPage--;
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                Log.e(TAG, "s onCancelled  ");
                XListViewUtil.endload(xlistview);
                if (currentPage > 1) currentPage--;
            }

            @Override
            public void onFinished() {
                Log.e(TAG, "s onFinished  ");
                // Stops the pull indicator again after whichever outcome callback ran.
                XListViewUtil.endload(xlistview);
            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 800 is both the request code used in getView and the result code expected back; only a
        // result with both codes matching is handled here.
        if (requestCode == 800 && resultCode == 800) {
            // The detail screen returns the message id as text; it is compared case-insensitively
            // with the row id turned into a string, and only the first matching row is marked
            // read.
            String infoid = data.getStringExtra("infoid");
            for (int i = 0; i < allinfo.size(); i++) {
                if (infoid.equalsIgnoreCase(allinfo.get(i).getId() + "")) {
                    allinfo.get(i).setReadFlag(true);
                    adapter.notifyDataSetChanged();
                    return;
                }
            }
        }
        // The call to super is reached only when the codes differ or no row matched, because a
        // match returns early.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reads allinfo on every call, so a reassigned list is picked up after notifyDataSetChanged.
     */
    class Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            return allinfo.size();
        }

        @Override
        public Object getItem(int position) {
            return allinfo.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated only when no recycled view is offered; its child views are cached
            // in a ViewHolder stored as the view's tag and reused on later binds.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(MessageListActivity.this).inflate(R.layout.item_message, null);
                holder.item_message_img = convertView.findViewById(R.id.item_message_img);
                holder.item_message_time = convertView.findViewById(R.id.item_message_time);
                holder.item_message_title = convertView.findViewById(R.id.item_message_title);
                holder.item_message_content = convertView.findViewById(R.id.item_message_content);
                holder.item_message_status = convertView.findViewById(R.id.item_message_status);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Declared final so the click listener below captures this row's message and not the
            // position.
            final MessageInfo info = allinfo.get(position);
            holder.item_message_time.setText(info.getCreateDate() + "");
            holder.item_message_title.setText(info.getTitle());
            holder.item_message_content.setText(info.getContent());
            boolean readFlag = info.isReadFlag();
            // Both branches set visibility because a recycled row keeps whatever visibility its
            // previous message left on it.
            if (readFlag) {
                holder.item_message_status.setVisibility(View.GONE);
            } else {
                holder.item_message_status.setVisibility(View.VISIBLE);
            }
            // The listener is replaced on every bind so that a recycled row opens the message it
            // now shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("info", info);
                    intent.setClass(MessageListActivity.this, MessageDetailActivity.class);
                    startActivityForResult(intent, 800);
                }
            });
            return convertView;
        }

        class ViewHolder {
            ImageView item_message_img;
            TextView item_message_time;
            TextView item_message_title;
            TextView item_message_content;
            TextView item_message_status;
        }
    }
}
