/*
 * Receives Firebase Cloud Messaging messages and reposts the body of a notification payload as a
 * local notification that opens CountTimer when tapped. Messages without a notification payload
 * are ignored. sendNotification builds the notification, creates its channel on API 26 and later,
 * and posts it under id 0, so a new message replaces the one before.
 */
package info.telrerel.timer.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import info.telrerel.timer.CountTimer;
import info.telrerel.timer.R;

public class CountTimerMessagingService extends FirebaseMessagingService {

    private static final String TAG = "CountTimerMessagingService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String data;
        //nullチェック
        if (remoteMessage.getNotification() != null ) {
            // メッセージの取り出し
            data = remoteMessage.getNotification().getBody();
            // Logs the body at debug level before it is shown.
            Log.d(TAG , "data:" + data);
            // 通知の作成
            sendNotification(remoteMessage.getNotification().getBody());
        }
    }

    /**
     * Channel id from resources; the same id is used below to create the channel, so the builder
     * and the channel match.
     */
    private void sendNotification(String messageBody) {
        //チャンネルID
        String channelid = getString(R.string.default_notification_channel_id);
        //通知ビルダーの作成
        NotificationCompat.Builder notificationcompat = new NotificationCompat.Builder(this, channelid);
        //アイコン画像
        notificationcompat.setSmallIcon(R.mipmap.ic_launcher);
        //通知タイトル
        notificationcompat.setContentTitle(getString(R.string.app_name));
        //通知内容
        notificationcompat.setContentText(messageBody);
        //通知時のサウンドとデフォルトの設定
        notificationcompat.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        //通知のクリック時にメッセージを消す
        notificationcompat.setAutoCancel(true);
        //クリック時に起動するアクティビティのインテント
        Intent intent = new Intent(this, CountTimer.class);
        // アクティビティの多重起動を防ぐ
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets the intent be sent once; FLAG_IMMUTABLE stops its contents from being
        // changed by whoever sends it.
        PendingIntent pendingintent = PendingIntent.getActivity(this, 0 /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        notificationcompat.setContentIntent(pendingintent);
        //通知マネージャー
        NotificationManager notificationmanager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (notificationmanager != null) {
            // android 8以降の対応
            if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.O) {
                // Creating a channel that already exists keeps its settings, so doing this for
                // every message does not reset choices the user made. From API 26 the channel, not
                // setSound, decides the sound.
                NotificationChannel notificationchannel = new NotificationChannel(channelid, "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT);
                // back light
                notificationchannel.enableLights(true);
                // vibration
                notificationchannel.enableVibration(true);
                notificationmanager.createNotificationChannel(notificationchannel);
            }
           // A fixed id of 0 means each message replaces the previous notification.
           notificationmanager.notify(0 /* ID of notification */, notificationcompat.build());
        }
    }
}
