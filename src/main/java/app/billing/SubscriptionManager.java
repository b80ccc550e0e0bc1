/*
 * Keeps the subscription status of the current user token, fetched from a server through Volley
 * and mirrored as JSON in CommonPreferences. The constructor restores the token and the saved
 * data. refresh sends a GET unless a parsed response was stored within the last 24 hours, and
 * handleResponse then replaces or removes the saved data and tells the listener. setUserToken
 * wipes the cached data and its timestamp, so its refresh always reaches the server when the token
 * is non-null.
 */
package app.billing;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.evrevia.acr.database.CommonPreferences;

import utils.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Caches the subscription status for one user token. The status and the fetch time are kept in
 * CommonPreferences, so they survive restarts, and the server is asked at most once per 24 hours.
 */
public class SubscriptionManager {
    private final Context context;
    private final RequestQueue requestQueue;
    private final CommonPreferences prefs;
    /**
     * Null means there is no user, and getRecord and refresh both stop early on null. An empty
     * token stays in this field as an empty string even though setUserToken removes it from prefs.
     */
    private String userToken;
    /**
     * The last parsed data, restored from prefs or replaced by a response; null when there is none
     * or after setUserToken.
     */
    private SubscriptionData subscription;
    /**
     * Optional; every notification is skipped while it is null.
     */
    private SubscriptionListener listener;

    SubscriptionManager(Context context) {
        this.context = context;

        requestQueue = Volley.newRequestQueue(context);
        prefs = new CommonPreferences(context);

        userToken = prefs.getString("iabStripeUserToken", null);
        loadFromPrefs();
    }

    /**
     * An empty or malformed saved string, or one missing any key, throws JSONException, which is
     * swallowed and leaves subscription unchanged. Passing a null fetchTime makes the constructor
     * read the saved fetchTime back from the JSON.
     */
    private void loadFromPrefs() {
        String data = prefs.getString("iabStripeSubscriptionData", "");

        try {
            JSONObject obj = new JSONObject(data);
            subscription = new SubscriptionData(obj, null);
        } catch (JSONException ignored) {
        }
    }

    /**
     * refresh wires this so exactly one of responseString and error is non-null. The body must be
     * a JSON object holding a data object. An empty or inactive data object clears the cache. A
     * network or parse error writes no timestamp, so the next refresh tries again.
     */
    private void handleResponse(String responseString, VolleyError error) {
        if (error != null) {
            notifyError(error);
        } else {
            SubscriptionData new_subscription;
            try {
                JSONObject data_obj = new JSONObject(responseString).getJSONObject("data");
                if (data_obj.length() == 0) {
                    new_subscription = null;
                } else {
                    new_subscription = new SubscriptionData(data_obj, System.currentTimeMillis());
                    // Inactive data from the server counts the same as none, so it is never saved.
                    if (!new_subscription.isActive()) {
                        new_subscription = null;
                    }
                }
            } catch (Exception e) {
                notifyError(e);
                return;
            }

            // Written for both the empty and the stored outcome; this starts the 24-hour wait in
            // refresh.
            prefs.putLong("iabStripeSubscriptionDataTimestamp", System.currentTimeMillis());

            if (new_subscription == null) {
                subscription = null;
                prefs.remove("iabStripeSubscriptionData");
                notifyListener();
                return;
            }

            String new_subscription_string;
            try {
                // Serialized before the in-memory copy is replaced, so a failure here keeps the
                // old data in the field and in prefs, though the new timestamp stays.
                new_subscription_string = new_subscription.toJson();
            } catch (Exception e) {
                notifyError(e);
                return;
            }

            subscription = new_subscription;
            prefs.putString("iabStripeSubscriptionData", new_subscription_string);

            notifyListener();
        }
    }

    /**
     * Reports failure with the exception's localized message, which may be null.
     */
    private void notifyError(Exception e) {
        if (listener != null) {
            listener.onResult(false, e.getLocalizedMessage());
        }
    }

    /**
     * success means getRecord finds active data for the current token, not merely that the request
     * worked. A successful request with no subscription reports false with a null error.
     */
    private void notifyListener() {
        if (listener != null) {
            listener.onResult(this.getRecord() != null, null);
        }
    }

    /**
     * isActive is checked against the current time on each call, so a record can disappear without
     * a new fetch. info is the server's info string, then " # ", then the token; info "plan" with
     * token "t1" gives "plan # t1".
     */
    SubscriptionRecord getRecord() {
        if (userToken == null) {
            return null;
        }

        if (subscription == null) {
            return null;
        }

        if (subscription.isActive()) {
            return new SubscriptionRecord(subscription.created, subscription.info + " # " + userToken);
        }

        return null;
    }

