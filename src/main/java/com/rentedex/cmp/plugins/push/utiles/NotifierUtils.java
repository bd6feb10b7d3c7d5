/*
 * Turns an incoming push message into a system notification. disintegrateMessage first asks
 * PushUtile whether messages may be shown now, then notify drops messages without options or a
 * messageId and suppresses repeats by remembering recent message IDs in a shared static queue. It
 * also skips messages whose appId is "61" while the app's activity is visible. Each remaining
 * message becomes a notification that opens LoadActivity through NotifierIntentUtils, with
 * vibration and sound taken from the user's push settings. notify is synchronized, so the
 * check-and-record of an ID in the queue cannot interleave between threads.
 */
package com.rentedex.cmp.plugins.push.utiles;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.rentedex.cmp.R;
import com.rentedex.cmp.SpeechApp;
import com.rentedex.cmp.plugins.push.entity.PushMessageEntity;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.ArrayBlockingQueue;

public class NotifierUtils {
    /**
     * The ID that cancelNotifier cancels; notify posts its notifications under IDs drawn from
     * random instead.
     */
    private static final int C_iNotification_ID = 11128;
    /**
     * Seeded with the clock and used for both the PendingIntent request code and the notification
     * ID, each in the range 0 to 9999.
     */
    private final static Random random = new Random(System.currentTimeMillis());

    private static SharedPreferences sharedPrefs;
    /**
     * Recently seen message IDs in arrival order, created on first use in notify and trimmed so it
     * never holds more than 50.
     */
    private static ArrayBlockingQueue<String> messageList;

    private static synchronized void notify(Context context, PushMessageEntity pushMessage) {

        Map<String, Object> options = pushMessage.getOptions();
        if(options!=null){
            if (null == messageList){
                // The trimming loop brings the size down to 49 before each offer, so the queue
                // peaks at 50 and offer never meets a full queue.
                messageList = new ArrayBlockingQueue<>(51);
            }
            if(options.containsKey("messageId")){
                Object messageIDObj = options.get("messageId");
                if(messageIDObj != null) {
                    String messageID = messageIDObj.toString();
                    // A messageId already in the queue produces no notification at all.
                    if (!messageList.contains(messageID)){
                        // Oldest IDs are evicted first: with 50 stored, one poll brings the size
                        // to 49, and the offer brings it back to 50.
                        boolean check = messageList.size() > 49;
                        while (check) {
                            messageList.poll();
                            check = messageList.size() > 49;
                        }
                        messageList.offer(messageID);
                        // The ID is recorded before this check, so a message skipped here also
                        // counts as seen if it arrives again.
                        if (options.containsKey("appId")) {
                            String appID = options.get("appId").toString();
                            if (SpeechApp.isActivityVisible() && "61".equals(appID)) {
                                return;
                            }
                        }
                        //做通知
                        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        Intent notificationIntent = NotifierIntentUtils.createNotifierIntent(options, context);
                        // A random request code keeps each PendingIntent distinct, since Android
                        // treats intents that differ only in extras as equal and would otherwise
                        // reuse the earlier options; FLAG_ONE_SHOT lets it fire once.
                        PendingIntent contentIntent = PendingIntent.getActivity(context, random.nextInt(10000),
                                notificationIntent,
                                PendingIntent.FLAG_ONE_SHOT);

                        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
                        mBuilder.setContentIntent(contentIntent);
                        mBuilder.setWhen(System.currentTimeMillis());
                        mBuilder.setOnlyAlertOnce(true);
                        mBuilder.setContentTitle(pushMessage.getTitle());
                        mBuilder.setContentText(pushMessage.getDescription());
                        mBuilder.setSmallIcon(getNotificationIcon());
                        // When both vibrate and sound are on, the second setDefaults keeps
                        // DEFAULT_VIBRATE alongside DEFAULT_SOUND.
                        if (PushUtile.needVibrateNotifacaton(context))
                            mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
                        else
                            mBuilder.setVibrate(null);
                        if (PushUtile.needSoundNotifacaton(context))
                            mBuilder.setDefaults(PushUtile.needVibrateNotifacaton(context)
                                    ? Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND
                                    : Notification.DEFAULT_SOUND);
                        else
                            mBuilder.setSound(null);
                        mBuilder.setLights(1, 300, 300);
                        mBuilder.setAutoCancel(true);
                        Notification notification = mBuilder.build();
                        // A random ID gives each message its own entry instead of replacing the
                        // previous one, unless two draws happen to coincide.
                        notificationManager.notify(random.nextInt(10000), notification);
                    }
                }
            }
        }
    }

    private static int getNotificationIcon() {
        // The white icon is used from Lollipop on, except when the manufacturer reports exactly
        // "vivo", which gets the launcher icon.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        if ("vivo".equals(Build.MANUFACTURER))
            useWhiteIcon = false;
        return useWhiteIcon ? R.drawable.icon_notifacation : R.drawable.icon_launcher;
    }

    public static void cancelNotifier(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(C_iNotification_ID);
    }

    public static void disintegrateMessage(PushMessageEntity msg, Context context) {
        // All gating (session, user, receive switch, time window, blocked types) happens in
        // needSendNotifacaton, with "aa" as the type checked against the blocked list.
        boolean isSendNotifacation = PushUtile.needSendNotifacaton(context, "aa");
        if (isSendNotifacation) {
            notify(context, msg);
        }
    }

}
