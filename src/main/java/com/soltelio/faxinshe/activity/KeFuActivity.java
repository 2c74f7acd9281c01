/*
 * Shows a customer-support screen where each of two copy buttons puts a fixed contact string on
 * the clipboard and confirms with a toast, and the back icon closes the screen.
 */
package com.soltelio.faxinshe.activity;

import android.content.ClipboardManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltelio.faxinshe.R;
import com.soltelio.faxinshe.base.BaseActivity;

public class KeFuActivity extends BaseActivity {
    ImageView back;
    TextView kefu_1_copy,kefu_2_copy;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ke_fu);
        initview();
    }

    @Override
    public void findviewWithId() {
        back = (ImageView) findViewById(R.id.back);
        kefu_1_copy = (TextView) findViewById(R.id.kefu_1_copy);
        kefu_2_copy = (TextView) findViewById(R.id.kefu_2_copy);

    }

    @Override
    public void initListener() {
        back.setOnClickListener(this);
        kefu_1_copy.setOnClickListener(this);
        kefu_2_copy.setOnClickListener(this);
    }

    /**
     * Nothing is loaded, because both contact values are constants in onClick.
     */
    @Override
    public void initdata() {

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.kefu_1_copy:
                // Uses the android.content ClipboardManager's setText, which replaces whatever the
                // clipboard held with this fixed value on every tap.
                ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                cmb.setText("123456789");
                showToast("复制成功");
                break;
            case R.id.kefu_2_copy:
                ClipboardManager cmb2 = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // Same as the first button, with the second contact value. Copying one replaces
                // the other on the clipboard.
                cmb2.setText("support_example");
                showToast("复制成功");
                break;
        }
    }
}
