/*
 * Shows the user's Taobao accounts fetched from the server, and lets the user refresh the list,
 * toggle order taking on approved accounts and start adding an account. Every request is an xUtils
 * POST carrying the stored access_token header. Each one first shows a loading dialog and then
 * reads a JSON envelope of success, content and errorMessage. The list reloads on every resume and
 * on pull-to-refresh, and the adapter reads the shared allTaoBaoAccount field, which each
 * successful load replaces before notifying. Adding an account first checks the user's basic info:
 * with no name it fetches the bank list and opens UpBankActivity, otherwise it opens
 * TaoBaoAuthActivity.
 */
package com.soltelio.faxinshe.activity.taobao;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.iielse.switchbutton.SwitchView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltelio.faxinshe.R;
import com.soltelio.faxinshe.activity.UpBankActivity;
import com.soltelio.faxinshe.base.BaseActivity;
import com.soltelio.faxinshe.bean.Bank;
import com.soltelio.faxinshe.bean.TaoBaoAccount;
import com.soltelio.faxinshe.util.AppConfig;
import com.soltelio.faxinshe.util.BaseUtils;
import com.soltelio.faxinshe.util.DWAdminUtil;
import com.soltelio.faxinshe.util.SaveLog;
import com.soltelio.faxinshe.util.UserUtil;
import com.soltelio.faxinshe.util.XListViewUtil;
import com.soltelio.faxinshe.view.XListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import pl.droidsonroids.gif.GifImageView;

