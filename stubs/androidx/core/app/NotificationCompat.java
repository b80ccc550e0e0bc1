// Stand-in for androidx.core.app.NotificationCompat (AndroidX Core), with the member names the
// service calls; it builds a real android.app.Notification.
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

        public BigTextStyle h(CharSequence text) {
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

        /** priority */
        public Builder t(int priority) { builder.setPriority(priority); return this; }

        /** defaults */
        public Builder m(int defaults) { builder.setDefaults(defaults); return this; }

        /** sound */
        public Builder w(Uri sound) { builder.setSound(sound); return this; }

        public Builder setVibrate(long[] pattern) { builder.setVibrate(pattern); return this; }

        /** small icon */
        public Builder v(int icon) { builder.setSmallIcon(icon); return this; }

        /** content text */
        public Builder k(CharSequence text) { builder.setContentText(text); return this; }

        public Builder setStyle(BigTextStyle style) { builder.setStyle(style.style); return this; }

        /** auto-cancel */
        public Builder g(boolean autoCancel) { builder.setAutoCancel(autoCancel); return this; }

        /** when */
        public Builder B(long when) { builder.setWhen(when); return this; }

        /** ongoing */
        public Builder u(boolean ongoing) { builder.setOngoing(ongoing); return this; }

        /** adds an action */
        public Builder b(Action action) { builder.addAction(action.action); return this; }

        /** content title */
        public Builder l(CharSequence title) { builder.setContentTitle(title); return this; }

        /** colour */
        public Builder i(int color) { builder.setColor(color); return this; }

        /** channel */
        public Builder h(String channelId) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) builder.setChannelId(channelId);
            return this;
        }

        /** build */
        public Notification c() { return builder.build(); }
    }
}
