/*
 * Lets the user choose one reason for abandoning the order held by ContextUtil, then posts that
 * choice to the abandon endpoint. The "join" extra decides which of the six reason rows initdata
 * leaves visible. Clicking a row's icon stores its code in type and redraws all six icons. The
 * submit button refuses to send while type is still zero. On a successful response, two broadcasts
 * tell other screens and the activity finishes; any other outcome only shows an error or closes
 * the loading dialog.
 */
package com.soltelio.faxinshe.activity.taobao;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.soltelio.faxinshe.R;
import com.soltelio.faxinshe.activity.MessageListActivity;
import com.soltelio.faxinshe.base.BaseActivity;
import com.soltelio.faxinshe.base.Constant;
import com.soltelio.faxinshe.bean.DoOrderInfo;
import com.soltelio.faxinshe.util.BaseUtils;
import com.soltelio.faxinshe.util.ContextUtil;
import com.soltelio.faxinshe.util.SaveLog;
import com.soltelio.faxinshe.util.UserUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class GiveUpOrderActivity extends BaseActivity {

    String TAG = "GiveUpOrderActivity";
    ImageView back;
    LinearLayout giveup_layout1;
    ImageView giveup_layout1_iv;
    LinearLayout giveup_layout2;
    ImageView giveup_layout2_iv;
    LinearLayout giveup_layout3;
    ImageView giveup_layout3_iv;
    LinearLayout giveup_layout4;
    ImageView giveup_layout4_iv;
    LinearLayout giveup_layout5;
    ImageView giveup_layout5_iv;
    LinearLayout giveup_layout6;
    ImageView giveup_layout6_iv;
    Button btn_giveup;

    DoOrderInfo order;
    /**
     * Values 1 and 2 each select their own set of reason rows in initdata, and any other value
     * falls to the final branch. Without the intent extra this defaults to 1.
     */
    int join = 1;//判断是从什么地方跳过来
    /**
     * Zero means no reason has been picked yet. The submit button checks for it, and clicking any
     * icon changes it.
     */
    int type = 0;//1拍错位置 2操作超时 3不审核不发货 4提前下架 5只能书本 6其他
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_give_up_order);
        // The order reference is fetched once here. giveuporder later reads its id from this
        // object, so the order must already be stored in ContextUtil before this screen opens.
        order = ContextUtil.getOrder();
        // This is read before initview(), so the field already holds the entry value when the
        // reason rows are filtered. With no extra, rows 1, 2 and 6 end up visible.
        join = getIntent().getIntExtra("join",1);
        initview();
    }

    @Override
    public void findviewWithId() {
        back = findViewById(R.id.back);
        giveup_layout1 = findViewById(R.id.giveup_layout1);
        giveup_layout1_iv = findViewById(R.id.giveup_layout1_iv);
        giveup_layout2 = findViewById(R.id.giveup_layout2);
        giveup_layout2_iv = findViewById(R.id.giveup_layout2_iv);
        giveup_layout3 = findViewById(R.id.giveup_layout3);
        giveup_layout3_iv = findViewById(R.id.giveup_layout3_iv);
        giveup_layout4 = findViewById(R.id.giveup_layout4);
        giveup_layout4_iv = findViewById(R.id.giveup_layout4_iv);
        giveup_layout5 = findViewById(R.id.giveup_layout5);
        giveup_layout5_iv = findViewById(R.id.giveup_layout5_iv);
        giveup_layout6 = findViewById(R.id.giveup_layout6);
        giveup_layout6_iv = findViewById(R.id.giveup_layout6_iv);
        btn_giveup = findViewById(R.id.btn_giveup);
    }

    @Override
    public void initListener() {
        back.setOnClickListener(this);
        // Listeners go on the icons rather than the row layouts, so only a tap on the icon itself
        // selects a reason.
        giveup_layout1_iv.setOnClickListener(this);
        giveup_layout2_iv.setOnClickListener(this);
        giveup_layout3_iv.setOnClickListener(this);
        giveup_layout4_iv.setOnClickListener(this);
        giveup_layout5_iv.setOnClickListener(this);
        giveup_layout6_iv.setOnClickListener(this);
        btn_giveup.setOnClickListener(this);
    }

    /**
     * Row 6 is never hidden, so every entry point keeps at least one choice. For example, join 1
     * shows rows 1, 2 and 6; join 2 shows rows 3, 4 and 6; any other value shows rows 5 and 6.
     * Rows set to GONE cannot be clicked, so type can only take a code that is shown.
     */
    @Override
    public void initdata() {
        // Hide the reasons that don't apply to the entry point
        if(join==1){
            giveup_layout3.setVisibility(View.GONE);
            giveup_layout4.setVisibility(View.GONE);
            giveup_layout5.setVisibility(View.GONE);
        }else if(join==2){
            giveup_layout1.setVisibility(View.GONE);
            giveup_layout2.setVisibility(View.GONE);
            giveup_layout5.setVisibility(View.GONE);
        }else{
            giveup_layout1.setVisibility(View.GONE);
            giveup_layout2.setVisibility(View.GONE);
            giveup_layout3.setVisibility(View.GONE);
            giveup_layout4.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.giveup_layout1_iv:
                // Each reason case sets all five other icons back to the unselected drawable. This
                // keeps exactly one icon looking selected, matching the single code held in type.
                // A new reason must be added to every one of these cases.
                type = 1;
                giveup_layout1_iv.setImageResource(R.drawable.icon_selected);
                giveup_layout2_iv.setImageResource(R.drawable.icon_select);
                giveup_layout3_iv.setImageResource(R.drawable.icon_select);
                giveup_layout4_iv.setImageResource(R.drawable.icon_select);
                giveup_layout5_iv.setImageResource(R.drawable.icon_select);
                giveup_layout6_iv.setImageResource(R.drawable.icon_select);
                break;
            case R.id.giveup_layout2_iv:
                type = 2;
                giveup_layout2_iv.setImageResource(R.drawable.icon_selected);
                giveup_layout1_iv.setImageResource(R.drawable.icon_select);
                giveup_layout3_iv.setImageResource(R.drawable.icon_select);
                giveup_layout4_iv.setImageResource(R.drawable.icon_select);
                giveup_layout5_iv.setImageResource(R.drawable.icon_select);
                giveup_layout6_iv.setImageResource(R.drawable.icon_select);
                break;
            case R.id.giveup_layout3_iv:
                type = 3;
                giveup_layout3_iv.setImageResource(R.drawable.icon_selected);
                giveup_layout1_iv.setImageResource(R.drawable.icon_select);
                giveup_layout2_iv.setImageResource(R.drawable.icon_select);
                giveup_layout4_iv.setImageResource(R.drawable.icon_select);
                giveup_layout5_iv.setImageResource(R.drawable.icon_select);
                giveup_layout6_iv.setImageResource(R.drawable.icon_select);
                break;
            case R.id.giveup_layout4_iv:
                type = 4;
                giveup_layout4_iv.setImageResource(R.drawable.icon_selected);
                giveup_layout1_iv.setImageResource(R.drawable.icon_select);
                giveup_layout2_iv.setImageResource(R.drawable.icon_select);
                giveup_layout3_iv.setImageResource(R.drawable.icon_select);
                giveup_layout5_iv.setImageResource(R.drawable.icon_select);
                giveup_layout6_iv.setImageResource(R.drawable.icon_select);
                break;
            case R.id.giveup_layout5_iv:
                type = 5;
                giveup_layout5_iv.setImageResource(R.drawable.icon_selected);
                giveup_layout1_iv.setImageResource(R.drawable.icon_select);
                giveup_layout2_iv.setImageResource(R.drawable.icon_select);
                giveup_layout3_iv.setImageResource(R.drawable.icon_select);
                giveup_layout4_iv.setImageResource(R.drawable.icon_select);
                giveup_layout6_iv.setImageResource(R.drawable.icon_select);
                break;
            case R.id.giveup_layout6_iv:
                type = 6;
                giveup_layout1_iv.setImageResource(R.drawable.icon_select);
                giveup_layout2_iv.setImageResource(R.drawable.icon_select);
                giveup_layout3_iv.setImageResource(R.drawable.icon_select);
                giveup_layout4_iv.setImageResource(R.drawable.icon_select);
                giveup_layout5_iv.setImageResource(R.drawable.icon_select);
                giveup_layout6_iv.setImageResource(R.drawable.icon_selected);
                break;
            case R.id.btn_giveup:
                // A click on submit before any icon has been tapped only shows a toast and sends
                // nothing.
                if(type==0){
                    showToast("请选择放弃原因");
                }else{
                    giveuporder();
                }
                break;
            case R.id.tomessage:
                Intent tomessage = new Intent();
                tomessage.setClass(GiveUpOrderActivity.this, MessageListActivity.class);
                startActivity(tomessage);
                break;
        }
    }

    void giveuporder(){

        // The network check comes before showLoading2. When offline, the method returns without
        // opening a loading dialog that no callback would ever close.
        if (!BaseUtils.isNetWork(this)) {
            showToast("请检查网络");
            return;
        }
        showLoading2("正在加载");
        RequestParams parms = new RequestParams("https://admin.orders.example/order/abandon");
        long id = order.getOrderId();
        // Both values are sent as form-body strings. For example, order id 1234 with reason 3
        // posts orderId "1234" and abandonType "3".
        parms.addBodyParameter("orderId", "" + id);
        parms.addBodyParameter("abandonType", "" + type);
        String access_token = UserUtil.gettoken(this);
        // The stored user token goes in a header, not the body, next to the two form fields.
        parms.addHeader("access_token", access_token);
        Log.e(TAG,"orderId  "+id);
        Log.e(TAG,"abandonType  "+type);
        x.http().post(parms, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                // The raw response is saved through SaveLog before any parsing, so even a body
                // that fails to parse is recorded.
                SaveLog.SaveSuccess("https://admin.orders.example/order/abandon",s);
                // The dialog is closed before parsing. If the JSON is malformed, the exception
                // below cannot leave it showing.
                dismissProgressDialog();
                Log.e(TAG,"abandonUrl   "+s);
                try {
                    JSONObject json = new JSONObject(s);
                    // getBoolean throws a JSONException when "success" is missing or not a
                    // boolean. That exception is only printed by the catch below, so the user gets
                    // no message.
                    boolean success = json.getBoolean("success");
                    if (success) {
                        showToast("成功放弃订单");
                        Intent intent = new Intent();
                        // Two broadcasts go out: one bare GiveUpOrderBroadcast, and one
                        // Fra3HBroadcast carrying dump=1. Any receiver registered for these
                        // actions is notified before this screen finishes.
                        intent.setAction(Constant.GiveUpOrderBroadcast);
                        sendBroadcast(intent);
                        Intent intent2 = new Intent();
                        intent2.setAction(Constant.Fra3HBroadcast);
                        intent2.putExtra("dump",1);
                        sendBroadcast(intent2);
                        finish();
                    } else {
                        // When success is false, the server's errorMessage is handed to
                        // errorExecute with an empty first argument. getString throws and lands in
                        // the catch if the key is absent.
                        String errorMessage = json.getString("errorMessage");
                        errorExecute("",errorMessage,GiveUpOrderActivity.this);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            @Override
            public void onError(Throwable throwable, boolean b) {
                // Failures are logged to SaveLog and Logcat, but no toast is shown, so the user
                // stays on this screen with the same selection and can press submit again.
                SaveLog.SaveError("https://admin.orders.example/order/abandon",throwable.toString());
                Log.e(TAG,"s onError   "+b);
                dismissProgressDialog();
            }
            @Override
            public void onCancelled(Callback.CancelledException e) {
                Log.e(TAG,"s onCancelled  ");
                dismissProgressDialog();
            }

            @Override
            public void onFinished() {
                Log.e(TAG,"s onFinished  ");
                // xUtils calls onFinished after success, error or cancellation, so this dismissal
                // repeats the one already made in those callbacks.
                dismissProgressDialog();
            }
        });
    }
}
