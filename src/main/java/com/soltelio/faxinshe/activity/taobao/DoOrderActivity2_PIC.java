package com.soltelio.faxinshe.activity.taobao;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.soltelio.faxinshe.R;
import com.soltelio.faxinshe.base.BasePhotoActivity;
import com.soltelio.faxinshe.base.Constant;
import com.soltelio.faxinshe.bean.DoOrderInfo;
import com.soltelio.faxinshe.screenshot.FloatWindowsService;
import com.soltelio.faxinshe.showdata.ImageShowActivity;
import com.soltelio.faxinshe.showdata.VideoShowActivity;
import com.soltelio.faxinshe.util.AppConfig;
import com.soltelio.faxinshe.util.BaseUtils;
import com.soltelio.faxinshe.util.ContextUtil;
import com.soltelio.faxinshe.util.FileUtil;
import com.soltelio.faxinshe.util.QiNiuCallBack;
import com.soltelio.faxinshe.util.QiNiuUtil;
import com.soltelio.faxinshe.util.SaveLog;
import com.soltelio.faxinshe.util.SharedPreferencesUtil;
import com.soltelio.faxinshe.util.UserUtil;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TResult;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class DoOrderActivity2_PIC extends BasePhotoActivity {

    String TAG = "DoOrderActivity2_PIC";
    DoOrderInfo order = null;
    View rootview;
    TextView to_order3;
    LinearLayout text_layout1, text_layout2;
    TextView tv_assessmentText, tv_assessmentDate;
    LinearLayout layout_assessmentDate, layout_collect, layout_chat, layout_collect_chat;
    TextView text_layout0_tv1, text_layout0_tv2, text_layout0_tv3;
    TextView text_layout1_tv1, text_layout1_tv2, text_layout1_tv3;
    TextView text_layout2_tv1, text_layout2_tv2, text_layout2_tv3;
    EditText text_layout0_et1;
    EditText text_layout1_et1;
    EditText text_layout2_et;
    String detailText = "", assessmentText = "", assessmentDate = "", favouriteImg = "", pretendChatImg = "";
    boolean favouriteFlag, pretendChatFlag;

    // 浏览宝贝信息
    LinearLayout productContrast_1_layout, productContrast_2_layout, productContrast_3_layout;
    TextView tv_productContrast_none;
    int productContrastCnt = 0;
    String productCompareImg = "";
    String otherProductUrls = "";
    EditText productContrast_1_et, productContrast_2_et, productContrast_3_et;
    ImageView productContrast_1_img1, productContrast_1_img2, productContrast_2_img1, productContrast_2_img2, productContrast_3_img1, productContrast_3_img2;
    String productContrast_1_etStr = "", productContrast_2_etStr = "", productContrast_3_etStr = "";
    String productContrast_1_img1Str = "", productContrast_1_img2Str = "", productContrast_2_img1Str = "", productContrast_2_img2Str = "",
            productContrast_3_img1Str = "", productContrast_3_img2Str = "";

    ImageView img_collect, img_chat, productContrast_1_img1_delete,productContrast_1_img2_delete,
            productContrast_2_img1_delete,productContrast_2_img2_delete, productContrast_3_img1_delete,productContrast_3_img2_delete,
            img_collect_delete,img_chat_delete;
    TextView layout_collect_chat_no;
    String img_collectStr = "", img_chatStr = "";

    ImageView back;
    TextView tv_giveup, tv_orderouttime, tv_browse_video, tv_collectgoods_pic;

    int detailTextcount = 0;
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    String valuemiddle1 = "", valuemiddle2 = "", valuemiddle3 = "";
    int mYear = 0;
    int mMonth = 0;
    int mDay = 0;
    long getzhaochatext=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_do_order2_pic);
        rootview = LayoutInflater.from(this).inflate(R.layout.activity_do_order2_pic, null);
        order = ContextUtil.getOrder();
        ContextCompat.registerReceiver(this, completeScreenShotBroadcast, new IntentFilter(Constant.CompleteScreenShotBroadcast), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, giveUpOrderBroadcast, new IntentFilter(Constant.GiveUpOrderBroadcast), ContextCompat.RECEIVER_NOT_EXPORTED);

        initview();
    }

    @Override
    public void findviewWithId() {
        tv_giveup = (TextView) findViewById(R.id.tv_giveup);
        tv_orderouttime = (TextView) findViewById(R.id.tv_orderouttime);
        back = (ImageView) findViewById(R.id.back);
        to_order3 = (TextView) findViewById(R.id.to_order3);
        text_layout0_tv1 = (TextView) findViewById(R.id.text_layout0_tv1);
        text_layout0_et1 = (EditText) findViewById(R.id.text_layout0_et1);
        text_layout0_tv2 = (TextView) findViewById(R.id.text_layout0_tv2);
        text_layout1 = (LinearLayout) findViewById(R.id.text_layout1);
        text_layout1_tv1 = (TextView) findViewById(R.id.text_layout1_tv1);
        text_layout1_et1 = (EditText) findViewById(R.id.text_layout1_et1);
        text_layout1_tv2 = (TextView) findViewById(R.id.text_layout1_tv2);
        text_layout2 = (LinearLayout) findViewById(R.id.text_layout2);
        text_layout2_tv1 = (TextView) findViewById(R.id.text_layout2_tv1);
        text_layout2_et = (EditText) findViewById(R.id.text_layout2_et);
        text_layout2_tv2 = (TextView) findViewById(R.id.text_layout2_tv2);
        text_layout0_tv3 = (TextView) findViewById(R.id.text_layout0_tv3);
        text_layout1_tv3 = (TextView) findViewById(R.id.text_layout1_tv3);
        text_layout2_tv3 = (TextView) findViewById(R.id.text_layout2_tv3);
        tv_assessmentText = (TextView) findViewById(R.id.tv_assessmentText);
        tv_assessmentDate = (TextView) findViewById(R.id.tv_assessmentDate);
        layout_assessmentDate = (LinearLayout) findViewById(R.id.layout_assessmentDate);

        tv_productContrast_none = (TextView) findViewById(R.id.tv_productContrast_none);// 本店无宝贝
        productContrast_1_layout = (LinearLayout) findViewById(R.id.productContrast_1_layout);
        productContrast_1_et = (EditText) findViewById(R.id.productContrast_1_et);
        productContrast_1_img1 = (ImageView) findViewById(R.id.productContrast_1_img1);
        productContrast_1_img2 = (ImageView) findViewById(R.id.productContrast_1_img2);
        productContrast_2_layout = (LinearLayout) findViewById(R.id.productContrast_2_layout);
        productContrast_2_et = (EditText) findViewById(R.id.productContrast_2_et);
        productContrast_2_img1 = (ImageView) findViewById(R.id.productContrast_2_img1);
        productContrast_2_img2 = (ImageView) findViewById(R.id.productContrast_2_img2);
        productContrast_3_layout = (LinearLayout) findViewById(R.id.productContrast_3_layout);
        productContrast_3_et = (EditText) findViewById(R.id.productContrast_3_et);
        productContrast_3_img1 = (ImageView) findViewById(R.id.productContrast_3_img1);
        productContrast_3_img2 = (ImageView) findViewById(R.id.productContrast_3_img2);

        img_collect = (ImageView) findViewById(R.id.img_collect);
        img_chat = (ImageView) findViewById(R.id.img_chat);
        layout_collect_chat_no = (TextView) findViewById(R.id.layout_collect_chat_no);
        layout_collect_chat = (LinearLayout) findViewById(R.id.layout_collect_chat);
        layout_collect = (LinearLayout) findViewById(R.id.layout_collect);
        layout_chat = (LinearLayout) findViewById(R.id.layout_chat);

        productContrast_1_img1_delete = (ImageView) findViewById(R.id.productContrast_1_img1_delete);
        productContrast_1_img2_delete = (ImageView) findViewById(R.id.productContrast_1_img2_delete);
        productContrast_2_img1_delete = (ImageView) findViewById(R.id.productContrast_2_img1_delete);
        productContrast_2_img2_delete = (ImageView) findViewById(R.id.productContrast_2_img2_delete);
        productContrast_3_img1_delete = (ImageView) findViewById(R.id.productContrast_3_img1_delete);
        productContrast_3_img2_delete = (ImageView) findViewById(R.id.productContrast_3_img2_delete);
        img_collect_delete = (ImageView) findViewById(R.id.img_collect_delete);
        img_chat_delete = (ImageView) findViewById(R.id.img_chat_delete);

        tv_browse_video = (TextView) findViewById(R.id.tv_browse_video);
        tv_collectgoods_pic = (TextView) findViewById(R.id.tv_collectgoods_pic);
    }

    @Override
    public void initListener() {
        text_layout0_tv3.setOnClickListener(this);
        text_layout1_tv3.setOnClickListener(this);
        text_layout2_tv3.setOnClickListener(this);
        back.setOnClickListener(this);
        tv_giveup.setOnClickListener(this);
        to_order3.setOnClickListener(this);
        tv_assessmentDate.setOnClickListener(this);

        productContrast_1_img1.setOnClickListener(this);
        productContrast_1_img2.setOnClickListener(this);
        productContrast_2_img1.setOnClickListener(this);
        productContrast_2_img2.setOnClickListener(this);
        productContrast_3_img1.setOnClickListener(this);
        productContrast_3_img2.setOnClickListener(this);
        img_collect.setOnClickListener(this);
        img_chat.setOnClickListener(this);

        productContrast_1_img1_delete.setOnClickListener(this);
        productContrast_1_img2_delete.setOnClickListener(this);
        productContrast_2_img1_delete.setOnClickListener(this);
        productContrast_2_img2_delete.setOnClickListener(this);
        productContrast_3_img1_delete.setOnClickListener(this);
        productContrast_3_img2_delete.setOnClickListener(this);
        img_collect_delete.setOnClickListener(this);
        img_chat_delete.setOnClickListener(this);

        tv_browse_video.setOnClickListener(this);
        tv_collectgoods_pic.setOnClickListener(this);

        long nowtime = new Date().getTime();
        String PikePickOrderTime = order.getOrderBean().getPikePickOrderTime();//任务拍手领取时间
        long PikePickOrderTimelong = 0;
        try {
            PikePickOrderTimelong = simpleDateFormat.parse(PikePickOrderTime).getTime() + (60 * 60 * 1000);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long timecha = PikePickOrderTimelong - nowtime;
        countDownTimer = new CountDownTimer(timecha, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long miao = millisUntilFinished / 1000;
                long fen = miao / 60;
                long miaozhong = miao % 60;
                String fenstr;
                String miaozhongstr;
                if (fen < 10) {
                    fenstr = "0" + fen;
                } else {
                    fenstr = fen + "";
                }
                if (miaozhong < 10) {
                    miaozhongstr = "0" + miaozhong;
                } else {
                    miaozhongstr = miaozhong + "";
                }
                tv_orderouttime.setText("倒计时 " + fenstr + ":" + miaozhongstr);

                // the hour is over: onFinish passes 0, also when the screen opens after it
                if (millisUntilFinished <= 0) {
                    showToast("已超时");

                    //结束这个activity
                    Intent intent = new Intent();
                    intent.setAction(Constant.GiveUpOrderBroadcast);
                    sendBroadcast(intent);

                    Intent intent2 = new Intent();
                    intent2.setAction(Constant.Fra3HBroadcast);
                    intent2.putExtra("dump",1);
                    sendBroadcast(intent2);
                }
            }

            @Override
            public void onFinish() {
                Log.v("CountDownTimerTest", "onFinish");
                onTick(0);
            }
        };
        countDownTimer.start();

        long timechatonext = ((long) SharedPreferencesUtil.getData("completeorder1",0L))+7*60*1000-nowtime;
        if(timechatonext<0){
            to_order3.setText("下一步");
        }else{
            CountDownTimer countDownTimer2 = new CountDownTimer(timechatonext, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    long miao = millisUntilFinished / 1000;
                    long fen = miao / 60;
                    long miaozhong = miao % 60;
                    String fenstr;
                    String miaozhongstr;
                    if (fen < 10) {
                        fenstr = "0" + fen;
                    } else {
                        fenstr = fen + "";
                    }
                    if (miaozhong < 10) {
                        miaozhongstr = "0" + miaozhong;
                    } else {
                        miaozhongstr = miaozhong + "";
                    }
                        to_order3.setText("下一步(" + fenstr + ":" + miaozhongstr + ")");
                }

                @Override
                public void onFinish() {
                    to_order3.setText("下一步");
                    Log.v("CountDownTimerTest", "onFinish");
                }
            };
            countDownTimer2.start();
        }
    }

    @Override
    public void initdata() {
        initTakePhoto();
        //给宝贝视频和宝贝截图添加下划线
        tv_browse_video.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_collectgoods_pic.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        detailText = order.getDetailText();
        assessmentText = order.getGoodAssessment();
        assessmentDate = order.getGoodAssessmentDate();
        favouriteFlag = order.isFavouriteFlag();
        pretendChatFlag = order.isPretendChatFlag();
        productContrastCnt = order.getProductBrowserCnt(); //浏览宝贝数

        String valueright = "";
        String valueleft = "";

        if (detailText.contains(",") || detailText.contains("|")) {
            Log.e(TAG, "detailText  " + detailText);
            String[] sz = null;
            if (detailText.contains(",")) {
                sz = detailText.split("\\,");
            } else if (detailText.contains("|")) {
                sz = detailText.split("\\|");
            }
            detailTextcount = sz.length;
            if (sz.length >= 1) {
                String value1 = sz[0];
                Log.e(TAG, "value1  1 "+value1);
                if (value1.length() > 4) {
                    valueright = value1.substring(value1.length() - 2, value1.length());
                    valuemiddle1 = value1.substring(value1.length() - 4, value1.length() - 2);
                    valueleft = value1.substring(0, value1.length() - 4);
                } else {
                    valueright = value1.substring(Math.max(value1.length() - 2, 0), value1.length());
                    valuemiddle1 = value1.substring(0, Math.max(value1.length() - 2, 0));
                    valueleft = "";
                }
                text_layout0_tv1.setText(valueleft);
                text_layout0_tv2.setText(valueright);
            }
            if (sz.length >= 2) {
                String value2 = sz[1];
                Log.e(TAG, "value1 2  "+value2);
                text_layout1.setVisibility(View.VISIBLE);
                if (value2.length() > 4) {
                    valueright = value2.substring(value2.length() - 2, value2.length());
                    valuemiddle2 = value2.substring(value2.length() - 4, value2.length() - 2);
                    valueleft = value2.substring(0, value2.length() - 4);
                } else {
                    valueright = value2.substring(Math.max(value2.length() - 2, 0), value2.length());
                    valuemiddle2 = value2.substring(0, Math.max(value2.length() - 2, 0));
                    valueleft = "";
                }
                text_layout1_tv1.setText(valueleft);
                text_layout1_tv2.setText(valueright);
            } else {
                text_layout1.setVisibility(View.GONE);
            }
            if (sz.length >= 3) {
                text_layout2.setVisibility(View.VISIBLE);
                String value3 = sz[2];
                Log.e(TAG, "value1 3   "+value3);
                if (value3.length() > 4) {
                    valueright = value3.substring(value3.length() - 2, value3.length());
                    valuemiddle3 = value3.substring(value3.length() - 4, value3.length() - 2);
                    valueleft = value3.substring(0, value3.length() - 4);
                } else {
                    valueright = value3.substring(Math.max(value3.length() - 2, 0), value3.length());
                    valuemiddle3 = value3.substring(0, Math.max(value3.length() - 2, 0));
                    valueleft = "";
                }
                text_layout2_tv1.setText(valueleft);
                text_layout2_tv2.setText(valueright);
            } else {
                text_layout2.setVisibility(View.GONE);
            }
        }


        //浏览宝贝信息
        if (productContrastCnt >= 1) {
            productContrast_1_layout.setVisibility(View.VISIBLE);
            tv_productContrast_none.setVisibility(View.GONE);
        } else {
            productContrast_1_layout.setVisibility(View.GONE);
            tv_productContrast_none.setVisibility(View.VISIBLE);
        }
        if (productContrastCnt >= 2) {
            productContrast_2_layout.setVisibility(View.VISIBLE);
        } else {
            productContrast_2_layout.setVisibility(View.GONE);
        }
        if (productContrastCnt >= 3) {
            productContrast_3_layout.setVisibility(View.VISIBLE);
        } else {
            productContrast_3_layout.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(assessmentText)) {
            tv_assessmentText.setText("无");
            layout_assessmentDate.setVisibility(View.GONE);
        } else {
            tv_assessmentText.setText(assessmentText);
            layout_assessmentDate.setVisibility(View.VISIBLE);
        }

        if (favouriteFlag) {
            layout_collect.setVisibility(View.VISIBLE);
            layout_collect_chat.setVisibility(View.VISIBLE);
            layout_collect_chat_no.setVisibility(View.GONE);
        } else {
            layout_collect.setVisibility(View.INVISIBLE);
            layout_collect_chat.setVisibility(View.GONE);
            layout_collect_chat_no.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.back:
                finish();
                break;
            case R.id.text_layout0_tv3:
                long now1 = new Date().getTime();
                if (now1-getzhaochatext>60*1000){
                    getzhaochatext=now1;
                    gettext(1);
                }else{
                    showToast("请先查看宝贝详情，1分钟才可获取本条答案");
                }
                break;
            case R.id.text_layout1_tv3:

                long now2 = new Date().getTime();
                if (now2-getzhaochatext>60*1000*3){
                    getzhaochatext=now2;
                    gettext(2);
                }else{
                    showToast("请先查看宝贝详情，3分钟才可获取本条答案");
                }
                break;
            case R.id.text_layout2_tv3:
                long now3 = new Date().getTime();
                if (now3-getzhaochatext>60*1000*5){
                    getzhaochatext=now3;
                    gettext(3);
                }else{
                    showToast("请先查看宝贝详情，5分钟才可获取本条答案");
                }
                break;


            case R.id.tv_giveup:
                Intent intent7 = new Intent();
                intent7.putExtra("join", 2);
                intent7.setClass(this, GiveUpOrderActivity.class);
                startActivity(intent7);
                break;
            case R.id.to_order3:
                // 距 completeorder1 记录的时间未满7分钟时不能进行下一步
                long nowtime = new Date().getTime();
                long completeorder1 = (long) SharedPreferencesUtil.getData("completeorder1",0L);
                if ((completeorder1+7*60*1000-nowtime)>0) {
                    showToast("请等待倒计时结束再进行下一步");
                }else{
                    toorder3();
                }
                break;

            case R.id.tv_assessmentDate:
                Calendar ca = Calendar.getInstance();
                mYear = ca.get(Calendar.YEAR);
                mMonth = ca.get(Calendar.MONTH);
                mDay = ca.get(Calendar.DAY_OF_MONTH);
                // 绑定监听器
                new DatePickerDialog(this, onDateSetListener, mYear, mMonth, mDay).show();
                break;
            case R.id.tv_browse_video://浏览宝贝视频
                Intent tv_browse_video = new Intent();
                tv_browse_video.setClass(this, VideoShowActivity.class);
                tv_browse_video.putExtra("netvideopath", "https://media.example/tb_browse_video.mp4");
                startActivity(tv_browse_video);
                break;
            case R.id.tv_collectgoods_pic://收藏宝贝截图
                Intent tv_collectgoods_pic = new Intent();
                tv_collectgoods_pic.setClass(this, ImageShowActivity.class);
                tv_collectgoods_pic.putExtra("imgnetpath", "https://media.example/tb_collect.jpg");
                startActivity(tv_collectgoods_pic);
                break;

            case R.id.productContrast_1_img1:
                if (UserUtil.getuploadType(DoOrderActivity2_PIC.this) == 0) {
                    if (!TextUtils.isEmpty(screentype)) {
                        return;
                    }
                    if (TextUtils.isEmpty(productContrast_1_img1Str)) {
                        productContrast_1_img1.setImageResource(R.drawable.img_doing);
                        screentype = "productContrast_1_img1Str";
                        askForPermission();
                    }
                } else {
                    if (TextUtils.isEmpty(productContrast_1_img1Str)) {
                        selectpic();
                        screentype = "productContrast_1_img1Str";
                    }
                }
                break;
            case R.id.productContrast_1_img1_delete:
                productContrast_1_img1Str = "";
                productContrast_1_img1.setImageResource(R.drawable.icon_upimg);
                productContrast_1_img1_delete.setVisibility(View.GONE);
                SharedPreferencesUtil.putData("productContrast_1_img1Str", productContrast_1_img1Str);
                break;
            case R.id.productContrast_1_img2:
                if (UserUtil.getuploadType(DoOrderActivity2_PIC.this) == 0) {
                    if (!TextUtils.isEmpty(screentype)) {
                        return;
                    }
                    if (TextUtils.isEmpty(productContrast_1_img2Str)) {
                        productContrast_1_img2.setImageResource(R.drawable.img_doing);
                        screentype = "productContrast_1_img2Str";
                        askForPermission();
                    }
                } else {
                    if (TextUtils.isEmpty(productContrast_1_img2Str)) {
                        selectpic();
                        screentype = "productContrast_1_img2Str";
                    }
                }
                break;
            case R.id.productContrast_1_img2_delete:
                productContrast_1_img2Str = "";
                productContrast_1_img2.setImageResource(R.drawable.icon_upimg);
                productContrast_1_img2_delete.setVisibility(View.GONE);
                SharedPreferencesUtil.putData("productContrast_1_img2Str", productContrast_1_img2Str);
                break;
            case R.id.productContrast_2_img1:
                if (UserUtil.getuploadType(DoOrderActivity2_PIC.this) == 0) {
                    if (!TextUtils.isEmpty(screentype)) {
                        return;
                    }
                    if (TextUtils.isEmpty(productContrast_2_img1Str)) {
                        productContrast_2_img1.setImageResource(R.drawable.img_doing);
                        screentype = "productContrast_2_img1Str";
                        askForPermission();
                    }
                } else {
                    if (TextUtils.isEmpty(productContrast_2_img1Str)) {
                        selectpic();
                        screentype = "productContrast_2_img1Str";
                    }
                }
                break;
            case R.id.productContrast_2_img1_delete:
                productContrast_2_img1Str = "";
                productContrast_2_img1.setImageResource(R.drawable.icon_upimg);
                productContrast_2_img1_delete.setVisibility(View.GONE);
                SharedPreferencesUtil.putData("productContrast_2_img1Str", productContrast_2_img1Str);
                break;
            case R.id.productContrast_2_img2:
                if (UserUtil.getuploadType(DoOrderActivity2_PIC.this) == 0) {
                    if (!TextUtils.isEmpty(screentype)) {
                        return;
                    }
                    if (TextUtils.isEmpty(productContrast_2_img2Str)) {
                        productContrast_2_img2.setImageResource(R.drawable.img_doing);
                        screentype = "productContrast_2_img2Str";
                        askForPermission();
                    }
                } else {
                    if (TextUtils.isEmpty(productContrast_2_img2Str)) {
                        selectpic();
                        screentype = "productContrast_2_img2Str";
                    }
                }
                break;
            case R.id.productContrast_2_img2_delete:
                productContrast_2_img2Str = "";
                productContrast_2_img2.setImageResource(R.drawable.icon_upimg);
                productContrast_2_img2_delete.setVisibility(View.GONE);
                SharedPreferencesUtil.putData("productContrast_2_img2Str", productContrast_2_img2Str);
                break;
            case R.id.productContrast_3_img1:
                if (UserUtil.getuploadType(DoOrderActivity2_PIC.this) == 0) {
                    if (!TextUtils.isEmpty(screentype)) {
                        return;
                    }
                    if (TextUtils.isEmpty(productContrast_3_img1Str)) {
                        productContrast_3_img1.setImageResource(R.drawable.img_doing);
                        screentype = "productContrast_3_img1Str";
                        askForPermission();
                    }
                } else {
                    if (TextUtils.isEmpty(productContrast_3_img1Str)) {
                        selectpic();
                        screentype = "productContrast_3_img1Str";
                    }
                }
                break;
            case R.id.productContrast_3_img1_delete:
                productContrast_3_img1Str = "";
                productContrast_3_img1.setImageResource(R.drawable.icon_upimg);
                productContrast_3_img1_delete.setVisibility(View.GONE);
                SharedPreferencesUtil.putData("productContrast_3_img1Str", productContrast_3_img1Str);
                break;
            case R.id.productContrast_3_img2:
                if (UserUtil.getuploadType(DoOrderActivity2_PIC.this) == 0) {
                    if (!TextUtils.isEmpty(screentype)) {
                        return;
                    }
                    if (TextUtils.isEmpty(productContrast_3_img2Str)) {
                        productContrast_3_img2.setImageResource(R.drawable.img_doing);
                        screentype = "productContrast_3_img2Str";
                        askForPermission();
                    }
                } else {
                    if (TextUtils.isEmpty(productContrast_3_img2Str)) {
                        selectpic();
                        screentype = "productContrast_3_img2Str";
                    }
                }
                break;
            case R.id.productContrast_3_img2_delete:
                productContrast_3_img2Str = "";
                productContrast_3_img2.setImageResource(R.drawable.icon_upimg);
                productContrast_3_img2_delete.setVisibility(View.GONE);
                SharedPreferencesUtil.putData("productContrast_3_img2Str", productContrast_3_img2Str);
                break;
            case R.id.img_collect:
                if (UserUtil.getuploadType(DoOrderActivity2_PIC.this) == 0) {
                    if (!TextUtils.isEmpty(screentype)) {
                        return;
                    }
                    if (TextUtils.isEmpty(img_collectStr)) {
                        img_collect.setImageResource(R.drawable.img_doing);
                        screentype = "img_collectStr";
                        askForPermission();
                    }
                } else {
                    if (TextUtils.isEmpty(img_collectStr)) {
                        selectpic();
                        screentype = "img_collectStr";
                    }
                }
                break;
            case R.id.img_collect_delete:
                img_collectStr = "";
                img_collect.setImageResource(R.drawable.icon_upimg);
                img_collect_delete.setVisibility(View.GONE);
                SharedPreferencesUtil.putData("img_collectStr", img_collectStr);
                break;
            case R.id.img_chat:
                if (UserUtil.getuploadType(DoOrderActivity2_PIC.this) == 0) {
                    if (!TextUtils.isEmpty(screentype)) {
                        return;
                    }
                    if (TextUtils.isEmpty(img_chatStr)) {
                        img_chat.setImageResource(R.drawable.img_doing);
                        screentype = "img_chatStr";
                        askForPermission();
                    }
                } else {
                    if (TextUtils.isEmpty(img_chatStr)) {
                        selectpic();
                        screentype = "img_chatStr";
                    }
                }
                break;
            case R.id.img_chat_delete:
                img_chatStr = "";
                img_chat.setImageResource(R.drawable.icon_upimg);
                img_chat_delete.setVisibility(View.GONE);
                SharedPreferencesUtil.putData("img_chatStr", img_chatStr);
                break;


        }
    }

    private void toorder3() {

        if (detailTextcount >= 1) {
            String value1 = text_layout0_et1.getText().toString().trim();
            if (TextUtils.isEmpty(value1)) {
                showToast("请输入第1个找茬填空");
                text_layout0_et1.requestFocus();
                return;
            } else {
                if (!value1.equalsIgnoreCase(valuemiddle1)) {
                    showToast("第1个找茬填空输入错误");
                    text_layout0_et1.requestFocus();
                    return;
                }
            }
        }

        if (detailTextcount >= 2) {
            String value1 = text_layout1_et1.getText().toString().trim();
            if (TextUtils.isEmpty(value1)) {
                showToast("请输入第2个找茬填空");
                text_layout1_et1.requestFocus();
                return;
            } else {
                if (!value1.equalsIgnoreCase(valuemiddle2)) {
                    showToast("第2个找茬填空输入错误");
                    text_layout1_et1.requestFocus();
                    return;
                }
            }
        }
        if (detailTextcount >= 3) {
            String value1 = text_layout2_et.getText().toString().trim();
            if (TextUtils.isEmpty(value1)) {
                showToast("请输入第3个找茬填空");
                text_layout2_et.requestFocus();
                return;
            } else {
                if (!value1.equalsIgnoreCase(valuemiddle3)) {
                    showToast("第3个找茬填空输入错误");
                    text_layout2_et.requestFocus();
                    return;
                }
            }
        }

        if (!TextUtils.isEmpty(assessmentText)) {
            String date = tv_assessmentDate.getText().toString().trim();
            if (TextUtils.isEmpty(date)) {
                showToast("请选择好评的日期");
                return;
            }
            try {
                String timestr = assessmentDate;
                if (timestr.contains(" ")) {
                    timestr = timestr.split(" ")[0];
                }
             if (!date.equalsIgnoreCase(timestr)) {
                    showToast("好评日期选择错误");
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //浏览宝贝信息
        String otherProductImg = "";
        String otherProductUrls="";//"宝贝口令|宝贝口令|宝贝口令" 浏览宝贝口令
        productContrast_1_etStr = productContrast_1_et.getText().toString().trim();
        productContrast_2_etStr = productContrast_2_et.getText().toString().trim();
        productContrast_3_etStr = productContrast_3_et.getText().toString().trim();
        List<String> allname = new ArrayList<>();
        if (productContrastCnt >= 1) {
            if (TextUtils.isEmpty(productContrast_1_etStr)) {
                showToast("请输入本店第1款宝贝淘口令");
                productContrast_1_et.requestFocus();
                return;
            } else {
                if (productContrast_1_etStr.contains(order.getProductName())) {
                    showToast("本店第1款宝贝淘口令不能包含订单商品");
                    productContrast_1_et.requestFocus();
                    return;
                }
                allname.add(productContrast_1_etStr);
            }
            if (TextUtils.isEmpty(productContrast_1_img1Str)) {
                showToast("请选择本店第1款宝贝主图");
                return;
            }
            otherProductImg = otherProductImg + productContrast_1_img1Str + "|";
            if (TextUtils.isEmpty(productContrast_1_img2Str)) {
                showToast("请选择本店第1款宝贝尾图");
                return;
            }
            otherProductImg = otherProductImg + productContrast_1_img2Str + "|";
        }
        if (productContrastCnt >= 2) {
            if (TextUtils.isEmpty(productContrast_2_etStr)) {
                showToast("请输入本店第2款宝贝淘口令");
                productContrast_2_et.requestFocus();
                return;
            } else {
                if (productContrast_2_etStr.contains(order.getProductName())) {
                    showToast("本店第2款宝贝淘口令不能包含订单商品");
                    productContrast_2_et.requestFocus();
                    return;
                }
                allname.add(productContrast_2_etStr);
            }
            if (TextUtils.isEmpty(productContrast_2_img1Str)) {
                showToast("请选择本店第2款宝贝主图");
                return;
            }
            otherProductImg = otherProductImg + productContrast_2_img1Str + "|";
            if (TextUtils.isEmpty(productContrast_2_img2Str)) {
                showToast("请选择本店第2款宝贝尾图");
                return;
            }
            otherProductImg = otherProductImg + productContrast_2_img2Str + "|";
        }
        if (productContrastCnt >= 3) {
            if (TextUtils.isEmpty(productContrast_3_etStr)) {
                showToast("请输入本店第3款宝贝淘口令");
                productContrast_3_et.requestFocus();
                return;
            } else {
                if (productContrast_3_etStr.contains(order.getProductName())) {
                    showToast("本店第3款宝贝淘口令不能包含订单商品");
                    productContrast_3_et.requestFocus();
                    return;
                }
                allname.add(productContrast_3_etStr);
            }
            if (TextUtils.isEmpty(productContrast_3_img1Str)) {
                showToast("请选择本店第3款宝贝主图");
                return;
            }
            otherProductImg = otherProductImg + productContrast_3_img1Str + "|";
            if (TextUtils.isEmpty(productContrast_3_img2Str)) {
                showToast("请选择本店第3款宝贝尾图");
                return;
            }
            otherProductImg = otherProductImg + productContrast_3_img2Str + "|";
        }

        if (allname.size() > 0) {
            if (allname.size() == 1) {
                String name11 = DoOrderActivity1_PIC.gettaocode(allname.get(0));
                if (TextUtils.isEmpty(name11)) {
                    showToast("本店第1款宝贝淘口令输入有误");
                    productContrast_1_et.requestFocus();
                    return;
                } else {
                    otherProductUrls = otherProductUrls + name11 + "|";
                }
            } else {
                boolean isrepeat = false;
                for (int i = 0; i < allname.size() - 1; i++) {
                    String temp = allname.get(i);
                    for (int j = i + 1; j < allname.size(); j++) {
                        if (temp.equals(allname.get(j))) {
                            isrepeat = true;
                        }
                    }
                }
                if (isrepeat) {
                    showToast("浏览宝贝淘口令有重复");
                    return;
                } else {
                    if (allname.size() >= 1) {
                        String name11 = DoOrderActivity1_PIC.gettaocode(allname.get(0));
                        if (TextUtils.isEmpty(name11)) {
                            showToast("本店第1款宝贝淘口令输入有误");
                            productContrast_1_et.requestFocus();
                            return;
                        } else {
                            otherProductUrls = otherProductUrls + name11 + "|";
                        }
                    }
                    if (allname.size() >= 2) {
                        String name11 = DoOrderActivity1_PIC.gettaocode(allname.get(1));
                        if (TextUtils.isEmpty(name11)) {
                            showToast("本店第2款宝贝淘口令输入有误");
                            productContrast_2_et.requestFocus();
                            return;
                        } else {
                            otherProductUrls = otherProductUrls + name11 + "|";
                        }
                    }
                    if (allname.size() >= 3) {
                        String name11 = DoOrderActivity1_PIC.gettaocode(allname.get(2));
                        if (TextUtils.isEmpty(name11)) {
                            showToast("本店第3款宝贝淘口令输入有误");
                            productContrast_3_et.requestFocus();
                            return;
                        } else {
                            otherProductUrls = otherProductUrls + name11 + "|";
                        }
                    }
                }
                Log.e(TAG, "otherProductUrls  " + otherProductUrls);
            }
        }
        if (favouriteFlag) {
            if (TextUtils.isEmpty(img_collectStr)) {
                showToast("请选择收藏截图");
                return;
            }
        }

        if (otherProductImg.length() > 0) {
            otherProductImg = otherProductImg.substring(0, otherProductImg.length() - 1);
        }

        if (otherProductUrls.length() > 0) {
            otherProductUrls = otherProductUrls.substring(0, otherProductUrls.length() - 1);
        }

        submitinfo(otherProductImg, otherProductUrls);
    }

    void submitinfo(final String otherProductImg,final String otherProductUrls) {
        final long id = order.getOrderId();//订单编号
        if (!BaseUtils.isNetWork(DoOrderActivity2_PIC.this)) {
            showToast("请检查网络");
            return;
        }
        showLoading2("正在加载");

        // 保存浏览宝贝截图、淘口令和收藏截图
        RequestParams parms = new RequestParams(AppConfig.viewDetailsUrl);
        parms.addBodyParameter("id", id + "");
        parms.addBodyParameter("productBrowserImg", otherProductImg);//宝贝其他截图
        parms.addBodyParameter("productBrowserUrls", otherProductUrls);//其他宝贝的淘口令，若有多个，中间用”|”分隔
        Log.e(TAG, "id  " + id);
        Log.e(TAG, "productBrowserImg  " + otherProductImg);
        Log.e(TAG, "productBrowserUrls  " + otherProductUrls);
        if (favouriteFlag) {
            parms.addBodyParameter("favouriteImg", img_collectStr);//收藏宝贝截图
            Log.e(TAG, "favouriteImg  " + img_collectStr);
        }

        String access_token = UserUtil.gettoken(DoOrderActivity2_PIC.this);
        parms.addHeader("access_token", access_token);
        x.http().post(parms, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                SaveLog.SaveSuccess(AppConfig.viewDetailsUrl, s);
                dismissProgressDialog();
                Log.e(TAG, "viewDetailsUrl  " + s);
                try {
                    JSONObject json = new JSONObject(s);
                    boolean success = json.getBoolean("success");
                    if (success) {
                        Intent to_order3 = new Intent();
                        to_order3.putExtra("order", order);
                        to_order3.setClass(DoOrderActivity2_PIC.this, DoOrderActivity3_PIC.class);
                        startActivity(to_order3);
                        finish();
                    } else {
                        String errorMessage = json.getString("errorMessage");
                        errorExecute("", errorMessage, DoOrderActivity2_PIC.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                SaveLog.SaveError(AppConfig.viewDetailsUrl, throwable.toString());
                Log.e(TAG, "s onError   " + b);


                dismissProgressDialog();
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException e) {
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

    void uploadimg(final String filepath) {
        if (!BaseUtils.isNetWork(getApplicationContext())) {
            showToast("请检查您的网络");
            return;
        }
        showLoading2("正在上传图片");
        final String tempname = UUID.randomUUID().toString() + ".png";
        Log.e(TAG, "tempname  " + tempname);

        StringBuffer stringBuffer = new StringBuffer(FileUtil.getAppPath(DoOrderActivity2_PIC.this));
        stringBuffer.append(File.separator);
        stringBuffer.append("A_ScreenCapture_ComPress");
        File imagefile = new File(filepath);

        int index = imagefile.getName().indexOf(".");
        final String newimagename = imagefile.getName().substring(0, index);
        try {
            Bitmap bitmap = FileUtil.getimage(imagefile.getAbsolutePath());
            final File newFile = FileUtil.sizeCompress(bitmap);
            if(newFile!=null){

                Log.e(TAG, "imagefile  " + imagefile.length());
                Log.e(TAG, "imagefile  " + imagefile.getAbsolutePath());
                Log.e(TAG, "newFile  " + newFile.length());
                Log.e(TAG, "newFile  " + newFile.getAbsolutePath());
            QiNiuUtil.uploadfile(newFile, tempname, new QiNiuCallBack() {
                @Override
                public void callback(String value) {
                    dismissProgressDialog();
                    Log.e(TAG, "value  " + value);
                    final String imgnetpath = "http://img.example/" + value;
                    Log.e(TAG, "screentype  " + screentype);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (screentype.equalsIgnoreCase("productContrast_1_img1Str")) {
                                productContrast_1_img1_delete.setVisibility(View.VISIBLE);
                                productContrast_1_img1Str = value;
                                Log.e(TAG, "productContrast_1_img1Str  " + imgnetpath);
                                ImageLoader.getInstance().displayImage(imgnetpath, productContrast_1_img1);
                                SharedPreferencesUtil.putData("productContrast_1_img1Str", productContrast_1_img1Str);
                            }
                            if (screentype.equalsIgnoreCase("productContrast_1_img2Str")) {
                                productContrast_1_img2_delete.setVisibility(View.VISIBLE);
                                productContrast_1_img2Str = value;
                                Log.e(TAG, "productContrast_1_img2Str  " + imgnetpath);
                                ImageLoader.getInstance().displayImage(imgnetpath, productContrast_1_img2);
                                SharedPreferencesUtil.putData("productContrast_1_img2Str", productContrast_1_img2Str);
                            }
                            if (screentype.equalsIgnoreCase("productContrast_2_img1Str")) {
                                productContrast_2_img1_delete.setVisibility(View.VISIBLE);
                                productContrast_2_img1Str = value;
                                Log.e(TAG, "productContrast_2_img1Str  " + imgnetpath);
                                ImageLoader.getInstance().displayImage(imgnetpath, productContrast_2_img1);
                                SharedPreferencesUtil.putData("productContrast_2_img1Str", productContrast_2_img1Str);
                            }
                            if (screentype.equalsIgnoreCase("productContrast_2_img2Str")) {
                                productContrast_2_img2_delete.setVisibility(View.VISIBLE);
                                productContrast_2_img2Str = value;
                                Log.e(TAG, "productContrast_2_img2Str  " + imgnetpath);
                                ImageLoader.getInstance().displayImage(imgnetpath, productContrast_2_img2);
                                SharedPreferencesUtil.putData("productContrast_2_img2Str", productContrast_2_img2Str);
                            }
                            if (screentype.equalsIgnoreCase("productContrast_3_img1Str")) {
                                productContrast_3_img1_delete.setVisibility(View.VISIBLE);
                                productContrast_3_img1Str = value;
                                Log.e(TAG, "productContrast_3_img1Str  " + imgnetpath);
                                ImageLoader.getInstance().displayImage(imgnetpath, productContrast_3_img1);
                                SharedPreferencesUtil.putData("productContrast_3_img1Str", productContrast_3_img1Str);
                            }
                            if (screentype.equalsIgnoreCase("productContrast_3_img2Str")) {
                                productContrast_3_img2_delete.setVisibility(View.VISIBLE);
                                productContrast_3_img2Str = value;
                                Log.e(TAG, "productContrast_3_img2Str  " + imgnetpath);
                                ImageLoader.getInstance().displayImage(imgnetpath, productContrast_3_img2);
                                SharedPreferencesUtil.putData("productContrast_3_img2Str", productContrast_3_img2Str);
                            }
                            if (screentype.equalsIgnoreCase("img_collectStr")) {
                                img_collect_delete.setVisibility(View.VISIBLE);
                                img_collectStr = value;
                                Log.e(TAG, "img_collectStr  " + imgnetpath);
                                ImageLoader.getInstance().displayImage(imgnetpath, img_collect);
                                SharedPreferencesUtil.putData("img_collectStr", img_collectStr);
                            }
                            if (screentype.equalsIgnoreCase("img_chatStr")) {
                                img_chat_delete.setVisibility(View.VISIBLE);
                                img_chatStr = value;
                                Log.e(TAG, "img_chatStr  " + imgnetpath);
                                ImageLoader.getInstance().displayImage(imgnetpath, img_chat);
                                SharedPreferencesUtil.putData("img_chatStr", img_chatStr);
                            }
                            screentype = "";
                        }
                    });
                }
            });
            }else{
                dismissProgressDialog();
                screentype = "";
                showToast("请重新上传图片");
            }
        } catch (Exception e) {
            dismissProgressDialog();
            screentype = "";
            showToast("请重新上传图片");
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        countDownTimer.cancel();
        unregisterReceiver(completeScreenShotBroadcast);
        unregisterReceiver(giveUpOrderBroadcast);
        super.onDestroy();
    }

    public static int OVERLAY_PERMISSION_REQ_CODE = 1234;
    public static int READ_Write_EXTERNAL_STORAGE = 77;
    String screentype = "";
    CountDownTimer countDownTimer;

    public void askForPermission() {
        UserUtil.setdoorderstep(this, 2);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //先判断有没有权限
            if (!Settings.canDrawOverlays(this)) {
                Toast.makeText(this, "当前无权限，请授权允许【悬浮框】", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE);
            } else {
                startWindow();
            }
        } else {
            startWindow();
        }
    }

    void startWindow() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //先判断有没有权限
            int flag1 = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            int flag2 = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (flag1 != PackageManager.PERMISSION_GRANTED || flag2 != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, READ_Write_EXTERNAL_STORAGE);
            } else {
                startwindows2();
            }
        } else {
            startwindows2();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == READ_Write_EXTERNAL_STORAGE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //先判断有没有权限
                int flag1 = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
                int flag2 = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (flag1 != PackageManager.PERMISSION_GRANTED || flag2 != PackageManager.PERMISSION_GRANTED) {
                    String appname = getResources().getString(R.string.app_name);
                    Toast.makeText(this, "请开启“" + appname + "”的【存储】权限", Toast.LENGTH_LONG).show();
                    clearscreentype();
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivity(intent);
                } else {
                    startwindows2();
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /** Ends a capture that was refused: the waiting slot shows the upload icon again and screentype is cleared. */
    void clearscreentype() {
        if (screentype.equalsIgnoreCase("productContrast_1_img1Str")) {
            productContrast_1_img1.setImageResource(R.drawable.icon_upimg);
        }
        if (screentype.equalsIgnoreCase("productContrast_1_img2Str")) {
            productContrast_1_img2.setImageResource(R.drawable.icon_upimg);
        }
        if (screentype.equalsIgnoreCase("productContrast_2_img1Str")) {
            productContrast_2_img1.setImageResource(R.drawable.icon_upimg);
        }
        if (screentype.equalsIgnoreCase("productContrast_2_img2Str")) {
            productContrast_2_img2.setImageResource(R.drawable.icon_upimg);
        }
        if (screentype.equalsIgnoreCase("productContrast_3_img1Str")) {
            productContrast_3_img1.setImageResource(R.drawable.icon_upimg);
        }
        if (screentype.equalsIgnoreCase("productContrast_3_img2Str")) {
            productContrast_3_img2.setImageResource(R.drawable.icon_upimg);
        }
        if (screentype.equalsIgnoreCase("img_collectStr")) {
            img_collect.setImageResource(R.drawable.icon_upimg);
        }
        if (screentype.equalsIgnoreCase("img_chatStr")) {
            img_chat.setImageResource(R.drawable.icon_upimg);
        }
        screentype = "";
    }

    void stopwindow() {
        stopService(new Intent(getApplicationContext(), FloatWindowsService.class));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == OVERLAY_PERMISSION_REQ_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    // SYSTEM_ALERT_WINDOW permission not granted...
                    Toast.makeText(this, "权限授予失败，无法开启悬浮窗", Toast.LENGTH_SHORT).show();
                    clearscreentype();
                } else {
                    Toast.makeText(this, "权限授予成功！", Toast.LENGTH_SHORT).show();
                    startWindow();
                }
            } else {
                startWindow();
            }
        } else if (requestCode == REQUEST_MEDIA_PROJECTION) {

            if (resultCode == Activity.RESULT_OK && data != null) {

                FloatWindowsService.setResultData(data);
                startService(new Intent(getApplicationContext(), FloatWindowsService.class));

            } else {
                clearscreentype();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    void startwindows2() {
        //判断sdk版本，如果是android 5.0以上版本才执行截屏
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), REQUEST_MEDIA_PROJECTION);

    }

    public static int REQUEST_MEDIA_PROJECTION = 18;

    CompleteScreenShotBroadcast completeScreenShotBroadcast = new CompleteScreenShotBroadcast();

    class CompleteScreenShotBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            stopwindow();

            String filepath = intent.getStringExtra("filepath");
            // 上传截图
            uploadimg(filepath);
        }
    }

    GiveUpOrderBroadcast giveUpOrderBroadcast = new GiveUpOrderBroadcast();

    class GiveUpOrderBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }

    void gettext(int index){
        long id = order.getOrderId();//订单编号
        if (!BaseUtils.isNetWork(DoOrderActivity2_PIC.this)) {
            showToast("请检查网络");
            return;
        }
        showLoading2("正在加载");
        RequestParams parms = new RequestParams(AppConfig.overgetViewDetailTextAnswerUrl);
        parms.addBodyParameter("orderId", id + "");
        parms.addBodyParameter("index", index + "");
        Log.e(TAG, "orderId  " + id);
        Log.e(TAG, "index  " + index);

        String access_token = UserUtil.gettoken(DoOrderActivity2_PIC.this);
        parms.addHeader("access_token", access_token);
        x.http().post(parms, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                SaveLog.SaveSuccess(AppConfig.overgetViewDetailTextAnswerUrl, s);
                dismissProgressDialog();
                Log.e(TAG, "overgetViewDetailTextAnswerUrl  " + s);
                try {
                    JSONObject json = new JSONObject(s);
                    boolean success = json.getBoolean("success");
                    if (success) {
                        String content = json.getJSONObject("content").getString("detailText");
                        String answer="";
                        if (index==1){
                            answer = content.split("\\|")[0];
                        }else if (index==2){
                            answer = content.split("\\|")[1];
                        }else if (index==3){
                            answer = content.split("\\|")[2];
                        }
                        Log.e(TAG, "answer  " + answer );
                        if (answer.length()>4){
                            answer =  answer.substring(answer.length()-4,answer.length()-2);
                        }else{
                            answer =   answer.substring(0,Math.max(answer.length()-2,0));
                        }
                        Log.e(TAG, "index  " + index );
                        Log.e(TAG, "answer  " + answer );
                        if (index==1){
                            text_layout0_et1.setText(answer);
                        }else if (index==2){
                            text_layout1_et1.setText(answer);
                        }else if (index==3){
                            text_layout2_et.setText(answer);
                        }
                    } else {
                        String errorMessage = json.getString("errorMessage");
                        errorExecute("", errorMessage, DoOrderActivity2_PIC.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                SaveLog.SaveError(AppConfig.overgetViewDetailTextAnswerUrl, throwable.toString());
                Log.e(TAG, "s onError   " + b);
                dismissProgressDialog();
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException e) {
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

    // 保存本地缓存
    @Override
    public void onPause() {
        String value1 = text_layout0_et1.getText().toString().trim();
        String value2 = text_layout1_et1.getText().toString().trim();
        String value3 = text_layout2_et.getText().toString().trim();
        String date = tv_assessmentDate.getText().toString().trim();
        SharedPreferencesUtil.putData("value1",value1);
        SharedPreferencesUtil.putData("value2",value2);
        SharedPreferencesUtil.putData("value3",value3);
        SharedPreferencesUtil.putData("date",date);

        //浏览宝贝信息
        productContrast_1_etStr = productContrast_1_et.getText().toString().trim();
        productContrast_2_etStr = productContrast_2_et.getText().toString().trim();
        productContrast_3_etStr = productContrast_3_et.getText().toString().trim();

        // 保存缓存
        SharedPreferencesUtil.putData("productContrast_1_etStr", productContrast_1_etStr);
        SharedPreferencesUtil.putData("productContrast_2_etStr", productContrast_2_etStr);
        SharedPreferencesUtil.putData("productContrast_3_etStr", productContrast_3_etStr);
        super.onPause();
    }

    // 读取本地缓存
    @Override
    public void onResume() {
        String value1= (String) SharedPreferencesUtil.getData("value1","");
        String value2= (String) SharedPreferencesUtil.getData("value2","");
        String value3= (String) SharedPreferencesUtil.getData("value3","");
        text_layout0_et1.setText(value1);
        text_layout1_et1.setText(value2);
        text_layout2_et.setText(value3);
        String date= (String) SharedPreferencesUtil.getData("date","");
        tv_assessmentDate.setText(date);



        //浏览宝贝信息
        productContrast_1_etStr = (String) SharedPreferencesUtil.getData("productContrast_1_etStr", "");
        productContrast_1_img1Str = (String) SharedPreferencesUtil.getData("productContrast_1_img1Str", "");
        productContrast_1_img2Str = (String) SharedPreferencesUtil.getData("productContrast_1_img2Str", "");
        productContrast_2_etStr = (String) SharedPreferencesUtil.getData("productContrast_2_etStr", "");
        productContrast_2_img1Str = (String) SharedPreferencesUtil.getData("productContrast_2_img1Str", "");
        productContrast_2_img2Str = (String) SharedPreferencesUtil.getData("productContrast_2_img2Str", "");
        productContrast_3_etStr = (String) SharedPreferencesUtil.getData("productContrast_3_etStr", "");
        productContrast_3_img1Str = (String) SharedPreferencesUtil.getData("productContrast_3_img1Str", "");
        productContrast_3_img2Str = (String) SharedPreferencesUtil.getData("productContrast_3_img2Str", "");
        img_collectStr = (String) SharedPreferencesUtil.getData("img_collectStr", "");

        productContrast_1_et.setText(productContrast_1_etStr);
        productContrast_2_et.setText(productContrast_2_etStr);
        productContrast_3_et.setText(productContrast_3_etStr);
        if (!TextUtils.isEmpty(productContrast_1_img1Str)) {
            String imgnetpath = "http://img.example/" + productContrast_1_img1Str;
            ImageLoader.getInstance().displayImage(imgnetpath, productContrast_1_img1);
            productContrast_1_img1_delete.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(productContrast_1_img2Str)) {
            String imgnetpath = "http://img.example/" + productContrast_1_img2Str;
            ImageLoader.getInstance().displayImage(imgnetpath, productContrast_1_img2);
            productContrast_1_img2_delete.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(productContrast_2_img1Str)) {
            String imgnetpath = "http://img.example/" + productContrast_2_img1Str;
            ImageLoader.getInstance().displayImage(imgnetpath, productContrast_2_img1);
            productContrast_2_img1_delete.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(productContrast_2_img2Str)) {
            String imgnetpath = "http://img.example/" + productContrast_2_img2Str;
            ImageLoader.getInstance().displayImage(imgnetpath, productContrast_2_img2);
            productContrast_2_img2_delete.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(productContrast_3_img1Str)) {
            String imgnetpath = "http://img.example/" + productContrast_3_img1Str;
            ImageLoader.getInstance().displayImage(imgnetpath, productContrast_3_img1);
            productContrast_3_img1_delete.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(productContrast_3_img2Str)) {
            String imgnetpath = "http://img.example/" + productContrast_3_img2Str;
            ImageLoader.getInstance().displayImage(imgnetpath, productContrast_3_img2);
            productContrast_3_img2_delete.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(img_collectStr)) {
            String imgnetpath = "http://img.example/" + img_collectStr;
            ImageLoader.getInstance().displayImage(imgnetpath, img_collect);
            img_collect_delete.setVisibility(View.VISIBLE);
        }

        super.onResume();
    }

    private DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            String days;
            if (mMonth + 1 < 10) {
                if (mDay < 10) {
                    days = new StringBuffer().append(mYear).append("-").append("0").append(mMonth + 1).append("-").append("0").append(mDay).toString();
                } else {
                    days = new StringBuffer().append(mYear).append("-").append("0").append(mMonth + 1).append("-").append(mDay).toString();
                }
            } else {
                if (mDay < 10) {
                    days = new StringBuffer().append(mYear).append("-").append(mMonth + 1).append("-").append("0").append(mDay).toString();
                } else {
                    days = new StringBuffer().append(mYear).append("-").append(mMonth + 1).append("-").append(mDay).toString();
                }
            }
            tv_assessmentDate.setText(days);
        }
    };


    /**
     * 从相册获取图片的处理
     */
    void selectpic() {
        String sdStatus = Environment.getExternalStorageState();
        if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "SD卡不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        imageUri = getImageCropUri();
        takePhoto.onPickFromGallery();//相册选择
    }

    @Override
    public void takeSuccess(TResult result) {
        Log.e(TAG, "takeSuccess(TResult result)  ");
        super.takeSuccess(result);
        String iconPath = result.getImage().getOriginalPath();
        Log.e(TAG, "takeSuccess   iconPath  " + iconPath);
        Log.e(TAG, "iconPath  " + iconPath);
        Log.e(TAG, "iconPath  " + iconPath);

        try {
            Bitmap bitmap = FileUtil.getimage(iconPath);
            File newfile2 = FileUtil.sizeCompress(bitmap);
            if(newfile2!=null) {
                uploadimg(newfile2.getAbsolutePath());
            }else{
                showToast("请重新上传图片");
            }
        } catch (Exception e) {
            showToast("请重新上传图片");
            e.printStackTrace();
        }
    }

    @Override
    public void takeFail(TResult result, String msg) {
        super.takeFail(result, msg);
        Toast.makeText(this, "Error:" + msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void takeCancel() {
        super.takeCancel();
    }


    //自定义图片裁剪
    private CropOptions cropOptions;
    private Uri imageUri;
    //自定义图片压缩
    private CompressConfig compressConfig;
    private TakePhoto takePhoto;


    private void initTakePhoto() {
        takePhoto = getTakePhoto();
        //自定义图片裁剪  第一步
        cropOptions = new CropOptions.Builder().setAspectX(1).setAspectY(1).setWithOwnCrop(false).create();
        //自定义图片压缩  第二部
        compressConfig = new CompressConfig.Builder().setMaxSize(50 * 1024).setMaxPixel(800).create();
        takePhoto.onEnableCompress(compressConfig, true);
    }

    /**
     * 获取Uri
     */
    private Uri getImageCropUri() {
        File file = new File(Environment.getExternalStorageDirectory(), "/temp/"
                + System.currentTimeMillis() + ".jpg");
        if (!file.getParentFile().exists())
            file.getParentFile().mkdirs();
        return Uri.fromFile(file);
    }

}
