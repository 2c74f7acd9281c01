/*
 * Builds the home tab: four rule lines with red HTML highlights, a looping image banner, and a
 * list of notices fetched from the server each time the tab resumes. Notices the user has not yet
 * confirmed pop up in a full-screen window; pressing its confirm button appends their ids, joined
 * by "_", to the "fra1msg_look" preference. The next fetch filters those ids out, so only new
 * notices pop up, while the inline list always shows every notice. The root view is inflated once
 * and cached, so the view lookups, listeners and banner setup run only once per fragment instance.
 * findviewWithId must fill the view fields before initListener and initdata use them.
 */
package com.soltelio.faxinshe.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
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
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltelio.faxinshe.R;
import com.soltelio.faxinshe.activity.MessageListActivity;
import com.soltelio.faxinshe.activity.ShareActivity;
import com.soltelio.faxinshe.base.BaseFragment;
import com.soltelio.faxinshe.showdata.VideoShowActivity;
import com.soltelio.faxinshe.util.AppConfig;
import com.soltelio.faxinshe.util.BaseUtils;
import com.soltelio.faxinshe.util.SaveLog;
import com.soltelio.faxinshe.util.SharedPreferencesUtil;
import com.soltelio.faxinshe.util.UserUtil;
import com.soltelio.faxinshe.view.NoScrollListView;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class Fragment1 extends BaseFragment {
    protected static final String TAG = "Fragment1";

    TextView tv_function_1;
    View rootview;
    Activity activity;

    TextView tv_fra1_1;
    TextView tv_fra1_2;
    TextView tv_fra1_3;
    TextView tv_fra1_4;
    Banner banner;
    ImageView tomessage;
    LinearLayout layout_msg;
    NoScrollListView msg_list;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Captured once here; the intents, inflation and network calls below all use this
        // reference.
        activity = getActivity();


        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Keeping the inflated tree in a field means returning to the tab reuses it and initview
        // runs only on the first creation.
        if (rootview == null) {
            rootview = inflater.inflate(R.layout.fra_1, container, false);
            // cache view
            initview();
        }
        // remove from parent
        ViewGroup parent = (ViewGroup) rootview.getParent();
        // A cached view can still be attached to the old container, and Android refuses to add a
        // view that already has a parent, so it is detached first.
        if (parent != null) {
            parent.removeView(rootview);
        }
        return rootview;
    }

    @Override
    public void onClick(View v) {
        // Reached because initListener registers this fragment on the two views; any other id does
        // nothing.
        switch (v.getId()) {

            case R.id.tv_function_1:

                Intent intent = new Intent();
                intent.setClass(activity, VideoShowActivity.class);
                // Passes a fixed video URL under the extra key "netvideopath".
                intent.putExtra("netvideopath", "http://media.example/rw725.mp4");
                startActivity(intent);
                break;

            case R.id.tomessage:

                Intent tomessage = new Intent();
                tomessage.setClass(activity, MessageListActivity.class);
                startActivity(tomessage);
                break;
        }
    }

    @Override
    public void findviewWithId() {

        // These lookups must run before initListener and initdata, which dereference the fields
        // without null checks.
        tv_function_1 = (TextView) rootview.findViewById(R.id.tv_function_1);
        tomessage = (ImageView) rootview.findViewById(R.id.tomessage);

        tv_fra1_1 = (TextView) rootview.findViewById(R.id.tv_fra1_1);
        tv_fra1_2 = (TextView) rootview.findViewById(R.id.tv_fra1_2);
        tv_fra1_3 = (TextView) rootview.findViewById(R.id.tv_fra1_3);
        tv_fra1_4 = (TextView) rootview.findViewById(R.id.tv_fra1_4);
        banner = (Banner) rootview.findViewById(R.id.banner);

        layout_msg = (LinearLayout) rootview.findViewById(R.id.layout_msg);
        msg_list = (NoScrollListView) rootview.findViewById(R.id.msg_list);
    }

    @Override
    public void initListener() {
        tv_function_1.setOnClickListener(this);
        tomessage.setOnClickListener(this);

    }


    @Override
    public void initdata() {
        // Underlines the entry that opens the video when clicked.
        tv_function_1.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        String textSource1 = "1.严禁<font color='#ff0000'>账号作假</font>，禁止使用<font color='#ff0000'>返利网、淘宝客、多多进宝、集分宝等返利网站或软件</font>，违者一律全网通报封号处理。";
        // fromHtml turns the font tags into spans, so only the tagged phrases show in red and the
        // rest keeps the TextView's colour.
        tv_fra1_1.setText(Html.fromHtml(textSource1));
        String textSource2 = "2.严禁使用<font color='#ff0000'>代付(必须谁拍谁付款)</font>，平台收货地址和购物平台收货地址不一致的，违者一律全网通报封号处理。";
        tv_fra1_2.setText(Html.fromHtml(textSource2));
        String textSource3 = "3.被商家投诉<font color='#ff0000'>秒拍、随意退款的，物流未显示签收就确认收货的(以商家要求为准)</font>，违者一律全网通报封号处理。";
        tv_fra1_3.setText(Html.fromHtml(textSource3));
        String textSource4 = "4.严禁使用<font color='#ff0000'>未认证的淘宝号</font>做单，遇到任何问题请联系平台客服处理，<font color='#ff0000'>禁止旺旺上找商家询问。</font>";
        tv_fra1_4.setText(Html.fromHtml(textSource4));

        // The banner's page order follows this list, so position 0 in the click handler is the
        // first URL added here.
        List<String> images = new ArrayList<>();
        images.add("https://cdn.example/banner_img3.png");
        images.add("https://cdn.example/banner_img2.png");
        images.add("https://cdn.example/banner_img1.png");
        List<String> titles = new ArrayList<>();
        titles.add("");
        titles.add("");

        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // Only the first page opens ShareActivity; taps on the other two pages are
                // ignored.
                if (position == 0) {
                    Intent internt = new Intent();
                    internt.setClass(activity, ShareActivity.class);
                    startActivity(internt);
                }

            }
        });

        banner.setBannerStyle(1);
        banner.setImageLoader(new GlideImageLoader());
        banner.setImages(images);
        banner.setBannerAnimation(Transformer.Accordion);
        banner.setBannerTitles(titles);
        banner.isAutoPlay(true);
        // Pages advance every 2500 ms while autoplay runs; start is called last, after all the
        // settings above.
        banner.setDelayTime(2500);
        banner.setIndicatorGravity(7);
        banner.start();
    }


    @Override
    public void onStart() {
        // Autoplay resumes whenever the tab becomes visible and pauses in onStop; the banner
        // itself was started once in initdata.
        super.onStart();
        //开始轮播
        banner.startAutoPlay();
    }

    @Override
    public void onStop() {
        super.onStop();
        //结束轮播
        banner.stopAutoPlay();
        // onResume asks again and pops up the messages not yet confirmed
        dissmisspopwindow();
    }

    /**
     * Hands each banner page to the Universal Image Loader singleton, which must be initialised
     * before the first page loads. The path object is one of the URL strings from initdata.
     */
    public class GlideImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(path.toString(), imageView);


        }

    }

    @Override
    public void onResume() {
        // Fetches on every resume, so the list tracks the server and a popup closed by onStop
        // reappears if its notices are still unconfirmed.
        getinfo();
        super.onResume();
    }


    void getinfo() {
        // With no network it returns silently and leaves the list as it was last shown.
        if (!BaseUtils.isNetWork(activity)) {
            return;
        }
        String access_token = UserUtil.gettoken(activity);
        RequestParams parms = new RequestParams(AppConfig.getSysPikeNotificationList);
        // The saved user token travels as a header, and the body posts type as "1".
        parms.addHeader("access_token", access_token);
        parms.addBodyParameter("type", "1");
        x.http().post(parms, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                SaveLog.SaveSuccess(AppConfig.getSysPikeNotificationList, s);
                dismissProgressDialog();
                Log.e(TAG, "getSysPikeNotificationList     " + s);
                try {
                    JSONObject json = new JSONObject(s);
                    // When success is false, the server's errorMessage goes to errorExecute. A
                    // JSONException is only printed, so the layout stays as before.
                    if (json.getBoolean("success")) {
                        JSONObject obj = json.getJSONObject("content");
                        JSONArray records = obj.getJSONArray("records");

                        Gson gson = new Gson();
                        // Gson fills each MSG by field name; a missing field stays 0 or null, and
                        // extra fields are ignored.
                        List<MSG> allmsg = gson.fromJson(records.toString(), new TypeToken<List<MSG>>() {
                        }.getType());
                        // No notices hides the whole section; otherwise the inline list always
                        // shows all of them, confirmed or not.
                        if (allmsg.size() == 0) {
                            layout_msg.setVisibility(View.GONE);
                        } else {
                            layout_msg.setVisibility(View.VISIBLE);
                            MsgAdapter adapter = new MsgAdapter(allmsg);
                            msg_list.setAdapter(adapter);
                            String fra1msg_look = (String) SharedPreferencesUtil.getData("fra1msg_look", "");
                            // An empty preference means nothing was confirmed yet, so every notice
                            // pops up.
                            if (TextUtils.isEmpty(fra1msg_look)) {
                                popMsg(allmsg);
                            } else {
                                // show only messages whose ids are not yet stored as seen
                                List<MSG> allmsgshow = new ArrayList<>();
                                for (int m = 0; m < allmsg.size(); m++) {
                                    boolean isshow = true;
                                    // Example: stored "3_7" and notice ids 3, 5 and 7 give a popup
                                    // with only 5. Empty pieces from a stray "_" are skipped.
                                    String[] sz = fra1msg_look.split("_");
                                    for (int i = 0; i < sz.length; i++) {
                                        String idstr = sz[i];
                                        if (!TextUtils.isEmpty(idstr) && idstr.equalsIgnoreCase(allmsg.get(m).id + "")) {
                                            isshow = false;
                                            break;
                                        }
                                    }
                                    if (isshow) {
                                        allmsgshow.add(allmsg.get(m));
                                    }
                                }
                                // If every notice was already confirmed, no popup appears.
                                if (allmsgshow.size() > 0) {
                                    popMsg(allmsgshow);
                                }

                            }
                        }
                    } else {
                        String errorMessage = json.getString("errorMessage");
                        errorExecute("", errorMessage, activity);

                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Failures are only logged; the section keeps its previous state.
                SaveLog.SaveError(AppConfig.getSysPikeNotificationList, throwable.toString());
                Log.e(TAG, "  onError   " + b + "   " + AppConfig.getSysPikeNotificationList);
                Log.e(TAG, "  onError   " + throwable.toString());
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
     * Holds the list it is given; each successful fetch builds a new adapter.
     */
    class MsgAdapter extends BaseAdapter {

        List<MSG> allmsg = new ArrayList<>();

        public MsgAdapter(List<MSG> allmsg) {
            this.allmsg = allmsg;
        }

        @Override
        public int getCount() {
            return allmsg.size();
        }

        @Override
        public Object getItem(int position) {
            return allmsg.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A recycled row already carries its holder in the tag, so the lookup runs only for a
            // newly inflated row.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_fra1_msg, null);
                holder.tv_item_fra1_msg = (TextView) convertView.findViewById(R.id.tv_item_fra1_msg);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Numbering is 1-based: position 0 shows "1." then the content.
            holder.tv_item_fra1_msg.setText((position + 1) + "." + allmsg.get(position).content);

            return convertView;
        }

        class ViewHolder {
            TextView tv_item_fra1_msg;
        }

    }

    /**
     * Filled only by Gson in getinfo; no code here assigns these fields.
     */
    class MSG {
        int id;
        int type;
        int enabled;
        String title;
        String content;
        String createdate;
    }

    /**
     * At most one popup is held; popMsg dismisses the old one before replacing it.
     */
    PopupWindow mPopupWindow;

    private void dissmisspopwindow() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }

    private void popMsg(final List<MSG> allmsg) {
        // Dismissing first keeps repeated resumes from stacking popups.
        dissmisspopwindow();
        // showAtLocation needs the window token of an attached view; it is null while the view is
        // detached.
        if (rootview.getWindowToken() == null) {
            // the page was left before the reply: the unseen messages pop up when it resumes
            return;
        }
        View popupView = LayoutInflater.from(activity).inflate(R.layout.pop_fra1_msg, null);
        // Full screen, focusable and closed to outside touches, so the confirm button and the back
        // key are the only ways out.
        mPopupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        NoScrollListView pop_msg_list = (NoScrollListView) popupView.findViewById(R.id.pop_msg_list);
        BaseAdapter adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return allmsg.size();
            }

            @Override
            public Object getItem(int position) {
                return allmsg.get(position);
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Each call inflates a new row and ignores convertView.
                View convertView1 = LayoutInflater.from(activity).inflate(R.layout.item_fra1_msg_pop, null);
                TextView tvMsg = (TextView) convertView1.findViewById(R.id.tv_item_fra1_msg);
                tvMsg.setText((position + 1) + "." + allmsg.get(position).content);

                return convertView1;
            }
        };
        pop_msg_list.setAdapter(adapter);
        TextView pop_order3_confirm = (TextView) popupView.findViewById(R.id.pop_order3_confirm);
        pop_order3_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before saving, so the popup closes even if the save step does nothing.
                dissmisspopwindow();
                // remember the shown message ids, joined with "_"
                String msg = "";
                // Example: shown ids 4 and 9 give "4_9"; with "3_7" already saved, the preference
                // becomes "3_7_4_9".
                for (int i = 0; i < allmsg.size(); i++) {
                    if (i == 0) {
                        msg = "" + allmsg.get(i).id;
                    } else {
                        msg = msg + "_" + allmsg.get(i).id;
                    }
                }
                // Reads the preference again at click time rather than reusing the value from the
                // fetch, so ids saved since then are kept.
                String fra1msg_look = (String) SharedPreferencesUtil.getData("fra1msg_look", "");
                if (TextUtils.isEmpty(fra1msg_look)) {
                    SharedPreferencesUtil.putData("fra1msg_look", msg);

                } else {
                    SharedPreferencesUtil.putData("fra1msg_look", fra1msg_look + "_" + msg);
                }
            }
        });
        // With a background drawable set, the back key closes a focusable popup without saving
        // ids, so those notices pop up again on the next resume.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x90000000));
        // Centred over the fragment's root view, whose window token was checked above.
        mPopupWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);

    }
}
