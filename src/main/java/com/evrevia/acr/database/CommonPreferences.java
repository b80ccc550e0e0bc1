package com.evrevia.acr.database;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

/**
 * The app's settings in one SharedPreferences file. A map is kept as a JSON object string.
 */
public class CommonPreferences {
    private final SharedPreferences prefs;

    public CommonPreferences(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("common", Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public long getLong(String key, long def) {
        return prefs.getLong(key, def);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    /** Adds the stored map's entries to out; a missing or malformed entry adds none. */
    public void getMap(String key, Map<String, String> out) {
        readMap(prefs.getString(key, "{}"), out);
    }

    /** Adds the JSON object's entries to out; malformed JSON adds none. */
    static void readMap(String json, Map<String, String> out) {
        try {
            JSONObject obj = new JSONObject(json);
            for (Iterator<String> keys = obj.keys(); keys.hasNext(); ) {
                String name = keys.next();
                out.put(name, obj.getString(name));
            }
        } catch (JSONException ignored) {
        }
    }

    public void putMap(String key, Map<String, String> map) {
        putString(key, new JSONObject(map).toString());
    }
}
