package com.evrevia.acr.service.recordings;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.evrevia.acr.R;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * The VoIP apps whose calls are recorded, from res/xml/voip_apps.xml: each app's recording type,
 * package, call screen ("package/.Activity", as ComponentName.flattenToShortString gives it), the
 * view id showing the callee and the delay before its recording starts by itself.
 */
public class ActivityRecordingFactory {
    public interface Enumerator {
        /** True stops the enumeration. */
        boolean onEnumerate(ActivityCallRecording recording);
    }

    static class App {
        String type, packageName, activity, calleeViewId;
        long delay;
    }

    private static ActivityRecordingFactory instance;
    private final Context context;
    private final List<App> apps = new ArrayList<>();

    private ActivityRecordingFactory(Context context) {
        this.context = context;
        try (XmlResourceParser parser = context.getResources().getXml(R.xml.voip_apps)) {
            for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                if (e == XmlPullParser.START_TAG && "app".equals(parser.getName())) {
                    App app = new App();
                    app.type = parser.getAttributeValue(null, "type");
                    app.packageName = parser.getAttributeValue(null, "package");
                    app.activity = parser.getAttributeValue(null, "activity");
                    app.calleeViewId = parser.getAttributeValue(null, "callee");
                    app.delay = parser.getAttributeIntValue(null, "delay", 0);
                    apps.add(app);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("voip_apps.xml", e);
        }
    }

    public static synchronized ActivityRecordingFactory getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app)
            instance = new ActivityRecordingFactory(app);
        return instance;
    }

    public boolean hasPackage(String packageName) {
        for (App app : apps)
            if (app.packageName.equals(packageName)) return true;
        return false;
    }

    public boolean hasType(String type) {
        for (App app : apps)
            if (app.type.equals(type)) return true;
        return false;
    }

    /** A recording for the call screen activity, or null when it is no call screen in the table. */
    public ActivityCallRecording create(String activity) {
        for (App app : apps)
            if (app.activity.equals(activity)) return new ActivityCallRecording(context, app);
        return null;
    }

    public void enumerate(Enumerator enumerator) {
        for (App app : apps)
            if (enumerator.onEnumerate(new ActivityCallRecording(context, app))) return;
    }
}
