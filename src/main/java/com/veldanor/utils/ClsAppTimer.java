/*
 * Runs an app-wide inactivity logout timer. onCreate stores the application context in a static
 * field, screens call resetDisconnectTimer to keep one callback pending five minutes ahead, and
 * stopDisconnectTimer cancels it. When the callback fires, it asks ActivityManager whether this
 * app's process is at foreground importance or lower and clears saved user data in either case. It
 * then either opens LoginActivity over a cleared stack or calls the background logout. All state
 * is static, so every caller shares one timer and one context.
 */
package com.veldanor.utils;

import com.veldanor.main.LoginActivity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.multidex.MultiDexApplication;
import android.widget.Toast;

import com.veldanor.View.FragmentLoginScreen;
import com.veldanor.main.ActivityHomeScreen;

import java.util.List;

public class ClsAppTimer extends MultiDexApplication {
    /**
     * Set in onCreate and read when the callback fires; it holds the application context, not an
     * activity.
     */
    public static Context context;
    Toast toast;
    public static boolean wasInBackground;
    /**
     * The no-argument constructor binds this handler to the looper of the thread that first
     * initializes this class, and the posted callback runs on that thread.
     */
    public static Handler disconnectHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
        }
    };

    public static Runnable disconnectCallback = new Runnable()
    {
        public void run()
        {
            // Perform any required operation on disconnect
            Log.e("disconnectCallback","disconnectCallback");
            try {

                // Foreground and background are checked separately; any importance below
                // foreground (for example, visible but not focused, or the screen off) counts as
                // background, so a logout happens at every level.
                if (isAppOnForeground(context)) {

                    ConstantDeclaration.ClearUserSavedData(context);
                    ActivityHomeScreen.session.logoutUser();

                        Intent intent=new Intent(context, LoginActivity.class);
                        // NEW_TASK is required because the intent is started from the application
                        // context rather than an activity; CLEAR_TOP removes any activities above
                        // an existing LoginActivity in the task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                }
                else if(isAppOnBackground(context)){
                    ConstantDeclaration.ClearUserSavedData(context);
                    ActivityHomeScreen.session.logoutUserFrmBackground();
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    };


    public static final long DISCONNECT_TIMEOUT = 300000; // 5 min = 5 * 60 * 1000 ms



    @Override
    public void onCreate() {
        super.onCreate();

        context = getApplicationContext();
    }

    public static void resetDisconnectTimer(){
        Log.e("resetDisconnectTimer","resetDisconnectTimer");
        // Removing before posting keeps at most one callback queued, so each call moves the
        // deadline: calls at 0 s and 120 s leave one logout due at 420 s.
        disconnectHandler.removeCallbacks(disconnectCallback);
        disconnectHandler.postDelayed(disconnectCallback, DISCONNECT_TIMEOUT);
    }

    public static void stopDisconnectTimer(){
        Log.e("stopDisconnectTimer","stopDisconnectTimer");
        disconnectHandler.removeCallbacks(disconnectCallback);
    }

    /**
     * This returns true if this app's own process is reported at any importance below
     * IMPORTANCE_FOREGROUND. A null process list gives false.
     */
    public static  boolean isAppOnBackground(Context context) {
        boolean isInBackground = false;

        ActivityManager am = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();

        if(runningProcesses != null){
            String mPackageName = context.getPackageName();

            for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                if (processInfo.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    if (processInfo.processName.equals(mPackageName)) {
                        // Set here as a side effect of the check; nothing in this class resets it
                        // to false.
                        wasInBackground=true;
                        isInBackground = true;
                        break;
                    }
                }
            }

        }

        return isInBackground;
    }

    /**
     * Only the exact IMPORTANCE_FOREGROUND level counts, and only for the process whose name
     * equals the package name; a null process list gives false.
     */
    private static boolean isAppOnForeground(Context context) {
        boolean isInForeground = false;

        ActivityManager am = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();

        if(runningProcesses != null){
            String mPackageName = context.getPackageName();

            for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    if (processInfo.processName.equals(mPackageName)) {
                        isInForeground = true;
                        break;
                    }
                }
            }

        }

        return isInForeground;
    }

}
