// Stand-in for androidx.appcompat.app.AlertDialog (AndroidX AppCompat), built on android.app.AlertDialog.
// Only the Builder members the app calls, under the short names its callers use.
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;

public class AlertDialog {
    public static class Builder extends android.app.AlertDialog.Builder {
        public Builder(Context context) {
            super(context);
        }

        /** Message text. */
        public Builder h(CharSequence message) {
            setMessage(message);
            return this;
        }

        /** Message from a string resource. */
        public Builder g(int messageId) {
            setMessage(messageId);
            return this;
        }

        /** Positive button. */
        public Builder p(int textId, DialogInterface.OnClickListener listener) {
            setPositiveButton(textId, listener);
            return this;
        }

        /** Negative button. */
        public Builder j(int textId, DialogInterface.OnClickListener listener) {
            setNegativeButton(textId, listener);
            return this;
        }

        /** Cancelable. */
        public Builder d(boolean cancelable) {
            setCancelable(cancelable);
            return this;
        }

        /** Creates the dialog. */
        public android.app.AlertDialog a() {
            return create();
        }

        /** Creates and shows the dialog. */
        public android.app.AlertDialog x() {
            return show();
        }

        @Override
        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            super.setOnDismissListener(listener);
            return this;
        }
    }
}
