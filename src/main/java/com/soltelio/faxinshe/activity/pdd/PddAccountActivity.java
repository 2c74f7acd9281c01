/*
 * Shows the signed-in user's PddAccount records in a pull-to-refresh XListView, and lets the user
 * add an account, switch an approved account's state, or authenticate again. loaddata posts to the
 * pddList endpoint on every onResume and on pull refresh, then replaces allPddAccount with the
 * parsed records; the inner Adapter draws its rows from that shared list. The add button runs
 * getpikedetail first. If the returned basic name is blank it moves on to getupcardlist, which
 * opens UpBankActivity with the bank list; otherwise it opens PddAuthActivity. Each row's switch
 * calls changestate, which posts the flipped state and then reloads the list. Every request sends
 * the token from UserUtil as an access_token header.
 */
package com.soltelio.faxinshe.activity.pdd;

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
import com.soltelio.faxinshe.bean.PddAccount;
import com.soltelio.faxinshe.showdata.ImageShowActivity;
import com.soltelio.faxinshe.util.AppConfig;
import com.soltelio.faxinshe.util.BaseUtils;
import com.soltelio.faxinshe.util.SaveLog;
import com.soltelio.faxinshe.util.UserUtil;
import com.soltelio.faxinshe.util.XListViewUtil;
import com.soltelio.faxinshe.view.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class PddAccountActivity extends BaseActivity
{

    String TAG = "PddAccountActivity";
    ImageView back;
    XListView list_pdd;
    Button btn_addpdd;
    /**
     * The adapter is built when the field is initialised and reads allPddAccount on every call.
     * Reassigning the list field and then calling notifyDataSetChanged is therefore enough to
     * redraw.
     */
    Adapter adapter = new Adapter();
    /**
     * Starts empty, so the adapter reports zero rows until the first successful load. loaddata
     * replaces this list with a new one and never changes it in place.
     */
    List<PddAccount> allPddAccount = new ArrayList<>();

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdd_account);
        initview();
    }

    @Override public void findviewWithId()
    {
        back = (ImageView) findViewById(R.id.back);
        list_pdd = (XListView) findViewById(R.id.list_pdd);
        btn_addpdd = (Button) findViewById(R.id.btn_addpdd);
    }

    @Override public void initListener()
    {
        back.setOnClickListener(this);
        btn_addpdd.setOnClickListener(this);
        // The list request sends no paging parameter, so only pull refresh is enabled and
        // onLoadMore is left empty.
        list_pdd.setPullLoadEnable(false);
        list_pdd.setPullRefreshEnable(true);
        list_pdd.setXListViewListener(new XListView.IXListViewListener() {
            @Override public void onRefresh()
            {
                loaddata();
            }

            @Override public void onLoadMore()
            {

            }
        });
        list_pdd.setAdapter(adapter);
    }

    @Override public void initdata()
    {

    }

    /**
     * Reloading here means the list is fetched again after PddAuthActivity, UpBankActivity or
     * ImageShowActivity closes. The first load also comes from here, because initdata does
     * nothing.
     */
    @Override public void onResume()
    {
        loaddata();
        super.onResume();
    }

    @Override public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.back:
                finish();
                break;
            case R.id.btn_addpdd:
                getpikedetail();
                break;
        }
    }

    /**
     * Fetches the whole account list and swaps it into allPddAccount. The refresh indicator is
     * stopped on every path: no network, success, error, cancel and finish. A pull that started
     * the call therefore never leaves the header spinning. A body that can't be parsed shows the
     * loadfail toast and keeps the old rows.
     */
    void loaddata()
    {
        if (!BaseUtils.isNetWork(this))
        {
            showToast("请检查网络");
            // Called here as well, because a pull refresh may already have started the header
            // animation before the network check fails.
            XListViewUtil.endload(list_pdd);
            return;
        }
        showLoading2("加载中");
        String access_token = UserUtil.gettoken(this);
        String url = "https://api.shop.example/pike/pddList";
        RequestParams parms = new RequestParams(url);
        parms.addHeader("access_token", access_token);
        x.http().post(parms, new Callback.CommonCallback<String>() {
            @Override public void onSuccess(String s)
            {
                dismissProgressDialog();
                SaveLog.SaveSuccess("https://api.shop.example/pike/pddList", s);
                XListViewUtil.endload(list_pdd);
                Log.e(TAG, "pddList    " + s);
                try
                {
                    JSONObject json = new JSONObject(s);
                    // getBoolean throws JSONException when "success" is missing or not a boolean,
                    // so such a reply falls into the catch below.
                    boolean success = json.getBoolean("success");
                    if (success)
                    {
                        JSONObject content = json.getJSONObject("content");
                        JSONArray records = content.getJSONArray("records");
                        Gson gson = new Gson();
                        // Gson maps each JSON record to a PddAccount by field name. The field now
                        // points to a new list, which the adapter picks up on the next notify.
                        allPddAccount = gson.fromJson(records.toString(),
                            new TypeToken<List<PddAccount>>() {
                            }.getType());
                        adapter.notifyDataSetChanged();
                    }
                    else
                    {
                        String errorMessage = json.getString("errorMessage");
                        // A server-side failure hands its errorMessage to errorExecute with an
                        // empty first argument and leaves the current rows unchanged.
                        errorExecute("", errorMessage, PddAccountActivity.this);
                    }
                }
                catch (JSONException e)
                {
                    showToast(R.string.loadfail);
                    e.printStackTrace();
                }
            }

            @Override public void onError(Throwable throwable, boolean b)
            {
                dismissProgressDialog();
                SaveLog.SaveError("https://api.shop.example/pike/pddList", throwable.toString());
                Log.e(TAG, "s onError   " + b);
                XListViewUtil.endload(list_pdd);
            }

            @Override public void onCancelled(Callback.CancelledException e)
            {
                Log.e(TAG, "s onCancelled  ");
                XListViewUtil.endload(list_pdd);
            }

            @Override public void onFinished()
            {
                dismissProgressDialog();
                Log.e(TAG, "s onFinished  ");
                XListViewUtil.endload(list_pdd);
            }
        });
    }

    /**
     * Decides where the add button leads, based on the pike/get reply. It needs a "content" object
     * that holds both "pike" and "basic"; if either is missing, the JSONException is caught and
     * the user is not sent anywhere.
     */
    void getpikedetail()
    {
        if (!BaseUtils.isNetWork(this))
        {
            showToast("请检查网络");
            return;
        }
        showLoading2("正在加载");
        String access_token = UserUtil.gettoken(this);
        String url = "https://api.shop.example/pike/get";
        RequestParams parms = new RequestParams(url);
        parms.addHeader("access_token", access_token);
        x.http().post(parms, new Callback.CommonCallback<String>() {
            @Override public void onSuccess(String s)
            {

                SaveLog.SaveSuccess("https://api.shop.example/pike/get", s);
                dismissProgressDialog();
                Log.e(TAG, "pikeget    " + s);
                try
                {
                    JSONObject json = new JSONObject(s);
                    boolean success = json.getBoolean("success");
                    if (success)
                    {
                        JSONObject content = json.getJSONObject("content");
                        // The result is not kept. The call still matters, because getJSONObject
                        // throws when "pike" is absent or not an object, which stops the flow
                        // before any navigation.
                        content.getJSONObject("pike");
                        JSONObject basic = content.getJSONObject("basic");
                        // On Android, org.json getString turns a JSON null into the text "null".
                        // So {"name":null} yields "null", hits the contains check and takes the
                        // getupcardlist path, just like an empty name.
                        String useraccount = basic.getString("name");
                        if (useraccount == null || TextUtils.isEmpty(useraccount)
                            || useraccount.contains("null"))
                        {
                            // With no name on record, the bank list is loaded so the user can
                            // submit identity details first.
                            getupcardlist();
                        }
                        else
                        {
                            Intent intent = new Intent();
                            intent.setClass(PddAccountActivity.this, PddAuthActivity.class);
                            // Opened with request code 520. The list is also refreshed by onResume
                            // when the user comes back.
                            startActivityForResult(intent, 520);
                        }
                    }
                    else
                    {
                        String errorMessage = json.getString("errorMessage");
                        errorExecute("", errorMessage, PddAccountActivity.this);
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            @Override public void onError(Throwable throwable, boolean b)
            {
                SaveLog.SaveError("https://api.shop.example/pike/get", throwable.toString());
                Log.e(TAG, "s onError   " + b);
                dismissProgressDialog();
            }

            @Override public void onCancelled(Callback.CancelledException e)
            {
                Log.e(TAG, "s onCancelled  ");
                dismissProgressDialog();
            }

            @Override public void onFinished()
            {
                Log.e(TAG, "s onFinished  ");
                dismissProgressDialog();
            }
        });
    }

    /**
     * Builds one row per PddAccount from allPddAccount. Click listeners are set again on every
     * bind, so a recycled view always acts on its current bean.
     */
    class Adapter extends BaseAdapter
    {

        @Override public int getCount()
        {
            return allPddAccount.size();
        }

        @Override public Object getItem(int position)
        {
            return allPddAccount.get(position);
        }

        @Override public long getItemId(int position)
        {
            // Every row reports id 0, so item ids don't tell rows apart.
            return 0;
        }

        @Override public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            // A new row view is inflated only when none is offered for reuse. Its child views are
            // looked up once and kept in a ViewHolder stored in the view's tag.
            if (convertView == null)
            {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(PddAccountActivity.this).inflate(
                    R.layout.item_pdd_account, null);
                holder.item_pdd_account_img1 = (ImageView) convertView.findViewById(
                    R.id.item_pdd_account_img1);
                holder.item_pdd_account_img2 = (ImageView) convertView.findViewById(
                    R.id.item_pdd_account_img2);
                holder.item_pdd_account_status = (TextView) convertView.findViewById(
                    R.id.item_pdd_account_status);
                holder.item_pdd_account_sex = (TextView) convertView.findViewById(
                    R.id.item_pdd_account_sex);
                holder.item_pdd_account_age = (TextView) convertView.findViewById(
                    R.id.item_pdd_account_age);
                holder.layout_jiedan = (LinearLayout) convertView.findViewById(R.id.layout_jiedan);
                holder.switchview = (SwitchView) convertView.findViewById(R.id.switchview);
                holder.tv_reprenzheng = (TextView) convertView.findViewById(R.id.tv_reprenzheng);

                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            // Made final so the click listeners below capture this row's bean and image paths, not
            // a later position's.
            final PddAccount bean = allPddAccount.get(position);
            final String pddImg = bean.getPddImg();
            final String wxImg = bean.getWxImg();
            // Image paths may be absolute or relative. A value that starts with "http" is used as
            // it is; any other value, such as "a/b.jpg", is appended to the fixed image host
            // prefix. The same resolved address is passed to ImageShowActivity under "imgnetpath".
            if (wxImg.startsWith("http"))
            {
                ImageLoader.getInstance().displayImage(wxImg, holder.item_pdd_account_img1);
                // The listener is replaced on every bind, so a recycled row opens its own image
                // and not the previous row's.
                holder.item_pdd_account_img1.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v)
                    {
                        Intent tv_help_2 = new Intent();
                        tv_help_2.setClass(PddAccountActivity.this, ImageShowActivity.class);
                        tv_help_2.putExtra("imgnetpath", wxImg);
                        startActivity(tv_help_2);
                    }
                });
            }
            else
            {
                ImageLoader.getInstance().displayImage("http://images.shop.example/" + wxImg,
                    holder.item_pdd_account_img1);
                holder.item_pdd_account_img1.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v)
                    {
                        Intent tv_help_2 = new Intent();
                        tv_help_2.setClass(PddAccountActivity.this, ImageShowActivity.class);
                        tv_help_2.putExtra("imgnetpath", "http://images.shop.example/" + wxImg);
                        startActivity(tv_help_2);
                    }
                });
            }

            // The same resolution is applied to pddImg for the second image view.
            if (pddImg.startsWith("http"))
            {
                ImageLoader.getInstance().displayImage(pddImg, holder.item_pdd_account_img2);
                holder.item_pdd_account_img2.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v)
                    {
                        Intent tv_help_2 = new Intent();
                        tv_help_2.setClass(PddAccountActivity.this, ImageShowActivity.class);
                        tv_help_2.putExtra("imgnetpath", pddImg);
                        startActivity(tv_help_2);
                    }
                });
            }
            else
            {
                ImageLoader.getInstance().displayImage("http://images.shop.example/" + pddImg,
                    holder.item_pdd_account_img2);
                holder.item_pdd_account_img2.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v)
                    {
                        Intent tv_help_2 = new Intent();
                        tv_help_2.setClass(PddAccountActivity.this, ImageShowActivity.class);
                        tv_help_2.putExtra("imgnetpath", "http://images.shop.example/" + pddImg);
                        startActivity(tv_help_2);
                    }
                });
            }
            // Only a gender of "0" (compared ignoring case) gets the first label. Any other value,
            // including an empty string, gets the second.
            if (bean.getGender().equalsIgnoreCase("0"))
            {
                holder.item_pdd_account_sex.setText("男");
            }
            else
            {
                holder.item_pdd_account_sex.setText("女");
            }
            // Concatenating with "" passes a String. If the int went to setText directly, it would
            // be read as a string resource id.
            holder.item_pdd_account_age.setText("" + bean.getAge());
            final int state = bean.getState();
            final int status = bean.getStatus();

            // Status 2, 3 and 4 each set the status text, its colour and whether the switch area
            // and the re-authenticate link are shown. Only status 3 shows the switch; only status
            // 4 shows the link.
            switch (status)
            {
                case 2:
                    holder.item_pdd_account_status.setText("审核中");
                    holder.item_pdd_account_status.setTextColor(getResources().getColor(
                        R.color.col_153));
                    holder.layout_jiedan.setVisibility(View.GONE);
                    holder.tv_reprenzheng.setVisibility(View.GONE);
                    break;
                case 3:
                    holder.item_pdd_account_status.setText("审核通过");
                    holder.item_pdd_account_status.setTextColor(getResources().getColor(
                        R.color.col_229_40_31));
                    holder.layout_jiedan.setVisibility(View.VISIBLE);
                    // The switch appears on only when state is exactly 1; every other value shows
                    // it off.
                    if (state == 1)
                    {
                        holder.switchview.setOpened(true);
                    }
                    else
                    {
                        holder.switchview.setOpened(false);
                    }
                    holder.tv_reprenzheng.setVisibility(View.GONE);
                    break;
                case 4:
                    holder.item_pdd_account_status.setText("审核未通过");
                    holder.item_pdd_account_status.setTextColor(getResources().getColor(
                        R.color.red));
                    holder.layout_jiedan.setVisibility(View.GONE);
                    holder.tv_reprenzheng.setVisibility(View.VISIBLE);
                    break;
            }
            // Set on every row, but it can only be tapped when status 4 makes the link visible. It
            // sends the bean to PddAuthActivity under "bean", using plain startActivity with no
            // result expected.
            holder.tv_reprenzheng.setOnClickListener(new View.OnClickListener() {//重新认证
                @Override public void onClick(View v)
                {
                    Intent intent = new Intent();
                    intent.setClass(PddAccountActivity.this, PddAuthActivity.class);
                    intent.putExtra("bean", bean);
                    startActivity(intent);
                }
            });
            // The switch tap doesn't update the row itself. changestate posts the new state and
            // then reloads, so the row shows whatever state the server returns.
            holder.switchview.setOnClickListener(new View.OnClickListener() {//切换状态
                @Override public void onClick(View v)
                {
                    changestate(bean);
                }
            });
            return convertView;
        }

        class ViewHolder
        {
            ImageView item_pdd_account_img1, item_pdd_account_img2;
            SwitchView switchview;
            TextView item_pdd_account_status, item_pdd_account_sex, item_pdd_account_age,
                tv_reprenzheng;
            LinearLayout layout_jiedan;
        }
    }

    /**
     * Sends the opposite of the bean's current state, for the account given by its id. A state of
     * 1 sends 0; any other value, for example 0 or 2, sends 1. The list is reloaded after any
     * reply that can be parsed.
     */
    void changestate(final PddAccount bean)
    {
        if (!BaseUtils.isNetWork(this))
        {
            showToast("请检查网络");
            return;
        }
        showLoading2("加载中");
        String access_token = UserUtil.gettoken(this);
        String url = "https://api.shop.example//pike/pddTacit";
        RequestParams parms = new RequestParams(url);
        parms.addHeader("access_token", access_token);
        final int state;
        if (bean.getState() == 1)
        {
            state = 0;
        }
        else
        {
            state = 1;
        }
        // id and state go out as string form fields in the POST body.
        final long id = bean.getId();
        parms.addBodyParameter("id", "" + id);
        parms.addBodyParameter("state", "" + state);
        Log.e(TAG, "id   " + id);
        Log.e(TAG, "state   " + state);
        x.http().post(parms, new Callback.CommonCallback<String>() {
            @Override public void onSuccess(String s)
            {
                dismissProgressDialog();
                SaveLog.SaveSuccess("https://api.shop.example//pike/tbTacit", s);
                Log.e(TAG, "tbTacit    " + s);
                try
                {
                    JSONObject json = new JSONObject(s);
                    boolean success = json.getBoolean("success");
                    if (success)
                    {
                        showToast("操作成功");
                    }
                    else
                    {
                        String errorMessage = json.getString("errorMessage");
                        errorExecute("", errorMessage, PddAccountActivity.this);
                    }
                    // Reloads whether the change worked or not. That way the switch, which the
                    // user may have already flipped on screen, goes back to the state the server
                    // holds.
                    loaddata();
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            @Override public void onError(Throwable throwable, boolean b)
            {
                dismissProgressDialog();
                SaveLog.SaveError("https://api.shop.example//pike/tbTacit", throwable.toString());
            }

            @Override public void onCancelled(Callback.CancelledException e)
            {
                Log.e(TAG, "s onCancelled  ");
            }

            @Override public void onFinished()
            {
                dismissProgressDialog();
                Log.e(TAG, "s onFinished  ");
            }
        });
    }

    /**
     * Loads the bank list from AppConfig.getBankList. getupcardlist only runs after getpikedetail
     * finds no name on record. Unlike the account list, the "content" here is a JSON array, not an
     * object holding records.
     */
    void getupcardlist()
    {
        if (!BaseUtils.isNetWork(this))
        {
            showToast("请检查网络");
            return;
        }
        showLoading2("正在加载");
        String access_token = UserUtil.gettoken(this);
        String url = AppConfig.getBankList;
        RequestParams parms = new RequestParams(url);
        parms.addHeader("access_token", access_token);
        x.http().post(parms, new Callback.CommonCallback<String>() {
            @Override public void onSuccess(String s)
            {
                SaveLog.SaveSuccess(AppConfig.getBankList, s);
                dismissProgressDialog();
                Log.e(TAG, "getBankList    " + s);
                try
                {
                    JSONObject json = new JSONObject(s);
                    boolean success = json.getBoolean("success");
                    if (success)
                    {
                        JSONArray content = json.getJSONArray("content");
                        Gson gson = new Gson();
                        List<Bank> allbank = gson.fromJson(content.toString(),
                            new TypeToken<List<Bank>>() {
                            }.getType());
                        // A non-empty list shows a toast and opens UpBankActivity with the whole
                        // list as a Serializable extra. The cast works because Gson fills a List
                        // type with an ArrayList.
                        if (allbank.size() > 0)
                        {
                            showToast("请先提交实名认证");
                            final Intent intent = new Intent();
                            intent.putExtra("allbank", (Serializable) allbank);
                            intent.setClass(PddAccountActivity.this, UpBankActivity.class);
                            startActivity(intent);
                        }
                        else
                        {
                            // An empty list only shows a toast; no screen is opened.
                            showToast("获取银行列表为空");
                        }
                    }
                    else
                    {
                        String errorMessage = json.getString("errorMessage");
                        errorExecute("", errorMessage, PddAccountActivity.this);
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            @Override public void onError(Throwable throwable, boolean b)
            {
                SaveLog.SaveError(AppConfig.getBankList, throwable.toString());
                Log.e(TAG, "getBankList  onError   " + b);
                Log.e(TAG, "getBankList  throwable   " + throwable.toString());
                dismissProgressDialog();
            }

            @Override public void onCancelled(Callback.CancelledException e)
            {
                Log.e(TAG, "getBankList  onCancelled  ");
                dismissProgressDialog();
            }

            @Override public void onFinished()
            {
                Log.e(TAG, "getBankList  onFinished  ");
                dismissProgressDialog();
            }
        });
    }
}
