package app;

import android.content.Context;

import com.evrevia.acr.R;

/** Configuration bundled with the app (res/values/app_config.xml). */
public class AppConfig {
    /** Whether the tutorial may send the user to the system call settings (Wi-Fi calling). */
    public static boolean hasCallSettings(Context context) {
        return context.getResources().getBoolean(R.bool.config_has_call_settings);
    }
}
