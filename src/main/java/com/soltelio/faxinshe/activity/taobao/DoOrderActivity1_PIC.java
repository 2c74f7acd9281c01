/*
 * Runs the first step of working an order. It shows the search instructions from
 * ContextUtil.getOrder(), collects proof images and text for the found product and for up to five
 * comparison items, and posts them to AppConfig.foundProductUrl before opening
 * DoOrderActivity2_PIC. Each image slot is filled in one of two ways: a screen capture (overlay
 * permission, storage permission, media-projection consent, FloatWindowsService, then a broadcast
 * carrying a file path) or a gallery pick through TakePhoto. Both ways end in uploadimg, which
 * uploads through QiNiuUtil and keeps the returned key. The shared field screentype names the slot
 * the current upload belongs to and is cleared when that upload ends or is refused. Two countdowns
 * are based on the order's PikePickOrderTime, and onPause/onResume keep the form's text and keys
 * in SharedPreferencesUtil so the form survives trips to capture, settings and the gallery.
 */
package com.soltelio.faxinshe.activity.taobao;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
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
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.soltelio.faxinshe.R;
import com.soltelio.faxinshe.activity.MessageListActivity;
import com.soltelio.faxinshe.base.BasePhotoActivity;
import com.soltelio.faxinshe.base.Constant;
import com.soltelio.faxinshe.bean.DoOrderInfo;
import com.soltelio.faxinshe.screenshot.FloatWindowsService;
import com.soltelio.faxinshe.showdata.ImageShowActivity;
import com.soltelio.faxinshe.showdata.VideoShowActivity;
import com.soltelio.faxinshe.util.AppConfig;
import com.soltelio.faxinshe.util.BaseUtils;
import com.soltelio.faxinshe.util.BlurBitmapUtils;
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
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Every clickable view registers this activity as its listener, so all taps arrive in the single
 * onClick switch, keyed by view id.
 */
public class DoOrderActivity1_PIC extends BasePhotoActivity {
    /**
     * Log tag used by every Log call in this class.
     */
    String TAG="DoOrderActivity1_PIC";
    ImageView back;
    TextView to_order2;
    TextView tv_giveup;
    TextView tv_orderouttime;
    TextView order1_title1;
    TextView order1_keyword;
    TextView order1_keyword_copy;
    ImageView order1_img;
    private Uri imageUri;
    LinearLayout order1_layout;
    TextView sort_none;
    LinearLayout sort_layout1;
    TextView sort_layout1_tv;
    LinearLayout sort_layout2;
    TextView sort_layout2_tv;
    LinearLayout sort_layout3;
    TextView sort_layout3_tv;
    LinearLayout sort_layout4;
    TextView sort_layout4_tv;
    ImageView img_firstPic;
    ImageView img_lastPic;
    LinearLayout img_expressPics_layout;
    ImageView img_expressPics_1;
    ImageView img_expressPics_2;

    ImageView img_findgoods;
    TextView tv_hb_none;
    //货比1
    LinearLayout hb_1_layout;
    EditText hb_1_et;
    ImageView hb_1_img1;
    ImageView hb_1_img2;
    ImageView hb_1_img3;
    //货比2
    LinearLayout hb_2_layout;
    EditText hb_2_et;
    ImageView hb_2_img1;
    ImageView hb_2_img2;
    ImageView hb_2_img3;
    //货比3
    LinearLayout hb_3_layout;
    EditText hb_3_et;
    ImageView hb_3_img1;
    ImageView hb_3_img2;
    ImageView hb_3_img3;
    //货比4
    LinearLayout hb_4_layout;
    EditText hb_4_et;
    ImageView hb_4_img1;
    ImageView hb_4_img2;
    ImageView hb_4_img3;
    //货比5
    LinearLayout hb_5_layout;
    EditText hb_5_et;
    ImageView hb_5_img1;
    ImageView hb_5_img2;
    ImageView hb_5_img3;
    TextView tip_shopname;
    EditText et_shopname;
    EditText et_tbcode;
    /**
     * Order shown on this screen, set in onCreate before initview. initListener reads its pick
     * time directly, so it has to be non-null by then.
     */
    DoOrderInfo order = null;

    String img_firstPicStr="";
    String img_lastPicStr="";
    String img_expressPics_1Str="";
    String img_expressPics_2Str="";

    /**
     * Set by initTakePhoto from initdata. selectpic calls onPickFromGallery on it, so initdata
     * must run before any gallery pick.
     */
    private TakePhoto takePhoto;
    private CropOptions cropOptions;
    private CompressConfig compressConfig;

    /**
     * Storage key of the uploaded found-product picture; empty means nothing is uploaded yet. The
     * to_order2 check refuses to continue while it is empty, and it is saved under the preference
     * key "foundProductImg".
     */
    String foundProductImg="";
    /**
     * The five comparison entries. onClick first fills them with the trimmed field text, then
     * replaces them with the code that gettaocode pulls out of that text.
     */
    String comparisionUrls_1="";
    String comparisionUrls_2="";
    String comparisionUrls_3="";
    String comparisionUrls_4="";
    String comparisionUrls_5="";

    /**
     * Upload keys for the main (img1) and tail (img3) picture of each comparison item. The img2
     * slots have no key field, so nothing from them is checked or submitted.
     */
    String hb_1_img1_Str="";
    String hb_1_img3_Str="";
    String hb_2_img1_Str="";
    String hb_2_img3_Str="";
    String hb_3_img1_Str="";
    String hb_3_img3_Str="";
    String hb_4_img1_Str="";
    String hb_4_img3_Str="";
    String hb_5_img1_Str="";
    String hb_5_img3_Str="";
    TextView  tv_findgoods_pic;
    TextView  tv_findgoods_video;
    ImageView img_findgoods_delete;
    ImageView hb_1_img1_delete;
    ImageView hb_1_img2_delete;
    ImageView hb_1_img3_delete;
    ImageView hb_2_img1_delete;
    ImageView hb_2_img2_delete;
    ImageView hb_2_img3_delete;
    ImageView hb_3_img1_delete;
    ImageView hb_3_img2_delete;
    ImageView hb_3_img3_delete;
    ImageView hb_4_img1_delete;
    ImageView hb_4_img2_delete;
    ImageView hb_4_img3_delete;
    ImageView hb_5_img1_delete;
    ImageView hb_5_img2_delete;
    ImageView hb_5_img3_delete;
    TextView tv_huobi_pic;
    TextView tv_huobi_video;

    /**
     * Reads PikePickOrderTime in the form yyyy-MM-dd HH:mm:ss, in the device's default time zone.
     * The same instance serves initListener and onClick.
     */
    SimpleDateFormat simpleDateFormat= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    FrameLayout img_firstPic_framelayout;
    LinearLayout img_firstPic_blur_layout;

    FrameLayout img_lastPic_framelayout;
    LinearLayout img_lastPic_blur_layout;

    FrameLayout img_expressPics_1_framelayout;
    LinearLayout img_expressPics_1_blur_layout;
    FrameLayout img_expressPics_2_framelayout;
    LinearLayout img_expressPics_2_blur_layout;
    /**
     * Name of the slot that an upload in progress will fill, such as "foundProductImg" or
     * "hb_2_img3_Str"; empty means no upload is running. In capture mode a non-empty value blocks
     * new requests. uploadimg's callback matches on it to pick the slot, and every failure path
     * resets it to empty.
     */
    String screentype="";
    /**
     * One-hour order deadline timer, started in initListener and cancelled in onDestroy.
     */
    CountDownTimer outdowntimer;
    /**
     * Created with the activity, registered in onCreate and unregistered in onDestroy. The two
     * calls must stay paired, because unregistering a receiver that was never registered throws.
     */
    CompleteScreenShotBroadcast completeScreenShotBroadcast=new CompleteScreenShotBroadcast();
    /**
     * Number of times the overlay permission came back refused. The first refusal shows one
     * message, and every later refusal shows a hint to tap the image again.
     */
    int Count_OVERLAY_PERMISSION_REQ_CODE=0;
    /**
     * Request codes that let onActivityResult and onRequestPermissionsResult tell the
     * screen-capture consent, storage permission and overlay-settings results apart. The three
     * values must stay distinct.
     */
    public static int REQUEST_MEDIA_PROJECTION=18;
    public static int READ_Write_EXTERNAL_STORAGE=77;
    public static int OVERLAY_PERMISSION_REQ_CODE=1234;

