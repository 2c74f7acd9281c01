/*
 * Hosts the order screen: four tab headers over a ViewPager of Fragment_order1 to Fragment_order4,
 * plus a grab-order button (tv_qiangdan) that drives a chain of network calls. A tap runs
 * loaddata, which posts to tbList, keeps the accounts with status 3 and lists them in a popup. A
 * row's button calls qiangdang with that account id, and on success it broadcasts
 * Constant.Fra3HBroadcast with dump 1. The inner receiver turns that into a page switch, and
 * onPageSelected then calls changePosition, which recolors the headers and broadcasts
 * Constant.RepreshOrderListBroad with a 1-based flag. The isallowqiangdan flag and the tv_qiangdan
 * listener are the shared state that keep these requests from overlapping.
 */
package com.soltelio.faxinshe.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltelio.faxinshe.R;
import com.soltelio.faxinshe.activity.MessageListActivity;
import com.soltelio.faxinshe.activity.taobao.IdentityAuthStep1Activity;
import com.soltelio.faxinshe.activity.taobao.TaoBaoAccountActivity;
import com.soltelio.faxinshe.adapter.FragmentAdapter;
import com.soltelio.faxinshe.base.BaseFragment;
import com.soltelio.faxinshe.base.Constant;
import com.soltelio.faxinshe.bean.Pike;
import com.soltelio.faxinshe.bean.TBAuth;
import com.soltelio.faxinshe.bean.TaoBaoAccount;
import com.soltelio.faxinshe.bean.UserBasic;
import com.soltelio.faxinshe.util.BaseUtils;
import com.soltelio.faxinshe.util.SaveLog;
import com.soltelio.faxinshe.util.SharedPreferencesUtil;
import com.soltelio.faxinshe.util.UserUtil;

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
 * View wiring comes from the BaseFragment hooks findviewWithId, initListener and initdata, and
 * every click is routed to onClick because this fragment registers itself as the listener.
 */
public class Fragment3 extends BaseFragment {

    View rootview;
    LinearLayout fra3_layout1;
    LinearLayout fra3_layout2;
    LinearLayout fra3_layout3;
    LinearLayout fra3_layout4;
    TextView fra3_layout1_tv;
    TextView fra3_layout2_tv;
    TextView fra3_layout3_tv;
    TextView fra3_layout4_tv;
    View fra3_layout1_line;
    View fra3_layout2_line;
    View fra3_layout3_line;
    View fra3_layout4_line;
    ViewPager fra3_Viewpager;
    TextView tv_qiangdan;
    ImageView tomessage;
    Activity activity;
    /**
     * Gate for the grab button. onClick clears it before calling loaddata, and it is set back when
     * loaddata's request succeeds or finishes, or when a countdown from qiangdangdaojishi ends.
     */
    boolean isallowqiangdan = true;
    /**
     * Holds the countdown most recently started by qiangdangdaojishi; timeint keeps its whole
     * seconds left and is only logged.
     */
    CountDownTimer timer = null;
    long timeint = 0;
    /**
     * Static so that settaskvalue can reach them without an instance. They point at the views from
     * the latest findviewWithId run, so settaskvalue throws NullPointerException if it is called
     * before that has run.
     */
    static TextView tv_fra3_monthtask, tv_fra3_todaytask;

