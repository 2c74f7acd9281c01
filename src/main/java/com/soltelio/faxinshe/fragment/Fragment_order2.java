/*
 * Shows a paged, pull-to-refresh list of orders fetched from a server for status type 2. onResume,
 * pull-to-refresh and two broadcast receivers reset to page 1 and call loaddata, while load-more
 * increments the page first. loaddata posts the page, page size and status with the user's access
 * token, passes the month and today counts to Fragment3, then replaces or extends allorder, which
 * the inner adapter reads directly. Load-more is enabled only after a full page arrives, and
 * failed loads step the page counter back so the next load-more asks for the same page again.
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
import com.soltelio.faxinshe.base.BaseFragment;
import com.soltelio.faxinshe.base.Constant;
import com.soltelio.faxinshe.bean.OrderBean;
import com.soltelio.faxinshe.util.BaseUtils;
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

public class Fragment_order2 extends BaseFragment{    

	protected static final String TAG = "Fragment_order2";
	Activity activity;
	View rootview;
	XListView fragment_xlistview_view;

	/**
	 * The adapter reads the allorder field on every call, so assigning a new list on page 1 takes
	 * effect at the next notifyDataSetChanged.
	 */
	Adapter adapter=new Adapter();

	/**
	 * One-based number of the page last requested; load-more raises it before the request and
	 * every failure path lowers it again, never below 1.
	 */
	int currentPage=1;
	/**
	 * Also the threshold for load-more: a response with exactly this many records is taken to mean
	 * more pages may exist.
	 */
	int pageSize=10;	
	int statusType=2;

	List<OrderBean> allorder=new ArrayList<>();

	/**
	 * Both receivers are registered on the activity in onCreate and unregistered in onDestroy, so
	 * each onCreate must be paired with one onDestroy.
	 */
	Fra3HBroadcast fra3HBroadcast=new Fra3HBroadcast();
	RepreshOrderListBroad represhOrderListBroad=new RepreshOrderListBroad();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		activity=getActivity();
		activity.registerReceiver(fra3HBroadcast, new IntentFilter(Constant.Fra3HBroadcast));
		activity.registerReceiver(this.represhOrderListBroad, new IntentFilter(Constant.RepreshOrderListBroad));

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The inflated view is kept across onCreateView calls so the list and its adapter survive
		// view recreation, and initview runs only for the first inflation.
		if (rootview == null) {
			rootview = inflater.inflate(R.layout.fragment_xlistview,container, false);
			initview();
		}
		// 缓存的rootView需要判断是否已经被加过parent，
		// 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
		ViewGroup parent = (ViewGroup) rootview.getParent();
		if (parent != null) {
			parent.removeView(rootview);

		}


		return  rootview;

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){



		}
	}

	@Override
	public void findviewWithId() {

		fragment_xlistview_view=(XListView)rootview.findViewById(R.id.fragment_xlistview_view);
	}

	@Override
	public void initListener() {

		// Load-more stays off until a load returns a full page.
		fragment_xlistview_view.setPullLoadEnable(false);
		fragment_xlistview_view.setPullRefreshEnable(true);
		fragment_xlistview_view.setXListViewListener(new XListView.IXListViewListener() {	
			@Override
			public void onRefresh() {
				currentPage=1;
				loaddata();
			}
			@Override
			public void onLoadMore() {
				// Incremented before loading; if the request fails, loaddata or its callbacks
				// decrement it back.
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

		// Each resume reloads page 1, replacing whatever pages were shown.
		currentPage=1;
		loaddata();

		super.onResume();
	}

	void loaddata(){

		// Offline, the spinner is stopped and a load-more increment undone, e.g. a request for
		// page 3 leaves currentPage at 2, while page 1 stays 1.
		if(!BaseUtils.isNetWork(activity)){
			showToast("请检查网络");
			XListViewUtil.endload(fragment_xlistview_view);
			if (currentPage > 1) currentPage--;
			return;
		}

		String access_token= UserUtil.gettoken(activity);

		RequestParams parms=new RequestParams("https://admin.orders.example/order/pikeOrderList");
		parms.addBodyParameter("currentPage",""+currentPage);
		parms.addBodyParameter("pageSize",""+pageSize);
		parms.addBodyParameter("statusType",""+statusType);

		parms.addHeader("access_token",access_token);

		// Captured at request time so the response decides replace-or-append by the page it
		// actually asked for, even if a refresh changes currentPage while the request is in
		// flight.
		final int page = currentPage;
		x.http().post(parms, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String s) {

				SaveLog.SaveSuccess("https://admin.orders.example/order/pikeOrderList", s);

				XListViewUtil.endload(fragment_xlistview_view);

				Log.e(TAG, "getOrderListUrl  status 2   "+s);
				try {
					JSONObject js=new JSONObject(s);
					boolean isok=js.getBoolean("success");

					if(isok)
					{
						// The response must carry content with monthOrderCnt, todayOrderCnt and
						// list.records; any missing key throws JSONException, handled below by
						// rolling the page back.
						JSONObject content=js.getJSONObject("content");
						int monthOrderCnt =content.getInt("monthOrderCnt");
						int todayOrderCnt=content.getInt("todayOrderCnt");
						Fragment3.settaskvalue(monthOrderCnt,todayOrderCnt);

						JSONObject list=content.getJSONObject("list");
						JSONArray records=list.getJSONArray("records");
						List<OrderBean> allordertemp =new Gson().
								fromJson(records.toString(),new TypeToken<List<OrderBean>>(){}.getType());

						// Page 1 swaps in the freshly parsed list; later pages append to the
						// existing one.
						if(page==1)
						{ allorder=allordertemp;}
						else { allorder.addAll(allordertemp);}

						// For example, 10 records with pageSize 10 enable load-more, while 7
						// records disable it because the last page has been reached.
						if(allordertemp.size()==pageSize)
						{fragment_xlistview_view.setPullLoadEnable(true);}
						else {fragment_xlistview_view.setPullLoadEnable(false);}

						adapter.notifyDataSetChanged();
					}
					else {

						// A failed response must hold errorMessage, which errorExecute receives;
						// the page is then rolled back like any other failure.
						String errorMessage =js.getString("errorMessage");
						errorExecute("",errorMessage,activity);
						if (currentPage > 1) currentPage--;

					}

				} catch (JSONException e) {
					e.printStackTrace();
					if (currentPage > 1) currentPage--;
				}


			}

			@Override
			public void onError(Throwable throwable, boolean b) {
				// Network errors undo the load-more increment so the same page is retried next
				// time.
				if (currentPage > 1) currentPage--;
				SaveLog.SaveError("https://admin.orders.example/order/pikeOrderList", throwable.toString());

				Log.e(TAG, "s onError   "+b);
				XListViewUtil.endload(fragment_xlistview_view);
			}

			@Override
			public void onCancelled(CancelledException e) {
				if (currentPage > 1) currentPage--;

				Log.e(TAG, "s onCancelled  " );
				XListViewUtil.endload(fragment_xlistview_view);
			}

			@Override
			public void onFinished() {

				// Called after success, error or cancel, so the list's loading indicator ends
				// whichever path ran.
				Log.e(TAG, "s onFinished  " );
				XListViewUtil.endload(fragment_xlistview_view);
			}
		});

	}

	class Adapter extends BaseAdapter{

		@Override
		public int getCount() {
			return allorder.size();
		}

		@Override
		public Object getItem(int i) {
			return allorder.get(i);
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		/**
		 * Reuses recycled rows through the ViewHolder stored in the view's tag, inflating and
		 * looking up child views only for new rows.
		 */
		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {

			ViewHolder holder=null;
			if(view==null){

				holder=new ViewHolder();
				view=LayoutInflater.from(activity).inflate(R.layout.item_frag_order,null);
				holder.item_frag_order_img=view.findViewById(R.id.item_frag_order_img);
				holder.item_frag_order_no=view.findViewById(R.id.item_frag_order_no);
				holder.item_frag_order_no_copy =view.findViewById(R.id.item_frag_order_no_copy);
				holder.item_frag_order_commission=view.findViewById(R.id.item_frag_order_commission);
				holder.item_frag_order_time=view.findViewById(R.id.item_frag_order_time);
				holder.item_frag_order_status=view.findViewById(R.id.item_frag_order_status);

				view.setTag(holder);

			}else {
				holder=(ViewHolder)view.getTag();
			}

			final OrderBean order=allorder.get(i);

			holder.item_frag_order_no.setText("编号:"+order.getOrderNo());

			// Rebound for every bind so a recycled row's copy button copies the order now at this
			// position, not the one it showed before.
			holder.item_frag_order_no_copy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ClipboardManager copy =(ClipboardManager)activity.getSystemService(Activity.CLIPBOARD_SERVICE);
					copy.setText(order.getOrderNo());
					showToast("复制成功");
				}
			});

			String  firstpic = order.getFirstPic();
			// URLs without a scheme, such as "//host/a.jpg", get "http:" prefixed so the image
			// loader gets an absolute URL.
			if(!firstpic.startsWith("http")){
				firstpic = "http:"+firstpic;
			}
			ImageLoader.getInstance().displayImage(firstpic,holder.item_frag_order_img);

			holder.item_frag_order_time.setText("时间:"+order.getPikePaymentTime());
			holder.item_frag_order_commission.setText("佣金:￥"+order.getPikeCommission()+"元");
			holder.item_frag_order_status.setText(""+order.getStatusDesc());

			holder.item_frag_order_status.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

				}
			});

			return view;
		}

		/**
		 * Holds the child views of one row so getView skips findViewById when a row is recycled.
		 */
		class ViewHolder{

			ImageView item_frag_order_img;
			TextView item_frag_order_no;
			TextView item_frag_order_no_copy;
			TextView item_frag_order_commission;
			TextView item_frag_order_time;
			TextView item_frag_order_status;

		}



	}

	public void onDestroy() {

		activity.unregisterReceiver(fra3HBroadcast);
		activity.unregisterReceiver(this.represhOrderListBroad);
		super.onDestroy();
	}

	class Fra3HBroadcast extends BroadcastReceiver{

		public void onReceive(Context context,Intent intent)
		{
			// Only dump value 2 reloads from page 1; 1, a missing extra and other values do
			// nothing.
			int dump=intent.getIntExtra("dump",0);
			switch(dump)
			{
				case 1:
					break;
				case 2:
					currentPage=1;
					loaddata();
					break;

			}

		}
	}

	class RepreshOrderListBroad extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {

			// Flag 2 reloads page 1; a missing extra defaults to 0 and is ignored.
			int flag=intent.getIntExtra("flag",0);
			if(flag==2){
				currentPage=1;
				loaddata();
			}
		}
	}


}
