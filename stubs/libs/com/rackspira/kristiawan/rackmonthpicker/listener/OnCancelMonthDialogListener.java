// Stand-in for RackMonthPicker (not served by any registry here).
package com.rackspira.kristiawan.rackmonthpicker.listener;

import android.support.v7.app.AlertDialog;

public interface OnCancelMonthDialogListener {
    void onCancel(AlertDialog dialog);
}
