// Stand-in for RackMonthPicker (not served by any registry here).
package com.rackspira.kristiawan.rackmonthpicker.listener;

public interface DateMonthDialogListener {
    /** month is 1-based; startDate is the first and endDate the last day of that month. */
    void onDateMonth(int month, int startDate, int endDate, int year, String monthLabel);
}
