/*
 * A TextView that opens a DatePickerDialog when tapped and reports the picked date to an optional
 * OnDateSelectListener. Each constructor runs init, which installs the click handler, and the
 * dialog calls back into onDateSet on this view.
 */
package com.dalteren.anqi.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;

public class CustomDatePickTextView extends TextView implements DatePickerDialog.OnDateSetListener {

    /**
     * Date the dialog opens on. init sets it to the current time and no shown code changes it, so
     * each tap starts from that date.
     */
    protected Calendar c;

    public CustomDatePickTextView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public CustomDatePickTextView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomDatePickTextView(final Context context) {
        super(context);
        init(context);
    }

    private void init(final Context context) {
        c = Calendar.getInstance();
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            	// Passing this view as the listener routes the confirmed date to onDateSet.
            	DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), CustomDatePickTextView.this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            	datePickerDialog.show();
            }
        });
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // With no listener the pick is dropped. Picking March gives monthOfYear 2, which is
        // forwarded as month 3.
        if (onDateSelectListener != null) {
            // DatePicker months are zero-based
            onDateSelectListener.onDateSelect(this, year, monthOfYear + 1, dayOfMonth);
        }
    }

    public interface OnDateSelectListener {
        public void onDateSelect(View v, int year, int month, int dayOfMonth);
    }

    private OnDateSelectListener onDateSelectListener;

    public void setOnDateSelectListener(OnDateSelectListener onDateSelectListener) {
        this.onDateSelectListener = onDateSelectListener;
    }
}
