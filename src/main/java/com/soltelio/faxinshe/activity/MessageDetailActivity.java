/*
 * Displays one notification passed in as a serializable MessageInfo extra and, when it is unread,
 * asks the server to mark it read. onCreate reads the extra before initview, so initdata can fill
 * in the title, content and creation date from it. loaddata then posts the notification id with
 * the stored token. On success it sets result code 800 with the id as a string, for the screen
 * that opened this one.
 */
package com.soltelio.faxinshe.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltelio.faxinshe.R;
import com.soltelio.faxinshe.base.BaseActivity;
import com.soltelio.faxinshe.bean.MessageInfo;
import com.soltelio.faxinshe.util.BaseUtils;
import com.soltelio.faxinshe.util.SaveLog;
import com.soltelio.faxinshe.util.UserUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MessageDetailActivity extends BaseActivity {
    String TAG="MessageDetailActivity";
    ImageView back;
    TextView message_title,message_desc,message_time;
    MessageInfo info=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);
        // Must happen before initview because initdata reads info. Without an "info" extra this is
        // null and initdata fails on its first use.
        info= (MessageInfo) getIntent().getSerializableExtra("info");
        initview();
    }

    @Override
    public void findviewWithId() {
        back=(ImageView) findViewById(R.id.back);
        message_title=(TextView)findViewById(R.id.message_title);
        message_desc=(TextView)findViewById(R.id.message_desc);
        message_time=(TextView)findViewById(R.id.message_time);
    }

    @Override
    public void initListener() {
        // Only the back button is wired, and it just finishes; the read result is set separately
        // by loaddata.
        back.setOnClickListener(this);
    }

    @Override
    public void initdata() {
        message_title.setText(info.getTitle());
        message_desc.setText(info.getContent());
        String datatime=info.getCreateDate();
        message_time.setText(datatime);
        // Already-read messages make no network call and set no result.
        if (!info.isReadFlag())
            loaddata();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
        }
    }

    void loaddata(){
        // When offline, this returns silently: no request is sent, no result is set, and the
        // message stays unread on the server.
        if (!BaseUtils.isNetWork(this)){
            return;
        }
        String access_token = UserUtil.gettoken(this);
        long userId = UserUtil.getid(this);

        RequestParams parms = new RequestParams("https://admin.platform.example/pike/readNotification");
        // The id is sent as decimal text, and the same text is returned as "infoid" on success.
        parms.addBodyParameter("notificationId",info.getId()+"");
        parms.addHeader("access_token", access_token);
        x.http().post(parms, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                SaveLog.SaveSuccess("https://admin.platform.example/pike/readNotification",s);
                Log.e(TAG, "readNotification   " + s);
                try {
                    JSONObject json=new JSONObject(s);
                    boolean status=json.getBoolean("success");
                    if (status){
                        Intent intent=new Intent();
                        intent.putExtra("infoid",info.getId()+"");
                        // Result code 800 with an "infoid" string extra is what the calling screen
                        // receives once this activity finishes. Without it, the result stays at
                        // its default.
                        setResult(800,intent);
                    }else {
                        String errorMessage=json.getString("errorMessage");
                        // A server-side failure is handed to errorExecute with the server's
                        // errorMessage and sets no result.
                        MessageDetailActivity.this.errorExecute("",errorMessage,MessageDetailActivity.this);
                    }

                } catch (JSONException e) {
                    // An unparsable response is only printed; the user sees nothing and no result
                    // is set.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                SaveLog.SaveError("https://admin.platform.example/pike/readNotification",throwable.toString());
                Log.e(TAG, "s onError   " + b);
                // The dialog is dismissed in each callback even though loaddata never shows one
                // here.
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
}
