/*
 * Shows a read-only summary of a user's real-name verification: name, age, gender, WeChat, QQ,
 * bank details and three remote images. The Pike and UserBasic objects arrive as serializable
 * intent extras. Every text field comes from UserBasic except the WeChat id, which comes from
 * Pike. Images load in the background through the shared ImageLoader, and the only interaction is
 * the back button, which closes the screen.
 */
package com.soltelio.faxinshe.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltelio.faxinshe.R;
import com.soltelio.faxinshe.base.BaseActivity;
import com.soltelio.faxinshe.bean.Pike;
import com.soltelio.faxinshe.bean.UserBasic;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class RealNameAuthShowActivity extends BaseActivity {

    ImageView back;
    TextView tv_name, tv_age, tv_gender, tv_wechat, tv_qq, tv_bank, tv_bankno;
    ImageView framelayout_1_bg;
    ImageView up_bank_img, framelayout_3_bg;
    TextView framelayout_3_statement;

    Pike pikebean = null;
    UserBasic userBasic = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_name_auth_show);
        // Both extras are read before initview() so the bean fields are already assigned by the
        // time any view setup reads them.
        pikebean = (Pike) getIntent().getSerializableExtra("pikebean");
        userBasic = (UserBasic) getIntent().getSerializableExtra("userBasic");
        initview();
    }

    @Override
    public void findviewWithId() {
        back = (ImageView) findViewById(R.id.back);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_age = (TextView) findViewById(R.id.tv_age);
        tv_gender = (TextView) findViewById(R.id.tv_gender);
        tv_wechat = (TextView) findViewById(R.id.tv_wechat);
        tv_qq = (TextView) findViewById(R.id.tv_qq);
        framelayout_1_bg = (ImageView) findViewById(R.id.framelayout_1_bg);
        tv_bank = (TextView) findViewById(R.id.tv_bank);
        up_bank_img = (ImageView) findViewById(R.id.up_bank_img);
        tv_bankno = (TextView) findViewById(R.id.tv_bankno);
        framelayout_3_bg = (ImageView) findViewById(R.id.framelayout_3_bg);
        framelayout_3_statement = (TextView) findViewById(R.id.framelayout_3_statement);
    }

    @Override
    public void initListener() {
        back.setOnClickListener(this);
    }

    @Override
    public void initdata() {
        // Concatenating with "" turns each getter result into text, so a numeric age is shown as
        // digits and a null value appears as the word "null" rather than as a blank.
        tv_name.setText("" + userBasic.getName());
        tv_age.setText("" + userBasic.getAge());
        if (userBasic.getGender().contains("0")) {//性别：含0为男，否则为女
            tv_gender.setText("男");
        } else {
            tv_gender.setText("女");
        }
        tv_wechat.setText("" + pikebean.getWechat());
        tv_qq.setText("" + userBasic.getQqNumber());
        tv_bank.setText("" + userBasic.getBankName());
        tv_bankno.setText("" + userBasic.getBankCode());

        // Each image path from UserBasic is appended to the same file host prefix; ImageLoader
        // fetches it in the background and sets the bitmap on the target view when it is done.
        String imgurl = "http://files.example/" + userBasic.getWechatReceiptQrcode();
        ImageLoader.getInstance().displayImage(imgurl, framelayout_1_bg);
        String imgurl2 = "http://files.example/" + userBasic.getBankImg();
        ImageLoader.getInstance().displayImage(imgurl2, up_bank_img);

        String imgurl3 = "http://files.example/" + userBasic.getIdcardPositiveImg();
        // The listener hides the statement text while the ID card image loads and shows it only
        // after a successful load; on failure or cancel it stays hidden.
        ImageLoader.getInstance().displayImage(imgurl3, framelayout_3_bg, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                framelayout_3_statement.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                framelayout_3_statement.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered in initListener, so any other id falls through to the
        // empty default.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            default:
        }
    }
}
