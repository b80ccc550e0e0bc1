package app;

import android.content.Context;
import android.text.TextUtils;

import com.evrevia.acr.R;
import com.evrevia.acr.database.CommonPreferences;

/** Configuration bundled with the app (res/values/app_config.xml). */
public class AppConfig {
    /** Whether the tutorial may send the user to the system call settings (Wi-Fi calling). */
    public static boolean hasCallSettings(Context context) {
        return context.getResources().getBoolean(R.bool.config_has_call_settings);
    }

    public static class ConfigEntry {
        public final String name;
        public final int version;
        public final String type;

        ConfigEntry(String name, int version, String type) {
            this.name = name;
            this.version = version;
            this.type = type;
        }
    }

    public static class OfferConfig {
        public final String skuFirst;
        public final String skuSecond;
        public final int durationSeconds;

        OfferConfig(String skuFirst, String skuSecond, int durationSeconds) {
            this.skuFirst = skuFirst;
            this.skuSecond = skuSecond;
            this.durationSeconds = durationSeconds;
        }
    }

    /** The premium screen's config, or null for none. A name or type stored in
     * CommonPreferences (as a fetched config would be) overrides the bundled one. */
    public static ConfigEntry getEntry(Context context) {
        CommonPreferences prefs = new CommonPreferences(context);
        String name = prefs.getString("configEntryName", context.getString(R.string.config_entry_name));
        if (TextUtils.isEmpty(name)) return null;
        return new ConfigEntry(name, context.getResources().getInteger(R.integer.config_entry_version),
                prefs.getString("configEntryType", context.getString(R.string.config_entry_type)));
    }

    /** The offer's config, or null for none. */
    public static OfferConfig getOffer(Context context) {
        String skuFirst = context.getString(R.string.config_offer_sku_first);
        if (TextUtils.isEmpty(skuFirst)) return null;
        return new OfferConfig(skuFirst, context.getString(R.string.config_offer_sku_second),
                context.getResources().getInteger(R.integer.config_offer_duration_seconds));
    }
}
