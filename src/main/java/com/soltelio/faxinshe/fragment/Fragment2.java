/*
 * Runs a four-tab pager of order-list child fragments plus a grab-order button. A tap on the
 * button requests the user's accounts, keeps those with status 3 and lists them in a full-screen
 * popup. Picking one posts a grab request; on success the fragment broadcasts to its own receiver,
 * which turns the pager to the first tab. Two pieces of state keep requests from overlapping: the
 * isallowqiangdan flag and the button's click listener, which is removed while a grab is in
 * flight. The receiver is registered in onCreate and unregistered in onDestroy, and settaskvalue
 * writes to static text views.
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
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltelio.faxinshe.R;
import com.soltelio.faxinshe.activity.MessageListActivity;
import com.soltelio.faxinshe.activity.pdd.PddAccountActivity;
import com.soltelio.faxinshe.adapter.FragmentAdapter;
import com.soltelio.faxinshe.base.BaseFragment;
import com.soltelio.faxinshe.base.Constant;
import com.soltelio.faxinshe.bean.PddAccount;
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

public class Fragment2 extends BaseFragment {

	/**
	 * Kept across onCreateView calls, so the layout is inflated and wired only once per fragment
	 * instance.
	 */
	View rootview;
	LinearLayout fra2_layout1, fra2_layout2, fra2_layout3, fra2_layout4;
	TextView fra2_layout1_tv, fra2_layout2_tv, fra2_layout3_tv, fra2_layout4_tv;
	View fra2_layout1_line, fra2_layout2_line, fra2_layout3_line, fra2_layout4_line;
	ViewPager fra2_Viewpager;
	/**
	 * Cleared when a tap starts loaddata and set back to true by that request's callbacks, by a
	 * missing network, or by the end of the grab countdown. While it is false, taps only show a
	 * throttled toast.
	 */
	boolean isallowqiangdan = true;

	TextView tv_qiangdan;
	/**
	 * Set by qiangdangdaojishi; timeint holds the remaining whole seconds and is only logged.
	 */
	CountDownTimer timer = null;
	long timeint = 0;
	/**
	 * Static, so settaskvalue can reach them without an instance; they hold the views of the most
	 * recently built Fragment2 and stay null until findviewWithId runs.
	 */
	static TextView tv_fra2_monthtask, tv_fra2_todaytask;
	PopupWindow mPopupWindow;
	protected static final String TAG = "Fragment2";
	ImageView tomessage;
	Activity activity;
	/**
	 * Created with the fragment; registered in onCreate and unregistered in onDestroy against the
	 * same activity.
	 */
	Fra2HBroadcast fra2HBroadcast = new Fra2HBroadcast();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		activity = getActivity();
		// Listens for Constant.Fra2HBroadcastPDD, the action qiangdang sends after a successful
		// grab.
		activity.registerReceiver(fra2HBroadcast,new IntentFilter(Constant.Fra2HBroadcastPDD));
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootview == null) {
			rootview = inflater.inflate(R.layout.fra_2, container, false);
			initview();
		}
		// A cached rootview may still be attached to the container from an earlier onCreateView;
		// Android rejects adding a view that already has a parent, so it is detached first.
		ViewGroup parent = (ViewGroup) rootview.getParent();
		if (parent != null) {
			parent.removeView(rootview);
		}
		return rootview;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Tabs one to four select pages 0 to 3; the page-change listener set in initdata then
			// restyles the tabs.
			case R.id.fra2_layout1:
				fra2_Viewpager.setCurrentItem(0);
				break;
			case R.id.fra2_layout2:
				fra2_Viewpager.setCurrentItem(1);
				break;
			case R.id.fra2_layout3:
				fra2_Viewpager.setCurrentItem(2);
				break;
			case R.id.fra2_layout4:
				fra2_Viewpager.setCurrentItem(3);
				break;
			case R.id.tv_qiangdan: {
				if (isallowqiangdan) {
					isallowqiangdan = false;
					loaddata();
				} else {
					// 距上次提示超过2秒才再次提示
					long nowtime = new Date().getTime();
					// The last-toast time is kept in shared preferences, so the throttle outlasts
					// this fragment. Example: last toast at 10,000 ms and a tap at 11,500 gives
					// 1,500, not over 2,000, so nothing shows; a tap at 12,001 shows the toast and
					// stores 12,001.
					long lasttipqiangdan = (long) SharedPreferencesUtil
							.getData("lasttipqiangdan", 0L);
					if ((nowtime - lasttipqiangdan) > 2 *1000) {
						SharedPreferencesUtil.putData("lasttipqiangdan", nowtime);
						showToast("您的操作频繁，请稍后再抢单");
					}
				}
			}
			break;
			case R.id.tomessage: {
				Intent tomessage = new Intent();
				tomessage.setClass(activity, MessageListActivity.class);
				startActivity(tomessage);
			}
			break;
			default:
				break;
		}

	}

	/**
	 * Counts down 5,000 ms, ticking every 1,000 ms. A tick with 3,999 ms left stores 3 in timeint.
	 * When it finishes, isallowqiangdan is set back to true.
	 */
	void qiangdangdaojishi() {
		timer = new CountDownTimer(5000, 1000) {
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

	void loaddata() {
		// Without a network no callback will run, so the flag is restored here or the button would
		// stay locked.
		if (!BaseUtils.isNetWork(activity)) {
			isallowqiangdan = true;
			showToast("请检查网络");
			return;
		}
		showLoading2("加载中");
		String access_token = UserUtil.gettoken(activity);
		// Posts with only the access_token header. The response is expected to be JSON with
		// success, and with content.records holding the account list.
		RequestParams parms = new RequestParams("https://admin.app.example/pike/pddList");
		parms.addHeader("access_token", access_token);
		x.http().post(parms, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String s) {
				// The flag is reset here and again in onFinished, so either callback reopens the
				// button.
				isallowqiangdan = true;
				dismissProgressDialog();
				SaveLog.SaveSuccess("https://admin.app.example/pike/pddList", s);
				Log.e(TAG, "pddList    " + s);
				try {
					JSONObject json = new JSONObject(s);
					// A missing success, content or records key throws JSONException, which lands
					// in the catch below and shows the loadfail string.
					boolean success = json.getBoolean("success");
					if (success) {
						List<PddAccount> allPddAccount;
						JSONObject content = json.getJSONObject("content");
						JSONArray records = content.getJSONArray("records");
						Gson gson = new Gson();
						allPddAccount = gson.fromJson(records.toString(),
								new TypeToken<List<PddAccount>>() {
								}.getType());
						// With no accounts at all, the user is sent to PddAccountActivity instead
						// of getting a popup.
						if (allPddAccount.size() == 0) {
							showToast("请先添加拼多多认证再抢单哦");
							Intent intent = new Intent();
							intent.setClass(activity, PddAccountActivity.class);
							startActivity(intent);
						} else {
							// 筛选通过审核的账号
							List<PddAccount> allTaoBaoAccountTMP = new ArrayList<PddAccount>();
							for (int i = 0; i < allPddAccount.size(); i++) {
								// Only accounts with status 3 are offered. Example: statuses 1, 3
								// and 3 give a popup with two rows; statuses 1 and 2 send the user
								// to PddAccountActivity.
								if (allPddAccount.get(i).getStatus() == 3){
									allTaoBaoAccountTMP.add(allPddAccount.get(i));
								}
							}
							if (allTaoBaoAccountTMP.size() > 0) {
								popShowPDDAccount(allTaoBaoAccountTMP);
							} else {
								showToast("暂没有通过审核的拼多多帐号");
								Intent intent = new Intent();
								intent.setClass(activity, PddAccountActivity.class);
								startActivity(intent);
							}
						}
					}else {
						// On a server failure the errorMessage text goes to errorExecute from
						// BaseFragment.
						String errorMessage = json.getString("errorMessage");
						errorExecute("", errorMessage, activity);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast(activity.getString(R.string.loadfail));
				}
			}
			@Override
			public void onError(Throwable throwable, boolean b) {
				// The flag is not touched here; onFinished restores it.
				dismissProgressDialog();
				SaveLog.SaveError("https://admin.app.example/pike/pddList", throwable.toString());
				Log.e(TAG, "s onError   " + b);
			}
			@Override
			public void onCancelled(CancelledException e) {
				Log.e(TAG, "s onCancelled  ");
			}
			@Override
			public void onFinished() {
				isallowqiangdan = true;
				dismissProgressDialog();
				Log.e(TAG, "s onFinished  ");
			}
		});
	}

	/**
	 * mPopupWindow keeps its reference after dismissal, so calling this twice just dismisses the
	 * same window again.
	 */
	private void dissmisspopwindow() {
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		}
	}

	/**
	 * Any open popup is dismissed first, so at most one account list is on screen. The new window
	 * fills the parent, takes focus and ignores touches outside its content.
	 */
	private void popShowPDDAccount(List<PddAccount> allPddAccount) {
		dissmisspopwindow();
		ListView list_taobaoaccount;
		ImageView poptaobaoaccount_close;
		View view = LayoutInflater.from(activity)
				.inflate(R.layout.poppddaccount, null);
		mPopupWindow = new PopupWindow(view,
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
		list_taobaoaccount = view.findViewById(R.id.list_taobaoaccount);
		poptaobaoaccount_close = view.findViewById(R.id.poptaobaoaccount_close);
		// Each row's grab button calls qiangdang with that row's account id.
		list_taobaoaccount.setAdapter(new Adapter(allPddAccount));
		poptaobaoaccount_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dissmisspopwindow();
			}
		});
		// Tints the area behind the list with translucent black; the window is centred on
		// rootview.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x90000000));
		mPopupWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
	}

	/**
	 * Posts the chosen account id. The button's click listener is removed for the duration, so no
	 * new loaddata can start until a callback puts it back.
	 */
	void qiangdang(long pddId) {
		if (!BaseUtils.isNetWork(activity)) {
			showToast("请检查网络");
			return;
		}
		showLoading2("正在抢单中");
		// Every callback below reattaches the listener and starts the countdown, so the button
		// comes back however the request ends.
		tv_qiangdan.setOnClickListener(null);
		String access_token = UserUtil.gettoken(activity);
		String url = "https://admin.app.example/order/getActiveOrderPdd";
		RequestParams parms = new RequestParams(url);
		parms.addHeader("access_token", access_token);
		Log.e(TAG, "url  " + url);
		// The id is sent as a decimal string body parameter named pddId.
		parms.addBodyParameter("pddId", pddId + "");
		x.http().post(parms, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String s) {

				qiangdangdaojishi();
				tv_qiangdan.setOnClickListener(Fragment2.this);
				SaveLog.SaveSuccess("https://admin.app.example/order/getActiveOrderPdd", s);

				Log.e(TAG, "getActiveOrderPdd  " + s);
				dismissProgressDialog();
				try {
					JSONObject json = new JSONObject(s);
					boolean success = json.getBoolean("success");
					// A dump value of 1 makes Fra2HBroadcast switch the pager to page 0. That
					// fires changePosition, which broadcasts flag 1 to the order lists, but only
					// if another page was showing.
					if (success) {
						Intent intent = new Intent();
						intent.setAction(Constant.Fra2HBroadcastPDD);
						intent.putExtra("dump",1);
						activity.sendBroadcast(intent);

						showToast("抢单成功");
					} else {
						String errorMessage = json.getString("errorMessage");
						errorExecute("", errorMessage, activity);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast(activity.getString(R.string.loadfail));
				}
			}

			@Override
			public void onError(Throwable throwable, boolean b) {
				Log.e(TAG, "getActiveOrderPdd   onError   " + b + "  "
						+ throwable.toString());
				qiangdangdaojishi();
				tv_qiangdan.setOnClickListener(Fragment2.this);
				// The logged address is passed as written; only the request above uses the url
				// variable.
				SaveLog.SaveError("https://admin.app.example/order/getActiveOrder", throwable.toString());
				dismissProgressDialog();
			}

			@Override
			public void onCancelled(CancelledException e) {
				qiangdangdaojishi();
				tv_qiangdan.setOnClickListener(Fragment2.this);
				Log.e(TAG, "s onCancelled  ");
				dismissProgressDialog();
			}

			@Override
			public void onFinished() {
				qiangdangdaojishi();
				tv_qiangdan.setOnClickListener(Fragment2.this);
				Log.e(TAG, "s onFinished  ");
				dismissProgressDialog();
			}
		});
	}

	/**
	 * Must run before initListener and initdata, since both dereference the fields assigned here.
	 */
	@Override
	public void findviewWithId() {
		fra2_layout1 = (LinearLayout) rootview.findViewById(R.id.fra2_layout1);
		fra2_layout2 = (LinearLayout) rootview.findViewById(R.id.fra2_layout2);
		fra2_layout3 = (LinearLayout) rootview.findViewById(R.id.fra2_layout3);
		fra2_layout4 = (LinearLayout) rootview.findViewById(R.id.fra2_layout4);
		fra2_layout1_tv = (TextView) rootview.findViewById(R.id.fra2_layout1_tv);
		fra2_layout2_tv = (TextView) rootview.findViewById(R.id.fra2_layout2_tv);
		fra2_layout3_tv = (TextView) rootview.findViewById(R.id.fra2_layout3_tv);
		fra2_layout4_tv = (TextView) rootview.findViewById(R.id.fra2_layout4_tv);
		fra2_layout1_line = rootview.findViewById(R.id.fra2_layout1_line);
		fra2_layout2_line = rootview.findViewById(R.id.fra2_layout2_line);
		fra2_layout3_line = rootview.findViewById(R.id.fra2_layout3_line);
		fra2_layout4_line = rootview.findViewById(R.id.fra2_layout4_line);
		fra2_Viewpager = (ViewPager) rootview.findViewById(R.id.fra2_Viewpager);
		tv_qiangdan = (TextView) rootview.findViewById(R.id.tv_qiangdan);
		tomessage = (ImageView) rootview.findViewById(R.id.tomessage);
		tv_fra2_monthtask = (TextView) rootview.findViewById(R.id.tv_fra2_monthtask);
		tv_fra2_todaytask = (TextView) rootview.findViewById(R.id.tv_fra2_todaytask);
	}

	@Override
	public void initListener() {
		fra2_layout1.setOnClickListener(this);
		fra2_layout2.setOnClickListener(this);
		fra2_layout3.setOnClickListener(this);
		fra2_layout4.setOnClickListener(this);
		tv_qiangdan.setOnClickListener(this);
		tomessage.setOnClickListener(this);
	}

	@Override
	public void initdata() {
		// The four child fragments go to a FragmentAdapter on the child fragment manager, so they
		// are nested inside this fragment's lifecycle.
		List<Fragment> allFrag = new ArrayList<>();
		PDD_Fragment_order1 fragment1 = new PDD_Fragment_order1();
		PDD_Fragment_order2 fragment2 = new PDD_Fragment_order2();
		PDD_Fragment_order3 fragment3 = new PDD_Fragment_order3();
		PDD_Fragment_order4 fragment4 = new PDD_Fragment_order4();
		allFrag.add(fragment1);
		allFrag.add(fragment2);
		allFrag.add(fragment3);
		allFrag.add(fragment4);
		fra2_Viewpager.setAdapter(new FragmentAdapter(getChildFragmentManager(), allFrag));
		// The page listener is attached after this call, so it does not fire for the initial page
		// and no refresh broadcast is sent. The first tab's look comes from the layout.
		fra2_Viewpager.setCurrentItem(0);
		fra2_Viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				changePosition(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * The selected tab gets col_229_40_31 and a visible underline; the others get col_102 and an
	 * invisible one. A RepreshOrderListBroadPDD broadcast then carries flag equal to position plus
	 * one, so position 2 sends flag 3. Positions outside 0 to 3 match no case and change nothing.
	 */
	private void changePosition(int position) {
		switch (position) {
			case 0:
				fra2_layout1_tv.setTextColor(getResources().getColor(R.color.col_229_40_31));
				fra2_layout2_tv.setTextColor(getResources().getColor(R.color.col_102));
				fra2_layout3_tv.setTextColor(getResources().getColor(R.color.col_102));
				fra2_layout4_tv.setTextColor(getResources().getColor(R.color.col_102));

				fra2_layout1_line.setVisibility(View.VISIBLE);
				fra2_layout2_line.setVisibility(View.INVISIBLE);
				fra2_layout3_line.setVisibility(View.INVISIBLE);
				fra2_layout4_line.setVisibility(View.INVISIBLE);
				Intent intent = new Intent();
				intent.setAction(Constant.RepreshOrderListBroadPDD);
				intent.putExtra("flag", 1);
				activity.sendBroadcast(intent);
				break;
			case 1:
				fra2_layout1_tv.setTextColor(getResources().getColor(R.color.col_102));
				fra2_layout2_tv.setTextColor(getResources().getColor(R.color.col_229_40_31));
				fra2_layout3_tv.setTextColor(getResources().getColor(R.color.col_102));
				fra2_layout4_tv.setTextColor(getResources().getColor(R.color.col_102));
				fra2_layout1_line.setVisibility(View.INVISIBLE);
				fra2_layout2_line.setVisibility(View.VISIBLE);
				fra2_layout3_line.setVisibility(View.INVISIBLE);
				fra2_layout4_line.setVisibility(View.INVISIBLE);
				Intent intent2 = new Intent();
				intent2.setAction(Constant.RepreshOrderListBroadPDD);
				intent2.putExtra("flag", 2);
				activity.sendBroadcast(intent2);
				break;
			case 2:
				fra2_layout1_tv.setTextColor(getResources().getColor(R.color.col_102));
				fra2_layout2_tv.setTextColor(getResources().getColor(R.color.col_102));
				fra2_layout3_tv
						.setTextColor(getResources().getColor(R.color.col_229_40_31));
				fra2_layout4_tv.setTextColor(getResources().getColor(R.color.col_102));
				fra2_layout1_line.setVisibility(View.INVISIBLE);
				fra2_layout2_line.setVisibility(View.INVISIBLE);
				fra2_layout3_line.setVisibility(View.VISIBLE);
				fra2_layout4_line.setVisibility(View.INVISIBLE);
				Intent intent3 = new Intent();
				intent3.setAction(Constant.RepreshOrderListBroadPDD);
				intent3.putExtra("flag", 3);
				activity.sendBroadcast(intent3);
				break;
			case 3:
				fra2_layout1_tv.setTextColor(getResources().getColor(R.color.col_102));
				fra2_layout2_tv.setTextColor(getResources().getColor(R.color.col_102));
				fra2_layout3_tv.setTextColor(getResources().getColor(R.color.col_102));
				fra2_layout4_tv
						.setTextColor(getResources().getColor(R.color.col_229_40_31));
				fra2_layout1_line.setVisibility(View.INVISIBLE);
				fra2_layout2_line.setVisibility(View.INVISIBLE);
				fra2_layout3_line.setVisibility(View.INVISIBLE);
				fra2_layout4_line.setVisibility(View.VISIBLE);
				Intent intent4 = new Intent();
				intent4.setAction(Constant.RepreshOrderListBroadPDD);
				intent4.putExtra("flag", 4);
				activity.sendBroadcast(intent4);
				break;
		}

	}

	@Override
	public void onDestroy() {
		// Balances the registration in onCreate; activity is the same reference captured there.
		activity.unregisterReceiver(fra2HBroadcast);
		super.onDestroy();
	}

	/**
	 * Maps dump values 1 to 4 onto pages 0 to 3. Any other value, including 0 when the extra is
	 * absent, is ignored. The page is only set when it differs from the current one, so
	 * onPageSelected and its refresh broadcast fire only on a real change.
	 */
	class Fra2HBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int CurrentItem = fra2_Viewpager.getCurrentItem();
			int dump = intent.getIntExtra("dump", 0);
			if (dump == 1) {
				if (CurrentItem != 0){
					fra2_Viewpager.setCurrentItem(0);
				}
			} else if (dump == 2) {
				if (CurrentItem != 1){
					fra2_Viewpager.setCurrentItem(1);
				}
			} else if (dump == 3) {
				if (CurrentItem != 2){
					fra2_Viewpager.setCurrentItem(2);
				}
			} else if (dump == 4) {
				if (CurrentItem != 3){
					fra2_Viewpager.setCurrentItem(3);
				}
			}
		}
	}


	/**
	 * Writes labelled counts, for example month 12 and today 3 give "本月任务 12" and "今日任务 3". It
	 * must be called on the main thread after a Fragment2 has found its views.
	 */
	public static void settaskvalue(int month, int today) {
		tv_fra2_monthtask.setText("本月任务 " + month);
		tv_fra2_todaytask.setText("今日任务 " + today);
	}

	/**
	 * Backs the popup's ListView with the filtered accounts and reuses row views through a
	 * ViewHolder kept in the view tag.
	 */
	class Adapter extends BaseAdapter {

		public Adapter(List<PddAccount> allPddAccount) {
			this.allPddAccount = allPddAccount;
		}

		// 拼多多账号列表
		List<PddAccount> allPddAccount = new ArrayList<>();

		@Override
		public int getCount() {

			return allPddAccount.size();
		}

		@Override
		public Object getItem(int position) {
			return allPddAccount.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(activity)
						.inflate(R.layout.item_pddaccount_select, null);
				holder.item_taobaoaccount_select_img = (ImageView) convertView
						.findViewById(R.id.item_taobaoaccount_select_img);
				holder.item_taobaoaccount_select_wangwang = (TextView) convertView
						.findViewById(R.id.item_taobaoaccount_select_wangwang);
				holder.item_taobaoaccount_select_qiang = (TextView) convertView
						.findViewById(R.id.item_taobaoaccount_select_qiang);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Final so the click listener below captures this row's account.
			final PddAccount bean = allPddAccount.get(position);
			String sex;
			// A gender of "0" shows 男 and any other value shows 女; age is printed as returned.
			if (bean.getGender().equalsIgnoreCase("0")){
				sex = "男";
			}else {
				sex = "女";
			}
			holder.item_taobaoaccount_select_wangwang.setText("性别:" + sex + "  年龄:" + bean.getAge());

			// The listener is set on every getView call, so a recycled row always grabs with its
			// current account, not the one it first showed.
			holder.item_taobaoaccount_select_qiang.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The popup closes and the button listener is restored before qiangdang, which
					// removes the listener again while its request runs.
					dissmisspopwindow();
					tv_qiangdan.setOnClickListener(Fragment2.this);
					qiangdang(bean.getId());
				}
			});
			return convertView;
		}

		/**
		 * Caches the three child lookups so recycled rows skip findViewById.
		 */
		class ViewHolder {
			ImageView item_taobaoaccount_select_img;
			TextView item_taobaoaccount_select_wangwang;
			TextView item_taobaoaccount_select_qiang;
		}
	}

}
