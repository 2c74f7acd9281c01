/*
 * Runs an order step in which the user supplies proof images for cart, chat and payment, the
 * amount paid and the shop order number, then submits them to AppConfig.overTaskUrl within an hour
 * of the order's pick time. Each image slot either starts a capture chain (overlay permission,
 * storage permission, MediaProjection consent, FloatWindowsService) that returns through
 * CompleteScreenShotBroadcast, or opens the gallery picker that returns in takeSuccess. Both paths
 * end in uploadimg. The shared field screentype names the slot the next upload fills. Upload keys
 * and typed text are kept in SharedPreferences so onResume can restore them, and receivers close
 * the screen on give-up or timeout.
 */
package com.soltelio.faxinshe.activity.taobao;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.soltelio.faxinshe.util.CheckUtil;
import com.soltelio.faxinshe.util.ContextUtil;
import com.soltelio.faxinshe.util.FileUtil;
import com.soltelio.faxinshe.util.QiNiuCallBack;
import com.soltelio.faxinshe.util.QiNiuUtil;
import com.soltelio.faxinshe.util.SaveLog;
import com.soltelio.faxinshe.util.SharedPreferencesUtil;
import com.soltelio.faxinshe.util.UserUtil;
import com.soltelio.faxinshe.view.OrderVerifyDialogFragment;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TResult;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Photo picking (getTakePhoto, takeSuccess, takeFail, takeCancel) and helpers such as showToast,
 * showLoading2 and dismissProgressDialog are inherited from BasePhotoActivity.
 */
public class DoOrderActivity3_PIC extends BasePhotoActivity {
    String TAG = "DoOrderActivity3_PIC";
    View rootview;

    TextView tv_giveup, tv_orderouttime, to_submit, order3_tv1, order3_tv2, order3_tv3, order3_tv4;
    TextView tv_addshopcart_pic, tv_chat_pic, tv_chat_video, tv_pay_pic, tv_pay_video;

    ImageView back, img_shopcart, img_pay, img_chat;
    ImageView img_shopcart_delete, img_pay_delete, img_chat_delete;
    EditText order3_et;
    EditText order3_actualPayment;

    LinearLayout layout_shopcart, layout_collect_chat;
    private TakePhoto takePhoto;
    CompressConfig compressConfig;// 压缩配置
    private Uri imageUri;
    private CropOptions cropOptions;

    /**
     * The order being worked on, taken from ContextUtil in onCreate; initListener and initdata
     * both read it, so it must be set before initview runs.
     */
    DoOrderInfo order = null;
    /**
     * Upload keys for the chat, cart and payment images. An empty string means the slot has no
     * image yet, and onClick takes that as the sign that the slot may be filled. submitinfo sends
     * these keys, not full image addresses.
     */
    String img_chatStr = "";
    String shoppingCartImg = "", paymentImg = "";
    /**
     * Trimmed text of the amount field. It is refreshed on submit and in onPause, and restored in
     * onResume.
     */
    String actualPayment = "";
    String paymentRequirement, skudimension, skucolor;
    double unitPrice;
    /**
     * Copied from the order in initdata. shoppingCartFlag makes the cart image visible and
     * required, and pretendChatFlag does the same for the chat image.
     */
    boolean shoppingCartFlag;
    boolean pretendChatFlag;

    /**
     * Format used to parse the order's pick time; a string in any other shape fails to parse in
     * initListener.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private AlertDialog.Builder alertDialog;

    OrderVerifyDialogFragment orderVerifyDialogFragment = null;

    /**
     * Request codes that tell results apart in onActivityResult and onRequestPermissionsResult.
     */
    public static int REQUEST_MEDIA_PROJECTION = 18;
    public static int OVERLAY_PERMISSION_REQ_CODE = 1234;
    public static int READ_Write_EXTERNAL_STORAGE = 77;
    /**
     * Names the slot awaiting an upload: "shoppingCartImg", "paymentImg" or "img_chatStr", or
     * empty when idle. In capture mode a non-empty value blocks further slot taps. The upload
     * callback, clearscreentype and upload failures reset it to empty.
     */
    String screentype = "";
    /**
     * One-hour countdown started in initListener and cancelled in onDestroy.
     */
    CountDownTimer allTimetask;

    /**
     * These receivers are registered in onCreate and unregistered in onDestroy. Each pair must
     * stay matched, because unregistering a receiver that was never registered throws.
     */
    CompleteScreenShotBroadcast completeScreenShotBroadcast = new CompleteScreenShotBroadcast();
    private boolean hasGotToken = false;

