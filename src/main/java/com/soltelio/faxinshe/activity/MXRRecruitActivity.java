/*
 * Shows a recruitment page whose share button fetches a share image for the signed-in user and
 * opens a share panel limited to the two WEIXIN targets. getshareimg sends the stored access token
 * in a header to AppConfig.pikeshareImg. It builds a scaled PNG UMImage from the returned image
 * address and hands it to ShareAction with umShareListener, whose callbacks do nothing.
 */
package com.soltelio.faxinshe.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltelio.faxinshe.R;
import com.soltelio.faxinshe.base.BaseActivity;
import com.soltelio.faxinshe.util.AppConfig;
import com.soltelio.faxinshe.util.BaseUtils;
import com.soltelio.faxinshe.util.SaveLog;
import com.soltelio.faxinshe.util.UserUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MXRRecruitActivity extends BaseActivity {
    String TAG="MXRRecruitActivity";
    ImageView back;
    TextView tv_share;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mxrrecruit);
        initview();
    }

    @Override
    public void findviewWithId() {
        back=(ImageView) findViewById(R.id.back);
        tv_share=(TextView) findViewById(R.id.tv_share);
    }

    @Override
    public void initListener() {
        // The activity is the listener for both views and onClick dispatches by id, which requires
        // findviewWithId to have assigned them first.
        back.setOnClickListener(this);
        tv_share.setOnClickListener(this);
    }

    @Override
    public void initdata() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.tv_share:
                getshareimg();
                break;
        }
    }

    void getshareimg(){
        // When offline, a toast is shown and no request or spinner is started.
        if (!BaseUtils.isNetWork(this)){
            showToast("请检查网络");
            return;
        }
        showLoading2("正在加载");
        String access_token=UserUtil.gettoken(this);
        RequestParams parms=new RequestParams(AppConfig.pikeshareImg);
        // The token travels as a request header, not as a body parameter.
        parms.addHeader("access_token",access_token);
        x.http().post(parms, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                SaveLog.SaveSuccess(AppConfig.pikeshareImg,s);
                dismissProgressDialog();
                Log.e(TAG, "pikeshareImg    " + s);
                try {
                    JSONObject json=new JSONObject(s);
                    boolean status=json.getBoolean("success");
                    if (status){
                        JSONObject content=json.getJSONObject("content");
                        // content.shareImg is passed straight to the UMImage constructor as the
                        // image source.
                        String shareImg=content.getString("shareImg");
                        UMImage image;
                        image = new UMImage(MXRRecruitActivity.this, shareImg);
                        // The image is scaled and encoded as PNG before sharing.
                        image.compressStyle = UMImage.CompressStyle.SCALE;
                        image.compressFormat = Bitmap.CompressFormat.PNG;
                        // The panel offers only the two WEIXIN targets, and the share outcome goes
                        // to umShareListener.
                        new ShareAction(MXRRecruitActivity.this).withMedia(image)
                                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                                .setCallback(umShareListener).open();
                    }else {
                        showToast("获取分享图片失败，请重试");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed response shows the same message as a server-side failure, so the
                    // user sees one error for both cases.
                    showToast("获取分享图片失败，请重试");
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                showToast("获取分享图片失败，请重试");
                // The failure is recorded through SaveLog before the spinner closes; onFinished
                // dismisses it again, so it closes on every path.
                SaveLog.SaveError(AppConfig.pikeshareImg,throwable.toString());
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
     * Assigned at construction, so it exists before any share click can run getshareimg. Its empty
     * methods mean start, success, error and cancel of a share are all ignored.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {

        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {

        }
    };
}