    protected static final String TAG = "Fragment3";
    /**
     * Registered on the activity in onCreate and unregistered in onDestroy, so it listens for the
     * whole life of the fragment object, even while its view is torn down.
     */
    Fra3HBroadcast fra3HBroadcast = new Fra3HBroadcast();
    /**
     * At most one popup is kept; popShowTaoBaoAccount dismisses the old one before assigning a new
     * one here.
     */
    PopupWindow mPopupWindow;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Cached once and used by every later method for intents, broadcasts, network checks and
        // preferences, so it must be set before any of them runs.
        activity = getActivity();
        activity.registerReceiver(fra3HBroadcast, new IntentFilter(Constant.Fra3HBroadcast));
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated and wired only once and then reused, so the pager, its adapter and
        // the child fragments survive repeated onCreateView calls.
        if (rootview == null) {
            rootview = inflater.inflate(R.layout.fra_3, container, false);
            initview();
        }
        //缓存的rootview需要判断是否已经被加过parent， 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootview.getParent();
        if (parent != null) {
            parent.removeView(rootview);
        }
        return rootview;
    }

    @Override
    public void onClick(View v) {
        // The four headers map in order to pager pages 0 to 3. Changing the page fires
        // onPageSelected, which does the recoloring and the refresh broadcast.
        switch (v.getId()) {
            case R.id.tomessage:
                Intent tomessage = new Intent();
                tomessage.setClass(activity, MessageListActivity.class);
                startActivity(tomessage);
                break;
            case R.id.fra3_layout1:
                fra3_Viewpager.setCurrentItem(0);
                break;
            case R.id.fra3_layout2:
                fra3_Viewpager.setCurrentItem(1);
                break;
            case R.id.fra3_layout3:
                fra3_Viewpager.setCurrentItem(2);
                break;
            case R.id.fra3_layout4:
                fra3_Viewpager.setCurrentItem(3);
                break;
            case R.id.tv_qiangdan:
                // First tap closes the gate and starts loaddata. Later taps while it is closed
                // only produce a throttled toast.
                if (isallowqiangdan) {
                    isallowqiangdan = false;
                    loaddata();
                } else {
                    long nowtime = new Date().getTime();
                    // The last toast time is kept in shared preferences and compared with the
                    // current time. For example, a toast at 10,000 ms stores 10,000; a tap at
                    // 11,500 differs by 1,500 and stays silent, while a tap at 12,100 differs by
                    // 2,100, shows the toast and stores 12,100.
                    long lasttipqiangdan = (long) SharedPreferencesUtil.getData("lasttipqiangdan", 0L);
                    if ((nowtime - lasttipqiangdan) > 2000) {
                        SharedPreferencesUtil.putData("lasttipqiangdan", nowtime);
                        showToast("您的操作频繁，请稍后再抢单");
                    }
                }
                break;
            default:
                break;
        }
    }

    void qiangdangdaojishi() {
        // Runs for 5,000 ms and ticks every 1,000 ms. A tick at 4,998 ms left stores 4, because
        // the division truncates. When it finishes, the grab gate reopens.
        timer = new CountDownTimer(5 * 1000, 1000) { // 5 秒倒计时
            @Override
            public void onTick(long millisUntilFinished) {
                timeint = millisUntilFinished / 1000;
                Log.e(TAG, "倒计时   " + timeint);
            }

            @Override
            public void onFinish() {
                isallowqiangdan = true;
            }
        }.start();
    }


    /**
     * Posts the stored token to tbList and branches on the account list it returns. With no
     * accounts, or none with status 3, it opens TaoBaoAccountActivity; otherwise it shows the
     * selection popup.
     */
    void loaddata() {
        if (!BaseUtils.isNetWork(activity)) {
            showToast("请检查网络");
            return;
        }
        showLoading2("加载中");

        final String access_token = UserUtil.gettoken(activity);

        final String url = "https://admin.example/pike/tbList";
        RequestParams parms = new RequestParams(url);
        //添加头
        parms.addHeader("access_token", access_token);
        x.http().post(parms, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                // The gate reopens before parsing, so a malformed body still leaves the button
                // usable.
                isallowqiangdan = true;
                dismissProgressDialog();
                SaveLog.SaveSuccess(url, s);
                Log.e(TAG, "tbList    " + s);
                try {
                    JSONObject json = new JSONObject(s);
                    boolean success = json.getBoolean("success");
                    if (success) {
                        JSONObject content = json.getJSONObject("content");
                        JSONArray records = content.getJSONArray("records");
                        // Gson maps the records array to beans. An empty array gives size 0, which
                        // takes the branch that sends the user to add an account.
                        List<TaoBaoAccount> allTaoBaoAccount = new Gson().fromJson(records.toString(), new TypeToken<List<TaoBaoAccount>>() {
                        }.getType());
                        if (allTaoBaoAccount.size() == 0) {
                            showToast("请先添加淘宝认证再抢单哦");
                            //无淘宝账号
                            Intent intent = new Intent();
                            intent.setClass(activity, TaoBaoAccountActivity.class);
                            startActivity(intent);
                        } else {
                            //筛选审核通过的
                            List<TaoBaoAccount> allTaoBaoAccountTMP = new ArrayList<>();
                            for (int i = 0; i < allTaoBaoAccount.size(); i++) {
                                // Only status 3 is kept. For example, statuses [1, 3, 3] give a
                                // two-row popup, and [1, 2] give the toast and the account screen
                                // instead.
                                if (allTaoBaoAccount.get(i).getStatus() == 3) {
                                    allTaoBaoAccountTMP.add(allTaoBaoAccount.get(i));
                                }
                            }
                            if (allTaoBaoAccountTMP.size() > 0) {
                                //有审核通过的淘宝账号
                                popShowTaoBaoAccount(allTaoBaoAccountTMP);
                            } else {
                                //非审核通过的
                                showToast("暂没有通过审核的淘宝帐号");
                                Intent intent = new Intent();
                                intent.setClass(activity, TaoBaoAccountActivity.class);
                                startActivity(intent);
                            }
                        }
                    } else {
                        // A false success with no errorMessage key throws JSONException here and
                        // lands in the catch below.
                        String errorMessage = json.getString("errorMessage");
                        errorExecute("", errorMessage, activity);
                    }
                } catch (JSONException e) {
                    // Any JSONException, including a missing success or content key, is only
                    // printed. The user sees just the dismissed loading dialog.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                dismissProgressDialog();
                SaveLog.SaveError(url, throwable.toString());
                Log.e(TAG, "s onError   " + b);
            }

            @Override
            public void onCancelled(CancelledException e) {
                Log.e(TAG, "s onCancelled  ");
            }

            @Override
            public void onFinished() {
                // onFinished follows success, error and cancel alike, so the gate always reopens
                // once the request is over.
                isallowqiangdan = true;
                dismissProgressDialog();
                Log.e(TAG, "s onFinished  ");
            }
        });
    }

    private void dissmisspopwindow() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * Builds a full-screen popup whose list has one row per passed account. Each row's button
     * hands that account's id to qiangdang.
     */
    private void popShowTaoBaoAccount(final List<TaoBaoAccount> allTaoBaoAccount) {
        dissmisspopwindow();
        View view = LayoutInflater.from(activity).inflate(R.layout.poptaobaoaccount, null);
        // MATCH_PARENT in both directions makes the popup cover the whole window, so its
        // translucent background dims everything behind the list.
        mPopupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        //设置可获得焦点
        mPopupWindow.setFocusable(true);
        // Focusable with outside touches off, the popup keeps input until the close icon or a row
        // button dismisses it through dissmisspopwindow.
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        ListView list_taobaoaccount = view.findViewById(R.id.list_taobaoaccount);
        ImageView poptaobaoaccount_close = view.findViewById(R.id.poptaobaoaccount_close);
        list_taobaoaccount.setAdapter(new Adapter(allTaoBaoAccount));
        poptaobaoaccount_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dissmisspopwindow();
            }
        });
        // ARGB value with a partial alpha, used as the dimming backdrop around the list.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x90000000));
        // Anchored to rootview, so it needs the fragment's view to be attached to a window when it
        // is called.
        mPopupWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
    }


    /**
     * Posts to pike/get and stores the returned token, id, wechat, uploadType and gender through
     * UserUtil. It then routes on basic.tbStatus and pike.cheatFlag: status 1 opens the identity
     * form, 5 or cheatFlag shows a toast, 4 opens the form with the existing data, 3 does nothing,
     * and anything else reports review in progress.
     */
    void getpikeinfo() {
        if (!BaseUtils.isNetWork(activity)) {
            showToast("请检查网络");
            return;
        }
        showLoading2("正在加载");

        // Removing the listener makes button taps do nothing until one of the callbacks below puts
        // it back.
        tv_qiangdan.setOnClickListener(null);
        final String access_token = UserUtil.gettoken(activity);

        final String url = "https://admin.example/pike/get";
        RequestParams parms = new RequestParams(url);
        //添加头
        parms.addHeader("access_token", access_token);
        Log.e(TAG, "url  " + url);
        x.http().post(parms, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                SaveLog.SaveSuccess("https://admin.example/pike/get", SaveLog.loggable(s));
                Log.e(TAG, "pikeget  " + SaveLog.loggable(s));
                dismissProgressDialog();
                try {
                    JSONObject json = new JSONObject(s);
                    boolean success = json.getBoolean("success");
                    if (success) {
                        JSONObject content = json.getJSONObject("content");
                        // The token from the response overwrites the stored one, so later calls
                        // send the new value in their access_token header.
                        String token = content.getString("token");
                        JSONObject pike = content.getJSONObject("pike");
                        int id = pike.getInt("id");

                        UserUtil.setid(activity, id);
                        UserUtil.settoken(activity, token);
                        // org.json returns JSONObject.NULL for a JSON null, and its toString is
                        // "null". That string, like an empty value, is stored as an empty wechat.
                        String wechat = pike.get("wechat").toString();
                        if (wechat.equalsIgnoreCase("null") || TextUtils.isEmpty(wechat)) {
                            wechat = "";
                        }
                        UserUtil.setwechat(activity, wechat);

                        JSONObject basic = content.getJSONObject("basic");
                        UserBasic userBasic = new Gson().fromJson(basic.toString(), new TypeToken<UserBasic>() {
                        }.getType());
                        int uploadType = userBasic.getUploadType();
                        UserUtil.setuploadType(activity, uploadType);
                        // getBoolean throws JSONException when cheatFlag is absent, which skips
                        // everything after it, including the gender store.
                        boolean cheatFlag = pike.getBoolean("cheatFlag");
                        String gender = userBasic.getGender();
                        // Gender is normalized to "0", "1" or an empty string. Either digit or its
                        // written form is accepted, so "1" and its word form both store "1", and
                        // any other value stores an empty string.
                        if (gender.equalsIgnoreCase("0") || gender.equalsIgnoreCase("男")) {
                            gender = "0";
                        } else if (gender.equalsIgnoreCase("1") || gender.equalsIgnoreCase("女")) {
                            gender = "1";
                        } else {
                            gender = "";
                        }
                        UserUtil.setgender(activity, gender);
                        int status = userBasic.getTbStatus();
                        // Example: status 2 with cheatFlag false skips both early branches, is
                        // neither 4 nor 3, and shows the under-review toast.
                        if (status == 1) {
                            showToast("请先提交您的信息，通过审核后才可以抢单哦");
                            //去填写审核资料
                            Intent intent = new Intent();
                            intent.setClass(activity, IdentityAuthStep1Activity.class);
                            startActivity(intent);

                        } else if (status == 5 || cheatFlag) {
                            //无权拿单

                            showToast("暂无匹配您的订单");

                        } else {
                            if (status == 4) {
                                // Only status 4 reads tbAuth, so responses for other statuses may
                                // leave it out without throwing.
                                JSONObject tbAuth = content.getJSONObject("tbAuth");
                                TBAuth tbAuthbean = new Gson().fromJson(tbAuth.toString(), new TypeToken<TBAuth>() {
                                }.getType());
                                Pike pikebean = new Gson().fromJson(pike.toString(), new TypeToken<Pike>() {
                                }.getType());
                                //去填写审核资料
                                Intent intent = new Intent();
                                // Passing pike, tbAuthbean and userBasic as extras needs those
                                // bean types to match a Serializable or Parcelable putExtra
                                // overload.
                                intent.putExtra("pike", pikebean);
                                intent.putExtra("status", status);
                                intent.putExtra("tbAuthbean", tbAuthbean);
                                intent.putExtra("userBasic", userBasic);
                                intent.setClass(activity, IdentityAuthStep1Activity.class);
                                startActivity(intent);
                            } else if (status != 3) {
                                showToast("您的认证信息正在审核中");
                            }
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
                // Every end path restarts the countdown and puts the button listener back, so the
                // button recovers after a failure or a cancel.
                qiangdangdaojishi();
                tv_qiangdan.setOnClickListener(Fragment3.this);
                SaveLog.SaveError("https://admin.example/order/getActiveOrder", throwable.toString());
                Log.e(TAG, "s onError   " + b);
                dismissProgressDialog();
            }

            @Override
            public void onCancelled(CancelledException e) {
                qiangdangdaojishi();
                tv_qiangdan.setOnClickListener(Fragment3.this);
                Log.e(TAG, "s onCancelled  ");
                dismissProgressDialog();
            }

            @Override
            public void onFinished() {
                qiangdangdaojishi();
                tv_qiangdan.setOnClickListener(Fragment3.this);
                Log.e(TAG, "s onFinished  ");
                dismissProgressDialog();
            }
        });
    }


    /**
     * Posts the chosen account id to getActiveOrder. On success it broadcasts dump 1, so the pager
     * jumps to the first page and that list is told to refresh.
     */
    void qiangdang(long tbId) {
        if (!BaseUtils.isNetWork(activity)) {
            showToast("请检查网络");
            return;
        }
        showLoading2("正在抢单中");

        // The button stays inert while this request runs; each callback below reattaches the
        // listener.
        tv_qiangdan.setOnClickListener(null);
        final String access_token = UserUtil.gettoken(activity);

        final String url = "https://admin.example/order/getActiveOrder";
        RequestParams parms = new RequestParams(url);
        //添加头
        parms.addHeader("access_token", access_token);
        Log.e(TAG, "url  " + url);

        // The id is sent as a decimal string body field, so 42 becomes "42".
        parms.addBodyParameter("tbId", tbId + "");
        x.http().post(parms, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                qiangdangdaojishi();
                tv_qiangdan.setOnClickListener(Fragment3.this);
                SaveLog.SaveSuccess("https://admin.example/order/getActiveOrder", s);
                Log.e(TAG, "getActiveOrder  " + s);
                dismissProgressDialog();
                try {
                    JSONObject json = new JSONObject(s);
                    boolean success = json.getBoolean("success");
                    if (success) {
                        // This broadcast reaches this fragment's own Fra3HBroadcast receiver. Dump
                        // 1 selects page 0.
                        Intent intent = new Intent();
                        intent.setAction(Constant.Fra3HBroadcast);
                        intent.putExtra("dump", 1);
                        activity.sendBroadcast(intent);
                        showToast("抢单成功");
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
                qiangdangdaojishi();
                tv_qiangdan.setOnClickListener(Fragment3.this);
                SaveLog.SaveError("https://admin.example/order/getActiveOrder", throwable.toString());
                Log.e(TAG, "s onError   " + b);
                dismissProgressDialog();
            }

            @Override
            public void onCancelled(CancelledException e) {
                qiangdangdaojishi();
                tv_qiangdan.setOnClickListener(Fragment3.this);
                Log.e(TAG, "s onCancelled  ");
                dismissProgressDialog();
            }

            @Override
            public void onFinished() {
                qiangdangdaojishi();
                tv_qiangdan.setOnClickListener(Fragment3.this);
                Log.e(TAG, "s onFinished  ");
                dismissProgressDialog();
            }
        });
    }


    @Override
    public void findviewWithId() {
        // All view fields come from rootview, so initListener, initdata, changePosition and
        // settaskvalue rely on this having run first.
        fra3_layout1 = rootview.findViewById(R.id.fra3_layout1);
        fra3_layout2 = rootview.findViewById(R.id.fra3_layout2);
        fra3_layout3 = rootview.findViewById(R.id.fra3_layout3);
        fra3_layout4 = rootview.findViewById(R.id.fra3_layout4);
        fra3_layout1_tv = rootview.findViewById(R.id.fra3_layout1_tv);
        fra3_layout2_tv = rootview.findViewById(R.id.fra3_layout2_tv);
        fra3_layout3_tv = rootview.findViewById(R.id.fra3_layout3_tv);
        fra3_layout4_tv = rootview.findViewById(R.id.fra3_layout4_tv);
        fra3_layout1_line = rootview.findViewById(R.id.fra3_layout1_line);
        fra3_layout2_line = rootview.findViewById(R.id.fra3_layout2_line);
        fra3_layout3_line = rootview.findViewById(R.id.fra3_layout3_line);
        fra3_layout4_line = rootview.findViewById(R.id.fra3_layout4_line);
        fra3_Viewpager = rootview.findViewById(R.id.fra3_Viewpager);
        tv_qiangdan = rootview.findViewById(R.id.tv_qiangdan);
        tomessage = rootview.findViewById(R.id.tomessage);
        tv_fra3_monthtask = rootview.findViewById(R.id.tv_fra3_monthtask);
        tv_fra3_todaytask = rootview.findViewById(R.id.tv_fra3_todaytask);

    }

    @Override
    public void initListener() {
        fra3_layout1.setOnClickListener(this);
        fra3_layout2.setOnClickListener(this);
        fra3_layout3.setOnClickListener(this);
        fra3_layout4.setOnClickListener(this);
        // The fragment itself is the listener, and tv_qiangdan is the one view whose listener the
        // request methods remove and restore.
        tv_qiangdan.setOnClickListener(this);
        tomessage.setOnClickListener(this);
    }

    @Override
    public void initdata() {
        // List order fixes the page indices 0 to 3. These match the header order in onClick, the
        // dump values 1 to 4 minus one, and the flag values 1 to 4 sent by changePosition.
        List<Fragment> allFrag = new ArrayList<>();
        Fragment_order1 fragment1 = new Fragment_order1();
        Fragment_order2 fragment2 = new Fragment_order2();
        Fragment_order3 fragment3 = new Fragment_order3();
        Fragment_order4 fragment4 = new Fragment_order4();
        allFrag.add(fragment1);
        allFrag.add(fragment2);
        allFrag.add(fragment3);
        allFrag.add(fragment4);
        FragmentAdapter fragmentAdapter = new FragmentAdapter(getChildFragmentManager(), allFrag);
        fra3_Viewpager.setAdapter(fragmentAdapter);
        // Page 0 is selected before the listener is attached, so changePosition does not run for
        // the first page. Its initial highlight comes only from the layout.
        fra3_Viewpager.setCurrentItem(0);
        fra3_Viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only selection matters here; scroll progress and state callbacks are ignored.
                changePosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Highlights the header at position with col_229_40_31, greys the rest with col_102, shows
     * only that header's underline, and broadcasts RepreshOrderListBroad with flag position + 1.
     * For example, position 2 colors the third header and sends flag 3. Positions outside 0 to 3
     * do nothing.
     */
    private void changePosition(int position) {
        Intent intent;
        switch (position) {
            case 0:
                fra3_layout1_tv.setTextColor(getResources().getColor(R.color.col_229_40_31));
                fra3_layout2_tv.setTextColor(getResources().getColor(R.color.col_102));
                fra3_layout3_tv.setTextColor(getResources().getColor(R.color.col_102));
                fra3_layout4_tv.setTextColor(getResources().getColor(R.color.col_102));
                fra3_layout1_line.setVisibility(View.VISIBLE);
                fra3_layout2_line.setVisibility(View.INVISIBLE);
                fra3_layout3_line.setVisibility(View.INVISIBLE);
                fra3_layout4_line.setVisibility(View.INVISIBLE);
                intent = new Intent();
                intent.setAction(Constant.RepreshOrderListBroad);
                intent.putExtra("flag", 1);
                activity.sendBroadcast(intent);
                break;
            case 1:
                fra3_layout1_tv.setTextColor(getResources().getColor(R.color.col_102));
                fra3_layout2_tv.setTextColor(getResources().getColor(R.color.col_229_40_31));
                fra3_layout3_tv.setTextColor(getResources().getColor(R.color.col_102));
                fra3_layout4_tv.setTextColor(getResources().getColor(R.color.col_102));
                fra3_layout1_line.setVisibility(View.INVISIBLE);
                fra3_layout2_line.setVisibility(View.VISIBLE);
                fra3_layout3_line.setVisibility(View.INVISIBLE);
                fra3_layout4_line.setVisibility(View.INVISIBLE);
                intent = new Intent();
                intent.setAction(Constant.RepreshOrderListBroad);
                intent.putExtra("flag", 2);
                activity.sendBroadcast(intent);
                break;
            case 2:
                fra3_layout1_tv.setTextColor(getResources().getColor(R.color.col_102));
                fra3_layout2_tv.setTextColor(getResources().getColor(R.color.col_102));
                fra3_layout3_tv.setTextColor(getResources().getColor(R.color.col_229_40_31));
                fra3_layout4_tv.setTextColor(getResources().getColor(R.color.col_102));
                fra3_layout1_line.setVisibility(View.INVISIBLE);
                fra3_layout2_line.setVisibility(View.INVISIBLE);
                fra3_layout3_line.setVisibility(View.VISIBLE);
                fra3_layout4_line.setVisibility(View.INVISIBLE);
                intent = new Intent();
                intent.setAction(Constant.RepreshOrderListBroad);
                intent.putExtra("flag", 3);
                activity.sendBroadcast(intent);
                break;
            case 3:
                fra3_layout1_tv.setTextColor(getResources().getColor(R.color.col_102));
                fra3_layout2_tv.setTextColor(getResources().getColor(R.color.col_102));
                fra3_layout3_tv.setTextColor(getResources().getColor(R.color.col_102));
                fra3_layout4_tv.setTextColor(getResources().getColor(R.color.col_229_40_31));
                fra3_layout1_line.setVisibility(View.INVISIBLE);
                fra3_layout2_line.setVisibility(View.INVISIBLE);
                fra3_layout3_line.setVisibility(View.INVISIBLE);
                fra3_layout4_line.setVisibility(View.VISIBLE);
                intent = new Intent();
                intent.setAction(Constant.RepreshOrderListBroad);
                intent.putExtra("flag", 4);
                activity.sendBroadcast(intent);
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate. Skipping it would leave the activity holding a
        // receiver that still points at this fragment's pager.
        activity.unregisterReceiver(fra3HBroadcast);
        super.onDestroy();
    }

    class Fra3HBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Maps dump 1 to 4 onto pages 0 to 3. Any other value, including the default 0 when
            // the extra is missing, is ignored. When the pager is already on the target page,
            // nothing is called.
            int CurrentItem = fra3_Viewpager.getCurrentItem();
            int dump = intent.getIntExtra("dump", 0);
            if (dump == 1) {
                if (CurrentItem != 0) {
                    fra3_Viewpager.setCurrentItem(0);
                }
            } else if (dump == 2) {
                if (CurrentItem != 1) {
                    fra3_Viewpager.setCurrentItem(1);
                }
            } else if (dump == 3) {
                if (CurrentItem != 2) {
                    fra3_Viewpager.setCurrentItem(2);
                }
            } else if (dump == 4) {
                if (CurrentItem != 3) {
                    fra3_Viewpager.setCurrentItem(3);
                }
            }

        }
    }

    /**
     * Static entry point that writes month and today into the two task labels, for example 12 and
     * 3 give labels ending in " 12" and " 3". It needs the views bound by findviewWithId.
     */
    public static void settaskvalue(int month, int today) {
        tv_fra3_monthtask.setText("本月任务 " + month);
        tv_fra3_todaytask.setText("今日任务 " + today);
    }

    /**
     * Backs the popup list with the filtered accounts it is given; getCount and getItem read
     * straight from that list.
     */
    class Adapter extends BaseAdapter {
        List<TaoBaoAccount> allTaoBaoAccount = new ArrayList<>();

        public Adapter(List<TaoBaoAccount> allTaoBaoAccount) {
            this.allTaoBaoAccount = allTaoBaoAccount;
        }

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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New rows are inflated once and keep their looked-up views in a ViewHolder tag, so
            // recycled rows skip the findViewById calls.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_taobaoaccount_select, null);
                holder.item_taobaoaccount_select_img = convertView.findViewById(R.id.item_taobaoaccount_select_img);
                holder.item_taobaoaccount_select_wangwang = convertView.findViewById(R.id.item_taobaoaccount_select_wangwang);
                holder.item_taobaoaccount_select_qiang = convertView.findViewById(R.id.item_taobaoaccount_select_qiang);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final TaoBaoAccount bean = allTaoBaoAccount.get(position);
            // String concatenation turns a null getWangWang into the text "null" instead of
            // throwing.
            holder.item_taobaoaccount_select_wangwang.setText("" + bean.getWangWang());

            // The click listener is rebound on every bind, so a recycled row always sends the id
            // of the account it currently shows.
            holder.item_taobaoaccount_select_qiang.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dissmisspopwindow();
                    // The button listener is restored before qiangdang, which removes it again for
                    // the length of its own request.
                    tv_qiangdan.setOnClickListener(Fragment3.this);
                    qiangdang(bean.getId());
                }
            });

            return convertView;
        }

        /**
         * Caches the row's views. The image field is looked up but never given content in getView.
         */
        class ViewHolder {
            ImageView item_taobaoaccount_select_img;
            TextView item_taobaoaccount_select_wangwang;
            TextView item_taobaoaccount_select_qiang;
        }
    }
}
