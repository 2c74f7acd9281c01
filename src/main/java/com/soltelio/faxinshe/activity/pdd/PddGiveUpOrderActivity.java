/*
 * Lets the user pick one reason for abandoning the current PDD order and submit it. Four reason
 * icons act as a radio group through onClick, which stores the chosen code in type (1, 2, 5 or 6).
 * Pressing btn_giveup is refused while type is still 0; otherwise giveuporder posts the stored
 * order id and the code with the user's access token. On success it sends two broadcasts and
 * closes the screen. findviewWithId must run before initListener, because the listeners attach to
 * the fields it fills.
 */
package com.soltelio.faxinshe.activity.pdd;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.soltelio.faxinshe.R;
import com.soltelio.faxinshe.base.BaseActivity;
import com.soltelio.faxinshe.base.Constant;
import com.soltelio.faxinshe.util.BaseUtils;
import com.soltelio.faxinshe.util.ContextUtil;
import com.soltelio.faxinshe.util.SaveLog;
import com.soltelio.faxinshe.util.UserUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class PddGiveUpOrderActivity extends BaseActivity {
    String TAG = "PddGiveUpOrderActivity";

    ImageView back;

    LinearLayout giveup_layout1;
    ImageView giveup_layout1_iv;

    LinearLayout giveup_layout2;
    ImageView giveup_layout2_iv;

    LinearLayout giveup_layout5;
    ImageView giveup_layout5_iv;

    LinearLayout giveup_layout6;
    ImageView giveup_layout6_iv;

    Button btn_giveup;
    /**
     * Reason code sent as abandonType: 0 means nothing chosen yet, and only the four icon clicks
     * set it, to 1, 2, 5 or 6.
     */
    int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initview, or the findViewById lookups in
        // findviewWithId return null.
        setContentView(R.layout.activity_pdd_give_up_order);
        initview();
    }

    @Override
    public void findviewWithId() {
        back = (ImageView) findViewById(R.id.back);
        btn_giveup = (Button) findViewById(R.id.btn_giveup);
        back = (ImageView) findViewById(R.id.back);

        giveup_layout1 = (LinearLayout) findViewById(R.id.giveup_layout1);
        giveup_layout1_iv = (ImageView) findViewById(R.id.giveup_layout1_iv);

        giveup_layout2 = (LinearLayout) findViewById(R.id.giveup_layout2);
        giveup_layout2_iv = (ImageView) findViewById(R.id.giveup_layout2_iv);

        giveup_layout5 = (LinearLayout) findViewById(R.id.giveup_layout5);
        giveup_layout5_iv = (ImageView) findViewById(R.id.giveup_layout5_iv);

        giveup_layout6 = (LinearLayout) findViewById(R.id.giveup_layout6);
        giveup_layout6_iv = (ImageView) findViewById(R.id.giveup_layout6_iv);

        btn_giveup = (Button) findViewById(R.id.btn_giveup);

    }

    @Override
    public void initListener() {
        back.setOnClickListener(this);
        btn_giveup.setOnClickListener(this);
        back.setOnClickListener(this);

        // Listeners go on the icons, not on the LinearLayout rows, so only a tap on an icon
        // changes the selection.
        giveup_layout1_iv.setOnClickListener(this);
        giveup_layout2_iv.setOnClickListener(this);
        giveup_layout5_iv.setOnClickListener(this);
        giveup_layout6_iv.setOnClickListener(this);

        btn_giveup.setOnClickListener(this);
    }

    @Override
    public void initdata() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

            case R.id.btn_giveup:
                // The default 0 blocks submission until an icon has been tapped, so the server
                // never receives abandonType 0.
                if (type == 0) {
                    showToast("请选择放弃原因");
                } else {
                    giveuporder();
                }
                break;
            // Each icon case sets type and shows only its own icon as selected, resetting the
            // other three. For example, tapping icon 5 and then icon 1 leaves type 1 with only
            // icon 1 marked.
            case R.id.giveup_layout1_iv:
                type = 1;
                giveup_layout1_iv.setImageResource(R.drawable.icon_selected);
                giveup_layout2_iv.setImageResource(R.drawable.icon_select);
                giveup_layout5_iv.setImageResource(R.drawable.icon_select);
                giveup_layout6_iv.setImageResource(R.drawable.icon_select);

                break;
            case R.id.giveup_layout2_iv:
                type = 2;
                giveup_layout2_iv.setImageResource(R.drawable.icon_selected);
                giveup_layout1_iv.setImageResource(R.drawable.icon_select);
                giveup_layout5_iv.setImageResource(R.drawable.icon_select);
                giveup_layout6_iv.setImageResource(R.drawable.icon_select);

                break;
            case R.id.giveup_layout5_iv:
                type = 5;
                giveup_layout5_iv.setImageResource(R.drawable.icon_selected);

                giveup_layout1_iv.setImageResource(R.drawable.icon_select);
                giveup_layout2_iv.setImageResource(R.drawable.icon_select);
                giveup_layout6_iv.setImageResource(R.drawable.icon_select);
                break;
            case R.id.giveup_layout6_iv:
                type = 6;

                giveup_layout1_iv.setImageResource(R.drawable.icon_select);
                giveup_layout2_iv.setImageResource(R.drawable.icon_select);
                giveup_layout5_iv.setImageResource(R.drawable.icon_select);
                giveup_layout6_iv.setImageResource(R.drawable.icon_selected);
                break;

            default:
                break;
        }
    }

    /**
     * 放弃订单接口
     */
    void giveuporder() {
        // The network check comes before showLoading2, so no loading dialog is opened when
        // offline.
        if (!BaseUtils.isNetWork(this)) {
            showToast("请检查网络");
            return;
        }
        showLoading2("正在加载");

        RequestParams parms = new RequestParams("https://api.example/order/abandonPdd");


        // The order id comes from the PDD order bean held by ContextUtil rather than from the
        // launching Intent, so that bean must already be set when this screen submits.
        int orderId = ContextUtil.getPddOrderBean().getOrderId();
        // Both body values are sent as strings; type 5 becomes "5".
        parms.addBodyParameter("orderId", orderId + "");
        parms.addBodyParameter("abandonType", type + "");
        String access_token = UserUtil.gettoken(this);
        parms.addHeader("access_token", access_token);
        Log.e(TAG, "orderId  " + orderId);
        Log.e(TAG, "abandonType  " + type);

        x.http().post(parms, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                SaveLog.SaveSuccess("https://api.example/order/abandonPdd", s);
                // Every callback path calls dismissProgressDialog, so the loading dialog closes on
                // success, error and cancel alike.
                dismissProgressDialog();
                Log.e(TAG, "abandonPdd   " + s);
                try {
                    // A reply without a boolean success field throws JSONException and ends in the
                    // loadfail toast instead of closing the screen.
                    JSONObject json = new JSONObject(s);
                    boolean success = json.getBoolean("success");
                    if (success) {
                        showToast("成功放弃订单");
                        // Other screens learn of the abandonment through these two broadcasts; the
                        // second carries dump=1 in its extras.
                        Intent intent = new Intent();
                        intent.setAction(Constant.GiveUpOrderBroadcast);
                        sendBroadcast(intent);

                        Intent intent2 = new Intent();
                        intent2.setAction(Constant.Fra2HBroadcastPDD);
                        intent2.putExtra("dump", 1);
                        sendBroadcast(intent2);

                        // The activity closes only after both broadcasts are sent, so receivers
                        // are notified even though this screen is gone.
                        finish();
                    } else {
                        // On a false success the server's errorMessage goes to errorExecute with
                        // an empty first argument, and the screen stays open so the user can
                        // retry.
                        String errorMessage = json.getString("errorMessage");
                        errorExecute("", errorMessage, PddGiveUpOrderActivity.this);
                    }
                } catch (JSONException e) {
                    showToast(R.string.loadfail);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // A transport failure is only logged and the dialog dismissed; the user sees no
                // toast and stays on the screen with the same selection.
                SaveLog.SaveError("https://api.example/order/abandonPdd", throwable.toString());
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

}
