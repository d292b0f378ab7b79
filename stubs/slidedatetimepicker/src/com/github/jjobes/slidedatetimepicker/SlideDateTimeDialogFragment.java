// Stand-in for the slidedatetimepicker library's dialog, written for this project: an alert
// dialog holding a DatePicker above a TimePicker, built in code. OK hands the chosen date and
// time, held to the max date, to the listener; Cancel, Back or a touch outside cancel.
package com.github.jjobes.slidedatetimepicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * newInstance puts the initial and optional max dates into the arguments bundle as epoch
 * milliseconds and keeps the listener in a plain field; onCreateDialog reads those values to set
 * up the pickers, and getChosenDate reads the max date again when OK is pressed to hold the result
 * to it.
 */
public class SlideDateTimeDialogFragment extends DialogFragment {

    private static final String ARG_INITIAL_DATE = "initialDate";
    private static final String ARG_MAX_DATE = "maxDate";

    private SlideDateTimeListener listener;
    private DatePicker datePicker;
    private TimePicker timePicker;

    public SlideDateTimeDialogFragment() {
    }

    static SlideDateTimeDialogFragment newInstance(SlideDateTimeListener listener, Date initialDate, Date maxDate) {
        SlideDateTimeDialogFragment fragment = new SlideDateTimeDialogFragment();
        fragment.listener = listener;
        Bundle args = new Bundle();
        args.putLong(ARG_INITIAL_DATE, initialDate.getTime());
        if (maxDate != null) {
            args.putLong(ARG_MAX_DATE, maxDate.getTime());
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getArguments().getLong(ARG_INITIAL_DATE));

        datePicker = new DatePicker(getActivity());
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), null);
        if (getArguments().containsKey(ARG_MAX_DATE)) {
            datePicker.setMaxDate(getArguments().getLong(ARG_MAX_DATE));
        }

        timePicker = new TimePicker(getActivity());
        timePicker.setIs24HourView(DateFormat.is24HourFormat(getActivity()));
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(datePicker);
        layout.addView(timePicker);
        ScrollView scrollView = new ScrollView(getActivity());
        scrollView.addView(layout);

        return new AlertDialog.Builder(getActivity())
                .setView(scrollView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onDateTimeSet(getChosenDate());
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onDateTimeCancel();
                    }
                })
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        listener.onDateTimeCancel();
    }

    /** The date and time on the pickers, seconds cleared, no later than the max date. */
    private Date getChosenDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                timePicker.getCurrentHour(), timePicker.getCurrentMinute());
        Date date = calendar.getTime();
        if (getArguments().containsKey(ARG_MAX_DATE) && date.getTime() > getArguments().getLong(ARG_MAX_DATE)) {
            date = new Date(getArguments().getLong(ARG_MAX_DATE));
        }
        return date;
    }
}
