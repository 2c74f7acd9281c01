/*
 * Shows one of three bundled example images, chosen by the "type" extra, and closes when the image
 * is tapped.
 */
package com.soltelio.faxinshe.showdata;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.soltelio.faxinshe.R;
import com.soltelio.faxinshe.base.BaseActivity;

public class ViewSampleImageActivity extends BaseActivity {
    ImageView img_show;
    /**
     * 1, 2 or 3 picks an image; a missing extra gives 0.
     */
    int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_sample_image);
        type = getIntent().getIntExtra("type", 0);
        initview();
    }

    @Override
    public void findviewWithId() {
        img_show = findViewById(R.id.img_show);
    }

    @Override
    public void initListener() {
        img_show.setOnClickListener(this);
    }

    @Override
    public void initdata() {
        // Any other type, including the default 0, leaves whatever image the layout defines.
        if (type == 1) {
            img_show.setImageResource(R.drawable.eg_querenshouhuo);
        } else if (type == 2) {
            img_show.setImageResource(R.drawable.eg_haopin);
        } else if (type == 3) {
            img_show.setImageResource(R.drawable.eg_zhuipin);
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.img_show:
                finish();
                break;
        }
    }
}
