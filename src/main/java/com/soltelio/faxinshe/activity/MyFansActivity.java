/*
 * Two-tab screen built on a ViewPager holding Fragment_Fans_1 and Fragment_Fans_2, with two text
 * headers acting as tabs. Tapping a header only moves the pager. The page-change listener then
 * calls changePosition, which recolors the headers and shows the underline of the selected one, so
 * the headers follow the pager whether it moved by a tap or a swipe.
 */
package com.soltelio.faxinshe.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.soltelio.faxinshe.R;
import com.soltelio.faxinshe.adapter.FragmentAdapter;
import com.soltelio.faxinshe.base.BaseActivity;
import com.soltelio.faxinshe.fragment.Fragment_Fans_1;
import com.soltelio.faxinshe.fragment.Fragment_Fans_2;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的粉丝
 */
public class MyFansActivity extends BaseActivity {
    String TAG = "MyFansActivity";

    ImageView back;
    TextView tv_fans1;
    View tv_fans1_line;
    TextView tv_fans2;
    View tv_fans2_line;
    ViewPager viewpager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_fans);
        initview();
    }

    @Override
    public void findviewWithId() {
        back = (ImageView) findViewById(R.id.back);
        tv_fans1 = (TextView) findViewById(R.id.tv_fans1);
        tv_fans1_line = (View) findViewById(R.id.tv_fans1_line);
        tv_fans2 = (TextView) findViewById(R.id.tv_fans2);
        tv_fans2_line = (View) findViewById(R.id.tv_fans2_line);
        viewpager = (ViewPager) findViewById(R.id.viewpager);
    }

    @Override
    public void initListener() {
        back.setOnClickListener(this);
        tv_fans1.setOnClickListener(this);
        tv_fans2.setOnClickListener(this);
    }

    @Override
    public void initdata() {
        // List order fixes the page indices: index 0 belongs to tv_fans1 and index 1 to tv_fans2,
        // matching changePosition and onClick.
        List<Fragment> allFrag = new ArrayList<>();
        Fragment_Fans_1 fragment1 = new Fragment_Fans_1();
        Fragment_Fans_2 fragment2 = new Fragment_Fans_2();
        allFrag.add(fragment1);
        allFrag.add(fragment2);

        FragmentAdapter fragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), allFrag);
        viewpager.setAdapter(fragmentAdapter);
        // The listener is attached only after this call, so changePosition is not run for the
        // first page and the headers keep their layout-defined look until a page changes.
        viewpager.setCurrentItem(0);

        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                changePosition(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    /**
     * The selected header gets col_242_48_48 and a visible underline, and the other gets col_102;
     * INVISIBLE keeps the hidden underline's space so the headers do not shift. Any position other
     * than 0 or 1 changes nothing.
     */
    private void changePosition(int pos) {
        switch (pos) {
            case 0:
                tv_fans1.setTextColor(getResources().getColor(R.color.col_242_48_48));
                tv_fans2.setTextColor(getResources().getColor(R.color.col_102));

                tv_fans1_line.setVisibility(View.VISIBLE);
                tv_fans2_line.setVisibility(View.INVISIBLE);
                break;
            case 1:
                tv_fans1.setTextColor(getResources().getColor(R.color.col_102));
                tv_fans2.setTextColor(getResources().getColor(R.color.col_242_48_48));
                tv_fans1_line.setVisibility(View.INVISIBLE);
                tv_fans2_line.setVisibility(View.VISIBLE);
                break;
        }

    }

    @Override
    public void onClick(View v) {
        // Header taps only move the pager; the colors are updated afterwards by the page-change
        // listener.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_fans1:
                viewpager.setCurrentItem(0);
                break;
            case R.id.tv_fans2:
                viewpager.setCurrentItem(1);
                break;
        }
    }

}
