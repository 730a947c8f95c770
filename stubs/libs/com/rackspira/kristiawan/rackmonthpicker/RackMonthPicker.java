// Stand-in for RackMonthPicker (not served by any registry here): a small month-and-year picker,
// an AppCompat AlertDialog with a month and a year NumberPicker, that starts at the current month
// and hands the choice to its listeners.
package com.rackspira.kristiawan.rackmonthpicker;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.rackspira.kristiawan.rackmonthpicker.listener.DateMonthDialogListener;
import com.rackspira.kristiawan.rackmonthpicker.listener.OnCancelMonthDialogListener;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

public class RackMonthPicker {
    private final Context context;
    private Locale locale = Locale.getDefault();
    private DateMonthDialogListener positive;
    private OnCancelMonthDialogListener negative;

    public RackMonthPicker(Context context) {
        this.context = context;
    }

    public RackMonthPicker setLocale(Locale locale) {
        this.locale = locale;
        return this;
    }

    public RackMonthPicker setPositiveButton(DateMonthDialogListener listener) {
        positive = listener;
        return this;
    }

    public RackMonthPicker setNegativeButton(OnCancelMonthDialogListener listener) {
        negative = listener;
        return this;
    }

    public void show() {
        Calendar now = Calendar.getInstance();
        final String[] names = new DateFormatSymbols(locale).getMonths();
        // Month and year are picked on two NumberPicker wheels in this stub, unlike the library's
        // own dialog, which shows a grid of months with a year that is stepped by arrows.
        final NumberPicker month = new NumberPicker(context);
        month.setMinValue(1);
        month.setMaxValue(12);
        month.setDisplayedValues(java.util.Arrays.copyOf(names, 12));
        month.setValue(now.get(Calendar.MONTH) + 1);
        final NumberPicker year = new NumberPicker(context);
        year.setMinValue(now.get(Calendar.YEAR) - 10);
        year.setMaxValue(now.get(Calendar.YEAR) + 1);
        year.setValue(now.get(Calendar.YEAR));
        LinearLayout row = new LinearLayout(context);
        row.addView(month);
        row.addView(year);

        final AlertDialog[] dialog = new AlertDialog[1];
        dialog[0] = new AlertDialog.Builder(context)
                .setView(row)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (positive == null) return;
                        Calendar picked = Calendar.getInstance();
                        picked.clear();
                        picked.set(year.getValue(), month.getValue() - 1, 1);
                        positive.onDateMonth(month.getValue(), 1, picked.getActualMaximum(Calendar.DAY_OF_MONTH),
                                year.getValue(), names[month.getValue() - 1] + ", " + year.getValue());
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (negative != null) negative.onCancel(dialog[0]);
                    }
                })
                .create();
        dialog[0].show();
    }
}
