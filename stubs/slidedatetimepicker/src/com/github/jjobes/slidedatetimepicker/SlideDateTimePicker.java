// Stand-in for the slidedatetimepicker library's SlideDateTimePicker, written for this project:
// show() opens a dialog with a date and a time picker on the given FragmentManager.
package com.github.jjobes.slidedatetimepicker;

import android.support.v4.app.FragmentManager;

import java.util.Date;

public class SlideDateTimePicker {

    public static final String TAG = "tagSlideDateTimeDialogFragment";

    private final FragmentManager fragmentManager;
    private final SlideDateTimeListener listener;
    private final Date initialDate;
    private final Date maxDate;

    private SlideDateTimePicker(Builder builder) {
        fragmentManager = builder.fragmentManager;
        listener = builder.listener;
        initialDate = builder.initialDate;
        maxDate = builder.maxDate;
    }

    /** Opens the picker at the initial date (now when none was given). */
    public void show() {
        SlideDateTimeDialogFragment dialogFragment = SlideDateTimeDialogFragment.newInstance(
                listener, initialDate != null ? initialDate : new Date(), maxDate);
        dialogFragment.show(fragmentManager, TAG);
    }

    public static class Builder {

        private final FragmentManager fragmentManager;
        private SlideDateTimeListener listener;
        private Date initialDate;
        private Date maxDate;

        public Builder(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public Builder setListener(SlideDateTimeListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setInitialDate(Date initialDate) {
            this.initialDate = initialDate;
            return this;
        }

        /** The latest date the user may set. */
        public Builder setMaxDate(Date maxDate) {
            this.maxDate = maxDate;
            return this;
        }

        public SlideDateTimePicker build() {
            return new SlideDateTimePicker(this);
        }
    }
}
