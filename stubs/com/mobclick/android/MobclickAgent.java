// Stand-in for the analytics SDK's MobclickAgent: it records the calls the app makes and sends nothing.
package com.mobclick.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MobclickAgent {
    public static final List<String> EVENTS = new ArrayList<String>();

    public static void update(Context context) {
        EVENTS.add("update");
    }

    public static void onResume(Context context) {
        EVENTS.add("onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        EVENTS.add("onPause " + context.getClass().getSimpleName());
    }

    public static void onEvent(Context context, String event, String label) {
        EVENTS.add(event + " " + label);
    }
}