public class TaoBaoAccountActivity extends BaseActivity{
    ImageView back;
    XListView list_taobao;
    String TAG="TaoBaoAccountActivity";
    /**
     * Created with the activity; it reads allTaoBaoAccount on every call, so a list reference
     * swapped in by loaddata is picked up after notifyDataSetChanged.
     */
    Adapter adapter=new Adapter();
    /**
     * Starts empty so the adapter reports zero rows before the first load; each load replaces it
     * whole and never appends.
     */
    List<TaoBaoAccount> allTaoBaoAccount=new ArrayList<>();
    Button btn_addtaobao;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById lookup, or those lookups return null.
        setContentView(R.layout.activity_tao_bao_account);
        initview();
    }

    @Override
    public void findviewWithId() {
        back=(ImageView)findViewById(R.id.back);
        list_taobao=(XListView)findViewById(R.id.list_taobao);
        btn_addtaobao=(Button)findViewById(R.id.btn_addtaobao);
    }

    @Override
    public void initListener() {
        back.setOnClickListener(this);
        btn_addtaobao.setOnClickListener(this);
        // loaddata always fetches and replaces the whole list, so only pull-to-refresh is enabled
        // and onLoadMore does nothing.
        list_taobao.setPullLoadEnable(false);
        list_taobao.setPullRefreshEnable(true);
        list_taobao.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                loaddata();
            }

            @Override
            public void onLoadMore() {

            }
        });
        list_taobao.setAdapter(adapter);
    }

    @Override
    public void initdata() {

    }

    @Override
    public void onResume() {
        // Runs on the first show and on every return to this screen, for example back from
        // TaoBaoAuthActivity or UpBankActivity, so the list reflects changes made there.
        loaddata();
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.btn_addtaobao:
                getpikedetail();
                break;
        }
    }

    /**
     * Fetches all accounts and replaces allTaoBaoAccount with content.records. A false success
     * passes errorMessage to errorExecute, and a JSON parse failure is only printed, so in both
     * cases the rows already shown stay as they were.
     */
    void loaddata(){
        if (!BaseUtils.isNetWork(TaoBaoAccountActivity.this)) {
            showToast("请检查网络");
            // Ends the refresh header even when offline, since a pull gesture may have started
            // this call and would otherwise leave it spinning.
            XListViewUtil.endload(list_taobao);
            return;
        }
        showLoading2("加载中");
        String access_token = UserUtil.gettoken(TaoBaoAccountActivity.this);
        String url = "https://admin.service.example/pike/tbList";
        RequestParams parms = new RequestParams(url);
        parms.addHeader("access_token", access_token);
        x.http().post(parms, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                dismissProgressDialog();
                SaveLog.SaveSuccess(url,s);
                XListViewUtil.endload(list_taobao);
                Log.e(TAG, "tbList    " + s);
                try {
                    JSONObject json = new JSONObject(s);
                    boolean success = json.getBoolean("success");
                    if (success){
                        JSONObject content = json.getJSONObject("content");
                        JSONArray records = content.getJSONArray("records");
                        // An empty records array gives an empty list, so all rows disappear after
                        // the notify below.
                        allTaoBaoAccount = new Gson().fromJson(records.toString(),new TypeToken<List<TaoBaoAccount>>(){}.getType());
                        adapter.notifyDataSetChanged();
                    }else {
                        String errorMessage= json.getString("errorMessage");
                        errorExecute("",errorMessage,TaoBaoAccountActivity.this);
                    }
                } catch (JSONException e) {
                    // A missing key such as content or records lands here too, leaving the
                    // previous list on screen.
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(Throwable throwable, boolean b) {
                dismissProgressDialog();
                SaveLog.SaveError(url,throwable.toString());
                Log.e(TAG, "s onError   " + b);
                XListViewUtil.endload(list_taobao);
            }
            @Override
            public void onCancelled(Callback.CancelledException e) {
                Log.e(TAG, "s onCancelled  ");
                XListViewUtil.endload(list_taobao);
            }
            @Override
            public void onFinished() {
                // xUtils calls onFinished after success, error or cancel, so the dialog and the
                // refresh header are always closed here, whichever path ran before.
                dismissProgressDialog();
                Log.e(TAG, "s onFinished  ");
                XListViewUtil.endload(list_taobao);
            }
        });
    }


    /**
     * Decides where "add account" leads by reading content.basic.name from the server. A missing
     * name sends the user to bank-card entry, and a present name opens the Taobao auth screen.
     * Note that content.pike must also exist, or getJSONObject throws and nothing opens.
     */
    void getpikedetail(){
        if (!BaseUtils.isNetWork(TaoBaoAccountActivity.this)) {
            showToast("请检查网络");
            return;
        }
        showLoading2("正在加载");
        String access_token = UserUtil.gettoken(TaoBaoAccountActivity.this);
        String url = "https://admin.service.example/pike/get";
        RequestParams parms = new RequestParams(url);
        parms.addHeader("access_token", access_token);
        x.http().post(parms, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                SaveLog.SaveSuccess(url,s);
                dismissProgressDialog();
                Log.e(TAG, "pikeget    " + s);
                try {
                    JSONObject json = new JSONObject(s);
                    boolean success = json.getBoolean("success");
                    if (success){
                        JSONObject content = json.getJSONObject("content");
                        JSONObject pike = content.getJSONObject("pike");
                        JSONObject basic = content.getJSONObject("basic");
                        String name= basic.getString("name");
                        // org.json's getString returns the text "null" for a JSON null, so
                        // contains("null") sends that case to getupcardlist; any name containing
                        // that substring is treated the same way.
                        if (name==null||TextUtils.isEmpty(name)||name.contains("null")){
                            getupcardlist();
                        }else {
                            Intent intent=new Intent();
                            intent.setClass(TaoBaoAccountActivity.this,TaoBaoAuthActivity.class);
                            // Whatever the auth screen does, onResume reloads the list when the
                            // user comes back here.
                            startActivityForResult(intent,520);
                        }
                    }else {
                        String errorMessage= json.getString("errorMessage");
                        errorExecute("",errorMessage,TaoBaoAccountActivity.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(Throwable throwable, boolean b) {
                SaveLog.SaveError(url,throwable.toString());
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
     * Flips the account's order-taking state on the server: state 1 sends 0, and any other value
     * sends 1. For example, a bean with id 5 and state 1 posts id=5 and state=0.
     */
    void changestate(TaoBaoAccount bean){
        if (!BaseUtils.isNetWork(TaoBaoAccountActivity.this)) {
            showToast("请检查网络");
            return;
        }
        showLoading2("加载中");
        String access_token = UserUtil.gettoken(TaoBaoAccountActivity.this);
        String url = "https://admin.service.example//pike/tbTacit";
        RequestParams parms = new RequestParams(url);
        parms.addHeader("access_token", access_token);
        int state=0;
        if (bean.getState()==1){
            state=0;
        }else {
           state=1;
        }
        long id=bean.getId();
        // Both values go as form body strings, built by string concatenation.
        parms.addBodyParameter("id",""+id);
        parms.addBodyParameter("state",""+state);
        Log.e(TAG, "id   " + id);
        Log.e(TAG, "state   " + state);
        x.http().post(parms, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                dismissProgressDialog();
                SaveLog.SaveSuccess(url,s);
                Log.e(TAG, "tbTacit    " + s);
                try {
                    JSONObject json = new JSONObject(s);
                    boolean success = json.getBoolean("success");
                    if (success){
                        showToast("操作成功");
                    }else {
                        String errorMessage= json.getString("errorMessage");
                        errorExecute("",errorMessage,TaoBaoAccountActivity.this);
                    }
                    // The list reloads whether the server accepted the change or not, so each
                    // switch is redrawn from the server's state rather than from the tap.
                    loaddata();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(Throwable throwable, boolean b) {
                dismissProgressDialog();
                SaveLog.SaveError(url,throwable.toString());
            }
            @Override
            public void onCancelled(Callback.CancelledException e) {
                // No dismiss here; onFinished, which follows a cancel, closes the dialog.
                Log.e(TAG, "s onCancelled  ");
            }
            @Override
            public void onFinished() {
                dismissProgressDialog();
                Log.e(TAG, "s onFinished  ");
            }
        });
    }




    /**
     * Loads the bank list from AppConfig.getBankList for the real-name step. It opens
     * UpBankActivity only when the list is non-empty, and otherwise just shows a toast.
     */
    void getupcardlist() {
        if (!BaseUtils.isNetWork(TaoBaoAccountActivity.this)) {
            showToast("请检查网络");
            return;
        }
        showLoading2("正在加载");
        String access_token = UserUtil.gettoken(TaoBaoAccountActivity.this);
        String url = AppConfig.getBankList;
        RequestParams parms = new RequestParams(url);
        parms.addHeader("access_token", access_token);
        x.http().post(parms, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                SaveLog.SaveSuccess(url,s);
                dismissProgressDialog();
                Log.e(TAG, "getBankList    " + s);
                try {
                    JSONObject json = new JSONObject(s);
                    boolean success = json.getBoolean("success");
                    if (success) {
                        JSONArray content = json.getJSONArray("content");
                        List<Bank> allbank=new Gson().fromJson(content.toString(), new TypeToken<List<Bank>>(){}.getType());
                        // An empty list never opens the next screen. A non-empty one is passed as
                        // a Serializable extra, which works because Gson builds an ArrayList for a
                        // List target.
                        if (allbank.size()>0){
                          showToast("请先提交实名认证");
                            Intent intent=new Intent();
                            intent.putExtra("allbank", (Serializable) allbank);
                            intent.setClass(TaoBaoAccountActivity.this,UpBankActivity.class);
                            startActivity(intent);
                        }else {
                            showToast("获取银行列表为空");
                        }
                    } else {
                        String errorMessage= json.getString("errorMessage");
                        errorExecute("",errorMessage,TaoBaoAccountActivity.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(Throwable throwable, boolean b) {
                SaveLog.SaveError(url,throwable.toString());
                Log.e(TAG, "getBankList  onError   " + b);
                Log.e(TAG, "getBankList  throwable   " + throwable.toString());
                dismissProgressDialog();
            }
            @Override
            public void onCancelled(Callback.CancelledException e) {
                Log.e(TAG, "getBankList  onCancelled  ");
                dismissProgressDialog();
            }
            @Override
            public void onFinished() {
                Log.e(TAG, "getBankList  onFinished  ");
                dismissProgressDialog();
            }
        });
    }


    /**
     * Binds one row per account from allTaoBaoAccount, reusing recycled rows through ViewHolder.
     * It also wires the resubmit link and the order-taking switch of each row to the bean at that
     * position.
     */
    class Adapter extends BaseAdapter{

        @Override
        public int getCount() {
            return allTaoBaoAccount.size();
        }
        @Override
        public Object getItem(int position) {
            return allTaoBaoAccount.get(position);
        }
        @Override
        public long getItemId(int position) {
            return 0;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder=null;
            // A new row has its child views looked up once and cached in the tag; a recycled row
            // reuses them, so every field below must be reset for the new bean.
            if (convertView==null){
                holder=new ViewHolder();
                convertView= LayoutInflater.from(TaoBaoAccountActivity.this).inflate(R.layout.item_taobao_account,null);
                holder.item_taobao_account_wangwang=(TextView)convertView.findViewById(R.id.item_taobao_account_wangwang);
                holder.item_taobao_account_sex=(TextView)convertView.findViewById(R.id.item_taobao_account_sex);
                holder.item_taobao_account_age=(TextView)convertView.findViewById(R.id.item_taobao_account_age);
                holder.item_taobao_account_xinyu=(GifImageView)convertView.findViewById(R.id.item_taobao_account_xinyu);
                holder.item_taobao_account_status=(TextView)convertView.findViewById(R.id.item_taobao_account_status);
                holder.layout_jiedan=(LinearLayout)convertView.findViewById(R.id.layout_jiedan);
                holder.switchview=(SwitchView)convertView.findViewById(R.id.switchview);
                holder.tv_reprenzheng=(TextView)convertView.findViewById(R.id.tv_reprenzheng);
                convertView.setTag(holder);
            }else {
                holder=(ViewHolder)convertView.getTag();
            }
            TaoBaoAccount bean = allTaoBaoAccount.get(position);
            // Prefixing with "" turns a null value into the text "null" instead of throwing inside
            // setText.
            holder.item_taobao_account_wangwang.setText(""+bean.getWangWang());
            String gender = bean.getGender();
            // getGender must not return null, or contains throws. Any value containing '1', such
            // as "1", shows the female label, and everything else shows the male label.
            if (gender.contains("1")){
                holder.item_taobao_account_sex.setText("女");
            }else {
                holder.item_taobao_account_sex.setText("男");
            }
            holder.item_taobao_account_age.setText(""+bean.getAge());
            int creditPoints = bean.getCreditPoints();
            // INVISIBLE rather than GONE keeps the badge's space, so zero-point rows stay aligned
            // with rows that show a GIF chosen by creditPoints.
            if (creditPoints>0){
                holder.item_taobao_account_xinyu.setVisibility(View.VISIBLE);
                DWAdminUtil.GifSelectShow(holder.item_taobao_account_xinyu,creditPoints);
            }else {
                holder.item_taobao_account_xinyu.setVisibility(View.INVISIBLE);
            }
            int state = bean.getState();
            // review status: 2 pending, 3 approved (order taking can be toggled), 4 rejected
            int status = bean.getStatus();
            // Only statuses 2, 3 and 4 set the status text, switch area and resubmit link; any
            // other value sets none of them, so a recycled row keeps what its previous account
            // showed.
            switch (status) {
                case 2:
                    holder.item_taobao_account_status.setText("审核中");
                    holder.item_taobao_account_status.setTextColor(getResources().getColor(R.color.col_153));
                    holder.layout_jiedan.setVisibility(View.GONE);
                    holder.tv_reprenzheng.setVisibility(View.GONE);
                    break;
                case 3:
                    holder.item_taobao_account_status.setText("审核通过");
                    holder.item_taobao_account_status.setTextColor(getResources().getColor(R.color.col_229_40_31));
                    holder.layout_jiedan.setVisibility(View.VISIBLE);
                    // The switch is opened only for state 1, matching what changestate treats as
                    // "on".
                    if (state == 1) {
                        holder.switchview.setOpened(true);
                    } else {
                        holder.switchview.setOpened(false);
                    }
                    holder.tv_reprenzheng.setVisibility(View.GONE);
                    break;
                case 4:
                    holder.item_taobao_account_status.setText("审核未通过");
                    holder.item_taobao_account_status.setTextColor(getResources().getColor(R.color.red));
                    holder.layout_jiedan.setVisibility(View.GONE);
                    holder.tv_reprenzheng.setVisibility(View.VISIBLE);
                    break;
                }

            // Listeners are set on every bind because the row may now show a different account;
            // each click handler captures this bind's bean. The link is visible only for status 4
            // and reopens the auth screen with the rejected account passed as the extra "bean".
            holder.tv_reprenzheng.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent();
                    intent.setClass(TaoBaoAccountActivity.this,TaoBaoAuthActivity.class);
                    intent.putExtra("bean", bean);
                    startActivity(intent);
                }
            });
            // The tap does not read the switch's own open flag; changestate decides the new state
            // from the bean's state as last loaded.
            holder.switchview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changestate(bean);
                }
            });
            return convertView;
        }

        /**
         * Holds the row's child views so getView skips findViewById on recycled rows; it is stored
         * as the row's tag.
         */
        class ViewHolder{
            TextView item_taobao_account_wangwang;
            TextView item_taobao_account_sex;
            TextView item_taobao_account_age;
            TextView item_taobao_account_status;
            GifImageView item_taobao_account_xinyu;
            LinearLayout layout_jiedan;
            SwitchView switchview;
            TextView tv_reprenzheng;
        }
    }
}
