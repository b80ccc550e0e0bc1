package com.evrevia.acr.service.recordings;

import android.content.Context;
import android.view.accessibility.AccessibilityNodeInfo;

import com.evrevia.acr.service.CallInfo;

/** A VoIP call, recorded while the app's call screen (ActivityRecordingFactory's table) is used. */
public class ActivityCallRecording extends CallRecording {
    private final ActivityRecordingFactory.App app;

    ActivityCallRecording(Context context, ActivityRecordingFactory.App app) {
        super(context, null);
        this.app = app;
    }

    @Override
    public String getType() {
        return app.type;
    }

    public String getPackageName() {
        return app.packageName;
    }

    @Override
    public long getAutoRecordingStartDelay() {
        return app.delay;
    }

    /** A window of another app ends the recording; the app's own windows do not. */
    public boolean shouldInterrupt(String activity) {
        return !activity.startsWith(app.packageName + "/");
    }

    /** The text of the view the table names as the callee's. */
    @Override
    String readCallee(AccessibilityNodeInfo node) {
        CharSequence text = node.getText();
        return app.calleeViewId.equals(node.getViewIdResourceName()) && text != null ? text.toString() : null;
    }

    @Override
    void setCallee(String callee) {
        if (callInfo == null)
            callInfo = new CallInfo(null, null);
        super.setCallee(callee);
    }
}
