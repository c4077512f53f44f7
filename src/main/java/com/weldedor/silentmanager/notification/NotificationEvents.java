package com.weldedor.silentmanager.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.weldedor.silentmanager.view.MainActivity;

public class NotificationEvents {

  public static void okBut(final Context context) {
    NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    Intent fullScreen = new Intent(context, MainActivity.class);
    fullScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(fullScreen);
    // Must match the id the notification was posted with, or it stays visible.
    nm.cancel(651920);

    context.getSharedPreferences("SilentManager", 0);
  }

  /**
   * Unlike okBut, dismissing records the time under "lastTime" in the SilentManager preferences.
   * apply() writes asynchronously.
   */
  public static void cancel(final Context context) {
    NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    nm.cancel(651920);

    SharedPreferences settings = context.getSharedPreferences("SilentManager", 0);
    SharedPreferences.Editor editor = settings.edit();
    editor.putLong("lastTime", System.currentTimeMillis());
    editor.apply();
  }
}
