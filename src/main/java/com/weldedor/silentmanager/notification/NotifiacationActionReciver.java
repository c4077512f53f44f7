/*
 * Dispatches a notification button press to NotificationEvents according to its integer action
 * extra.
 */
package com.weldedor.silentmanager.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.weldedor.silentmanager.util.UnknownStateException;

public class NotifiacationActionReciver extends BroadcastReceiver {

  @Override
  public void onReceive(final Context context, final Intent intent) {
    // A missing extra yields -1 and falls to the default branch; any value other than 1 or 3
    // throws UnknownStateException.
    int action = intent.getIntExtra("action", -1);
    switch (action) {
      case 1: // Start app
        NotificationEvents.okBut(context);
        break;
      case 3: // Dismiss notification
        NotificationEvents.cancel(context);
        break;
      default:
        throw (new UnknownStateException("action " + action));
    }
  }
}
