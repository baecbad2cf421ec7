/*
 * Polls the message endpoint about once a minute and posts one system notification when the
 * account has unread replies or mentions. startReceiveMsg fills the shared static state (API
 * handle, callback, timer, start intent) and starts the service. Each onHandleIntent sends one
 * request and schedules a one-shot timer task that starts the service again, which forms the
 * polling loop. stopReceiveMsg cancels the timer and clears the start flag, which ends the loop.
 * The callback compares each notification's text with the previous one, so an unchanged count
 * updates without alerting again.
 */
package com.lanrarel.xtieba.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.google.gson.JsonSyntaxException;
import com.lanrarel.xtieba.R;
import com.lanrarel.xtieba.api.TiebaAPI;
import com.lanrarel.xtieba.bean.NotificationBean;
import com.lanrarel.xtieba.callback.APICallBack;
import com.lanrarel.xtieba.ui.activity.MessageOptionActivity;
import com.lanrarel.xtieba.utils.GsonUtil;

import java.util.Timer;
import java.util.TimerTask;

public class NotifyIntentService extends IntentService {

    public static final String ACTION_NOTIFY = "com.lanrarel.xtieba.service.action.Notify";
    private static final int NOTIFYID = 19950822;
    /**
     * Counted from each onHandleIntent run, not at a fixed rate, because each run schedules one
     * delayed task.
     */
    private static final int NOTIFY_DURATION= 60000;//轮询间隔时间
    private static TiebaAPI tiebaAPI;
    private static APICallBack notifyCallBack;
    private static Intent intent;
    private static Timer timer;
    /**
     * Written by start and stop on the caller's thread and read in onHandleIntent on the service
     * worker thread, hence volatile.
     */
    private static volatile boolean start;
    /**
     * Text of the last posted notification, empty until the first post; the next text is compared
     * with it.
     */
    private static StringBuffer old;

    public NotifyIntentService() {
        super("NotifyIntentService");
    }

    public static void startReceiveMsg(Context appContext) {
        // The flag makes repeated calls, such as one from every activity resume, set up only one
        // polling chain. A new Timer is built each time because a cancelled Timer accepts no more
        // tasks.
        if(!start) {
            start = true;
            old = new StringBuffer();
            timer = new Timer();
            tiebaAPI = TiebaAPI.getInstance(appContext);
            notifyCallBack = new APICallBack() {
                @Override
                public void onSuccess(String response) {
                    Log.e("message", response);
                    try {
                        NotificationBean notificationBean = GsonUtil.getGson().fromJson(response, NotificationBean.class);
                        // Only a positive total posts; with atme 0 and replyme 0 the sum is 0, so
                        // nothing is shown and the last notification stays as it was.
                        if (notificationBean.getMessage().getAtme() + notificationBean.getMessage().getReplyme() > 0) {
                            createNotification(notificationBean, appContext);
                        }
                    } catch (JsonSyntaxException jse) {
                        jse.printStackTrace();
                    }

                }

                @Override
                public void onFailure() {

                }
            };
            intent = new Intent(appContext, NotifyIntentService.class);
            intent.setAction(ACTION_NOTIFY);
            appContext.startService(intent);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // A start queued before stopReceiveMsg cancelled the timer polls and schedules nothing.
            if (ACTION_NOTIFY.equals(action) && start) {
                tiebaAPI.msg(notifyCallBack);
                // One-shot delay: the task restarts this service, which lands here again, so the
                // loop goes on only while start stays true.
                timer.schedule(new NotifyTimertask(),NOTIFY_DURATION);
            }
        }
    }

    private static void createNotification(NotificationBean notificationBean, Context appContext) {
        int replyme = notificationBean.getMessage().getReplyme();
        int atme = notificationBean.getMessage().getAtme();
        Intent intent = new Intent(appContext, MessageOptionActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("replyme", replyme);
        intent.putExtra("atme", atme);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // replyme and atme extras with the latest counts.
        PendingIntent pendingIntent = PendingIntent.getActivity(appContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT );
        StringBuffer contentText = new StringBuffer();
        // For replyme 3 and atme 1 the text becomes "有3条新回复\n有1个@你"; a zero count adds nothing for
        // that kind.
        if(replyme > 0)
            contentText.append("有" + replyme + "条新回复\n");
        if(atme > 0)
            contentText.append("有" + atme + "个@你");

        Notification.Builder notificationBuilder = new Notification.Builder(appContext)
                .setContentTitle("来自X贴吧的消息")
                .setContentText(contentText)
                .setSmallIcon(R.drawable.ic_notification_small)
                .setLargeIcon(BitmapFactory.decodeResource(appContext.getResources(), R.drawable.ic_notification))
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setPriority(Notification.PRIORITY_MAX)
                .setAutoCancel(true)
                .setVibrate(new long[]{});
        // Text identical to the previous post keeps the refreshed notification quiet; a change in
        // either count alerts again.
        if(old.toString().equals(contentText.toString())) {
            notificationBuilder.setOnlyAlertOnce(true);//以免重复提醒
        }
        old = contentText;
        Notification notification = notificationBuilder.build();
        NotificationManager notificationManager = (NotificationManager)
                appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id makes every post replace the previous notification instead of stacking a
        // new one.
        notificationManager.notify(NOTIFYID, notification);
    }

    /**
     * Inner class so it can call startService on the running service; it passes the shared static
     * intent.
     */
    private class NotifyTimertask extends TimerTask{

        @Override
        public void run() {
            startService(intent);
        }
    }

    public static void stopReceiveMsg() {
        timer.cancel();
        start = false;
    }

}
