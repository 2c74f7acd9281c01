/*
 * Shows the user's invitation code as text and as a QR image, and offers that image for sharing.
 * initdata reads the stored referral code, passes it through qrText and encodes the result on a
 * worker thread. The finished bitmap is kept in qrBitmap, which share() needs before it opens the
 * share panel. layoutId and qrText are the two hooks a subclass overrides to change the layout and
 * the encoded text.
 */
package com.soltelio.faxinshe.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltelio.faxinshe.R;
import com.soltelio.faxinshe.base.BaseActivity;
import com.soltelio.faxinshe.util.SharedPreferencesUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.uuzuche.lib_zxing.activity.CodeUtils;

/**
 * 分享二维码: the user's invitation QR code (the referral code stored at login) and its sharing.
 */
public class ShareActivity extends BaseActivity {
    ImageView back;
    ImageView img_qrcode;
    TextView tv_invitecode;
    TextView tv_share;
    /**
     * Stays null until encoding finishes; share() treats null as not ready.
     */
    Bitmap qrBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId());
        initview();
    }

    /**
     * Read in onCreate just before setContentView, so an override such as ShareMerchantActivity's
     * decides which layout is inflated.
     */
    int layoutId() {
        return R.layout.activity_share;
    }

    /** What the code holds: the referral code a friend enters when registering. */
    String qrText(String referralCode) {
        return referralCode;
    }

    @Override
    public void findviewWithId() {
        back = (ImageView) findViewById(R.id.back);
        img_qrcode = (ImageView) findViewById(R.id.img_qrcode);
        tv_invitecode = (TextView) findViewById(R.id.tv_invitecode);
        tv_share = (TextView) findViewById(R.id.tv_share);
    }

    @Override
    public void initListener() {
        back.setOnClickListener(this);
        tv_share.setOnClickListener(this);
    }

    @Override
    public void initdata() {
        // The cast relies on the stored value being a String; the default covers a user for whom
        // no code was ever stored.
        String referralCode = (String) SharedPreferencesUtil.getData("referralCode", "");
        tv_invitecode.setText("邀请码：" + referralCode);
        final String text = qrText(referralCode);
        // encoded off the main thread; only setting the bitmap goes back to it
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Produces a 400 by 400 pixel image and passes no logo bitmap.
                final Bitmap mBitmap = CodeUtils.createImage(text, 400, 400, null);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Assigned here instead of in the worker, so the field is written only on
                        // the UI thread, where share() reads it.
                        qrBitmap = mBitmap;
                        img_qrcode.setImageBitmap(mBitmap);
                    }
                });
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_share:
                share();
                break;
        }
    }

    void share() {
        // A tap before encoding finishes only shows a toast; the user has to tap again later.
        if (qrBitmap == null) {
            showToast("二维码未生成，请稍后重试");
            return;
        }
        UMImage image = new UMImage(this, qrBitmap);
        // PNG keeps the QR's hard edges without lossy artefacts, and SCALE lets the share library
        // shrink the image by scaling.
        image.compressStyle = UMImage.CompressStyle.SCALE;
        image.compressFormat = Bitmap.CompressFormat.PNG;
        new ShareAction(this).withMedia(image)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                .setCallback(umShareListener).open();
    }

    /**
     * Only a failure is reported to the user; start, result and cancel do nothing.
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
            showToast("分享失败，请重试");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {

        }
    };
}