    void setListener(SubscriptionListener listener) {
        this.listener = listener;
    }

    /**
     * Any token change drops the cached data and both saved keys before refreshing, so data
     * fetched for an earlier token is never reported for the new one. A null token is stored as
     * null, and refresh then returns at once.
     */
    void setUserToken(String token) {
        userToken = token;
        subscription = null;

        if (TextUtils.isEmpty(token)) {
            prefs.remove("iabStripeUserToken");
        } else {
            prefs.putString("iabStripeUserToken", token);
        }

        prefs.remove("iabStripeSubscriptionData");
        prefs.remove("iabStripeSubscriptionDataTimestamp");

        refresh();
    }

    void refresh() {
        if (userToken == null) {
            return;
        }

        long edate = prefs.getLong("iabStripeSubscriptionDataTimestamp", 0);
        // A result saved at time T blocks requests until T + 86,400,000 ms. With no saved
        // timestamp, the default 0 lets the request through.
        if (edate + 86400 * 1000 > System.currentTimeMillis()) {
            return;
        }

        // Cancel every pending request before sending a new one.
        requestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });

        // The queue is created by this manager and only refresh adds to it, so the cancel above
        // drops only an earlier subscription request, whose listeners are then not called. The
        // base URL comes from prefs with a built-in default.
        SubscriptionRequest request = new SubscriptionRequest(prefs.getString("subscriptionServerUrl", "https://account.service.example"), "com.example.app", userToken, DeviceUtils.getDeviceId(prefs), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handleResponse(response, null);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleResponse(null, error);
            }
        });

        requestQueue.add(request);
    }

    /**
     * Parsed subscription data. Loading from prefs needs all six keys, while a fresh fetch
     * supplies fetchTime itself.
     */
    private static class SubscriptionData {
        final String subscriptionId;
        final String state;
        final Long created;
        final Long expiresAt;
        final String info;
        final Long fetchTime;

        SubscriptionData(JSONObject obj, Long fetchTime) throws JSONException {
            subscriptionId = obj.getString("subscriptionId");
            state = obj.getString("state");
            created = obj.getLong("created");
            expiresAt = obj.getLong("expiresAt");
            info = obj.getString("info");

            if (fetchTime != null) {
                this.fetchTime = fetchTime;
            } else {
                this.fetchTime = obj.getLong("fetchTime");
            }
        }


        /**
         * Active means state equals "active" ignoring case and either expiresAt is still ahead or
         * the data was fetched less than two days ago. For example, data that expired an hour ago
         * but was fetched a day ago is active; once fetchTime is two days old, it is not.
         */
        public boolean isActive() {
            long now = System.currentTimeMillis();

            if (!state.equalsIgnoreCase("active")) {
                return false;
            }

            // Compared with System.currentTimeMillis, so the server's expiresAt must be in
            // milliseconds.
            if (expiresAt <= now) {
                if (fetchTime + (2 * 86400) * 1000 <= now) {
                    return false;
                }
            }

            return true;
        }

        /**
         * Writes the same six keys the constructor reads, so the string round-trips through
         * loadFromPrefs.
         */
        String toJson() throws JSONException {
            JSONObject result = new JSONObject();
            result.put("subscriptionId", subscriptionId);
            result.put("state", state);
            result.put("created", created);
            result.put("expiresAt", expiresAt);
            result.put("info", info);
            result.put("fetchTime", fetchTime);
            return result.toString();
        }
    }

    private static class SubscriptionRequest extends StringRequest {

        SubscriptionRequest(final String baseUrl, final String appId, final String token, final String deviceId,
                            Response.Listener<String> listener,
                            Response.ErrorListener errorListener) {
            super(Method.GET, buildUrl(baseUrl, appId, token, deviceId), listener, errorListener);

            // Sets a 2500 ms initial timeout, one retry and Volley's default backoff multiplier.
            this.setRetryPolicy(new DefaultRetryPolicy(2500, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        }

        /**
         * Only the device id passes through Uri.encode; the other three values are inserted as
         * given.
         */
        private static String buildUrl(final String baseUrl, final String appId, final String token, String deviceId) {
            deviceId = Uri.encode(deviceId);

            return String.format("%s/v1/user/subscription?packageName=%s&userToken=%s&deviceId=%s",
                    baseUrl, appId, token,
                    deviceId);
        }
    }

    /**
     * Called with (true, null) when an active record exists after a response, (false, null) when
     * there is none, and (false, message) on any error.
     */
    public interface SubscriptionListener {
        void onResult(boolean success, String error);
    }
}
