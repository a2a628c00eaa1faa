/*
 * Shows a date-of-birth picker that cannot be cancelled and opens on the current date. When a date
 * is set, it writes the date as day-month-year into both the given TextView and the static DATE
 * field.
 */
package com.veldanor.utils;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.TextView;

import com.veldanor.R;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Creates a Dialog with a year, month and day spinners.
 */

public class ClsDatePickerDialog {

    /**
     * Shared by all instances; it stays empty until a date is set, then holds the last date
     * picked.
     */
    public static String DATE = "";

    public void showDatePickerDialog(final Context mContext, final TextView txtDateOfBirth) {

        final Calendar cal = Calendar.getInstance(TimeZone.getDefault());

        DatePickerDialog.OnDateSetListener datePickerListener
                = new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int selectedYear,
                                  int selectedMonth, int selectedDay) {

                try {
                    String year = String.valueOf(selectedYear);
                    // DatePicker months are zero-based and no part is zero-padded, so 5 March 2001
                    // arrives as month 2 and becomes "5-3-2001".
                    String month = String.valueOf(selectedMonth + 1);
                    String day = String.valueOf(selectedDay);

                    DATE = day + "-" + month + "-" + year;
                    txtDateOfBirth.setText(day + "-" + month + "-" + year);
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        };

        try {
            DatePickerDialog datePicker = new DatePickerDialog(mContext, R.style.Theme_AppCompat_DayNight,
                    datePickerListener,
                    cal.get(Calendar.YEAR),
                    cal.get(Calendar.MONTH),
                    cal.get(Calendar.DAY_OF_MONTH));

            // Back presses and outside touches then leave the dialog open, so only its own buttons
            // close it.
            datePicker.setCancelable(false);
            datePicker.setTitle("Select Date of Birth");
            datePicker.show();
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }
}
