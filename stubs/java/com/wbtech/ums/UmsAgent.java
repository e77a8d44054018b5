package com.wbtech.ums;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Stand-in for the analytics SDK (its service cannot be had here): it records the event names it is given,
 * in order, and sends nothing.
 */
public class UmsAgent {
    private static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    /** the SDK's start call: records "init" */
    public static void onEvent(Context context) {
        EVENTS.add("init");
    }

    public static void onEvent(Context context, String eventId) {
        EVENTS.add(eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        EVENTS.add(eventId);
    }

    public static void onEvent(Context context, String eventId, HashMap<String, String> map) {
        EVENTS.add(eventId);
    }

    /** the events recorded so far */
    public static List<String> getEvents() {
        return new ArrayList<String>(EVENTS);
    }
}
