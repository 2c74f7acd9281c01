/*
 * Runs as a foreground service and starts a timer that fires 15 seconds after creation and then
 * every minute. Each tick checks two stored flags, and when both match it fetches the user's
 * profile from the server. It stores the id, token, wechat, upload type and gender from that
 * profile, and requests an active order when the server also reports a tbStatus of 3. The order
 * reply rewrites the text of the single foreground notification, and on success it also broadcasts
 * to Constant.Fra3HBroadcast. The timer created in getTask is shared with onDestroy, which cancels
 * it.
 */
package com.soltelio.faxinshe.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltelio.faxinshe.R;
import com.soltelio.faxinshe.activity.LoginActivity;
import com.soltelio.faxinshe.activity.MainActivity;
import com.soltelio.faxinshe.base.Constant;
import com.soltelio.faxinshe.bean.UserBasic;
import com.soltelio.faxinshe.util.BaseUtils;
import com.soltelio.faxinshe.util.ContextUtil;
import com.soltelio.faxinshe.util.SaveLog;
import com.soltelio.faxinshe.util.SharedPreferencesUtil;
import com.soltelio.faxinshe.util.UserUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CustomerService extends Service {
    /**
     * Log tag shared by every log call in this service, including those inside the HTTP callbacks.
     */
    String TAG = "CustomerService";

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service; it only runs when started, as
        // startActionFoo does.
        return null;
    }

    /**
     * Action attached to the start intent; nothing in this class reads it back, since
     * onStartCommand is not overridden.
     */
    private static final String UPLOAD_FILE = "com.nuoyuan.statistic.action.UPLOAD_FILE";
    /**
     * Holds the notification built most recently; each startnotifacation call replaces it.
     */
    Notification notification;

    @Override
    public void onCreate() {
        // The notification is posted before the timer starts, so startForeground runs promptly
        // after startForegroundService, as API 26+ requires.
        super.onCreate();
        startnotifacation("请保持启动状态  以免错过系统推送的任务");
        getTask();
    }

    /**
     * API 26+ needs startForegroundService, which obliges the service to call startForeground soon
     * after; onCreate does that through startnotifacation.
     */
    public static void startActionFoo(Context context) {
        Intent intent = new Intent(context, CustomerService.class);
        intent.setAction(UPLOAD_FILE);
        if (Build.VERSION.SDK_INT >= 26) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * Builds the notification and reposts it as the foreground notification, so calling it again
     * simply changes the text shown.
     */
    void startnotifacation(String tex) {
        Intent nfIntent = new Intent();
        nfIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The stored id is re-read on every call, so once getpikeinfo has saved an id above 0,
        // later notifications open MainActivity instead of LoginActivity.
        if (UserUtil.getid(CustomerService.this) > 0) {
            nfIntent.setClass(this, MainActivity.class);
        } else {
            nfIntent.setClass(this, LoginActivity.class);
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, nfIntent, 0);
        if (Build.VERSION.SDK_INT >= 26) {

            // Creating a channel that already exists keeps its settings, so repeated calls are
            // harmless; minimum importance and a null sound keep it silent.
            NotificationChannel channel = new NotificationChannel("ktt_service", "运行中", NotificationManager.IMPORTANCE_MIN);
            channel.setSound(null, null);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
            notification = new NotificationCompat.Builder(this, "ktt_service")
                    .setContentIntent(pendingIntent)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(tex)
                    .setSmallIcon(R.drawable.logo)
                    .setWhen(System.currentTimeMillis())
                    .build();
        } else {

            // Before API 26 there are no channels, so quiet behaviour is set on the builder itself
            // through priority and sound.
            notification = new Notification.Builder(this)
                    .setContentIntent(pendingIntent)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(tex)
                    .setSmallIcon(R.drawable.logo)
                    .setPriority(Notification.PRIORITY_MIN)
                    .setSound(null)
                    .setWhen(System.currentTimeMillis())
                    .build();
        }

        // The fixed id 999 makes every call replace the same notification instead of adding a new
        // one.
        startForeground(999, notification);
    }

    /**
     * Created in getTask, which onCreate always calls, and cancelled in onDestroy.
     */
    Timer timer;

    @Override
    public void onDestroy() {
        // Cancelling stops future ticks; a request already in flight still delivers its callbacks.
        timer.cancel();
        super.onDestroy();
    }

    void getTask() {
        // Timer runs its tasks on its own background thread, not on the main thread.
        timer = new Timer();
        // Fixed-delay schedule: the first run comes 15 s after start, then about every 60 s, e.g.
        // at 15 s, 75 s and 135 s.
        timer.schedule(new TimerTask() {


            @Override
            public void run() {
                // Nothing happens on a tick unless the stored "sendorder" value equals 1.
                if ((Integer) SharedPreferencesUtil.getData("sendorder", 0) == 1) {
                    // A missing value defaults to -1, which never equals 3, so a fresh install
                    // makes no requests.
                    int tbStatus = (int) SharedPreferencesUtil.getData("tbStatus", -1);
                    int pddStatus = (int) SharedPreferencesUtil.getData("pddStatus", -1);
                    if (tbStatus == 3) {
                        getpikeinfo();
                    }
                }
            }
        }, 15000, 60000);
    }

    /**
     * Without a network it returns quietly; the next timer tick tries again.
     */
    void getpikeinfo() {
        final Context context = ContextUtil.getInstance();
        if (!BaseUtils.isNetWork(context)) {
            return;
        }
        // The stored token goes in the access_token header; a successful reply below replaces it
        // with a new one.
        String access_token = UserUtil.gettoken(context);
        String url = "https://api.taskhub.example/pike/get";
        RequestParams parms = new RequestParams(url);
        parms.addHeader("access_token", access_token);
        Log.e(TAG, "url  " + url);
        x.http().post(parms, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                SaveLog.SaveSuccess("https://api.taskhub.example/pike/get", s);
                Log.e(TAG, "pikeget  " + s);
                try {
                    // Any missing key or non-JSON body throws JSONException, which is caught below
                    // and leaves all stored values unchanged from that point on.
                    JSONObject js = new JSONObject(s);
                    boolean t = js.getBoolean("success");
                    if (t) {
                        JSONObject con = js.getJSONObject("content");
                        String token = con.getString("token");
                        JSONObject pike = con.getJSONObject("pike");
                        int id = pike.getInt("id");
                        // The id and token are stored before the optional fields, so qiangdang
                        // later sends the newly issued token.
                        UserUtil.setid(context, id);
                        UserUtil.settoken(context, token);
                        // A JSON null comes back as a sentinel whose text is "null", so that text
                        // and the empty string are both stored as "".
                        String wechat = pike.get("wechat").toString();
                        if (wechat.equalsIgnoreCase("null") || TextUtils.isEmpty(wechat)) {
                            wechat = "";
                        }
                        UserUtil.setwechat(context, wechat);

                        JSONObject basic = con.getJSONObject("basic");
                        // Gson maps the "basic" object onto UserBasic; uploadType, gender and
                        // tbStatus are read from it.
                        UserBasic userBasic = new Gson().fromJson(basic.toString(), new TypeToken<UserBasic>() {
                        }.getType());
                        int uploadType = userBasic.getUploadType();
                        UserUtil.setuploadType(context, uploadType);
                        boolean cheatFlag = pike.getBoolean("cheatFlag");
                        // gender: "0"/男 -> male, "1"/女 -> female
                        String gender = userBasic.getGender();
                        // Any other value, e.g. "2", falls to the last branch and is stored as "".
                        if (gender.equalsIgnoreCase("0") || gender.equalsIgnoreCase("男")) {
                            gender = "0";
                        } else if (gender.equalsIgnoreCase("1") || gender.equalsIgnoreCase("女")) {
                            gender = "1";
                        } else {
                            gender = "";
                        }
                        UserUtil.setgender(context, gender);
                        int tbStatus = userBasic.getTbStatus();
                        // Both the locally stored tbStatus and the server's value must be 3 before
                        // an order request goes out.
                        if (tbStatus == 3) {
                            qiangdang();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Failures are logged through SaveLog; nothing is retried here, only by the next
                // tick.
                SaveLog.SaveError("https://api.taskhub.example/pike/get", throwable.toString());
                Log.e(TAG, "s onError   " + b);
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                Log.e(TAG, "s onCancelled  ");
            }

            @Override
            public void onFinished() {
                Log.e(TAG, "s onFinished  ");
            }
        });
    }

    /**
     * Same request pattern as getpikeinfo; the reply only changes the notification text and may
     * send a broadcast.
     */
    void qiangdang() {
        final Context context = ContextUtil.getInstance();
        if (!BaseUtils.isNetWork(context)) {
            return;
        }
        String access_token = UserUtil.gettoken(context);
        String url = "https://api.taskhub.example/order/getActiveOrder";
        RequestParams parms = new RequestParams(url);
        parms.addHeader("access_token", access_token);
        Log.e(TAG, "url  " + url);
        x.http().post(parms, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                SaveLog.SaveSuccess("https://api.taskhub.example/order/getActiveOrder", s);
                Log.e(TAG, "getActiveOrder  " + s);
                try {
                    JSONObject js = new JSONObject(s);
                    boolean t = js.getBoolean("success");
                    // On success, receivers registered for Constant.Fra3HBroadcast get "dump" = 1,
                    // and then the notification switches to the success message.
                    if (t) {
                        Intent intent = new Intent();
                        intent.setAction(Constant.Fra3HBroadcast);
                        intent.putExtra("dump", 1);
                        context.sendBroadcast(intent);
                        startnotifacation("成功接单【淘宝】任务,请尽快做单噢");
                    } else {
                        // On failure the notification shows the "auto-accepting" message; if
                        // errorMessage is missing, the JSONException skips that update.
                        String errorMessage = js.getString("errorMessage");
                        startnotifacation("正在为您自动接单...");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                SaveLog.SaveError("https://api.taskhub.example/order/getActiveOrder", throwable.toString());
                Log.e(TAG, "s onError   " + b);
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                Log.e(TAG, "s onCancelled  ");
            }

            @Override
            public void onFinished() {
                Log.e(TAG, "s onFinished  ");
            }
        });
    }
}
