package com.brilevex.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.brilevex.common.model.BroadcastActionEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * The application: makes the account store, and follows the activities to know whether the app
 * is in the foreground and which activity is on top.
 */
public class BrilevexApp extends Application {

    /** True while one of the app's activities is started. */
    public static boolean isForeground;
    private static int startedActivities;
    private static String topActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        Common.getInstance().init(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                topActivity = activity.getClass().getName();
                startedActivities++;
                if (startedActivities == 1) {
                    setForeground(true);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                topActivity = activity.getClass().getName();
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivities--;
                if (startedActivities == 0) {
                    setForeground(false);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    private static void setForeground(boolean foreground) {
        isForeground = foreground;
        EventBus.getDefault().post(new BroadcastActionEvent("action_application_is_onforground", foreground));
    }

    /**
     * Whether the activity of that class name is the app's top one: the last one started or
     * resumed.
     */
    public static boolean activityIsTopActivity(String className, Context context) {
        return className != null && className.equals(topActivity);
    }

    /** Whether mobile data is switched on. */
    public static boolean isMobileEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                return telephonyManager != null && telephonyManager.isDataEnabled();
            } catch (SecurityException e) {
                // Without the phone-state permission, the setting is read below.
            }
        }
        return Settings.Global.getInt(context.getContentResolver(), "mobile_data", 1) == 1;
    }
}
