// Stand-in for androidx.core.app.NotificationCompat (AndroidX Core), with the members the service
// calls; it builds a real android.app.Notification.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

public class NotificationCompat {
    public static final int PRIORITY_DEFAULT = Notification.PRIORITY_DEFAULT;
    public static final int PRIORITY_HIGH = Notification.PRIORITY_HIGH;

    @SuppressWarnings("deprecation")
    public static class Action {
        final Notification.Action action;

        public Action(int icon, CharSequence title, PendingIntent intent) {
            action = new Notification.Action.Builder(icon, title, intent).build();
        }
    }

    public static class BigTextStyle {
        final Notification.BigTextStyle style = new Notification.BigTextStyle();

        public BigTextStyle bigText(CharSequence text) {
            style.bigText(text);
            return this;
        }
    }

    @SuppressWarnings("deprecation")
    public static class Builder {
        private final Notification.Builder builder;

        public Builder(Context context, String channelId) {
            builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? new Notification.Builder(context, channelId) : new Notification.Builder(context);
        }

        public Builder setPriority(int priority) { builder.setPriority(priority); return this; }

        public Builder setDefaults(int defaults) { builder.setDefaults(defaults); return this; }

        public Builder setSound(Uri sound) { builder.setSound(sound); return this; }

        public Builder setVibrate(long[] pattern) { builder.setVibrate(pattern); return this; }

        public Builder setSmallIcon(int icon) { builder.setSmallIcon(icon); return this; }

        public Builder setContentText(CharSequence text) { builder.setContentText(text); return this; }

        /**
         * This stub accepts only BigTextStyle, while the library's setStyle takes any
         * NotificationCompat.Style.
         */
        public Builder setStyle(BigTextStyle style) { builder.setStyle(style.style); return this; }

        public Builder setAutoCancel(boolean autoCancel) { builder.setAutoCancel(autoCancel); return this; }

        public Builder setWhen(long when) { builder.setWhen(when); return this; }

        public Builder setOngoing(boolean ongoing) { builder.setOngoing(ongoing); return this; }

        public Builder addAction(Action action) { builder.addAction(action.action); return this; }

        public Builder setContentTitle(CharSequence title) { builder.setContentTitle(title); return this; }

        public Builder setColor(int color) { builder.setColor(color); return this; }

        public Builder setChannelId(String channelId) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) builder.setChannelId(channelId);
            return this;
        }

        public Notification build() { return builder.build(); }
    }
}
