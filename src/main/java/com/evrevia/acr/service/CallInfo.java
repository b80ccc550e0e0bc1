package com.evrevia.acr.service;

/** Who a call is with (a number or a VoIP name; null while unknown) and its direction. */
public class CallInfo {
    public enum CallDirection {Incoming, Outgoing}

    public final CallDirection direction;
    public String callee;

    public CallInfo(CallDirection direction, String callee) {
        this.direction = direction;
        this.callee = callee;
    }
}
