package com.evrevia.acr.service.recordings;

import android.content.Context;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityNodeInfo;

import com.evrevia.acr.database.CommonPreferences;
import com.evrevia.acr.service.CallInfo;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** A recording of a call: knows the call info, once it is given or read from the call screen. */
public abstract class CallRecording extends Recording {
    public static class Listener extends Recording.Listener {
        public void onStarted(Recording recording) {
        }

        public void onCallInfo(CallRecording recording) {
        }
    }

    CallInfo callInfo;

    CallRecording(Context context, CallInfo callInfo) {
        super(context);
        this.callInfo = callInfo;
    }

    /** Whether call recording is on in the settings. */
    public static boolean isEnabled(CommonPreferences prefs) {
        return prefs.getBoolean("callRecordingEnabled", true);
    }

    /** The recording types the user chose not to record ("servicesToSkip", comma-separated). */
    public static Set<String> getServicesToSkip(CommonPreferences prefs) {
        return new HashSet<>(Arrays.asList(prefs.getString("servicesToSkip", "").split(",")));
    }

    public CallInfo getCallInfo() {
        return callInfo;
    }

    public boolean callInfoIsGotten() {
        return callInfo != null && !TextUtils.isEmpty(callInfo.callee);
    }

    public boolean isInList(Set<String> types) {
        return types.contains(getType());
    }

    public long getAutoRecordingStartDelay() {
        return 0;
    }

    void setCallee(String callee) {
        callInfo.callee = callee;
        for (Recording.Listener l : listeners.toArray(new Recording.Listener[0]))
            if (l instanceof Listener)
                ((Listener) l).onCallInfo(this);
    }

    /** The callee shown by this screen node, or null. */
    abstract String readCallee(AccessibilityNodeInfo node);

    /**
     * Looks through the screen from node for the callee; each node visited is added to nodes,
     * for the caller to recycle. True when the callee was found.
     */
    public boolean tryGetCallInfo(AccessibilityNodeInfo node, Set<AccessibilityNodeInfo> nodes) {
        String callee = readCallee(node);
        if (!TextUtils.isEmpty(callee)) {
            setCallee(callee);
            return true;
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            AccessibilityNodeInfo child = node.getChild(i);
            if (child != null && nodes.add(child) && tryGetCallInfo(child, nodes))
                return true;
        }
        return false;
    }

    @Override
    void putExtras(Map<String, String> extras) {
        super.putExtras(extras);
        if (callInfo != null) {
            if (callInfo.direction != null)
                extras.put("direction", callInfo.direction.name());
            if (callInfo.callee != null)
                extras.put("callee", callInfo.callee);
        }
    }
}
