/*
 * Handles the two notification actions, opening the main screen or dismissing. Both cancel the
 * notification whose id comes from MyRingChangerBroadcastReciver.
 */
package com.weldedor.silentmanager.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.weldedor.silentmanager.call.MyRingChangerBroadcastReciver;
import com.weldedor.silentmanager.view.MainActivity;

public class NotificationEvents {

  public static void okBut(final Context context) {
    NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    Intent fullScreen = new Intent(context, MainActivity.class);
    // Starting an activity from a non-activity context, such as a receiver, needs
    // FLAG_ACTIVITY_NEW_TASK.
    fullScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(fullScreen);
    nm.cancel(MyRingChangerBroadcastReciver.NOTIFICATION_ID);

    context.getSharedPreferences("SilentManager", Context.MODE_PRIVATE);
  }

  public static void cancel(final Context context) {
    NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    nm.cancel(MyRingChangerBroadcastReciver.NOTIFICATION_ID);

    // A dismissal records the current time in milliseconds under lastTime in the SilentManager
    // preferences; apply writes it asynchronously.
    SharedPreferences settings = context.getSharedPreferences("SilentManager", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();
    editor.putLong("lastTime", System.currentTimeMillis());
    editor.apply();
  }
}
