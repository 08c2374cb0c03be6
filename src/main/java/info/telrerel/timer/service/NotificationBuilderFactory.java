/*
 * Makes a channel-bound Notification.Builder; that constructor needs API 26, so callers check
 * first.
 */
package info.telrerel.timer.service;

import android.app.Notification;
import android.content.Context;

public abstract class NotificationBuilderFactory {
    public static Notification.Builder createChannelBuilder(Context context, String channelId) {
        return new Notification.Builder(context, channelId);
    }
}
