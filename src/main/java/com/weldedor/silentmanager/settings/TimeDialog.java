/*
 * A preference that edits a time of day through a TimePicker dialog and stores it as an "HH:mm"
 * string, showing the stored time as its summary.
 */
package com.weldedor.silentmanager.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import com.weldedor.silentmanager.free.R;

public class TimeDialog extends DialogPreference {

  private String defaultCValue;

  public TimeDialog(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    setDialogLayoutResource(R.layout.time_picker_dialog);
    setPositiveButtonText(android.R.string.ok);
    setNegativeButtonText(android.R.string.cancel);
    // The raw android:defaultValue attribute gives the picker a starting time before anything has
    // been persisted.
    defaultCValue = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "defaultValue");
    setDialogIcon(null);

  }

  @Override
  protected View onCreateView(final ViewGroup parent) {
    // The summary shows the persisted time, or stays empty if none is stored yet.
    setSummary(getPersistedString(""));
    return super.onCreateView(parent);
  }

  @Override
  protected void onBindDialogView(final View v) {
    super.onBindDialogView(v);
    TimePicker tp = (TimePicker) v.findViewById(R.id.time_picker);
    String oldP = getPersistedString(defaultCValue);
    // The value must have the form hours:minutes in 24-hour numbers; the first part sets the hour
    // and the second the minute.
    String[] time = oldP.split(":");
    tp.setCurrentHour(Integer.parseInt(time[0]));
    tp.setCurrentMinute(Integer.parseInt(time[1]));
  }

  @Override
  public void onClick(final DialogInterface dialog, final int which) {
    // Only OK saves; cancel leaves the stored time unchanged.
    if (which == DialogInterface.BUTTON_POSITIVE) {
      TimePicker tp = (TimePicker) getDialog().findViewById(R.id.time_picker);
      String hours = String.valueOf(tp.getCurrentHour());
      String minutes = String.valueOf(tp.getCurrentMinute());
      // Single digits are padded, so hour 7 and minute 5 are stored as "07:05" in a fixed
      // two-digit form.
      if (hours.length() == 1) {
        hours = "0" + hours;
      }
      if (minutes.length() == 1) {
        minutes = "0" + minutes;
      }

      persistString(hours + ":" + minutes);
      setSummary(hours + ":" + minutes);
    }
  }
}
