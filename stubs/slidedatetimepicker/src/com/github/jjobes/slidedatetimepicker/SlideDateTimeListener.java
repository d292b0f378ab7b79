// Stand-in for the slidedatetimepicker library's SlideDateTimeListener, written for this
// project: told the date and time the user set in a SlideDateTimePicker, or that he cancelled.
package com.github.jjobes.slidedatetimepicker;

import java.util.Date;

public abstract class SlideDateTimeListener {

    public abstract void onDateTimeSet(Date date);

    /** Called when the user leaves the picker by Cancel, Back or a touch outside it. */
    public void onDateTimeCancel() {
    }
}