    GiveUpOrderBroadcast giveUpOrderBroadcast=new GiveUpOrderBroadcast();
    View rootview;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_do_order1);
        rootview = LayoutInflater.from(this).inflate(R.layout.activity_do_order1, null);
        // Fetched once per screen; this screen never refreshes it later.
        order = ContextUtil.getOrder();
        // Capture results arrive as Constant.CompleteScreenShotBroadcast with a "filepath" extra.
        // Give-up requests arrive as Constant.GiveUpOrderBroadcast.
        ContextCompat.registerReceiver(this, completeScreenShotBroadcast, new IntentFilter(Constant.CompleteScreenShotBroadcast), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, giveUpOrderBroadcast, new IntentFilter(Constant.GiveUpOrderBroadcast), ContextCompat.RECEIVER_NOT_EXPORTED);
        initview();
    }

    @Override
    public void findviewWithId() {
        back = (ImageView)findViewById(R.id.back);
        to_order2 = (TextView)findViewById(R.id.to_order2);
        tv_giveup=(TextView)findViewById(R.id.tv_giveup);
        tv_orderouttime=(TextView)findViewById(R.id.tv_orderouttime);
        order1_title1 = (TextView)findViewById(R.id.order1_title1);
        order1_keyword = (TextView)findViewById(R.id.order1_keyword);
        order1_keyword_copy = (TextView)findViewById(R.id.order1_keyword_copy);
        order1_img = (ImageView)findViewById(R.id.order1_img);
        order1_layout = (LinearLayout)findViewById(R.id.order1_layout);
        sort_none = (TextView)findViewById(R.id.sort_none);
        sort_layout1 = (LinearLayout)findViewById(R.id.sort_layout1);
        sort_layout1_tv = (TextView)findViewById(R.id.sort_layout1_tv);
        sort_layout2 = (LinearLayout)findViewById(R.id.sort_layout2);
        sort_layout2_tv = (TextView)findViewById(R.id.sort_layout2_tv);
        sort_layout3 = (LinearLayout)findViewById(R.id.sort_layout3);
        sort_layout3_tv = (TextView)findViewById(R.id.sort_layout3_tv);
        sort_layout4 = (LinearLayout)findViewById(R.id.sort_layout4);
        sort_layout4_tv = (TextView)findViewById(R.id.sort_layout4_tv);
        img_firstPic = (ImageView)findViewById(R.id.img_firstPic);
        img_lastPic = (ImageView)findViewById(R.id.img_lastPic);
        img_expressPics_layout = (LinearLayout)findViewById(R.id.img_expressPics_layout);
        img_expressPics_1 = (ImageView)findViewById(R.id.img_expressPics_1);
        img_expressPics_2 = (ImageView)findViewById(R.id.img_expressPics_2);
        img_firstPic_framelayout = (FrameLayout)findViewById(R.id.img_firstPic_framelayout);
        img_firstPic_blur_layout = (LinearLayout)findViewById(R.id.img_firstPic_blur_layout);

        img_lastPic_framelayout = (FrameLayout)findViewById(R.id.img_lastPic_framelayout);
        img_lastPic_blur_layout = (LinearLayout)findViewById(R.id.img_lastPic_blur_layout);

        img_expressPics_1_framelayout = (FrameLayout)findViewById(R.id.img_expressPics_1_framelayout);
        img_expressPics_1_blur_layout = (LinearLayout)findViewById(R.id.img_expressPics_1_blur_layout);

        img_expressPics_2_framelayout = (FrameLayout)findViewById(R.id.img_expressPics_2_framelayout);
        img_expressPics_2_blur_layout = (LinearLayout)findViewById(R.id.img_expressPics_2_blur_layout);

        img_findgoods = (ImageView)findViewById(R.id.img_findgoods);
        tv_hb_none = (TextView)findViewById(R.id.tv_hb_none);
        hb_1_layout = (LinearLayout)findViewById(R.id.hb_1_layout);
        hb_1_et = (EditText)findViewById(R.id.hb_1_et);
        hb_1_img1 = (ImageView)findViewById(R.id.hb_1_img1);
        hb_1_img2 = (ImageView)findViewById(R.id.hb_1_img2);
        hb_1_img3 = (ImageView)findViewById(R.id.hb_1_img3);

        hb_2_layout = (LinearLayout)findViewById(R.id.hb_2_layout);
        hb_2_et = (EditText)findViewById(R.id.hb_2_et);
        hb_2_img1 = (ImageView)findViewById(R.id.hb_2_img1);
        hb_2_img2 = (ImageView)findViewById(R.id.hb_2_img2);
        hb_2_img3 = (ImageView)findViewById(R.id.hb_2_img3);

        hb_3_layout = (LinearLayout)findViewById(R.id.hb_3_layout);
        hb_3_et = (EditText)findViewById(R.id.hb_3_et);
        hb_3_img1 = (ImageView)findViewById(R.id.hb_3_img1);
        hb_3_img2 = (ImageView)findViewById(R.id.hb_3_img2);
        hb_3_img3 = (ImageView)findViewById(R.id.hb_3_img3);

        hb_4_layout = (LinearLayout)findViewById(R.id.hb_4_layout);
        hb_4_et = (EditText)findViewById(R.id.hb_4_et);
        hb_4_img1 = (ImageView)findViewById(R.id.hb_4_img1);
        hb_4_img2 = (ImageView)findViewById(R.id.hb_4_img2);
        hb_4_img3 = (ImageView)findViewById(R.id.hb_4_img3);

        hb_5_layout = (LinearLayout)findViewById(R.id.hb_5_layout);
        hb_5_et = (EditText)findViewById(R.id.hb_5_et);
        hb_5_img1 = (ImageView)findViewById(R.id.hb_5_img1);
        hb_5_img2 = (ImageView)findViewById(R.id.hb_5_img2);
        hb_5_img3 = (ImageView)findViewById(R.id.hb_5_img3);

        tip_shopname = (TextView)findViewById(R.id.tip_shopname);
        et_shopname = (EditText)findViewById(R.id.et_shopname);
        et_tbcode = (EditText)findViewById(R.id.et_tbcode);

        img_findgoods_delete = (ImageView)findViewById(R.id.img_findgoods_delete);

        hb_1_img1_delete = (ImageView)findViewById(R.id.hb_1_img1_delete);
        hb_1_img2_delete = (ImageView)findViewById(R.id.hb_1_img2_delete);
        hb_1_img3_delete = (ImageView)findViewById(R.id.hb_1_img3_delete);

        hb_2_img1_delete = (ImageView)findViewById(R.id.hb_2_img1_delete);
        hb_2_img2_delete = (ImageView)findViewById(R.id.hb_2_img2_delete);
        hb_2_img3_delete = (ImageView)findViewById(R.id.hb_2_img3_delete);

        hb_3_img1_delete = (ImageView)findViewById(R.id.hb_3_img1_delete);
        hb_3_img2_delete = (ImageView)findViewById(R.id.hb_3_img2_delete);
        hb_3_img3_delete = (ImageView)findViewById(R.id.hb_3_img3_delete);

        hb_4_img1_delete = (ImageView)findViewById(R.id.hb_4_img1_delete);
        hb_4_img2_delete = (ImageView)findViewById(R.id.hb_4_img2_delete);
        hb_4_img3_delete = (ImageView)findViewById(R.id.hb_4_img3_delete);

        hb_5_img1_delete = (ImageView)findViewById(R.id.hb_5_img1_delete);
        hb_5_img2_delete = (ImageView)findViewById(R.id.hb_5_img2_delete);
        hb_5_img3_delete = (ImageView)findViewById(R.id.hb_5_img3_delete);

        tv_findgoods_pic=(TextView)findViewById(R.id.tv_findgoods_pic);
        tv_findgoods_video=(TextView)findViewById(R.id.tv_findgoods_video);

        tv_huobi_pic=(TextView)findViewById(R.id.tv_huobi_pic);
        tv_huobi_video=(TextView)findViewById(R.id.tv_huobi_video);
    }

    @Override
    public void initListener() {
        back.setOnClickListener(this);
        to_order2.setOnClickListener(this);
        order1_keyword_copy.setOnClickListener(this);
        img_findgoods.setOnClickListener(this);

        hb_1_img1.setOnClickListener(this);
        hb_1_img2.setOnClickListener(this);
        hb_1_img3.setOnClickListener(this);

        hb_2_img1.setOnClickListener(this);
        hb_2_img2.setOnClickListener(this);
        hb_2_img3.setOnClickListener(this);

        hb_3_img1.setOnClickListener(this);
        hb_3_img2.setOnClickListener(this);
        hb_3_img3.setOnClickListener(this);

        hb_4_img1.setOnClickListener(this);
        hb_4_img2.setOnClickListener(this);
        hb_4_img3.setOnClickListener(this);

        hb_5_img1.setOnClickListener(this);
        hb_5_img2.setOnClickListener(this);
        hb_5_img3.setOnClickListener(this);

        img_findgoods_delete.setOnClickListener(this);

        hb_1_img1_delete.setOnClickListener(this);
        hb_1_img2_delete.setOnClickListener(this);
        hb_1_img3_delete.setOnClickListener(this);

        hb_2_img1_delete.setOnClickListener(this);
        hb_2_img2_delete.setOnClickListener(this);
        hb_2_img3_delete.setOnClickListener(this);

        hb_3_img1_delete.setOnClickListener(this);
        hb_3_img2_delete.setOnClickListener(this);
        hb_3_img3_delete.setOnClickListener(this);

        hb_4_img1_delete.setOnClickListener(this);
        hb_4_img2_delete.setOnClickListener(this);
        hb_4_img3_delete.setOnClickListener(this);

        hb_5_img1_delete.setOnClickListener(this);
        hb_5_img2_delete.setOnClickListener(this);
        hb_5_img3_delete.setOnClickListener(this);
        tv_giveup.setOnClickListener(this);

        tv_findgoods_pic.setOnClickListener(this);
        tv_findgoods_video.setOnClickListener(this);
        tv_huobi_pic.setOnClickListener(this);
        tv_huobi_video.setOnClickListener(this);

        // One "now" value is shared by both deadlines, so they are measured against the same
        // instant.
        long nowtime=new Date().getTime();
        String PikePickOrderTime=order.getOrderBean().getPikePickOrderTime();
        long PikePickOrderTimelong=0;
        try {
            // The deadline is pick time plus 3,600,000 ms (one hour). For a pick at 10:00:00 and a
            // screen opened at 10:20:00, timecha is 2,400,000 ms and the display starts near
            // 40:00. If parsing fails, the value stays 0, timecha is negative, and the timer
            // finishes at once.
            PikePickOrderTimelong=simpleDateFormat.parse(PikePickOrderTime).getTime()+60*60*1000;
        }catch (ParseException e){
            e.printStackTrace();
        }
        long timecha=PikePickOrderTimelong-nowtime;
        // Ticks once a second. A non-positive length makes CountDownTimer go straight to onFinish.
        outdowntimer=new CountDownTimer(timecha,1000){
            @Override
            public void onTick(long millisUntilFinished) {
                // Minutes and seconds come from whole seconds, and minutes are not wrapped into
                // hours. For 125,000 ms: 125 s, 2 min, 5 s, shown as "02:05".
                long miao = millisUntilFinished / 1000;
                long fen = miao / 60;
                long miaozhong = miao % 60;
                String fenstr=null;
                String miaozhongstr=null;
                if(fen<10){
                    fenstr="0"+fen;
                }else {
                    fenstr=""+fen;
                }
                if(miaozhong<10){
                    miaozhongstr="0"+miaozhong;
                }else {
                    miaozhongstr=""+miaozhong;
                }
                tv_orderouttime.setText("倒计时 "+fenstr + ":" + miaozhongstr);
                // the hour is over: onFinish passes 0, also when the screen opens after it
                if(millisUntilFinished<=0){
                    showToast("已超时");
                    // Sends the same action this activity's GiveUpOrderBroadcast listens for. The
                    // second broadcast sends Fra3HBroadcast with the extra dump=1 to whatever else
                    // listens for it.
                    Intent intent=new Intent();
                    intent.setAction(Constant.GiveUpOrderBroadcast);
                    sendBroadcast(intent);
                    Intent intent3=new Intent();
                    intent3.setAction(Constant.Fra3HBroadcast);
                    intent3.putExtra("dump",1);
                    sendBroadcast(intent3);
                }
            }

            @Override
            public void onFinish() {
                Log.v("CountDownTimerTest", "onFinish");
                onTick(0);
            }
        };
        outdowntimer.start();


        long tonext=0;
        try {
           // The next-step gate is pick time plus 480,000 ms (eight minutes). A parse failure
           // leaves tonext at 0, so the gate counts as already open.
           tonext=simpleDateFormat.parse(PikePickOrderTime).getTime()+8*60*1000;
        }catch (ParseException e){
            e.printStackTrace();
        }
        long timechatonext=tonext-nowtime;
        // When the gate is already open, the button gets its plain label and no second timer is
        // made.
        if(timechatonext<0){
            to_order2.setText("下一步");
        }else {
            // Held only in a local variable. It relabels the button every second with the
            // remaining mm:ss, and onFinish puts back the plain label.
            CountDownTimer tonextCountDownTimer = new CountDownTimer(timechatonext, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    long miao = millisUntilFinished / 1000;
                    long fen = miao / 60;
                    long miaozhong = miao % 60;
                    String fenstr = null;
                    String miaozhongstr = null;
                    if (fen < 10) {
                        fenstr = "0" + fen;
                    } else {
                        fenstr = "" + fen;
                    }
                    if (miaozhong < 10) {
                        miaozhongstr = "0" + miaozhong;
                    } else {
                        miaozhongstr = "" + miaozhong;
                    }
                    to_order2.setText("下一步(" + fenstr + ":" + miaozhongstr + ")");
                }

                @Override
                public void onFinish() {
                    to_order2.setText("下一步");
                    Log.v("CountDownTimerTest", "onFinish");
                }
            };
            tonextCountDownTimer.start();
        }
    }

    @Override
    public void initdata() {
        // Must come first so takePhoto exists before any gallery pick can happen.
        initTakePhoto();
        // Underlines the four help links by replacing the paint's flags.
        tv_findgoods_pic.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_findgoods_video.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_huobi_pic.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_huobi_video.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        Log.e(TAG,"searchMode"+"  initdata"+" "+order.getSearchMode());
        Log.e(TAG,"searchMode"+"  "+"initdata"+"  "+order.getSearchMode());
        if (order!=null){
            order1_keyword.setText(order.getKeyword());
            // The sort type is always written. Price, region and other filters are written only
            // when set, so otherwise the layout's default text stays.
            String criteriaFiltersortType = order.getSortType();
            sort_layout1_tv.setText(criteriaFiltersortType);
            double minPrice=order.getMinPrice();
            double maxPrice=order.getMaxPrice();
            // The range shows when either bound is above zero, using Java's double text. A min of
            // 10 and max of 0 shows "10.0-0.0".
            if(minPrice>0 || maxPrice>0 ) {
                sort_layout2_tv.setText(minPrice + "-" + maxPrice);
            }
            String region = order.getRegion();
            if (!TextUtils.isEmpty(region)) {
                sort_layout3_tv.setText(region);
            }
            String others = order.getOtherFilters();
            if (!TextUtils.isEmpty(others)) {
                sort_layout4_tv.setText(others);
            }
            img_firstPicStr=order.getFirstPic();
            if(img_firstPicStr!=null){
                if(!img_firstPicStr.startsWith("http")){
                    img_firstPicStr="http:"+img_firstPicStr;
                }
            }
            img_lastPicStr=order.getLastPic();
            if(img_lastPicStr!=null){
                if(!img_lastPicStr.startsWith("http")){
                    img_lastPicStr="http:"+img_lastPicStr;
                }
            }
            String expressPics=order.getExpressPics();
            // The search mode string picks which guide pictures appear and whether the keyword can
            // be copied. A mode matching none of the branches below leaves the guide pictures
            // untouched.
            String searchMode=order.getSearchMode();
            // For any mode other than the three plain search modes, the copy button always shows.
            if (!searchMode.equalsIgnoreCase("关键词搜索")
                    &&!searchMode.equalsIgnoreCase("直通车关键词搜索")
                    &&!searchMode.equalsIgnoreCase("自然搜索")){
                order1_keyword_copy.setVisibility(View.VISIBLE);
                order1_keyword.setLongClickable(true);
            }else {
                if(order!=null){
                    String keywrod=order.getKeyword();
                    // In the three search modes, the keyword can be copied only when it has six or
                    // more characters. A five-character keyword hides the copy button and turns
                    // off long-press.
                    if(keywrod.length()<6) {
                        order1_keyword_copy.setVisibility(View.GONE);
                        order1_keyword.setLongClickable(false);
                    }else {
                        order1_keyword_copy.setVisibility(View.VISIBLE);
                        order1_keyword.setLongClickable(true);
                    }
                }
            }
            // These modes show the first picture, plus the last one when it exists, each covered
            // by a blur layer that setblur fills. The express row is hidden.
            if (searchMode.equalsIgnoreCase("关键词搜索")||searchMode.equalsIgnoreCase("淘口令进店")||searchMode.equalsIgnoreCase("自然搜索")) {
                ImageLoader.getInstance().displayImage(img_firstPicStr, img_firstPic);
                setblur(1);

                // Without a last picture the slot turns INVISIBLE, not GONE, so it still takes up
                // its space.
                if (!TextUtils.isEmpty(img_lastPicStr)) {
                    ImageLoader.getInstance().displayImage(img_lastPicStr, img_lastPic);
                    setblur(2);
                } else {
                    img_lastPic.setVisibility(View.INVISIBLE);
                }

                img_expressPics_layout.setVisibility(View.GONE);
                // This mode changes the title and swaps all four sort rows for the "none" line.
                if(searchMode.equalsIgnoreCase("淘口令进店")){
                    order1_title1.setText("1.淘口令进店");
                    sort_none.setVisibility(View.VISIBLE);
                    sort_layout1.setVisibility(View.GONE);
                    sort_layout2.setVisibility(View.GONE);
                    sort_layout3.setVisibility(View.GONE);
                    sort_layout4.setVisibility(View.GONE);
                }
            }
            else  if (searchMode.equalsIgnoreCase("直通车关键词搜索")){
                // In this mode the pictures come from getExpressPics, which may hold several names
                // separated by commas. Items 0 and 1 go to the first and last slots, item 2 to the
                // first express slot (which also shows the express row), and item 3 to the second
                // express slot.
                order1_title1.setText("1.直通车关键词搜索");
                if (expressPics.contains(",")) {
                    // Java's split drops trailing empty parts, so "a,b," yields two items and the
                    // express row stays hidden.
                    String[] sz = expressPics.split("\\,");
                    if (sz.length >= 1) {
                        String sz0 = sz[0];
                        if(!sz0.startsWith("http")){
                            // Names that do not start with "http" get the image host prefixed, the
                            // same prefix that uploaded keys get elsewhere in this class.
                            sz0="http://img.example/"+sz0;
                        }
                        ImageLoader.getInstance().displayImage(sz0, img_firstPic);
                        setblur(1);
                    }

                    if (sz.length >= 2) {
                        String sz1 = sz[1];
                        if(!sz1.startsWith("http")){
                            sz1="http://img.example/"+sz1;
                        }
                        ImageLoader.getInstance().displayImage(sz1, img_lastPic);
                        setblur(2);
                    } else {
                        img_lastPic.setVisibility(View.INVISIBLE);
                    }

                    if (sz.length >= 3) {
                        String sz2 = sz[2];
                        if (!sz2.startsWith("http")) {
                            sz2 = "http://img.example/" + sz2;
                        }
                        // The express row becomes visible only when a third item exists. With
                        // exactly three items, the second express slot keeps its space but stays
                        // empty.
                        img_expressPics_layout.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(sz2, img_expressPics_1);
                        setblur(3);
                    } else {
                        img_expressPics_layout.setVisibility(View.GONE);
                    }

                    if (sz.length >= 4) {
                        String sz3 = sz[3];
                        if(!sz3.startsWith("http")){
                            sz3="http://img.example/"+sz3;
                        }
                        ImageLoader.getInstance().displayImage(sz3, img_expressPics_2);
                        setblur(4);
                    } else {
                        img_expressPics_2.setVisibility(View.INVISIBLE);
                    }
                }else {
                    // With no comma, the whole value is treated as one picture for the first slot.
                    // The last slot and the express row are hidden.
                    if(!TextUtils.isEmpty(expressPics)) {
                        if(!expressPics.startsWith("http")){
                            expressPics="http://img.example/"+expressPics;
                        }
                        ImageLoader.getInstance().displayImage(expressPics, img_firstPic);
                        setblur(1);
                    }
                    img_lastPic.setVisibility(View.INVISIBLE);
                    img_expressPics_layout.setVisibility(View.GONE);
                }
            }else  if (searchMode.equalsIgnoreCase("二维码进店")){
                // This mode swaps the search block for one large picture from getExpressPics,
                // hides the sort rows, and still shows the first and last guide pictures below.
                order1_title1.setText("1.二维码进店");
                order1_img.setVisibility(View.VISIBLE);
                order1_layout.setVisibility(View.GONE);

                sort_none.setVisibility(View.VISIBLE);
                sort_layout1.setVisibility(View.GONE);
                sort_layout2.setVisibility(View.GONE);
                sort_layout3.setVisibility(View.GONE);
                sort_layout4.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(expressPics)) {
                    if(!expressPics.startsWith("http")){
                        expressPics="http://img.example/"+expressPics;
                    }
                    ImageLoader.getInstance().displayImage(expressPics, order1_img);
                    // expressPics is reassigned above, so an anonymous class cannot capture it.
                    // This effectively final copy is what the click listener holds.
                    String finalExpressPics = expressPics;
                    order1_img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent=new Intent();
                            intent.setClass(DoOrderActivity1_PIC.this, ImageShowActivity.class);
                            intent.putExtra("imgnetpath", finalExpressPics);
                            // Opens the picture full size, with the extra forbidsave set to true
                            // for ImageShowActivity.
                            intent.putExtra("forbidsave",true);
                            startActivity(intent);
                        }
                    });
                }

                ImageLoader.getInstance().displayImage(img_firstPicStr, img_firstPic);
                setblur(1);

                if (!TextUtils.isEmpty(img_lastPicStr)) {
                    ImageLoader.getInstance().displayImage(img_lastPicStr, img_lastPic);
                    setblur(2);
                } else {
                    img_lastPic.setVisibility(View.INVISIBLE);
                }

                img_expressPics_layout.setVisibility(View.GONE);
            }

            // Shows exactly the first n comparison rows for n from 0 to 5. Zero shows only the
            // "none" text.
            int storeContrastCnt = order.getShoppingContrastCnt();

            // These are separate ifs, not an else-if chain, but each tests for equality, so at
            // most one matches. A count outside 0–5 changes no visibility and keeps the layout
            // defaults.
            if (storeContrastCnt==0){
                tv_hb_none.setVisibility(View.VISIBLE);
                hb_1_layout.setVisibility(View.GONE);
                hb_2_layout.setVisibility(View.GONE);
                hb_3_layout.setVisibility(View.GONE);
                hb_4_layout.setVisibility(View.GONE);
                hb_5_layout.setVisibility(View.GONE);
            } if (storeContrastCnt==1){
                tv_hb_none.setVisibility(View.GONE);
                hb_1_layout.setVisibility(View.VISIBLE);
                hb_2_layout.setVisibility(View.GONE);
                hb_3_layout.setVisibility(View.GONE);
                hb_4_layout.setVisibility(View.GONE);
                hb_5_layout.setVisibility(View.GONE);

            } if (storeContrastCnt==2){
                tv_hb_none.setVisibility(View.GONE);
                hb_1_layout.setVisibility(View.VISIBLE);
                hb_2_layout.setVisibility(View.VISIBLE);
                hb_3_layout.setVisibility(View.GONE);
                hb_4_layout.setVisibility(View.GONE);
                hb_5_layout.setVisibility(View.GONE);

            } if (storeContrastCnt==3){
                tv_hb_none.setVisibility(View.GONE);
                hb_1_layout.setVisibility(View.VISIBLE);
                hb_2_layout.setVisibility(View.VISIBLE);
                hb_3_layout.setVisibility(View.VISIBLE);
                hb_4_layout.setVisibility(View.GONE);
                hb_5_layout.setVisibility(View.GONE);

            } if (storeContrastCnt==4){
                tv_hb_none.setVisibility(View.GONE);
                hb_1_layout.setVisibility(View.VISIBLE);
                hb_2_layout.setVisibility(View.VISIBLE);
                hb_3_layout.setVisibility(View.VISIBLE);
                hb_4_layout.setVisibility(View.VISIBLE);
                hb_5_layout.setVisibility(View.GONE);

            } if (storeContrastCnt==5){
                tv_hb_none.setVisibility(View.GONE);
                hb_1_layout.setVisibility(View.VISIBLE);
                hb_2_layout.setVisibility(View.VISIBLE);
                hb_3_layout.setVisibility(View.VISIBLE);
                hb_4_layout.setVisibility(View.VISIBLE);
                hb_5_layout.setVisibility(View.VISIBLE);
            }

            // Builds the hint by keeping the first and last characters and starring the rest. "AB"
            // becomes "A*", and "ABCDE" becomes "A***E". A one-character name shows as is, and an
            // empty name sets no hint.
            String storeNameShow=order.getStoreName();
            if(storeNameShow.length()==1){
                tip_shopname.setText("店铺名提示："+storeNameShow);
            }else if(storeNameShow.length()==2){
                storeNameShow=storeNameShow.substring(0,1)+"*";
                tip_shopname.setText("店铺名提示："+storeNameShow);
            }else if(storeNameShow.length()>=3){
                int length=storeNameShow.length();
                String showname=storeNameShow.substring(0,1);
                // Appends length minus 2 stars: three for a five-character name.
                for (int i=0;i<length-2;i++){
                    showname=showname+"*";
                }
                showname=showname+storeNameShow.substring(storeNameShow.length()-1,storeNameShow.length());
                tip_shopname.setText("店铺名提示："+showname);
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            // Copies the order's keyword, not the text shown in the view, to the system clipboard.
            case R.id.order1_keyword_copy:
                if(order!=null) {
                    String keywrod=order.getKeyword();
                    ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // 将文本内容放到系统剪贴板里。
                    ClipData mClipData = ClipData.newPlainText("Label", keywrod);
                    cm.setPrimaryClip(mClipData);
                    showToast("已复制到剪贴板");
                }
                break;
            case R.id.to_order2:
                // Checks the form in a fixed order and stops at the first problem with a toast,
                // focusing the field when there is one. Order of checks: the eight-minute gate,
                // the found-product image, each visible comparison row, code extraction and
                // duplicates, the store name, then the main code against the comparison codes.
                long nowtime=new Date().getTime();
                String PikePickOrderTime=order.getOrderBean().getPikePickOrderTime();
                long tonext=0;
                try {
                    tonext=simpleDateFormat.parse(PikePickOrderTime).getTime()+8*60*1000;
                }catch (ParseException e){
                    e.printStackTrace();
                }
                long timechatonext=tonext-nowtime;
                // Computed again here instead of read from the button label, so tapping during the
                // countdown is refused even though the button can be tapped.
                if(timechatonext>0){
                    showToast("请等待倒计时结束再进行下一步");
                    return;
                }
                if(TextUtils.isEmpty(foundProductImg)){
                    showToast("请上传找到宝贝截图");
                    return;
                }
                String storeCompareImg="";
                String comparisionUrls="";
                // Only the first n rows are checked, with n taken from the order and matching the
                // rows initdata showed. Each row needs text, text that does not contain the
                // product name, and both main and tail images.
                int storeContrastCnt = order.getShoppingContrastCnt();
                if (storeContrastCnt>=1){
                    comparisionUrls_1 = hb_1_et.getText().toString().trim();
                    if(TextUtils.isEmpty(comparisionUrls_1)){
                        showToast("请输入第1款货比宝贝淘口令");
                        hb_1_et.requestFocus();
                        return;
                    }
                    Log.e(TAG,"comparisionUrls_1  "+comparisionUrls_1);
                    Log.e(TAG,"order.getProductName()  "+order.getProductName());
                    // This is a plain substring test against getProductName(). Any entry that
                    // contains the product name anywhere is refused.
                    if(comparisionUrls_1.contains(order.getProductName())){
                        showToast("第1款货比宝贝淘口令不能包含订单商品");
                        hb_1_et.requestFocus();
                        return;
                    }
                    if(TextUtils.isEmpty(hb_1_img1_Str)){
                        showToast("请上传第1款货比宝贝主图图片");
                        return;
                    }
                    if(TextUtils.isEmpty(hb_1_img3_Str)){
                        showToast("请上传第1款货比宝贝尾部图片");
                        return;
                    }
                    // Image keys are joined with "|" as main|tail per row, in row order. Two rows
                    // give "m1|t1|m2|t2".
                    storeCompareImg=storeCompareImg+hb_1_img1_Str+"|"+hb_1_img3_Str;

                }
                if (storeContrastCnt>=2){
                    comparisionUrls_2 = hb_2_et.getText().toString().trim();
                    if(TextUtils.isEmpty(comparisionUrls_2)){
                        showToast("请输入第2款货比宝贝淘口令");
                        hb_2_et.requestFocus();
                        return;
                    }
                    if(comparisionUrls_2.contains(order.getProductName())){
                        showToast("第2款货比宝贝淘口令不能包含订单商品");
                        hb_2_et.requestFocus();
                        return;
                    }
                    if(TextUtils.isEmpty(hb_2_img1_Str)){
                        showToast("请上传第2款货比宝贝主图图片");
                        return;
                    }
                    if(TextUtils.isEmpty(hb_2_img3_Str)){
                        showToast("请上传第2款货比宝贝尾部图片");
                        return;
                    }
                    storeCompareImg=storeCompareImg+"|"+hb_2_img1_Str+"|"+hb_2_img3_Str;
                }
                if (storeContrastCnt>=3){
                    comparisionUrls_3 = hb_3_et.getText().toString().trim();
                    if(TextUtils.isEmpty(comparisionUrls_3)){
                        showToast("请输入第3款货比宝贝淘口令");
                        hb_3_et.requestFocus();
                        return;
                    }
                    if(comparisionUrls_3.contains(order.getProductName())){
                        showToast("第3款货比宝贝淘口令不能包含订单商品");
                        hb_3_et.requestFocus();
                        return;
                    }
                    if(TextUtils.isEmpty(hb_3_img1_Str)){
                        showToast("请上传第3款货比宝贝主图图片");
                        return;
                    }
                    if(TextUtils.isEmpty(hb_3_img3_Str)){
                        showToast("请上传第3款货比宝贝尾部图片");
                        return;
                    }
                    storeCompareImg=storeCompareImg+"|"+hb_3_img1_Str+"|"+hb_3_img3_Str;

                }
                if (storeContrastCnt>=4){
                    comparisionUrls_4 = hb_4_et.getText().toString().trim();
                    if(TextUtils.isEmpty(comparisionUrls_4)){
                        showToast("请输入第4款货比宝贝淘口令");
                        hb_4_et.requestFocus();
                        return;
                    }
                    if(comparisionUrls_4.contains(order.getProductName())){
                        showToast("第4款货比宝贝淘口令不能包含订单商品");
                        hb_4_et.requestFocus();
                        return;
                    }
                    if(TextUtils.isEmpty(hb_4_img1_Str)){
                        showToast("请上传第4款货比宝贝主图图片");
                        return;
                    }
                    if(TextUtils.isEmpty(hb_4_img3_Str)){
                        showToast("请上传第4款货比宝贝尾部图片");
                        return;
                    }
                    storeCompareImg=storeCompareImg+"|"+hb_4_img1_Str+"|"+hb_4_img3_Str;

                }
                if (storeContrastCnt>=5){
                    comparisionUrls_5 = hb_5_et.getText().toString().trim();
                    if(TextUtils.isEmpty(comparisionUrls_5)){
                        showToast("请输入第5款货比宝贝淘口令");
                        hb_5_et.requestFocus();
                        return;
                    }
                    if(comparisionUrls_5.contains(order.getProductName())){
                        showToast("第5款货比宝贝淘口令不能包含订单商品");
                        hb_5_et.requestFocus();
                        return;
                    }
                    if(TextUtils.isEmpty(hb_5_img1_Str)){
                        showToast("请上传第5款货比宝贝主图图片");
                        return;
                    }
                    if(TextUtils.isEmpty(hb_5_img3_Str)){
                        showToast("请上传第5款货比宝贝尾部图片");
                        return;
                    }
                    storeCompareImg=storeCompareImg+"|"+hb_5_img1_Str+"|"+hb_5_img3_Str;
                }
                // Collects each row's extracted code in row order so the codes can be checked for
                // duplicates. An empty extraction stops with that row's error.
                List<String> allname=new ArrayList<>();
                if(storeContrastCnt>=1){
                    String name=gettaocode(comparisionUrls_1);
                    if(TextUtils.isEmpty(name)){
                        showToast("第1款货比宝贝淘口令错误");
                        hb_1_et.requestFocus();
                        return;
                    }else {
                        allname.add(name);
                    }
                }
                if(storeContrastCnt>=2){
                    String name=gettaocode(comparisionUrls_2);
                    if(TextUtils.isEmpty(name)){
                        showToast("第2款货比宝贝淘口令错误");
                        hb_2_et.requestFocus();
                        return;
                    }else {
                        allname.add(name);
                    }
                }
                if(storeContrastCnt>=3){
                    String name=gettaocode(comparisionUrls_3);
                    if(TextUtils.isEmpty(name)){
                        showToast("第3款货比宝贝淘口令错误");
                        hb_3_et.requestFocus();
                        return;
                    }else {
                        allname.add(name);
                    }
                }
                if(storeContrastCnt>=4){
                    String name=gettaocode(comparisionUrls_4);
                    if(TextUtils.isEmpty(name)){
                        showToast("第4款货比宝贝淘口令错误");
                        hb_4_et.requestFocus();
                        return;
                    }else {
                        allname.add(name);
                    }
                }
                if(storeContrastCnt>=5){
                    String name=gettaocode(comparisionUrls_5);
                    if(TextUtils.isEmpty(name)){
                        showToast("第5款货比宝贝淘口令错误");
                        hb_5_et.requestFocus();
                        return;
                    }else {
                        allname.add(name);
                    }
                }
                // A single code is used as it is. With zero rows, the list is empty, so the else
                // branch runs with nothing to compare or join, and comparisionUrls stays "".
                if(allname.size()==1){
                    if(storeContrastCnt>=1){
                        comparisionUrls_1=gettaocode(comparisionUrls_1);
                        if(TextUtils.isEmpty(comparisionUrls_1)){
                            showToast("第1款货比宝贝淘口令错误");
                            hb_1_et.requestFocus();
                            return;
                        }
                        comparisionUrls=comparisionUrls+comparisionUrls_1;
                    }
                }else {
                    boolean isrepeat=false;

                    // Compares every pair once (i < j). For codes [A, B, A] the pair (0, 2)
                    // matches and the submit stops.
                    for (int i=0;i<allname.size()-1;i++){
                        String temp=allname.get(i);
                        for (int j=i+1;j<allname.size();j++){
                            if(temp.equals(allname.get(j))){
                                isrepeat=true;
                            }
                        }
                    }

                    if(isrepeat){
                        showToast("货比宝贝淘口令有重复");
                        return;
                    }

                    // Replaces each row field with its extracted code and joins the codes with "|"
                    // in row order, so three rows give "c1|c2|c3".
                    if(storeContrastCnt>=1){
                        comparisionUrls_1=gettaocode(comparisionUrls_1);
                        if(TextUtils.isEmpty(comparisionUrls_1)){
                            showToast("第1款货比宝贝淘口令错误");
                            hb_1_et.requestFocus();
                            return;
                        }
                        comparisionUrls=comparisionUrls+comparisionUrls_1;
                    }
                    if(storeContrastCnt>=2){
                        comparisionUrls_2=gettaocode(comparisionUrls_2);
                        if(TextUtils.isEmpty(comparisionUrls_2)){
                            showToast("第2款货比宝贝淘口令错误");
                            hb_2_et.requestFocus();
                            return;
                        }
                        comparisionUrls=comparisionUrls+"|"+comparisionUrls_2;
                    }
                    if(storeContrastCnt>=3){
                        comparisionUrls_3=gettaocode(comparisionUrls_3);
                        if(TextUtils.isEmpty(comparisionUrls_3)){
                            showToast("第3款货比宝贝淘口令错误");
                            hb_3_et.requestFocus();
                            return;
                        }
                        comparisionUrls=comparisionUrls+"|"+comparisionUrls_3;
                    }
                    if(storeContrastCnt>=4){
                        comparisionUrls_4=gettaocode(comparisionUrls_4);
                        if(TextUtils.isEmpty(comparisionUrls_4)){
                            showToast("第4款货比宝贝淘口令错误");
                            hb_4_et.requestFocus();
                            return;
                        }
                        comparisionUrls=comparisionUrls+"|"+comparisionUrls_4;
                    }
                    if(storeContrastCnt>=5){
                        comparisionUrls_5=gettaocode(comparisionUrls_5);
                        if(TextUtils.isEmpty(comparisionUrls_5)){
                            showToast("第5款货比宝贝淘口令错误");
                            hb_5_et.requestFocus();
                            return;
                        }
                        comparisionUrls=comparisionUrls+"|"+comparisionUrls_5;
                    }

                    Log.e(TAG,"comparisionUrls_1  "+comparisionUrls_1);
                    Log.e(TAG,"comparisionUrls_2  "+comparisionUrls_2);
                    Log.e(TAG,"comparisionUrls_3  "+comparisionUrls_3);
                    Log.e(TAG,"comparisionUrls_4  "+comparisionUrls_4);
                    Log.e(TAG,"comparisionUrls_5  "+comparisionUrls_5);
                    Log.e(TAG,"comparisionUrls  "+comparisionUrls);
                }


                // The typed store name must equal the order's trimmed store name, ignoring case;
                // the hint from initdata shows only its first and last characters.
                String storeName = et_shopname.getText().toString().trim();
                if(TextUtils.isEmpty(storeName)){
                    showToast("请输入完整的店铺名");
                    et_shopname.requestFocus();
                    return;
                }
                Log.e(TAG,"order.getStoreName()  "+order.getStoreName());
                if(!storeName.equalsIgnoreCase(order.getStoreName().trim())){
                    showToast("请输入正确的店铺名");
                    Log.e(TAG,"storeName 111 "+storeName);
                    Log.e(TAG,"storeName 222 "+order.getStoreName());
                    et_shopname.requestFocus();
                    return;
                }

                // The main code is required. Its extracted form is compared with the comparison
                // codes below, but the raw trimmed text is what gets submitted.
                String tbCode = et_tbcode.getText().toString().trim();
                if(TextUtils.isEmpty(tbCode)){
                    showToast("请输入淘口令");
                    et_tbcode.requestFocus();
                    return;
                }
                String currenttbCode=gettaocode(tbCode);
                // With one comparison, the whole joined string is compared with the main code.
                // With more, the main code is compared with the first, the second and, when
                // present, the third item of the joined list.
                if(allname.size()==1){
                    if(comparisionUrls.equalsIgnoreCase(currenttbCode)){
                        showToast("货比宝贝淘口令不能与主宝贝淘口令相同");
                        return;
                    }
                }else if(allname.size()>1){
                    String[] sz= comparisionUrls.split("\\|");
                    if(sz.length>=2){
                        if(sz[0].equalsIgnoreCase(currenttbCode)){
                            showToast("第一款货比宝贝淘口令不能与主宝贝淘口令相同");
                            return;
                        }else if(sz[1].equalsIgnoreCase(currenttbCode)){
                            showToast("第二款货比宝贝淘口令不能与主宝贝淘口令相同");
                            return;
                        }else if(sz.length>=3 && sz[2].equalsIgnoreCase(currenttbCode)){
                            showToast("第三款货比宝贝淘口令不能与主宝贝淘口令相同");
                            return;
                        }
                    }
                }
                Log.e(TAG,"tbCode   "+tbCode.toLowerCase());
                Log.e(TAG,"tbCode   "+order.getProductName().toLowerCase());
                // Passes the joined image keys, the joined codes, the raw main-code text and the
                // typed store name. Navigation happens only in submitinfo's success path.
                submitinfo(storeCompareImg,comparisionUrls,tbCode,storeName);
                break;
            case R.id.tomessage:
                Intent tomessage=new Intent();
                tomessage.setClass(this,MessageListActivity.class);
                startActivity(tomessage);
                break;
            // Upload type 0 means screen capture. The slot shows the img_doing picture and
            // askForPermission starts the permission chain. Any other type opens the gallery. In
            // both cases a slot that already holds a key ignores the tap.
            case R.id.img_findgoods:
                if(UserUtil.getuploadType(this)==0){
                    // A capture already in progress blocks a new one, so only one slot can be
                    // waiting at a time.
                    if(!TextUtils.isEmpty(screentype)){
                        return;
                    }
                    if(TextUtils.isEmpty(foundProductImg)){
                        screentype="foundProductImg";
                        img_findgoods.setImageResource(R.drawable.img_doing);
                        askForPermission();
                    }
                }else {
                    // In gallery mode screentype is set after the picker is launched. The pick
                    // result comes back later through takeSuccess, so the name is already in place
                    // when uploadimg's callback reads it.
                    if(TextUtils.isEmpty(foundProductImg)){
                        selectpic();
                        screentype="foundProductImg";
                    }
                }
                break;
            case R.id.hb_1_img1:
                if(UserUtil.getuploadType(this)==0){
                    if(!TextUtils.isEmpty(screentype)){
                        return;
                    }
                    if(TextUtils.isEmpty(hb_1_img1_Str)){
                        hb_1_img1.setImageResource(R.drawable.img_doing);
                        screentype="hb_1_img1_Str";
                        askForPermission();
                    }
                }else {
                    if(TextUtils.isEmpty(hb_1_img1_Str)){
                        selectpic();
                        screentype="hb_1_img1_Str";
                    }
                }
                break;
            // The middle slots start no upload; the tap only returns early while another upload is
            // in progress.
            case R.id.hb_1_img2:
                if(!TextUtils.isEmpty(screentype)){
                    return;
                }
                break;
            case R.id.hb_1_img3:
                if(UserUtil.getuploadType(this)==0){
                    if(!TextUtils.isEmpty(screentype)){
                        return;
                    }
                    if(TextUtils.isEmpty(hb_1_img3_Str)){
                        hb_1_img3.setImageResource(R.drawable.img_doing);
                        screentype="hb_1_img3_Str";
                        askForPermission();
                    }
                }else {
                    if(TextUtils.isEmpty(hb_1_img3_Str)){
                        selectpic();
                        screentype="hb_1_img3_Str";
                    }
                }
                break;
            case R.id.hb_2_img1:
                if(UserUtil.getuploadType(this)==0){
                    if(!TextUtils.isEmpty(screentype)){
                        return;
                    }
                    if(TextUtils.isEmpty(hb_2_img1_Str)){
                        hb_2_img1.setImageResource(R.drawable.img_doing);
                        screentype="hb_2_img1_Str";
                        askForPermission();
                    }
                }else {
                    if(TextUtils.isEmpty(hb_2_img1_Str)){
                        selectpic();
                        screentype="hb_2_img1_Str";
                    }
                }
                break;
            case R.id.hb_2_img2:
                if(!TextUtils.isEmpty(screentype)){
                    return;
                }
                break;
            case R.id.hb_2_img3:
                if(UserUtil.getuploadType(this)==0){
                    if(!TextUtils.isEmpty(screentype)){
                        return;
                    }
                    if(TextUtils.isEmpty(hb_2_img3_Str)){
                        hb_2_img3.setImageResource(R.drawable.img_doing);
                        screentype="hb_2_img3_Str";
                        askForPermission();
                    }
                }else {
                    if(TextUtils.isEmpty(hb_2_img3_Str)){
                        selectpic();
                        screentype="hb_2_img3_Str";
                    }
                }
                break;
            case R.id.hb_3_img1:
                if(UserUtil.getuploadType(this)==0){
                    if(!TextUtils.isEmpty(screentype)){
                        return;
                    }
                    if(TextUtils.isEmpty(hb_3_img1_Str)){
                        hb_3_img1.setImageResource(R.drawable.img_doing);
                        screentype="hb_3_img1_Str";
                        askForPermission();
                    }
                }else {
                    if(TextUtils.isEmpty(hb_3_img1_Str)){
                        selectpic();
                        screentype="hb_3_img1_Str";
                    }
                }
                break;
            case R.id.hb_3_img2:
                if(!TextUtils.isEmpty(screentype)){
                    return;
                }
                break;
            case R.id.hb_3_img3:
                if(UserUtil.getuploadType(this)==0){
                    if(!TextUtils.isEmpty(screentype)){
                        return;
                    }
                    if(TextUtils.isEmpty(hb_3_img3_Str)){
                        hb_3_img3.setImageResource(R.drawable.img_doing);
                        screentype="hb_3_img3_Str";
                        askForPermission();
                    }
                }else {
                    if(TextUtils.isEmpty(hb_3_img3_Str)){
                        selectpic();
                        screentype="hb_3_img3_Str";
                    }
                }
                break;
            case R.id.hb_4_img1:
                if(UserUtil.getuploadType(this)==0){
                    if(!TextUtils.isEmpty(screentype)){
                        return;
                    }
                    if(TextUtils.isEmpty(hb_4_img1_Str)){
                        hb_4_img1.setImageResource(R.drawable.img_doing);
                        screentype="hb_4_img1_Str";
                        askForPermission();
                    }
                }else {
                    if(TextUtils.isEmpty(hb_4_img1_Str)){
                        selectpic();
                        screentype="hb_4_img1_Str";
                    }
                }
                break;
            case R.id.hb_4_img2:
                if(!TextUtils.isEmpty(screentype)){
                    return;
                }
                break;
            case R.id.hb_4_img3:
                if(UserUtil.getuploadType(this)==0){
                    if(!TextUtils.isEmpty(screentype)){
                        return;
                    }
                    if(TextUtils.isEmpty(hb_4_img3_Str)){
                        hb_4_img3.setImageResource(R.drawable.img_doing);
                        screentype="hb_4_img3_Str";
                        askForPermission();
                    }
                }else {
                    if(TextUtils.isEmpty(hb_4_img3_Str)){
                        selectpic();
                        screentype="hb_4_img3_Str";
                    }
                }
                break;
            case R.id.hb_5_img1:
                if(UserUtil.getuploadType(this)==0){
                    if(!TextUtils.isEmpty(screentype)){
                        return;
                    }
                    if(TextUtils.isEmpty(hb_5_img1_Str)){
                        hb_5_img1.setImageResource(R.drawable.img_doing);
                        screentype="hb_5_img1_Str";
                        askForPermission();
                    }
                }else {
                    if(TextUtils.isEmpty(hb_5_img1_Str)){
                        selectpic();
                        screentype="hb_5_img1_Str";
                    }
                }
                break;
            case R.id.hb_5_img2:
                if(!TextUtils.isEmpty(screentype)){
                    return;
                }
                break;
            case R.id.hb_5_img3:
                if(UserUtil.getuploadType(this)==0){
                    if(!TextUtils.isEmpty(screentype)){
                        return;
                    }
                    if(TextUtils.isEmpty(hb_5_img3_Str)){
                        hb_5_img3.setImageResource(R.drawable.img_doing);
                        screentype="hb_5_img3_Str";
                        askForPermission();
                    }
                }else {
                    if(TextUtils.isEmpty(hb_5_img3_Str)){
                        selectpic();
                        screentype="hb_5_img3_Str";
                    }
                }
                break;

            // Clearing a slot empties its key, puts the upload icon back, hides the delete button
            // and saves the empty key. Without that save, onResume would restore the old picture.
            case R.id.img_findgoods_delete:
                foundProductImg="";
                img_findgoods.setImageResource(R.drawable.icon_upimg);
                img_findgoods_delete.setVisibility(View.GONE);
                SharedPreferencesUtil.putData("foundProductImg",foundProductImg);
                break;
            case R.id.hb_1_img1_delete:
                hb_1_img1_Str="";
                hb_1_img1.setImageResource(R.drawable.icon_upimg);
                hb_1_img1_delete.setVisibility(View.GONE);
                SharedPreferencesUtil.putData("hb_1_img1_Str",hb_1_img1_Str);
                break;
            // The middle slots hold no key, so clearing one changes only what is shown.
            case R.id.hb_1_img2_delete:
                hb_1_img2.setImageResource(R.drawable.icon_upimg);
                hb_1_img2_delete.setVisibility(View.GONE);
                break;
            case R.id.hb_1_img3_delete:
                hb_1_img3_Str="";
                hb_1_img3.setImageResource(R.drawable.icon_upimg);
                hb_1_img3_delete.setVisibility(View.GONE);
                SharedPreferencesUtil.putData("hb_1_img3_Str",hb_1_img3_Str);
                break;
            case R.id.hb_2_img1_delete:
                hb_2_img1_Str="";
                hb_2_img1.setImageResource(R.drawable.icon_upimg);
                hb_2_img1_delete.setVisibility(View.GONE);
                SharedPreferencesUtil.putData("hb_2_img1_Str",hb_2_img1_Str);
                break;
            case R.id.hb_2_img2_delete:
                hb_2_img2.setImageResource(R.drawable.icon_upimg);
                hb_2_img2_delete.setVisibility(View.GONE);
                break;
            case R.id.hb_2_img3_delete:
                hb_2_img3_Str="";
                hb_2_img3.setImageResource(R.drawable.icon_upimg);
                hb_2_img3_delete.setVisibility(View.GONE);
                SharedPreferencesUtil.putData("hb_2_img3_Str",hb_2_img3_Str);
                break;
            case R.id.hb_3_img1_delete:
                hb_3_img1_Str="";
                hb_3_img1.setImageResource(R.drawable.icon_upimg);
                hb_3_img1_delete.setVisibility(View.GONE);
                SharedPreferencesUtil.putData("hb_3_img1_Str",hb_3_img1_Str);
                break;
            case R.id.hb_3_img2_delete:
                hb_3_img2.setImageResource(R.drawable.icon_upimg);
                hb_3_img2_delete.setVisibility(View.GONE);
                break;
            case R.id.hb_3_img3_delete:
                hb_3_img3_Str="";
                hb_3_img3.setImageResource(R.drawable.icon_upimg);
                hb_3_img3_delete.setVisibility(View.GONE);
                SharedPreferencesUtil.putData("hb_3_img3_Str",hb_3_img3_Str);
                break;
            case R.id.hb_4_img1_delete:
                hb_4_img1_Str="";
                hb_4_img1.setImageResource(R.drawable.icon_upimg);
                hb_4_img1_delete.setVisibility(View.GONE);
                SharedPreferencesUtil.putData("hb_4_img1_Str",hb_4_img1_Str);
                break;
            case R.id.hb_4_img2_delete:
                hb_4_img2.setImageResource(R.drawable.icon_upimg);
                hb_4_img2_delete.setVisibility(View.GONE);
                break;
            case R.id.hb_4_img3_delete:
                hb_4_img3_Str="";
                hb_4_img3.setImageResource(R.drawable.icon_upimg);
                hb_4_img3_delete.setVisibility(View.GONE);
                SharedPreferencesUtil.putData("hb_4_img3_Str",hb_4_img3_Str);
                break;
            case R.id.hb_5_img1_delete:
                hb_5_img1_Str="";
                hb_5_img1.setImageResource(R.drawable.icon_upimg);
                hb_5_img1_delete.setVisibility(View.GONE);
                SharedPreferencesUtil.putData("hb_5_img1_Str",hb_5_img1_Str);
                break;
            case R.id.hb_5_img2_delete:
                hb_5_img2.setImageResource(R.drawable.icon_upimg);
                hb_5_img2_delete.setVisibility(View.GONE);
                break;
            case R.id.hb_5_img3_delete:
                hb_5_img3_Str="";
                hb_5_img3.setImageResource(R.drawable.icon_upimg);
                hb_5_img3_delete.setVisibility(View.GONE);
                SharedPreferencesUtil.putData("hb_5_img3_Str",hb_5_img3_Str);
                break;
            // Opens GiveUpOrderActivity with the extra join=1. This screen stays open until a
            // GiveUpOrderBroadcast arrives.
            case R.id.tv_giveup:
                Intent intent=new Intent();
                intent.putExtra("join",1);
                intent.setClass(this, GiveUpOrderActivity.class);
                startActivity(intent);
                break;

            // The help links open fixed example media in the image or video viewer. tv_huobi_pic
            // is registered in initListener but has no case here, so its tap falls to default.
            case R.id.tv_findgoods_pic:
                Intent tv_findgoods_pic=new Intent();
                tv_findgoods_pic.setClass(this, ImageShowActivity.class);
                tv_findgoods_pic.putExtra("imgnetpath","https://media.example/tb_findgoods.jpg");
                startActivity(tv_findgoods_pic);
                break;
            case R.id.tv_findgoods_video:
                Intent tv_findgoods_video=new Intent();
                tv_findgoods_video.setClass(this, VideoShowActivity.class);
                tv_findgoods_video.putExtra("netvideopath","https://media.example/tb_findgoods_video.mp4");
                startActivity(tv_findgoods_video);
                break;

            case R.id.tv_huobi_video:
                Intent tv_huobi_video=new Intent();
                tv_huobi_video.setClass(this, VideoShowActivity.class);
                tv_huobi_video.putExtra("netvideopath","https://media.example/tb_huobi_video.mp4");
                startActivity(tv_huobi_video);
                break;
            default:
                break;
        }
    }


    /**
     * Opens the gallery through TakePhoto, whose result arrives in takeSuccess, takeFail or
     * takeCancel. It refuses when external storage is not mounted.
     */
    void selectpic(){
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "SD卡不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        imageUri = getImageCropUri();

        // onPickFromGallery takes no target, so the crop URI made just above is not what receives
        // the picked file.
        takePhoto.onPickFromGallery();
    }

    /**
     * Posts the step-one proof for the order's id. On success it stores the completion time, opens
     * DoOrderActivity2_PIC and closes this screen. On failure it passes the server's errorMessage
     * to errorExecute.
     */
    void submitinfo(String storeCompareImg,String comparisionUrls,String tbCode,String storeName){
        long id = order.getOrderId();
        // Stops before the loading dialog appears, so no dismiss is needed on this path.
        if (!BaseUtils.isNetWork(this)) {
            showToast("请检查网络");
            return;
        }
        showLoading2("正在加载");
        RequestParams parms = new RequestParams(AppConfig.foundProductUrl);
        parms.addBodyParameter("id", id + "");
        parms.addBodyParameter("foundProductImg", foundProductImg);

        parms.addBodyParameter("shoppingContrastImg",storeCompareImg);
        parms.addBodyParameter("shoppingContrastUrls",comparisionUrls);
        parms.addBodyParameter("tbCode",tbCode);
        parms.addBodyParameter("storeName",storeName);

        // The user's token goes in an access_token header, not in the body.
        String access_token = UserUtil.gettoken(DoOrderActivity1_PIC.this);
        parms.addHeader("access_token", access_token);
        Log.e(TAG,"id"+"  "+id);
        Log.e(TAG,"foundProductImg"+"  "+foundProductImg);
        Log.e(TAG,"shoppingContrastImg"+"  "+storeCompareImg);
        Log.e(TAG,"shoppingContrastUrls"+"  "+comparisionUrls);
        Log.e(TAG,"tbCode"+"  "+tbCode);
        Log.e(TAG,"storeName"+"  "+storeName);
        x.http().post(parms, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                // Every response body is logged through SaveLog before it is parsed.
                SaveLog.SaveSuccess(AppConfig.foundProductUrl,s);
                dismissProgressDialog();
                Log.e(TAG,"s "+" " + s);
                try {
                    JSONObject json = new JSONObject(s);
                    // getBoolean throws JSONException when "success" is missing or not boolean.
                    // The catch below swallows it, so the user stays on this screen with no
                    // message.
                    boolean success=json.getBoolean("success");
                    if(success){
                        // Saves the completion time in milliseconds under "completeorder1" before
                        // moving to the next step.
                        SharedPreferencesUtil.putData("completeorder1",new Date().getTime());
                        Intent to_order2=new Intent();
                        to_order2.setClass(DoOrderActivity1_PIC.this,DoOrderActivity2_PIC.class);
                        startActivity(to_order2);
                        finish();
                    }else {
                        String errormessage=json.getString("errorMessage");
                        errorExecute("",errormessage,DoOrderActivity1_PIC.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                SaveLog.SaveError(AppConfig.foundProductUrl,throwable.toString());
                Log.e(TAG,"s onError   "+b);
                dismissProgressDialog();
            }

            @Override
            public void onCancelled(CancelledException e) {
                Log.e(TAG,"s onCancelled  ");
                dismissProgressDialog();
            }

            @Override
            public void onFinished() {
                Log.e(TAG,"s onFinished  ");
                dismissProgressDialog();
            }
        });
    }

    /**
     * Compresses the picture at filepath and uploads it under a random name. The callback then
     * places the returned key into the slot named by screentype, shows it, and saves the key. A
     * missing network returns early with screentype still set.
     */
    void uploadimg(String filepath){
        if (!BaseUtils.isNetWork(getApplicationContext())) {
            showToast("请检查您的网络");
            return;
        }
        showLoading2("正在上传图片");
        // Random UUID name with ".png", so repeated uploads of the same slot never share a name.
        String tempname = UUID.randomUUID().toString()+".png";
        Log.e(TAG,"tempname  "+tempname);
        final File imagefile = new File(filepath);
        final StringBuffer stringBuffer = new StringBuffer(FileUtil.getAppPath(this));
        stringBuffer.append(File.separator).append("A_ScreenCapture_ComPress");

        int index = imagefile.getName().indexOf(".");
        imagefile.getName().substring(0, index);

        try {
            // Both the decode and the compression run inside the try, so a failure in either
            // resets screentype and asks the user to upload again.
            Bitmap b = FileUtil.getimage(imagefile.getAbsolutePath());
            File newFile = FileUtil.sizeCompress(b);

            if (newFile != null) {
                Log.e(TAG, "imagefile  " + imagefile.length());
                Log.e(TAG, "imagefile  " + imagefile.getAbsolutePath());
                Log.e(TAG, "newFile  " + newFile.length());
                Log.e(TAG, "newFile  " + newFile.getAbsolutePath());
                // The callback receives one value, which is stored as the slot's key and prefixed
                // with the image host for display. Only the slot whose name equals screentype is
                // changed.
                QiNiuUtil.uploadfile(newFile, tempname, new QiNiuCallBack() {
                    @Override
                    public void callback(String value) {
                        dismissProgressDialog();
                        Log.e(TAG,"value  "+value);
                        String imgnetpath="http://img.example/"+value;
                        // The names matched here must equal the literals that onClick writes into
                        // screentype. A name with no match uploads the file but fills no slot.
                        if(screentype.equalsIgnoreCase("foundProductImg")){
                            img_findgoods_delete.setVisibility(View.VISIBLE);
                            foundProductImg=value;
                            Log.e(TAG,"foundProductImg找到宝贝的截图  "+imgnetpath);
                            ImageLoader.getInstance().displayImage(imgnetpath,img_findgoods);
                            SharedPreferencesUtil.putData("foundProductImg",foundProductImg);
                        }

                        if(screentype.equalsIgnoreCase("hb_1_img1_Str")){
                            hb_1_img1_delete.setVisibility(View.VISIBLE);
                            hb_1_img1_Str=value;
                            Log.e(TAG,"hb_1_img1_Str"+"  "+imgnetpath);
                            ImageLoader.getInstance().displayImage(imgnetpath,hb_1_img1);
                            SharedPreferencesUtil.putData("hb_1_img1_Str",hb_1_img1_Str);
                        }
                        // Middle-slot names are never written by onClick, so these branches only
                        // show a picture and store no key.
                        if(screentype.equalsIgnoreCase("hb_1_img2_Str")){
                            hb_1_img2_delete.setVisibility(View.VISIBLE);
                            Log.e(TAG,"hb_1_img2_Str"+"  "+imgnetpath);
                            ImageLoader.getInstance().displayImage(imgnetpath,hb_1_img2);
                        }
                        if(screentype.equalsIgnoreCase("hb_1_img3_Str")){
                            hb_1_img3_delete.setVisibility(View.VISIBLE);
                            hb_1_img3_Str=value;
                            Log.e(TAG,"hb_1_img3_Str"+"  "+imgnetpath);
                            ImageLoader.getInstance().displayImage(imgnetpath,hb_1_img3);
                            SharedPreferencesUtil.putData("hb_1_img3_Str",hb_1_img3_Str);
                        }
                        if(screentype.equalsIgnoreCase("hb_2_img1_Str")){
                            hb_2_img1_delete.setVisibility(View.VISIBLE);
                            hb_2_img1_Str=value;
                            Log.e(TAG,"hb_2_img1_Str"+"  "+imgnetpath);
                            ImageLoader.getInstance().displayImage(imgnetpath,hb_2_img1);
                            SharedPreferencesUtil.putData("hb_2_img1_Str",hb_2_img1_Str);
                        }
                        if(screentype.equalsIgnoreCase("hb_2_img2_Str")){
                            hb_2_img2_delete.setVisibility(View.VISIBLE);
                            Log.e(TAG,"hb_2_img2_Str"+"  "+imgnetpath);
                            ImageLoader.getInstance().displayImage(imgnetpath,hb_2_img2);
                        }
                        if(screentype.equalsIgnoreCase("hb_2_img3_Str")){
                            hb_2_img3_delete.setVisibility(View.VISIBLE);
                            hb_2_img3_Str=value;
                            Log.e(TAG,"hb_2_img3_Str"+"  "+imgnetpath);
                            ImageLoader.getInstance().displayImage(imgnetpath,hb_2_img3);
                            SharedPreferencesUtil.putData("hb_2_img3_Str",hb_2_img3_Str);
                        }
                        if(screentype.equalsIgnoreCase("hb_3_img1_Str")){
                            hb_3_img1_delete.setVisibility(View.VISIBLE);
                            hb_3_img1_Str=value;
                            Log.e(TAG,"hb_3_img1_Str"+"  "+imgnetpath);
                            ImageLoader.getInstance().displayImage(imgnetpath,hb_3_img1);
                            SharedPreferencesUtil.putData("hb_3_img1_Str",hb_3_img1_Str);
                        }
                        if(screentype.equalsIgnoreCase("hb_3_img2_Str")){
                            hb_3_img2_delete.setVisibility(View.VISIBLE);
                            Log.e(TAG,"hb_3_img2_Str"+"  "+imgnetpath);
                            ImageLoader.getInstance().displayImage(imgnetpath,hb_3_img2);
                        }
                        if(screentype.equalsIgnoreCase("hb_3_img3_Str")){
                            hb_3_img3_delete.setVisibility(View.VISIBLE);
                            hb_3_img3_Str=value;
                            Log.e(TAG,"hb_3_img3_Str"+"  "+imgnetpath);
                            ImageLoader.getInstance().displayImage(imgnetpath,hb_3_img3);
                            SharedPreferencesUtil.putData("hb_3_img3_Str",hb_3_img3_Str);
                        }
                        if(screentype.equalsIgnoreCase("hb_4_img1_Str")){
                            hb_4_img1_delete.setVisibility(View.VISIBLE);
                            hb_4_img1_Str=value;
                            Log.e(TAG,"hb_4_img1_Str"+"  "+imgnetpath);
                            ImageLoader.getInstance().displayImage(imgnetpath,hb_4_img1);
                            SharedPreferencesUtil.putData("hb_4_img1_Str",hb_4_img1_Str);
                        }
                        if(screentype.equalsIgnoreCase("hb_4_img2_Str")){
                            hb_4_img2_delete.setVisibility(View.VISIBLE);
                            Log.e(TAG,"hb_4_img2_Str"+"  "+imgnetpath);
                            ImageLoader.getInstance().displayImage(imgnetpath,hb_4_img2);
                        }
                        if(screentype.equalsIgnoreCase("hb_4_img3_Str")){
                            hb_4_img3_delete.setVisibility(View.VISIBLE);
                            hb_4_img3_Str=value;
                            Log.e(TAG,"hb_4_img3_Str"+"  "+imgnetpath);
                            ImageLoader.getInstance().displayImage(imgnetpath,hb_4_img3);
                            SharedPreferencesUtil.putData("hb_4_img3_Str",hb_4_img3_Str);
                        }
                        if(screentype.equalsIgnoreCase("hb_5_img1_Str")){
                            hb_5_img1_delete.setVisibility(View.VISIBLE);
                            hb_5_img1_Str=value;
                            Log.e(TAG,"hb_5_img1_Str"+"  "+imgnetpath);
                            ImageLoader.getInstance().displayImage(imgnetpath,hb_5_img1);
                            SharedPreferencesUtil.putData("hb_5_img1_Str",hb_5_img1_Str);
                        }

                        if(screentype.equalsIgnoreCase("hb_5_img2_Str")){
                            hb_5_img2_delete.setVisibility(View.VISIBLE);
                            Log.e(TAG,"hb_5_img2_Str"+"  "+imgnetpath);
                            ImageLoader.getInstance().displayImage(imgnetpath,hb_5_img2);
                        }
                        if(screentype.equalsIgnoreCase("hb_5_img3_Str")){
                            hb_5_img3_delete.setVisibility(View.VISIBLE);
                            hb_5_img3_Str=value;
                            Log.e(TAG,"hb_5_img3_Str"+"  "+imgnetpath);
                            ImageLoader.getInstance().displayImage(imgnetpath,hb_5_img3);
                            SharedPreferencesUtil.putData("hb_5_img3_Str",hb_5_img3_Str);
                        }
                        // Cleared last, after routing, so the next tap can start a new upload.
                        screentype="";
                    }
                });
            } else {
                // A null compression result ends the upload like an exception does. The slot keeps
                // whatever picture it showed, and screentype is freed.
                dismissProgressDialog();
                screentype="";
                showToast("请重新上传图片");
            }
        }catch (Exception e){
            dismissProgressDialog();
            screentype="";
            showToast("请重新上传图片");
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        outdowntimer.cancel();
        unregisterReceiver(completeScreenShotBroadcast);
        unregisterReceiver(giveUpOrderBroadcast);
        super.onDestroy();
    }

    /**
     * Receives the finished capture. It stops the floating window service first, then uploads the
     * file named by the "filepath" extra into the slot screentype names.
     */
    class CompleteScreenShotBroadcast extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            stopwindow();
            String filepath=intent.getStringExtra("filepath");
            uploadimg(filepath);
        }
    }
    /**
     * First link of the capture chain: overlay permission, then storage permission in startWindow,
     * then screen-capture consent in startwindows2. It records step 1 through
     * UserUtil.setdoorderstep before any check.
     */
    public void askForPermission(){
        UserUtil.setdoorderstep(DoOrderActivity1_PIC.this,1);
        if (Build.VERSION.SDK_INT >= 23) {
            // Without overlay permission, it opens the system overlay settings for this package.
            // The answer arrives in onActivityResult under OVERLAY_PERMISSION_REQ_CODE, which
            // checks again.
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
    /**
     * On API 23 and up, both read and write storage permissions must be granted. If either is
     * missing, they are requested together and the answer arrives in onRequestPermissionsResult.
     * Otherwise it goes straight to the capture consent.
     */
    void startWindow(){
        if (Build.VERSION.SDK_INT >= 23) {
            final int flag1 = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            final int flag2 = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (flag1 != PackageManager.PERMISSION_GRANTED || flag2 != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        READ_Write_EXTERNAL_STORAGE);
            }else {
                startwindows2();
            }
        }else {
            startwindows2();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == READ_Write_EXTERNAL_STORAGE) {
            if (Build.VERSION.SDK_INT >= 23) {
                final int flag1 = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
                final int flag2 = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (flag1 == PackageManager.PERMISSION_GRANTED&&flag2 == PackageManager.PERMISSION_GRANTED){
                    startwindows2();
                }else {
                    String appname=getResources().getString(R.string.app_name);
                    Toast.makeText(DoOrderActivity1_PIC.this, "请开启“" + appname + "”的【存储】权限", Toast.LENGTH_LONG).show();
                    resetAllSlots();
                    Intent intent =new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.parse("package:" + getPackageName());
                    intent.setData(uri);
                    startActivity(intent);
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    /** Ends a capture that was refused: every slot shows the upload icon again and screentype is cleared. */
    void resetAllSlots() {
        // Slots that already hold a key lose their picture here, while their keys and delete
        // buttons stay; onResume redraws them from the saved keys.
        screentype="";
        img_findgoods.setImageResource(R.drawable.icon_upimg);
        hb_1_img1.setImageResource(R.drawable.icon_upimg);
        hb_1_img2.setImageResource(R.drawable.icon_upimg);
        hb_1_img3.setImageResource(R.drawable.icon_upimg);
        hb_2_img1.setImageResource(R.drawable.icon_upimg);
        hb_2_img2.setImageResource(R.drawable.icon_upimg);
        hb_2_img3.setImageResource(R.drawable.icon_upimg);
        hb_3_img1.setImageResource(R.drawable.icon_upimg);
        hb_3_img2.setImageResource(R.drawable.icon_upimg);
        hb_3_img3.setImageResource(R.drawable.icon_upimg);
        hb_4_img1.setImageResource(R.drawable.icon_upimg);
        hb_4_img2.setImageResource(R.drawable.icon_upimg);
        hb_4_img3.setImageResource(R.drawable.icon_upimg);
        hb_5_img1.setImageResource(R.drawable.icon_upimg);
        hb_5_img2.setImageResource(R.drawable.icon_upimg);
        hb_5_img3.setImageResource(R.drawable.icon_upimg);
    }

    void stopwindow() {
        // Stops FloatWindowsService; stopping a service that is not running has no effect.
        stopService(new Intent(getApplicationContext(), FloatWindowsService.class));
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == OVERLAY_PERMISSION_REQ_CODE) {
            if (Build.VERSION.SDK_INT >= 23) {
                if (!Settings.canDrawOverlays(this)) {
                    // The count only picks the message and is never reset, so every refusal after
                    // the first shows the retry hint.
                    if(Count_OVERLAY_PERMISSION_REQ_CODE==0){
                        Toast.makeText(DoOrderActivity1_PIC.this, "权限授予失败，无法开启悬浮窗", Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(DoOrderActivity1_PIC.this, "若已允许授权，请点击图片继续操作", Toast.LENGTH_SHORT).show();
                    }
                    Count_OVERLAY_PERMISSION_REQ_CODE++;
                    resetAllSlots();
                } else {
                    Toast.makeText(DoOrderActivity1_PIC.this, "权限授予成功！", Toast.LENGTH_SHORT).show();
                    startWindow();
                }
            } else {
                startWindow();
            }
        }else if (requestCode == REQUEST_MEDIA_PROJECTION) {
            Log.e(TAG,"REQUEST_MEDIA_PROJECTION  "+REQUEST_MEDIA_PROJECTION);
            Log.e(TAG,"resultCode  "+resultCode);
            Log.e(TAG,"resultCode  "+resultCode);
            Log.e(TAG,"data  "+data);
            Log.e(TAG,"data  "+data);
            // Consent counts only with RESULT_OK and non-null data. The data is handed to
            // FloatWindowsService before the service is started.
            if (resultCode == Activity.RESULT_OK&&data!=null) {
                FloatWindowsService.setResultData(data);
                startService(new Intent(getApplicationContext(), FloatWindowsService.class));
            }else {
                // On refusal only the slot named by screentype gets its upload icon back, and then
                // screentype is cleared so new taps are accepted.
                if(screentype.equalsIgnoreCase("foundProductImg")){
                    img_findgoods.setImageResource(R.drawable.icon_upimg);
                }

                if(screentype.equalsIgnoreCase("hb_1_img1_Str")){
                    hb_1_img1.setImageResource(R.drawable.icon_upimg);
                }
                if(screentype.equalsIgnoreCase("hb_1_img2_Str")){
                    hb_1_img2.setImageResource(R.drawable.icon_upimg);
                }
                if(screentype.equalsIgnoreCase("hb_1_img3_Str")){
                    hb_1_img3.setImageResource(R.drawable.icon_upimg);
                }
                if(screentype.equalsIgnoreCase("hb_2_img1_Str")){
                    hb_2_img1.setImageResource(R.drawable.icon_upimg);
                }
                if(screentype.equalsIgnoreCase("hb_2_img2_Str")){
                    hb_2_img2.setImageResource(R.drawable.icon_upimg);
                }
                if(screentype.equalsIgnoreCase("hb_2_img3_Str")){
                    hb_2_img3.setImageResource(R.drawable.icon_upimg);
                }
                if(screentype.equalsIgnoreCase("hb_3_img1_Str")){
                    hb_3_img1.setImageResource(R.drawable.icon_upimg);
                }
                if(screentype.equalsIgnoreCase("hb_3_img2_Str")){
                    hb_3_img2.setImageResource(R.drawable.icon_upimg);
                }
                if(screentype.equalsIgnoreCase("hb_3_img3_Str")){
                    hb_3_img3.setImageResource(R.drawable.icon_upimg);
                }
                if(screentype.equalsIgnoreCase("hb_4_img1_Str")){
                    hb_4_img1.setImageResource(R.drawable.icon_upimg);
                }
                if(screentype.equalsIgnoreCase("hb_4_img2_Str")){
                    hb_4_img2.setImageResource(R.drawable.icon_upimg);
                }
                if(screentype.equalsIgnoreCase("hb_4_img3_Str")){
                    hb_4_img3.setImageResource(R.drawable.icon_upimg);
                }
                if(screentype.equalsIgnoreCase("hb_5_img1_Str")){
                    hb_5_img1.setImageResource(R.drawable.icon_upimg);
                }
                if(screentype.equalsIgnoreCase("hb_5_img2_Str")){
                    hb_5_img2.setImageResource(R.drawable.icon_upimg);
                }
                if(screentype.equalsIgnoreCase("hb_5_img3_Str")){
                    hb_5_img3.setImageResource(R.drawable.icon_upimg);
                }
                screentype="";
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Asks the user for screen-capture consent through MediaProjectionManager. The answer comes
     * back in onActivityResult under REQUEST_MEDIA_PROJECTION. Below Lollipop it returns without
     * asking.
     */
    void startwindows2() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        Intent permissionIntent = mediaProjectionManager.createScreenCaptureIntent();
        startActivityForResult(permissionIntent, REQUEST_MEDIA_PROJECTION);
    }

    /**
     * Returns the text between the first "【" and the first "】", or "" when either is missing or
     * they are in the wrong order. "x【abc】y" gives "abc".
     */
    public static String getname(String tbcode){
        int length1=tbcode.indexOf("【");
        int length2=tbcode.indexOf("】");
        String name="";
        if(length1>=0 && length2>=0 && length2>length1){
            name=tbcode.substring(length1+1,length2);
        }
        return name;
    }

    /**
     * Pulls the code out of pasted share text. The first marker character present, tried in the
     * order ￥, €, $, ₤, is used, and the result runs from its first to its last occurrence, both
     * included. "ab￥XyZ1￥cd" gives "￥XyZ1￥". Input with none of the patterns comes back unchanged.
     */
    public static String gettaocode(String tbcode){
        String taoCode=tbcode;
        int size1=1;
        int size2=1;
        if(tbcode.contains("￥")){
            size1=tbcode.indexOf("￥");
            size2=tbcode.lastIndexOf("￥");
            // A marker found only at index 0 has lastIndexOf 0, which fails the size2 > 0 test, so
            // the whole input is returned. A single marker at index 5 gives just the marker
            // itself.
            if(size1>=0 && size2>0){
                taoCode=tbcode.substring(size1,size2+1);
            }
        }else if(tbcode.contains("€")){
            size1=tbcode.indexOf("€");
            size2=tbcode.lastIndexOf("€");
            if(size1>=0 && size2>0){
                taoCode=tbcode.substring(size1,size2+1);
            }
        }else if(tbcode.contains("$")){
            size1=tbcode.indexOf("$");
            size2=tbcode.lastIndexOf("$");
            if(size1>=0 && size2>0){
                taoCode=tbcode.substring(size1,size2+1);
            }
        }else if(tbcode.contains("₤")){
            size1=tbcode.indexOf("₤");
            size2=tbcode.lastIndexOf("₤");
            if(size1>=0 && size2>0){
                taoCode=tbcode.substring(size1,size2+1);
            }
        }
        else {
            // With no marker, it takes the text after the four-character phrase "这段描述" up to the
            // last "后到", leaving both phrases out.
            size1=tbcode.indexOf("这段描述");
            size2=tbcode.lastIndexOf("后到");
            if(size1>=0 && size2>0){
                taoCode=tbcode.substring(size1+4,size2);
            }
        }
        return taoCode;
    }


    @Override
    public void onPause() {
        String comparisionUrls_1 = hb_1_et.getText().toString().trim();
        SharedPreferencesUtil.putData("comparisionUrls_1",comparisionUrls_1);

        String comparisionUrls_2 = hb_2_et.getText().toString().trim();
        SharedPreferencesUtil.putData("comparisionUrls_2",comparisionUrls_2);

        String comparisionUrls_3 = hb_3_et.getText().toString().trim();
        SharedPreferencesUtil.putData("comparisionUrls_3",comparisionUrls_3);

        String comparisionUrls_4 = hb_4_et.getText().toString().trim();
        SharedPreferencesUtil.putData("comparisionUrls_4",comparisionUrls_4);

        String comparisionUrls_5 = hb_5_et.getText().toString().trim();
        SharedPreferencesUtil.putData("comparisionUrls_5",comparisionUrls_5);

        String storeName = et_shopname.getText().toString().trim();
        String tbCode = et_tbcode.getText().toString().trim();
        SharedPreferencesUtil.putData("storeName",storeName);
        SharedPreferencesUtil.putData("tbCode",tbCode);

        super.onPause();
    }
    @Override
    public void onResume() {
        // Casts assume these keys were always written as strings, which every putData call in this
        // class does.
        foundProductImg = (String) SharedPreferencesUtil.getData("foundProductImg", "");
        String comparisionUrls_1 = (String) SharedPreferencesUtil.getData("comparisionUrls_1", "");
        hb_1_img1_Str = (String) SharedPreferencesUtil.getData("hb_1_img1_Str", "");
        hb_1_img3_Str = (String) SharedPreferencesUtil.getData("hb_1_img3_Str", "");

        String comparisionUrls_2 = (String) SharedPreferencesUtil.getData("comparisionUrls_2", "");
        hb_2_img1_Str= (String) SharedPreferencesUtil.getData("hb_2_img1_Str", "");
        hb_2_img3_Str = (String) SharedPreferencesUtil.getData("hb_2_img3_Str", "");

        String comparisionUrls_3 = (String) SharedPreferencesUtil.getData("comparisionUrls_3", "");
        hb_3_img1_Str = (String) SharedPreferencesUtil.getData("hb_3_img1_Str", "");
        hb_3_img3_Str = (String) SharedPreferencesUtil.getData("hb_3_img3_Str", "");

        String comparisionUrls_4 = (String) SharedPreferencesUtil.getData("comparisionUrls_4", "");
        hb_4_img1_Str = (String) SharedPreferencesUtil.getData("hb_4_img1_Str", "");
        hb_4_img3_Str = (String) SharedPreferencesUtil.getData("hb_4_img3_Str", "");

        String comparisionUrls_5 = (String) SharedPreferencesUtil.getData("comparisionUrls_5", "");
        hb_5_img1_Str = (String) SharedPreferencesUtil.getData("hb_5_img1_Str", "");
        hb_5_img3_Str = (String) SharedPreferencesUtil.getData("hb_5_img3_Str", "");

        String storeName = (String) SharedPreferencesUtil.getData("storeName", "");
        String tbCode = (String) SharedPreferencesUtil.getData("tbCode", "");

        hb_1_et.setText(comparisionUrls_1);
        hb_2_et.setText(comparisionUrls_2);
        hb_3_et.setText(comparisionUrls_3);
        hb_4_et.setText(comparisionUrls_4);
        hb_5_et.setText(comparisionUrls_5);
        et_shopname.setText(storeName);
        et_tbcode.setText(tbCode);
        // Saved keys are turned back into display URLs with the same host prefix uploadimg uses,
        // and the delete button reappears.
        if(!TextUtils.isEmpty(foundProductImg)){
            String imgnetpath="http://img.example/"+foundProductImg;
            ImageLoader.getInstance().displayImage(imgnetpath,img_findgoods);
            img_findgoods_delete.setVisibility(View.VISIBLE);
        }
        if(!TextUtils.isEmpty(hb_1_img1_Str)){
            String imgnetpath="http://img.example/"+hb_1_img1_Str;
            ImageLoader.getInstance().displayImage(imgnetpath,hb_1_img1);
            hb_1_img1_delete.setVisibility(View.VISIBLE);
        }
        if(!TextUtils.isEmpty(hb_1_img3_Str)){
            String imgnetpath="http://img.example/"+hb_1_img3_Str;
            ImageLoader.getInstance().displayImage(imgnetpath,hb_1_img3);
            hb_1_img3_delete.setVisibility(View.VISIBLE);
        }

        if(!TextUtils.isEmpty(hb_2_img1_Str)){
            String imgnetpath="http://img.example/"+hb_2_img1_Str;
            ImageLoader.getInstance().displayImage(imgnetpath,hb_2_img1);
            hb_2_img1_delete.setVisibility(View.VISIBLE);
        }
        if(!TextUtils.isEmpty(hb_2_img3_Str)){
            String imgnetpath="http://img.example/"+hb_2_img3_Str;
            ImageLoader.getInstance().displayImage(imgnetpath,hb_2_img3);
            hb_2_img3_delete.setVisibility(View.VISIBLE);
        }

        if(!TextUtils.isEmpty(hb_3_img1_Str)){
            String imgnetpath="http://img.example/"+hb_3_img1_Str;
            ImageLoader.getInstance().displayImage(imgnetpath,hb_3_img1);
            hb_3_img1_delete.setVisibility(View.VISIBLE);
        }
        if(!TextUtils.isEmpty(hb_3_img3_Str)){
            String imgnetpath="http://img.example/"+hb_3_img3_Str;
            ImageLoader.getInstance().displayImage(imgnetpath,hb_3_img3);
            hb_3_img3_delete.setVisibility(View.VISIBLE);
        }

        if(!TextUtils.isEmpty(hb_4_img1_Str)){
            String imgnetpath="http://img.example/"+hb_4_img1_Str;
            ImageLoader.getInstance().displayImage(imgnetpath,hb_4_img1);
            hb_4_img1_delete.setVisibility(View.VISIBLE);
        }
        if(!TextUtils.isEmpty(hb_4_img3_Str)){
            String imgnetpath="http://img.example/"+hb_4_img3_Str;
            ImageLoader.getInstance().displayImage(imgnetpath,hb_4_img3);
            hb_4_img3_delete.setVisibility(View.VISIBLE);
        }

        if(!TextUtils.isEmpty(hb_5_img1_Str)){
            String imgnetpath="http://img.example/"+hb_5_img1_Str;
            ImageLoader.getInstance().displayImage(imgnetpath,hb_5_img1);
            hb_5_img1_delete.setVisibility(View.VISIBLE);
        }
        if(!TextUtils.isEmpty(hb_5_img3_Str)){
            String imgnetpath="http://img.example/"+hb_5_img3_Str;
            ImageLoader.getInstance().displayImage(imgnetpath,hb_5_img3);
            hb_5_img3_delete.setVisibility(View.VISIBLE);
        }
        Log.e(TAG,"onResume1");
        Log.e(TAG,"onResume2");
        Log.e(TAG,"onResume3");
        Log.e(TAG,"onResume4");
        Log.e(TAG,"onResume5");
        Log.e(TAG,"onResume4"+foundProductImg);
        super.onResume();
    }

    /**
     * Draws a blurred copy of one guide picture frame into its overlay layout. Index 1 is the
     * first picture, 2 the last, 3 and 4 the two express pictures. Other values do nothing.
     */
    void setblur(int index){
         if (index==1){
             ViewTreeObserver vto1 = img_firstPic_framelayout.getViewTreeObserver();
             // Waits for the next global layout so the frame has a size before its drawing cache
             // is read. The listener removes itself on API 16 and up, so the blur runs once per
             // call.
             vto1.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                 @Override
                 public void onGlobalLayout() {
                     if (Build.VERSION.SDK_INT >= 16) {
                         img_firstPic_framelayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                     }
                     // The frame's drawing cache bitmap is passed to BlurBitmapUtils.blur with the
                     // blur layer and the value 20.
                     img_firstPic_framelayout.buildDrawingCache();
                     Bitmap bitmap2 = img_firstPic_framelayout.getDrawingCache();
                     BlurBitmapUtils.blur(getApplicationContext(),bitmap2,img_firstPic_blur_layout,20);
                 }
             });

         }else if (index==2){
             ViewTreeObserver vto2 = img_lastPic_framelayout.getViewTreeObserver();
             vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                 @Override
                 public void onGlobalLayout() {
                     if (Build.VERSION.SDK_INT >= 16) {
                         img_lastPic_framelayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                     }
                     img_lastPic_framelayout.buildDrawingCache();
                     Bitmap bitmap2 = img_lastPic_framelayout.getDrawingCache();
                     BlurBitmapUtils.blur(getApplicationContext(),bitmap2,img_lastPic_blur_layout,20);
                 }
             });
         } else if (index==3){
             ViewTreeObserver vto3 = img_expressPics_1_framelayout.getViewTreeObserver();
             vto3.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                 @Override
                 public void onGlobalLayout() {
                     if (Build.VERSION.SDK_INT >= 16) {
                         img_expressPics_1_framelayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                     }
                     img_expressPics_1_framelayout.buildDrawingCache();
                     Bitmap bitmap3 = img_expressPics_1_framelayout.getDrawingCache();
                     BlurBitmapUtils.blur(getApplicationContext(),bitmap3,img_expressPics_1_blur_layout,20);
                 }
             });
         }else if (index==4){
             ViewTreeObserver vto4 = img_expressPics_2_framelayout.getViewTreeObserver();
             vto4.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                 @Override
                 public void onGlobalLayout() {
                     if (Build.VERSION.SDK_INT >= 16) {
                         img_expressPics_2_framelayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                     }
                     img_expressPics_2_framelayout.buildDrawingCache();
                     Bitmap bitmap4 = img_expressPics_2_framelayout.getDrawingCache();
                     BlurBitmapUtils.blur(getApplicationContext(),bitmap4,img_expressPics_2_blur_layout,20);
                 }
             });
         }
    }

    @Override
    public void takeSuccess(TResult result) {
        Log.e(TAG,"takeSuccess(TResult result)"+"  ");
        super.takeSuccess(result);
        String iconPath=result.getImage().getOriginalPath();
        Log.e(TAG,"takeSuccess"+"   iconPath"+"  "+iconPath);
        Log.e(TAG,"iconPath  "+iconPath);
        Log.e(TAG,"iconPath  "+iconPath);
        try {
            Bitmap b = FileUtil.getimage(iconPath);
            File newFile = FileUtil.sizeCompress(b);
            if (newFile != null) {
                uploadimg(newFile.getAbsolutePath());
            } else {
                showToast("请重新上传图片");
            }
        }catch (Exception e){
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
    /**
     * Sets up TakePhoto compression with a size limit of 50 × 1024 = 51,200 bytes and a longest
     * edge of 800 pixels. The true flag is passed to onEnableCompress. The 1:1 crop options are
     * built but not passed to the gallery pick.
     */
    private void initTakePhoto() {
        takePhoto = getTakePhoto();
        cropOptions = new CropOptions.Builder().setAspectX(1).setAspectY(1).setWithOwnCrop(false).create();
        compressConfig = new CompressConfig.Builder().setMaxSize(50 * 1024).setMaxPixel(800).create();
        takePhoto.onEnableCompress(compressConfig, true);
    }
    /**
     * Makes a timestamped .jpg path under "temp" on external storage, creating the folder if
     * needed. Only the URI is returned; the file itself is not created.
     */
    private Uri getImageCropUri() {
        File file = new File(Environment.getExternalStorageDirectory(), "/temp/" + System.currentTimeMillis() + ".jpg");
        if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
        return Uri.fromFile(file);
    }


    /**
     * Closes this screen on Constant.GiveUpOrderBroadcast, the same action the one-hour timer
     * sends on timeout.
     */
    class GiveUpOrderBroadcast extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }

}
