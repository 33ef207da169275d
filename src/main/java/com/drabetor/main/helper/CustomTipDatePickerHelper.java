package com.drabetor.main.helper;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Date and date-time pickers of the template form. Months are reported 1-based; hour and minute
 * are -1 when no time was picked.
 */
public class CustomTipDatePickerHelper {

    public interface CustomTipDataResultListener {
        void onDataTimeResult(int year, int month, int date, int hour, int minute);
    }

    /** Picks a date, today preselected (initial and title are unused: the callers pass none). */
    public static void showDatePicker(Activity activity, Calendar initial, String title,
                                      final CustomTipDataResultListener listener) {
        pickDate(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months are 0-based, so adding 1 reports January as 1. Hour and minute
                // are -1 because no time was picked.
                listener.onDataTimeResult(year, month + 1, dayOfMonth, -1, -1);
            }
        });
    }

    /** Picks a date, then a time; cancelling the time keeps the date alone. */
    public static void showTimePicker(final Activity activity, Calendar initial, String title,
                                      final CustomTipDataResultListener listener) {
        // The time dialog preselects the hour and minute taken when the date dialog opened, not
        // when the time dialog opens.
        final Calendar start = Calendar.getInstance();
        pickDate(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, final int year, final int month, final int dayOfMonth) {
                // A 24-hour clock, because the last argument is true.
                TimePickerDialog dialog = new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        listener.onDataTimeResult(year, month + 1, dayOfMonth, hourOfDay, minute);
                    }
                }, start.get(Calendar.HOUR_OF_DAY), start.get(Calendar.MINUTE), true);
                // Cancelling the time dialog still reports the date, with -1 for hour and minute.
                // Dismissing the date dialog reports nothing.
                dialog.setOnCancelListener(d -> listener.onDataTimeResult(year, month + 1, dayOfMonth, -1, -1));
                dialog.show();
            }
        });
    }

    private static void pickDate(Activity activity, DatePickerDialog.OnDateSetListener l) {
        // Always opens on today, with no minimum or maximum date set.
        Calendar c = Calendar.getInstance();
        new DatePickerDialog(activity, l, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }
}
