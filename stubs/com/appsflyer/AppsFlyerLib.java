/*
 * Stand-in for AppsFlyer's com.appsflyer.AppsFlyerLib (an ad-attribution service that can't be had here):
 * every call only writes a log line, so the app runs without it. Written from the app's callers
 * (ActivityHomeScreen, ActivitySuccessfullScreen, FragmentSendMoneyScreen, utils.ConstantDeclaration).
 */
package com.appsflyer;

import java.util.Map;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class AppsFlyerLib {

    private static final String TAG = "AppsFlyerLib";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public static void onActivityResume(Activity activity) {
        Log.d(TAG, "onActivityResume " + activity.getClass().getSimpleName());
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.d(TAG, "trackEvent " + eventName + " " + eventValues);
    }
}
