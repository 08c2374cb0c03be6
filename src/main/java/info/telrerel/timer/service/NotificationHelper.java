/*
 * Posts notifications on a low-importance "general" channel, creating the channel in the
 * constructor on API 26 and later. getNotification returns a builder with the app name as title
 * and the given text, bound to that channel on API 26 and later through
 * NotificationBuilderFactory, and built with the plain constructor below that. notify builds such
 * a builder and posts it through a NotificationManager looked up once and then reused.
 */
package info.telrerel.timer.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;

import info.telrerel.timer.R;

public class NotificationHelper extends ContextWrapper {
	
    private static final String CHANNEL_GENERAL_ID = "general";
    
    private NotificationManager manager;

    public NotificationHelper(Context context) {
        super(context);

        if (isOreoOrLater()) {
        	// General Channel
            NotificationChannel channel = new NotificationChannel(CHANNEL_GENERAL_ID, "General Notifications", NotificationManager.IMPORTANCE_LOW);
            getManager().createNotificationChannel(channel);
        }
    }

    private boolean isOreoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    private NotificationManager getManager() {
        // Looked up on first use and kept for later calls.
        if (manager == null) {
            manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return manager;
    }

    public void notify(int number, Notification.Builder builder) {
        getManager().notify(number, builder.build());
    }

    public Notification.Builder getNotification(String title) {

        // The version check keeps the channel constructor off older systems, where that
        // constructor does not exist.
        Notification.Builder builder = isOreoOrLater() ?
                NotificationBuilderFactory.createChannelBuilder(this, CHANNEL_GENERAL_ID) :
                new Notification.Builder(this);

        return builder
                .setContentTitle(getString(R.string.app_name))
                .setContentText(title)
                .setSmallIcon(R.mipmap.ic_launcher); //背景黒のアイコンがいるのね。
    }

}
