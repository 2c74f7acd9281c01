/*
 * Shows the withdrawal account passed in through Intent extras and validates a withdrawal request
 * before sending it. When no sub-branch is on file, three chained spinners collect a province,
 * city and district from a region lookup service. getprovince fills the first spinner and calls
 * getcity, which calls getarea, each time for the first entry. A valid click stores the amount
 * through UserUtil and shows WithdrawOKDialogFragment. When a Constant.ConfirmWithdraw broadcast
 * arrives, totixian posts the stored amount and any composed address. The select* fields and
 * inputdetailaddr are shared between the spinner callbacks, onClick and totixian.
 */
package com.soltelio.faxinshe.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.soltelio.faxinshe.R;
import com.soltelio.faxinshe.base.BaseActivity;
import com.soltelio.faxinshe.base.Constant;
import com.soltelio.faxinshe.util.AppConfig;
import com.soltelio.faxinshe.util.BaseUtils;
import com.soltelio.faxinshe.util.SaveLog;
import com.soltelio.faxinshe.util.SharedPreferencesUtil;
import com.soltelio.faxinshe.util.UserUtil;
import com.soltelio.faxinshe.view.WithdrawOKDialogFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.angmarch.views.NiceSpinner;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class WithdrawDepositActivity extends BaseActivity {





    ImageView back;
    TextView withdraw_deposit_1;//持卡人
    TextView withdraw_deposit_2;//开户行
    TextView withdraw_deposit_3;//银行卡号
    TextView withdraw_deposit_4;//微信号
    TextView withdraw_deposit_5;//余额
    ImageView withdraw_deposit_img;//微信二维码
    EditText withdraw_deposit_et;
    Button withdraw_deposit_btn;
    TextView to_withdrawdepositrecord;//提现记录

    String TAG ="WithdrawDepositActivity";
	 /**
	  * Filled from Intent extras in onCreate; getStringExtra gives null for a missing extra, and
	  * initdata then shows it as the text "null".
	  */
	 String bankName = "";
	 String bankCode = "";
	/**
	 * Defaults to 0.0 when the extra is missing, and then every amount fails the balance check in
	 * onClick.
	 */
	double balance = 0.0;
	String name = "";
	String wechat ="";
	String wechatReceiptQrcode = "";

	/**
	 * A second inflation of the same layout, separate from the view attached by setContentView;
	 * popTip uses it as the anchor for showAtLocation.
	 */
	View rootview;

    NiceSpinner spinner1,spinner2,spinner3;
    EditText et_bankdetailaddr;
    //输入地址
    View layout_inputaddr_line;
    LinearLayout layout_inputaddr;
    //已有分行地址
    View layout_bankaddr_line;
    LinearLayout layout_bankaddr;
    TextView layout_bankaddr_tv;



	/**
	 * Null, empty or the literal text "null" all mean no branch is on file, so the user must build
	 * an address with the spinners; anything else is shown read-only.
	 */
	String subBankBranch = "";

	/**
	 * Created anew on each valid click; the success path of totixian dismisses it.
	 */
	WithdrawOKDialogFragment withdrawOKDialogFragment = null;

	/**
	 * The same instance must be passed to both registration in onCreate and unregisterReceiver in
	 * onDestroy.
	 */
	ConfirmWithdraw confirmWithdraw = new ConfirmWithdraw();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw_deposit);
        rootview = LayoutInflater.from(this).inflate(R.layout.activity_withdraw_deposit, null);


		// RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app; this receiver is the
		// only path that calls totixian.
		ContextCompat.registerReceiver(this, confirmWithdraw, new IntentFilter(Constant.ConfirmWithdraw), ContextCompat.RECEIVER_NOT_EXPORTED);
		bankName = getIntent().getStringExtra("bankName");
		bankCode = getIntent().getStringExtra("bankCode");
		balance = getIntent().getDoubleExtra("balance", 0.0);
		name = getIntent().getStringExtra("name");
		wechat = getIntent().getStringExtra("wechat");
		wechatReceiptQrcode = getIntent().getStringExtra("wechatReceiptQrcode");
		subBankBranch = getIntent().getStringExtra("subBankBranch");
		// initdata reads the fields set above, so the extras must be copied before it runs.
		initview();

		boolean showtip = (boolean)SharedPreferencesUtil.getData("tipbankcard", false);
	}
	@Override
	protected void onDestroy() {
		// Balances the registration in onCreate; without it the receiver would outlive the
		// activity.
		unregisterReceiver(confirmWithdraw);
		super.onDestroy();
	}
	@Override
	public void findviewWithId() {
		back = (ImageView) findViewById(R.id.back);
		withdraw_deposit_1 = (TextView) findViewById(R.id.withdraw_deposit_1);
		withdraw_deposit_2 = (TextView) findViewById(R.id.withdraw_deposit_2);
		withdraw_deposit_3 = (TextView) findViewById(R.id.withdraw_deposit_3);
		withdraw_deposit_4 = (TextView) findViewById(R.id.withdraw_deposit_4);
		withdraw_deposit_5 = (TextView) findViewById(R.id.withdraw_deposit_5);
		withdraw_deposit_img= (ImageView) findViewById(R.id.withdraw_deposit_img);
		withdraw_deposit_et = (EditText) findViewById(R.id.withdraw_deposit_et);
		withdraw_deposit_btn = (Button) findViewById(R.id.withdraw_deposit_btn);
		to_withdrawdepositrecord = (TextView) findViewById(R.id.to_withdrawdepositrecord);

		spinner1 = (NiceSpinner) findViewById(R.id.spinner1);
		 spinner2 = (NiceSpinner) findViewById(R.id.spinner2);
		 spinner3 = (NiceSpinner) findViewById(R.id.spinner3);
		et_bankdetailaddr = (EditText) findViewById(R.id.et_bankdetailaddr);
		layout_inputaddr_line = findViewById(R.id.layout_inputaddr_line);
		layout_inputaddr = (LinearLayout) findViewById(R.id.layout_inputaddr);

		layout_bankaddr_line = findViewById(R.id.layout_bankaddr_line);
		layout_bankaddr = (LinearLayout) findViewById(R.id.layout_bankaddr);
		layout_bankaddr_tv = (TextView) findViewById(R.id.layout_bankaddr_tv);

	}

	@Override
	public void initListener() {
		back.setOnClickListener(this);
		withdraw_deposit_btn.setOnClickListener(this);
		to_withdrawdepositrecord.setOnClickListener(this);
	}

	@Override
	public void initdata() {
		// Same three-way absence test as in onClick; only this branch starts the region cascade,
		// so the address spinners stay empty when a branch is on file.
		if(subBankBranch==null|| TextUtils.isEmpty(subBankBranch)||subBankBranch.equalsIgnoreCase("null")){
			getprovince();
			layout_inputaddr_line.setVisibility(View.VISIBLE);
			layout_inputaddr.setVisibility(View.VISIBLE);
			layout_bankaddr_line.setVisibility(View.GONE);
			layout_bankaddr.setVisibility(View.GONE);
		}
		else {
			layout_inputaddr_line.setVisibility(View.GONE);
			layout_inputaddr.setVisibility(View.GONE);
					layout_bankaddr_line.setVisibility(View.VISIBLE);
					layout_bankaddr.setVisibility(View.VISIBLE);


					// String concatenation turns a null into the text "null" instead of throwing.
					layout_bankaddr_tv.setText(""+subBankBranch);
		}
		withdraw_deposit_1.setText(""+name);
		withdraw_deposit_2.setText(""+bankName);
		withdraw_deposit_3.setText(""+bankCode);
		withdraw_deposit_4.setText(""+wechat);
		// A double renders with its decimal part, e.g. 100 shows as "100.0" and 120.5 as "120.5".
		withdraw_deposit_5.setText(""+balance);
		// A value containing "http" is used as a full URL; any other value is treated as a path on
		// the image host, e.g. "abc.png" loads from the images.example host.
		if(wechatReceiptQrcode.contains("http")){
			ImageLoader.getInstance().displayImage(wechatReceiptQrcode,withdraw_deposit_img);
		}
		else {
			ImageLoader.getInstance().displayImage("http://images.example/"+wechatReceiptQrcode,withdraw_deposit_img);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.back:
				finish();
				break;
			case R.id.to_withdrawdepositrecord:
				Intent to_withdrawdepositrecord = new Intent();
				to_withdrawdepositrecord.setClass(this,WithdrawDepositRecordActivity.class);
				startActivity(to_withdrawdepositrecord);

				break;
			case R.id.withdraw_deposit_btn:
				// Checks run in order: province, city, district, detail address, then amount. The
				// first failure shows a toast and returns, so nothing is stored and no dialog
				// opens.
				if(subBankBranch==null|| TextUtils.isEmpty(subBankBranch)||subBankBranch.equalsIgnoreCase("null")){
					if(TextUtils.isEmpty(selectprovince)){
						showToast("请选择省");

						return;
					}
					if(TextUtils.isEmpty(selectcity)){
						showToast("请选择市");

						return;
					}
					if(TextUtils.isEmpty(selectarea)){
						showToast("请选择区/县");

						return;
					}

					inputdetailaddr = et_bankdetailaddr.getText().toString().trim();
					if(TextUtils.isEmpty(inputdetailaddr)){
						showToast("请输入分行地址");
						et_bankdetailaddr.requestFocus();
						return;
					}
					else {
						// Names are joined with no separator, e.g. "A" + "B" + "C" + "12 Road"
						// gives "ABC12 Road". When a branch is on file, this step is skipped and
						// inputdetailaddr stays "".
						inputdetailaddr = selectprovince+selectcity+selectarea + inputdetailaddr;
					}

				}


				String tixian = withdraw_deposit_et.getText().toString().trim();
				if(TextUtils.isEmpty(tixian)){
                    showToast("请输入提现金额");
					withdraw_deposit_et.requestFocus();
					return;
				}
				// Input that fails to parse gets the same prompt as empty input.
				float tixiandouble;
				try {
					tixiandouble = Float.parseFloat(tixian);
				} catch (NumberFormatException e) {
					showToast("请输入提现金额");
					withdraw_deposit_et.requestFocus();
					return;
				}
				// The balance is narrowed to float before comparing, and an amount equal to the
				// balance passes. With a balance of 50.0, "50" is accepted and "50.01" is
				// rejected.
				if(tixiandouble > (float) balance){
					showToast("提现金额大于余额，不能提现");
					withdraw_deposit_et.requestFocus();
					return;
				}
				// The balance check comes first, so with a balance of 3 an input of 5 gets the
				// balance message, not the minimum-amount message.
				if(tixiandouble< 10){
					showToast("提现金额不得低于10元");
					withdraw_deposit_et.requestFocus();
					return;
				}
				// The amount is stored instead of being passed along, because totixian reads it
				// back via gettixianmoney after the broadcast arrives.
				UserUtil.settixianmoney(this,tixiandouble);

				withdrawOKDialogFragment = new WithdrawOKDialogFragment();
				withdrawOKDialogFragment.setCancelable(false);
				// The dialog cannot be cancelled by the user, so code must close it; onSuccess in
				// totixian does this before it parses the response.
				withdrawOKDialogFragment.show(getFragmentManager(), "");

				break;
		}
	}
	/**
	 * Sends the withdrawal request with the saved token in the access_token header and the amount
	 * read back from UserUtil. On success it toasts and finishes the activity. On a server-side
	 * failure it passes errorMessage to errorExecute. With no network it only shows a toast and
	 * sends nothing.
	 */
	void totixian() {
		if (!BaseUtils.isNetWork(this)) {
			showToast("请检查网络");
			return;
		}

		// Every callback below calls dismissProgressDialog, and onFinished runs after the others,
		// so dismissal can happen twice for one request.
		showLoading2("提现中");
		String access_token = UserUtil.gettoken(this);
		float amount = UserUtil.gettixianmoney(this);

		RequestParams parms = new RequestParams("https://api.example/pikeFinance/withdraw");
		parms.addBodyParameter("amount", "" + amount);
		Log.e(TAG, "amount     " + amount);
		// inputdetailaddr is non-empty only after onClick built an address, so accounts with a
		// branch on file send the amount alone.
		if(!TextUtils.isEmpty(inputdetailaddr)) {
			parms.addBodyParameter("subBankBranch", "" + inputdetailaddr);
			Log.e(TAG, "subBankBranch     " + inputdetailaddr);

		}
		parms.addHeader("access_token", access_token);
		x.http().post(parms, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String s) {
				SaveLog.SaveSuccess("https://api.example/pikeFinance/withdraw",s);
				dismissProgressDialog();
				Log.e(TAG, "withdraw     " + s);

				try {
					// Dismissed first so the dialog closes even when parsing below throws.
					withdrawOKDialogFragment.dismiss();
					JSONObject json = new JSONObject(s);
					// A missing "success" key, or a missing "errorMessage" on failure, throws
					// JSONException. That exception is only printed, and the activity stays open.
					boolean success = json.getBoolean("success");
					if (success) {
						showToast("提现成功");
						finish();
					} else {
						String errorMessage = json.getString("errorMessage");
						errorExecute("", errorMessage, WithdrawDepositActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onError(Throwable throwable, boolean b) {
				SaveLog.SaveError("https://api.example/pikeFinance/withdraw", throwable.toString());
				Log.e(TAG, "s onError   " + b);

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




	/**
	 * Receives the confirmation broadcast and starts the request; onReceive for a receiver
	 * registered this way runs on the main thread.
	 */
	class ConfirmWithdraw extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			totixian();
		}
	}



	/**
	 * Holds at most one popup; popTip closes any current one before creating the next.
	 */
	PopupWindow mPopupWindow;

	private void dissmisspopwindow() {
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		}
	}

	/**
	 * Builds a focusable, full-screen popup from pop_withdrawbandcark. Pressing its confirm
	 * control saves tipbankcard = true in SharedPreferences and closes it.
	 */
	private void popTip() {
		dissmisspopwindow();
		final View view = LayoutInflater.from(this).inflate(R.layout.pop_withdrawbandcark, null);
		mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });


		TextView pop_withdrawbandcark_confirm = (TextView) view.findViewById(R.id.pop_withdrawbandcark_confirm);
		pop_withdrawbandcark_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SharedPreferencesUtil.putData("tipbankcard", true);
				dissmisspopwindow();
			}
		});

		ColorDrawable dw = new ColorDrawable(0x90000000);
		mPopupWindow.setBackgroundDrawable(dw);
		mPopupWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
	}


	/**
	 * Empty string means nothing is chosen yet, which onClick rejects. These fields are written
	 * only by the spinner callbacks and the default picks below.
	 */
	String selectprovince ="";
	String selectcity ="";
	String selectarea ="";
	String inputdetailaddr ="";
	/**
	 * First level of the cascade: queries AppConfig.tengxunaddr with the key and fills spinner1
	 * with province names. Picking a province stores its name and loads that province's cities.
	 */
	void getprovince() {
		if (!BaseUtils.isNetWork(this)) {
			showToast("请检查网络");
			return;
		}

		showLoading2("正在加载");


		RequestParams parms = new RequestParams(AppConfig.tengxunaddr);
		parms.addBodyParameter("key",""+AppConfig.tengxunaddrKey);

		x.http().get(parms, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String s) {

				dismissProgressDialog();

				try {

					JSONObject json = new JSONObject(s);

					// The list is expected as the first element of the "result" array. An empty or
					// missing array throws JSONException, which is caught, and the spinner is then
					// left unfilled.
					JSONArray  result = json.getJSONArray("result").getJSONArray(0);
					final List<Province> allProvince = new ArrayList<>();
					for(int i = 0;i<result.length();i++){
						JSONObject obj = result.getJSONObject(i);
						String id = obj.getString("id");
						String fullname = obj.getString("fullname");

						Province province = new Province();
						province.id = id;
						province.fullname = fullname;

						allProvince.add(province);
					}
					List<String> dataset = new ArrayList<>();

					for(int i = 0;i<allProvince.size();i++){

						dataset.add(allProvince.get(i).fullname);
					}
					spinner1.attachDataSource(dataset);
					spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
							Log.v(TAG, "类型选择   选择的  " + i);
							// dataset is built in the same order as allProvince, so the spinner
							// index selects the matching entry.
							selectprovince = allProvince.get(i).fullname;
							getcity(allProvince.get(i).id);

						}

						@Override
						public void onNothingSelected(AdapterView<?> adapterView) {

						}
					});
					// Picks the first province by default so the city and district lists fill
					// without user action. An empty list leaves selectprovince "" and blocks the
					// click.
					if(allProvince.size()>0){
						getcity(allProvince.get(0).id);
						selectprovince = allProvince.get(0).fullname;
					}




				} catch (JSONException e) {
					e.printStackTrace();
				}


			}

			@Override
			public void onError(Throwable throwable, boolean b) {
				Log.e(TAG, "s onError   " + b);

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

	/**
	 * Second level: the same request plus the province id. Each call replaces spinner2's data and
	 * listener, and selectcity and selectarea keep their earlier values until this response
	 * arrives.
	 */
	void getcity(String provinceid) {
		if (!BaseUtils.isNetWork(this)) {
			showToast("请检查网络");
			return;
		}

		showLoading2("正在加载");


		RequestParams parms = new RequestParams(AppConfig.tengxunaddr);
		parms.addBodyParameter("key",""+AppConfig.tengxunaddrKey);
		parms.addBodyParameter("id",""+provinceid);
		x.http().get(parms, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String s) {

				dismissProgressDialog();

				try {

					JSONObject json = new JSONObject(s);

					JSONArray  result = json.getJSONArray("result").getJSONArray(0);


					final List<Province> allCity = new ArrayList<>();
					for(int i = 0;i<result.length();i++){
						JSONObject obj = result.getJSONObject(i);
						String id = obj.getString("id");
						String fullname = obj.getString("fullname");

						Province province = new Province();
						province.id = id;
						province.fullname = fullname;

						allCity.add(province);
					}
					List<String> dataset = new ArrayList<>();

					for(int i = 0;i<allCity.size();i++){

						dataset.add(allCity.get(i).fullname);
					}
					spinner2.attachDataSource(dataset);
					spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
							Log.v(TAG, "类型选择   选择的  " + i);

							selectcity = allCity.get(i).fullname;
							// Selecting a city reloads the districts for that city's id.
							getarea(allCity.get(i).id);

						}

						@Override
						public void onNothingSelected(AdapterView<?> adapterView) {

						}
					});
					// Defaults to the first city and loads its districts, so the third spinner
					// always follows the second.
					if(allCity.size()>0){
						selectcity = allCity.get(0).fullname;
						getarea(allCity.get(0).id);
					}



				} catch (JSONException e) {
					e.printStackTrace();
				}


			}

			@Override
			public void onError(Throwable throwable, boolean b) {
				Log.e(TAG, "s onError   " + b);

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
	/**
	 * Last level: the same request with the city id. Selection here only records a name and starts
	 * no further request.
	 */
	void getarea(String cityid) {
		if (!BaseUtils.isNetWork(this)) {
			showToast("请检查网络");
			return;
		}

		showLoading2("正在加载");


		RequestParams parms = new RequestParams(AppConfig.tengxunaddr);
		parms.addBodyParameter("key",""+AppConfig.tengxunaddrKey);
		parms.addBodyParameter("id",""+cityid);
		x.http().get(parms, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String s) {

				dismissProgressDialog();

				try {

					JSONObject json = new JSONObject(s);

					JSONArray  result = json.getJSONArray("result").getJSONArray(0);


					final List<Province> allArea = new ArrayList<>();
					for(int i = 0;i<result.length();i++){
						JSONObject obj = result.getJSONObject(i);
						String id = obj.getString("id");
						String fullname = obj.getString("fullname");

						Province province = new Province();
						province.id = id;
						province.fullname = fullname;

						allArea.add(province);
					}
					List<String> dataset = new ArrayList<>();

					for(int i = 0;i<allArea.size();i++){

						dataset.add(allArea.get(i).fullname);
					}
					spinner3.attachDataSource(dataset);
					spinner3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
							Log.v(TAG, "类型选择   选择的  " + i);
							selectarea = allArea.get(i).fullname;

						}

						@Override
						public void onNothingSelected(AdapterView<?> adapterView) {

						}
					});
					// When the list is empty, selectarea is left at whatever value it already
					// held.
					if(allArea.size()>0){
						selectarea = allArea.get(0).fullname;
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}


			}

			@Override
			public void onError(Throwable throwable, boolean b) {
				Log.e(TAG, "s onError   " + b);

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
	/**
	 * A simple id/name pair used for all three levels: id feeds the next request, and fullname is
	 * shown in the spinner and joined into the address.
	 */
	class Province{
		String id;
		String fullname;
	}


}