    GiveUpOrderBroadcast giveUpOrderBroadcast = new GiveUpOrderBroadcast();
    Order3VerifyOK order3VerifyOK = new Order3VerifyOK();
    Order3VerifyCancel order3VerifyCancel = new Order3VerifyCancel();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_do_order3_pic);
        order = ContextUtil.getOrder();
        // A separate inflation of the same layout, used only as the anchor view handed to
        // showAtLocation in popTip.
        rootview = LayoutInflater.from(this).inflate(R.layout.activity_do_order3_pic, null);
        // Registered as not exported, so the four receivers take broadcasts only from this app,
        // such as the timeout and give-up intents this class sends itself.
        ContextCompat.registerReceiver(this, completeScreenShotBroadcast, new IntentFilter(Constant.CompleteScreenShotBroadcast), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, giveUpOrderBroadcast, new IntentFilter(Constant.GiveUpOrderBroadcast), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, order3VerifyOK, new IntentFilter(Constant.Order3VerifyOK), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, order3VerifyCancel, new IntentFilter(Constant.Order3VerifyCancel), ContextCompat.RECEIVER_NOT_EXPORTED);
        initview();

    }

    @Override
    public void findviewWithId() {
        // Binds every widget used later; layout_collect_chat_no is declared further down, beside
        // mPopupWindow.
        tv_giveup = findViewById(R.id.tv_giveup);
        tv_orderouttime = (TextView) findViewById(R.id.tv_orderouttime);
        back = (ImageView) findViewById(R.id.back);
        to_submit = (TextView) findViewById(R.id.to_submit);
        order3_tv1 = (TextView) findViewById(R.id.order3_tv1);
        order3_tv2 = (TextView) findViewById(R.id.order3_tv2);
        order3_tv3 = (TextView) findViewById(R.id.order3_tv3);
        order3_tv4 = (TextView) findViewById(R.id.order3_tv4);
        order3_et = (EditText) findViewById(R.id.order3_et);
        layout_shopcart = (LinearLayout) findViewById(R.id.layout_shopcart);
        img_shopcart = (ImageView) findViewById(R.id.img_shopcart);
        img_shopcart_delete = (ImageView) findViewById(R.id.img_shopcart_delete);
        img_pay = (ImageView) findViewById(R.id.img_pay);
        img_pay_delete = (ImageView) findViewById(R.id.img_pay_delete);
        order3_actualPayment = (EditText) findViewById(R.id.order3_actualPayment);

        layout_collect_chat_no = (TextView) findViewById(R.id.layout_collect_chat_no);
        layout_collect_chat = (LinearLayout) findViewById(R.id.layout_collect_chat);
        img_chat = (ImageView) findViewById(R.id.img_chat);
        img_chat_delete = (ImageView) findViewById(R.id.img_chat_delete);
        tv_addshopcart_pic = findViewById(R.id.tv_addshopcart_pic);
        tv_chat_pic = findViewById(R.id.tv_chat_pic);
        tv_chat_video = findViewById(R.id.tv_chat_video);
        tv_pay_pic = findViewById(R.id.tv_pay_pic);
        tv_pay_video = findViewById(R.id.tv_pay_video);
    }

    @Override
    public void initListener() {
        // All clickable views route to this activity's onClick, which switches on the view id.
        back.setOnClickListener(this);
        img_shopcart.setOnClickListener(this);
        img_shopcart_delete.setOnClickListener(this);
        img_pay.setOnClickListener(this);
        img_pay_delete.setOnClickListener(this);
        to_submit.setOnClickListener(this);

        img_chat.setOnClickListener(this);
        img_chat_delete.setOnClickListener(this);
        tv_giveup.setOnClickListener(this);
        tv_addshopcart_pic.setOnClickListener(this);
        tv_chat_pic.setOnClickListener(this);
        tv_chat_video.setOnClickListener(this);
        tv_pay_pic.setOnClickListener(this);
        tv_pay_video.setOnClickListener(this);

        // The deadline is one hour after the order's pick time. A pick time of 10:00:00 gives a
        // deadline of 11:00:00, so at 10:45:00 timecha is 900000 ms and the timer starts at 15:00.
        long nowtime = new Date().getTime();
        final String PikePickOrderTime = order.getOrderBean().getPikePickOrderTime();
        long PikePickOrderTimelong = 0;
        try {
            PikePickOrderTimelong = simpleDateFormat.parse(PikePickOrderTime).getTime();
            PikePickOrderTimelong = PikePickOrderTimelong + 60 * 60 * 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long timecha = PikePickOrderTimelong - nowtime;
        // Ticks every second. Each tick rewrites the label, and the final tick triggers the
        // timeout.
        allTimetask = new CountDownTimer(timecha, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

                // Splits the remaining time into zero-padded minutes and seconds. For 125000 ms,
                // miao is 125, fen is 2 and miaozhong is 5, giving the label 02:05. Minutes are
                // not wrapped at 60, so a full hour shows 60:00.
                long miao = millisUntilFinished / 1000;
                long fen = miao / 60;
                long miaozhong = miao % 60;

                String fenstr = "";
                if (fen < 10) {
                    fenstr = "0" + fen;
                } else {
                    fenstr = fen + "";
                }
                String miaozhongstr = "";
                if (miaozhong < 10) {
                    miaozhongstr = "0" + miaozhong;
                } else {
                    miaozhongstr = miaozhong + "";
                }
                tv_orderouttime.setText("倒计时 " + fenstr + ":" + miaozhongstr);
                // the hour is over: onFinish passes 0, also when the screen opens after it
                if (millisUntilFinished <= 0) {
                    showToast("已超时");
                    // The timeout first sends GiveUpOrderBroadcast, which this class's own
                    // receiver answers by finishing the screen, then sends Fra3HBroadcast with
                    // dump 1 for other listeners.
                    Intent intent = new Intent();
                    intent.setAction(Constant.GiveUpOrderBroadcast);
                    sendBroadcast(intent);

                    Intent intent2 = new Intent();
                    intent2.setAction(Constant.Fra3HBroadcast);
                    intent2.putExtra("dump", 1);
                    sendBroadcast(intent2);
                }

            }

            @Override
            public void onFinish() {
                // onFinish reuses onTick with 0, so the label reads 00:00 and the timeout logic
                // lives in one place.
                Log.v("CountDownTimerTest", "onFinish");
                onTick(0);
            }
        };
        allTimetask.start();
    }

    @Override
    public void initdata() {
        // TakePhoto must be set up here before any slot tap can reach selectpic.
        initTakePhoto();
        // The five links are underlined; onClick opens sample images or videos for them.
        tv_addshopcart_pic.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_chat_pic.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_chat_video.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_pay_pic.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_pay_video.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // Copies the order details into fields once; later code reads these fields rather than the
        // order.
        unitPrice = order.getUnitPrice();
        skucolor = order.getColor();
        skudimension = order.getDimension();
        paymentRequirement = order.getPaymentRequirement();
        shoppingCartFlag = order.isShoppingCartFlag();

        // Concatenating with an empty string shows a null dimension or colour as the text null
        // instead of throwing.
        order3_tv1.setText("" + skudimension);
        order3_tv2.setText("" + skucolor);
        order3_tv3.setText("" + unitPrice);

        // INVISIBLE keeps the cart slot's space in the layout when no cart image is needed,
        // whereas the chat block further down uses GONE.
        if (shoppingCartFlag) {
            layout_shopcart.setVisibility(View.VISIBLE);
            tv_addshopcart_pic.setVisibility(View.VISIBLE);

        } else {
            layout_shopcart.setVisibility(View.INVISIBLE);
            tv_addshopcart_pic.setVisibility(View.INVISIBLE);
        }

        // A null or empty requirement is shown as 无.
        if (TextUtils.isEmpty(paymentRequirement)) {
            order3_tv4.setText("无");
        } else {
            order3_tv4.setText(paymentRequirement);
        }

        // This builder is reused by alertText, which therefore must not run before this line.
        alertDialog = new AlertDialog.Builder(this);

        initAccessTokenWithAkSk();
        // The tip popup is shown only while the order3verify preference is empty.
        String order3verify = (String) SharedPreferencesUtil.getData("order3verify", "");
        if (TextUtils.isEmpty(order3verify)) {
            // A background thread waits 500 ms, then posts popTip to the UI thread, since the
            // popup must be shown from there.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(500);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                popTip();
                            }
                        });
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();

        }
        // Exactly one of the chat upload block and its no-chat notice is visible, chosen by
        // pretendChatFlag.
        pretendChatFlag = order.isPretendChatFlag();
        Log.e(TAG, "pretendChatFlag  " + pretendChatFlag);
        if (pretendChatFlag) {
            layout_collect_chat.setVisibility(View.VISIBLE);
            layout_collect_chat_no.setVisibility(View.GONE);
        } else {
            layout_collect_chat.setVisibility(View.GONE);
            layout_collect_chat_no.setVisibility(View.VISIBLE);
        }

    }

    PopupWindow mPopupWindow;
    TextView layout_collect_chat_no;

    /**
     * Dismisses the current popup, if there is one, so popTip never leaves two stacked.
     */
    private void dissmisspopwindow() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * Shows a verify dialog that cannot be cancelled. The Order3VerifyOK and Order3VerifyCancel
     * receivers dismiss it, and they act only once this method has created it.
     */
    private void popTipVerify() {
        orderVerifyDialogFragment = new OrderVerifyDialogFragment();
        orderVerifyDialogFragment.setCancelable(false);
        orderVerifyDialogFragment.show(getFragmentManager(), "");
    }

    private void popTip() {
        dissmisspopwindow();
        View view = LayoutInflater.from(this).inflate(R.layout.pop_order3, null);
        // Full-screen popup built from pop_order3. It takes focus and ignores taps outside it, so
        // the confirm button, not a tap on the backdrop, closes it.
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        //设置可以获取焦点
        mPopupWindow.setFocusable(true);
        //点击弹窗外不隐藏
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        TextView pop_order3_confirm = view.findViewById(R.id.pop_order3_confirm);
        pop_order3_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dissmisspopwindow();
            }
        });

        // A translucent black background covers the screen behind the tip.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x90000000));
        mPopupWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
    }

    @Override
    public void onClick(View v) {
        // Each image slot has a tap that fills it and a delete button. The delete cases clear the
        // key, restore the upload icon and save the empty key, so onResume does not bring the old
        // image back.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.img_chat_delete:
                img_chatStr = "";
                img_chat.setImageResource(R.drawable.icon_upimg);
                img_chat_delete.setVisibility(View.GONE);
                SharedPreferencesUtil.putData("img_chatStr", img_chatStr);
                break;
            case R.id.img_shopcart_delete:
                shoppingCartImg = "";
                img_shopcart.setImageResource(R.drawable.icon_upimg);
                img_shopcart_delete.setVisibility(View.GONE);
                SharedPreferencesUtil.putData("shoppingCartImg", shoppingCartImg);
                break;
            case R.id.img_pay_delete:
                paymentImg = "";
                img_pay.setImageResource(R.drawable.icon_upimg);
                img_pay_delete.setVisibility(View.GONE);
                SharedPreferencesUtil.putData("paymentImg", paymentImg);
                break;
            case R.id.img_shopcart:
                // Upload type 0 captures the screen; any other value picks an image from the
                // gallery.
                if (UserUtil.getuploadType(this) == 0) {
                    // A capture is already running for some slot, so this tap is ignored until
                    // screentype is cleared.
                    if (!TextUtils.isEmpty(screentype)) {
                        return;
                    }
                    // A slot that already holds a key ignores taps; its delete button must clear
                    // it first.
                    if (TextUtils.isEmpty(shoppingCartImg)) {
                        // The slot shows a working placeholder until the upload finishes or
                        // clearscreentype restores the upload icon.
                        img_shopcart.setImageResource(R.drawable.img_doing);
                        screentype = "shoppingCartImg";
                        askForPermission();
                    }
                } else {
                    // In gallery mode screentype is set right after selectpic. The picked image
                    // arrives only later, in takeSuccess, and uploadimg reads screentype then.
                    if (TextUtils.isEmpty(shoppingCartImg)) {
                        selectpic();
                        screentype = "shoppingCartImg";
                    }
                }

                break;
            case R.id.img_pay:
                if (UserUtil.getuploadType(this) == 0) {
                    if (!TextUtils.isEmpty(screentype)) {
                        return;
                    }
                    if (TextUtils.isEmpty(paymentImg)) {
                        img_pay.setImageResource(R.drawable.img_doing);
                        screentype = "paymentImg";
                        askForPermission();
                    }
                } else {
                    if (TextUtils.isEmpty(paymentImg)) {
                        selectpic();
                        screentype = "paymentImg";
                    }
                }

                break;
            case R.id.img_chat:
                if (UserUtil.getuploadType(this) == 0) {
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
            // Give-up goes through GiveUpOrderActivity with join set to 3. This screen stays open
            // until GiveUpOrderBroadcast arrives.
            case R.id.tv_giveup:
                Intent intent = new Intent();
                intent.putExtra("join", 3);
                intent.setClass(this, GiveUpOrderActivity.class);
                startActivity(intent);
                break;
            case R.id.to_submit:
                // Checks run in a fixed order and stop at the first failure, each with its own
                // toast: required images first, then the amount, then the shop order number.
                if (shoppingCartFlag) {
                    if (TextUtils.isEmpty(shoppingCartImg)) {
                        showToast("请进行加购物车截图");
                        return;
                    }
                }
                if (pretendChatFlag) {
                    if (TextUtils.isEmpty(img_chatStr)) {
                        showToast("请选择聊天截图");
                        return;
                    }
                }
                if (TextUtils.isEmpty(paymentImg)) {
                    showToast("请进行付款截图");
                    return;
                }
                actualPayment = order3_actualPayment.getText().toString().trim();
                if (TextUtils.isEmpty(actualPayment)) {
                    showToast("请输入实际付款金额");
                    order3_actualPayment.requestFocus();
                    return;
                }
                // The amount must pass CheckUtil.isIntOrFloat before parseFloat, then fall within
                // 1 to 5000 inclusive. So 0.5 and 5000.01 are refused, while 1 and 5000 pass.
                if (!CheckUtil.isIntOrFloat(actualPayment)) {
                    showToast("实际付款金额应为大于1并且小于5000");
                    order3_actualPayment.requestFocus();
                    return;
                }
                float actualPaymentfloat = Float.parseFloat(actualPayment);
                if (actualPaymentfloat < 1 || actualPaymentfloat > 5000) {
                    showToast("实际付款金额应为大于1并且小于5000");
                    order3_actualPayment.requestFocus();
                    return;
                }
                String tbOrderId = order3_et.getText().toString().trim();
                if (TextUtils.isEmpty(tbOrderId)) {
                    showToast("请输入付款宝贝的订单号");
                    order3_et.requestFocus();
                    return;
                }
                // The order number must be 16, 17 or 18 characters long and all digits by
                // CheckUtil.isInt. A 15-digit number fails the length check before the digit check
                // is reached.
                if (!(tbOrderId.length() == 16 || tbOrderId.length() == 17 || tbOrderId.length() == 18)) {
                    showToast("付款宝贝的订单号的长度错误");
                    order3_et.requestFocus();
                    return;
                }
                if (!CheckUtil.isInt(tbOrderId)) {
                    showToast("付款宝贝的订单号应为纯数字");
                    order3_et.requestFocus();
                    return;
                }

                // Only the validated order number is passed in; submitinfo reads the amount and
                // the image keys from fields.
                submitinfo(tbOrderId);
                break;
            // These cases only open sample media in a viewer and change no state.
            case R.id.tv_addshopcart_pic:
                Intent addshopcartintent = new Intent();
                addshopcartintent.setClass(this, ImageShowActivity.class);
                addshopcartintent.putExtra("imgnetpath", "https://assets.example/tb_addshopcart.jpg");
                startActivity(addshopcartintent);
                break;
            case R.id.tv_chat_pic:
                Intent intentchat_pic = new Intent();
                intentchat_pic.setClass(this, ImageShowActivity.class);
                intentchat_pic.putExtra("imgnetpath", "https://assets.example/tb_chat.jpg");
                startActivity(intentchat_pic);
                break;
            case R.id.tv_chat_video:
                Intent videointent = new Intent();
                videointent.setClass(this, VideoShowActivity.class);
                videointent.putExtra("netvideopath", "https://assets.example/tb_chat_video.mp4");
                startActivity(videointent);
                break;
            case R.id.tv_pay_pic:
                Intent paypicintent = new Intent();
                paypicintent.setClass(this, ImageShowActivity.class);
                paypicintent.putExtra("imgnetpath", "https://assets.example/tb_payimg.jpg");
                startActivity(paypicintent);
                break;
            case R.id.tv_pay_video:
                Intent playvideointent = new Intent();
                playvideointent.setClass(this, VideoShowActivity.class);
                playvideointent.putExtra("netvideopath", "https://assets.example/tb_payimg_video.mp4");
                startActivity(playvideointent);
                break;
        }

    }


    /**
     * Posts the finished order to overTaskUrl with the access token as a header. Cart and chat
     * keys are added only when their flags require them, matching the checks in onClick.
     */
    void submitinfo(String tbOrderId) {
        long id = order.getOrderId();
        // Without a network nothing is sent and no loading dialog is shown.
        if (!BaseUtils.isNetWork(this)) {
            showToast("请检查网络");
            return;
        }
        showLoading2("正在加载");
        RequestParams parms = new RequestParams(AppConfig.overTaskUrl);
        // id is sent as a decimal string built from the long order id.
        parms.addBodyParameter("id", "" + id);
        parms.addBodyParameter("tbOrderId", tbOrderId);
        parms.addBodyParameter("paymentImg", paymentImg);
        parms.addBodyParameter("actualPayment", actualPayment);
        Log.e(TAG, "id  " + id);
        Log.e(TAG, "tbOrderId  " + tbOrderId);
        Log.e(TAG, "paymentImg  " + paymentImg);
        Log.e(TAG, "actualPayment  " + actualPayment);
        if (shoppingCartFlag) {
            parms.addBodyParameter("shoppingCartImg", shoppingCartImg);
            Log.e(TAG, "shoppingCartImg  " + shoppingCartImg);
        }
        if (pretendChatFlag) {
            parms.addBodyParameter("pretendChatImg", img_chatStr);
            Log.e(TAG, "pretendChatImg  " + img_chatStr);
        }

        String access_token = UserUtil.gettoken(this);
        parms.addHeader("access_token", access_token);
        x.http().post(parms, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                SaveLog.SaveSuccess(AppConfig.overTaskUrl, s);
                dismissProgressDialog();
                Log.e(TAG, "overTaskUrl  " + s);
                try {
                    JSONObject json = new JSONObject(s);
                    // The response must be JSON with a boolean success field. A parse failure is
                    // only printed, and the screen stays as it was.
                    boolean success = json.getBoolean("success");
                    if (success) {
                        showToast("做单完成！");
                        // On success Fra3HBroadcast with dump 2 is sent before finish, so
                        // listeners learn of the completion as this screen closes.
                        Intent unpaidOrFinishIntent = new Intent();
                        unpaidOrFinishIntent.setAction(Constant.Fra3HBroadcast);
                        unpaidOrFinishIntent.putExtra("dump", 2);
                        sendBroadcast(unpaidOrFinishIntent);
                        finish();
                    } else {
                        // On failure the server's errorMessage is handed to errorExecute.
                        String errorMessage = json.getString("errorMessage");
                        errorExecute("", errorMessage, DoOrderActivity3_PIC.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                SaveLog.SaveError(AppConfig.overTaskUrl, throwable.toString());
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
     * Compresses the file at filepath, uploads it under a random name and stores the returned key
     * in the slot named by screentype.
     */
    void uploadimg(String filepath) {
        if (!BaseUtils.isNetWork(getApplicationContext())) {
            showToast("请检查您的网络");
            return;
        }
        showLoading2("正在上传图片");
        // A random UUID with a .png suffix names the upload, so separate uploads do not collide.
        String tempname = UUID.randomUUID().toString() + ".png";
        Log.e(TAG, "tempname  " + tempname);

        final File imagefile = new File(filepath);
        StringBuffer stringBuffer = new StringBuffer(FileUtil.getAppPath(this));
        stringBuffer.append(File.separator)
                .append("A_ScreenCapture_ComPress");
        int index = imagefile.getName().indexOf(".");
        imagefile.getName().substring(0, index);
        try {
            // FileUtil.getimage decodes the image and sizeCompress writes a smaller copy. A null
            // result means no file was produced, so the slot is reset with a toast.
            Bitmap bitmap = FileUtil.getimage(imagefile.getAbsolutePath());
            File file = FileUtil.sizeCompress(bitmap);
            if(file!=null){
                Log.e(TAG, "imagefile  " + imagefile.length());
                Log.e(TAG, "imagefile  " + imagefile.getAbsolutePath());
                Log.e(TAG, "newFile  " + file.length());
                Log.e(TAG, "newFile  " + file.getAbsolutePath());
                // The callback receives the stored key as value. Only the key is kept; the full
                // address is built for display by prefixing the image host.
                QiNiuUtil.uploadfile(file, tempname, new QiNiuCallBack() {
                    @Override
                    public void callback(String value) {
                        dismissProgressDialog();
                        Log.e(TAG, "value  " + value);
                        final String imgnetpath = "http://img.example/" + value;
                        Log.e(TAG, "screentype  " + screentype);
                        // Exactly one of these branches runs, chosen by screentype. Each stores
                        // the key, shows the image, reveals the delete button and saves the key to
                        // SharedPreferences.
                        if (screentype.equalsIgnoreCase("shoppingCartImg")) {
                            shoppingCartImg = value;
                            Log.e(TAG, "shoppingCartImg  加购物车截图 " + imgnetpath);
                            // The cart and payment views are updated through runOnUiThread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ImageLoader.getInstance().displayImage(imgnetpath, img_shopcart);
                                    img_shopcart_delete.setVisibility(View.VISIBLE);
                                }
                            });
                            SharedPreferencesUtil.putData("shoppingCartImg", shoppingCartImg);
                        }
                        if (screentype.equalsIgnoreCase("paymentImg")) {
                            paymentImg = value;
                            Log.e(TAG, "paymentImg  " + imgnetpath);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ImageLoader.getInstance().displayImage(imgnetpath, img_pay);
                                    img_pay_delete.setVisibility(View.VISIBLE);
                                }
                            });
                            SharedPreferencesUtil.putData("paymentImg", paymentImg);
                        }
                        if (screentype.equalsIgnoreCase("img_chatStr")) {
                            img_chat_delete.setVisibility(View.VISIBLE);
                            img_chatStr = value;
                            Log.e(TAG, "img_chatStr  " + imgnetpath);
                            ImageLoader.getInstance().displayImage(imgnetpath, img_chat);
                            SharedPreferencesUtil.putData("img_chatStr", img_chatStr);
                        }
                        // Clearing screentype here lets the next capture tap pass the busy check
                        // in onClick.
                        screentype = "";
                    }
                });
            }else {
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
        allTimetask.cancel();
        unregisterReceiver(completeScreenShotBroadcast);
        unregisterReceiver(giveUpOrderBroadcast);
        unregisterReceiver(order3VerifyOK);
        unregisterReceiver(order3VerifyCancel);
        super.onDestroy();
    }

    /**
     * Result from the verify dialog. OK closes the dialog and shows the tip popup, but nothing
     * happens unless popTipVerify created the dialog.
     */
    class Order3VerifyOK extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (orderVerifyDialogFragment != null) {
                orderVerifyDialogFragment.dismiss();
                popTip();
            }
        }
    }

    /**
     * Cancel closes the verify dialog and the whole screen; like OK, it acts only once the dialog
     * exists.
     */
    class Order3VerifyCancel extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (orderVerifyDialogFragment != null) {
                orderVerifyDialogFragment.dismiss();
                finish();
            }
        }
    }

    /**
     * Finishes the screen. It is reached both by give-up broadcasts from elsewhere and by this
     * class's own timeout.
     */
    class GiveUpOrderBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }

    /**
     * End of the capture chain. The broadcast carries the captured file's path in the filepath
     * extra; the floating service is stopped first, then the file is uploaded to the slot in
     * screentype.
     */
    class CompleteScreenShotBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopwindow();
            String filepath = intent.getStringExtra("filepath");
            uploadimg(filepath);
        }
    }

    /**
     * First link of the capture chain. It records step 3 through UserUtil; on API 23 and later it
     * needs overlay permission and sends the user to the system screen if it is missing. The
     * answer comes back in onActivityResult.
     */
    public void askForPermission() {
        UserUtil.setdoorderstep(this, 3);
        if (Build.VERSION.SDK_INT >= 23) {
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
     * Second link. On API 23 and later both storage permissions must be granted before screen
     * capture is requested. Otherwise the system prompt is shown and the answer arrives in
     * onRequestPermissionsResult.
     */
    void startWindow() {
        if (Build.VERSION.SDK_INT >= 23) {
            int flag1 = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            int flag2 = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (flag1 == PackageManager.PERMISSION_GRANTED && flag2 == PackageManager.PERMISSION_GRANTED) {
                startwindows2();
            } else {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, READ_Write_EXTERNAL_STORAGE);
            }
        } else {
            startwindows2();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Re-checks the permissions instead of reading grantResults. On refusal the slot is reset
        // and the app's settings page opens so the user can grant storage.
        if (requestCode == READ_Write_EXTERNAL_STORAGE) {
            if (Build.VERSION.SDK_INT >= 23) {
                int flag1 = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
                int flag2 = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (flag1 == PackageManager.PERMISSION_GRANTED && flag2 == PackageManager.PERMISSION_GRANTED) {
                    startwindows2();
                } else {
                    String appname = getResources().getString(R.string.app_name);
                    Toast.makeText(this, "请开启“" + appname + "”的【存储】权限", Toast.LENGTH_LONG).show();
                    clearscreentype();
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivity(intent);
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /** Ends a capture that was refused: the waiting slot shows the upload icon again and screentype is cleared. */
    void clearscreentype() {
        if (screentype.equalsIgnoreCase("shoppingCartImg")) {
            img_shopcart.setImageResource(R.drawable.icon_upimg);
        }
        if (screentype.equalsIgnoreCase("paymentImg")) {
            img_pay.setImageResource(R.drawable.icon_upimg);
        }
        if (screentype.equalsIgnoreCase("img_chatStr")) {
            img_chat.setImageResource(R.drawable.icon_upimg);
        }
        screentype = "";
    }

    /**
     * Stops FloatWindowsService, the service started once capture consent was given.
     */
    void stopwindow() {
        Intent service = new Intent(getApplicationContext(), FloatWindowsService.class);
        stopService(service);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The overlay decision is read from canDrawOverlays rather than resultCode. If granted,
        // the chain continues to startWindow; if refused, the slot is reset.
        if (requestCode == OVERLAY_PERMISSION_REQ_CODE) {
            if (Build.VERSION.SDK_INT >= 23) {
                if (!Settings.canDrawOverlays(this)) {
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
            // The consent data is handed to FloatWindowsService.setResultData before the service
            // is started. A refusal or missing data resets the slot.
            if (resultCode == RESULT_OK && data != null) {
                FloatWindowsService.setResultData(data);
                startService(new Intent(getApplicationContext(), FloatWindowsService.class));
            } else {
                clearscreentype();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Last link. MediaProjection exists from API 21, so older versions return here; otherwise the
     * system consent screen opens and its answer comes back under REQUEST_MEDIA_PROJECTION.
     */
    void startwindows2() {
        if (Build.VERSION.SDK_INT < 21) {
            return;
        }
        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), REQUEST_MEDIA_PROJECTION);
    }

    /**
     * Shows a toast when no token is held and returns the flag either way.
     */
    private boolean checkTokenStatus() {
        if (!hasGotToken) {
            Toast.makeText(getApplicationContext(), "token还未成功获取", Toast.LENGTH_LONG).show();
        }
        return hasGotToken;
    }

    private void initAccessToken() {

    }

    private void initAccessTokenWithAkSk() {

    }

    /**
     * Posts the dialog to the UI thread, so it may be called from any thread once initdata has
     * created alertDialog.
     */
    private void alertText(final String title, final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alertDialog.setTitle(title)
                        .setMessage(message)
                        .setPositiveButton("确定", null)
                        .show();
            }
        });
    }

    /**
     * Extracts the paid amount from recognised text and writes it into the amount field; text
     * without 实付款 is ignored.
     */
    private void infoPopText(final String result, final String path) {
        Log.e(TAG, "infoPopText  result  " + result);
        if (result.contains("实付款")) {
            try {
                // Takes the text from 实付款 up to 联系卖家. If 联系卖家 is missing, substring throws and the
                // catch asks for manual entry.
                int int1 = result.indexOf("实付款");
                int int2 = result.indexOf("联系卖家");
                String stringtemp = result.substring(int1, int2);
                Log.e(TAG, "stringtemp  " + stringtemp);

                // Skips 10 characters from where words starts and drops the last 12 characters,
                // then strips braces, quotes, commas and spaces to leave the bare number.
                int int3 = stringtemp.indexOf("words") + 10;
                stringtemp = stringtemp.substring(int3, stringtemp.length() - 12);
                Log.e(TAG, "stringtemp  " + stringtemp);

                stringtemp = stringtemp.replaceAll("\\}", "");
                stringtemp = stringtemp.replaceAll("\"", "");
                stringtemp = stringtemp.replaceAll(",", "");
                stringtemp = stringtemp.replaceAll(" ", "");
                stringtemp = stringtemp.replaceAll("\\{", "");
                Log.e(TAG, "stringtemp  " + stringtemp);
                // A number without a dot is read as ending in two decimal places, so 1999 becomes
                // 19.99. Fewer than two characters makes substring throw, which the catch turns
                // into the manual-entry toast.
                if (!stringtemp.contains(".")) {
                    String substring = stringtemp.substring(0, stringtemp.length() - 2);
                    String substring1 = stringtemp.substring(stringtemp.length() - 2, stringtemp.length());
                    stringtemp = substring + "." + substring1;
                }
                Log.e(TAG, "stringtemp  " + stringtemp);
                order3_actualPayment.setText(stringtemp);
            } catch (Exception e) {
                showToast("截图识别失败，请手动输入实际付款金额");
                e.printStackTrace();
            }
        }
    }

    /**
     * Saves typed text on every pause, including trips to the consent screen, the gallery or a
     * sample viewer, so onResume can restore it. Image keys are saved earlier, at upload and at
     * delete.
     */
    @Override
    public void onPause() {
        actualPayment = order3_actualPayment.getText().toString().trim();
        SharedPreferencesUtil.putData("actualPayment", actualPayment);
        String tbOrderId = order3_et.getText().toString().trim();
        SharedPreferencesUtil.putData("tbOrderId", tbOrderId);
        super.onPause();
    }

    @Override
    public void onResume() {
        // Reloads everything from SharedPreferences on each resume, so saved values replace what
        // the fields hold. A slot with a key shows its image and delete button; an empty slot is
        // left as it is.
        shoppingCartImg = (String) SharedPreferencesUtil.getData("shoppingCartImg", "");
        paymentImg = (String) SharedPreferencesUtil.getData("paymentImg", "");
        actualPayment = (String) SharedPreferencesUtil.getData("actualPayment", "");
        order3_actualPayment.setText(actualPayment);
        String tbOrderId = (String) SharedPreferencesUtil.getData("tbOrderId", "");
        order3_et.setText(tbOrderId);
        img_chatStr = (String) SharedPreferencesUtil.getData("img_chatStr", "");
        if (!TextUtils.isEmpty(shoppingCartImg)) {
            String imgnetpath = "http://img.example/" + shoppingCartImg;
            ImageLoader.getInstance().displayImage(imgnetpath, img_shopcart);
            img_shopcart_delete.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(paymentImg)) {
            String imgnetpath = "http://img.example/" + paymentImg;
            ImageLoader.getInstance().displayImage(imgnetpath, img_pay);
            img_pay_delete.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(img_chatStr)) {
            String imgnetpath = "http://img.example/" + img_chatStr;
            ImageLoader.getInstance().displayImage(imgnetpath, img_chat);
            img_chat_delete.setVisibility(View.VISIBLE);
        }
        super.onResume();
    }


    /*---------------------------------------------------------------------------------------------------*/
//TakePhoto
    void selectpic() {
        // Gallery picking needs mounted external storage; if it is not mounted, only a toast is
        // shown.
        String state = Environment.getExternalStorageState();
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "SD卡不存在", Toast.LENGTH_SHORT).show();
        } else {
            // imageUri gets a fresh temporary file before the picker opens.
            imageUri = getImageCropUri();
            takePhoto.onPickFromGallery();
        }
    }

    @Override
    public void takeSuccess(TResult result) {
        Log.e(TAG, "takeSuccess(TResult result)  ");
        super.takeSuccess(result);
        // The original path is decoded and compressed here, and uploadimg then compresses the
        // resulting file again before uploading it.
        String iconPath = result.getImage().getOriginalPath();
        Log.e(TAG, "takeSuccess   iconPath  " + iconPath);
        Log.e(TAG, "iconPath  " + iconPath);
        Log.e(TAG, "iconPath  " + iconPath);

        try {
            Bitmap bitmap = FileUtil.getimage(iconPath);
            File file = FileUtil.sizeCompress(bitmap);
            if(file!=null){
                uploadimg(file.getAbsolutePath());
            }else {
                showToast("请重新上传图片");
            }
        } catch (Exception e) {
            showToast("请重新上传图片");
            e.printStackTrace();
        }

    }

    /**
     * 获取失败回调
     *
     * @param result
     */
    @Override
    public void takeFail(TResult result, String msg) {
        super.takeFail(result, msg);
        // The library's failure message is shown as it is.
        Toast.makeText(this, "Error:" + msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 获取取消回调
     */
    @Override
    public void takeCancel() {
        super.takeCancel();
    }

    /**
     * 初始化
     */
    private void initTakePhoto() {
        takePhoto = getTakePhoto();//获得TakePhoto实例
        // Crop options ask for a 1:1 aspect with the library's own cropper turned off. Compression
        // targets at most 50 * 1024 = 51200 bytes and 800 pixels.
        cropOptions = new CropOptions.Builder().setAspectX(1).setAspectY(1).setWithOwnCrop(false).create();

        int maxSize = 50 * 1024;// 需要最大大小50KB
        int width = 800; // 需要最大宽度

        compressConfig =
                new CompressConfig.Builder().setMaxSize(maxSize).setMaxPixel(width).create();
        takePhoto.onEnableCompress(compressConfig, true);
    }

    private Uri getImageCropUri() {
        // Names the file by the current milliseconds under temp on external storage and creates
        // that folder if needed, so each call gets a new path.
        File file = new File(Environment.getExternalStorageDirectory(), "/temp/" + System.currentTimeMillis() + ".jpg");
        if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
        return Uri.fromFile(file);
    }

}
