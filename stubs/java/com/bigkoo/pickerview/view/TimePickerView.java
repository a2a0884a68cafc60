// Stand-in for Android-PickerView's TimePickerView (not served): year/month/day/hours/minutes/seconds wheels as chosen by the type flags.
package com.bigkoo.pickerview.view;

import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.view.WheelView;

import java.util.Calendar;

/**
 * Wheel values are the plain numbers (month 1-12). Fields without a wheel keep the start date's
 * values. A date outside the range is moved to the nearest bound day on submit.
 */
public class TimePickerView extends BasePickerView {

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final WheelView[] mWheels = new WheelView[6];
    private final Calendar mDate;

    public TimePickerView(PickerOptions options) {
        super(options);
        mDate = options.date != null ? (Calendar) options.date.clone() : Calendar.getInstance();
        int startYear = options.startDate != null ? options.startDate.get(Calendar.YEAR) : 1900;
        int endYear = options.endDate != null ? options.endDate.get(Calendar.YEAR) : 2100;
        // Only the year wheel follows the start and end dates here. Android-PickerView also
        // narrows the month and day wheels at the range's first and last year, while this stub
        // moves an out-of-range day to the bound day only on submit.
        int[] min = {startYear, 1, 1, 0, 0, 0};
        int[] max = {endYear, 12, 31, 23, 59, 59};
        for (int i = 0; i < 6; i++) {
            if (!options.type[i]) {
                continue;
            }
            final String label = options.labels[i] == null ? "" : options.labels[i];
            WheelView wheel = new WheelView(options.context);
            wheel.setMinValue(min[i]);
            wheel.setMaxValue(max[i]);
            wheel.setWrapSelectorWheel(options.cyclic);
            wheel.setValue(mDate.get(FIELDS[i]) + (i == 1 ? 1 : 0));
            wheel.setFormatter(new NumberPicker.Formatter() {
                @Override
                public String format(int value) {
                    return value + label;
                }
            });
            addWheel(wheel);
            mWheels[i] = wheel;
        }
        NumberPicker.OnValueChangeListener monthChanged = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDays();
            }
        };
        if (mWheels[0] != null) {
            mWheels[0].setOnValueChangedListener(monthChanged);
        }
        if (mWheels[1] != null) {
            mWheels[1].setOnValueChangedListener(monthChanged);
        }
        updateDays();
    }

    /** Limits the day wheel to the length of the chosen month. */
    private void updateDays() {
        if (mWheels[2] != null) {
            mWheels[2].setMaxValue(monthStart().getActualMaximum(Calendar.DAY_OF_MONTH));
            mWheels[2].setWrapSelectorWheel(mPickerOptions.cyclic);
        }
    }

    private int value(int index) {
        return mWheels[index] != null ? mWheels[index].getValue() : mDate.get(FIELDS[index]) + (index == 1 ? 1 : 0);
    }

    /** The first day of the chosen year and month. */
    private Calendar monthStart() {
        Calendar c = (Calendar) mDate.clone();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.YEAR, value(0));
        c.set(Calendar.MONTH, value(1) - 1);
        return c;
    }

    private static int day(Calendar c) {
        return c.get(Calendar.YEAR) * 10000 + c.get(Calendar.MONTH) * 100 + c.get(Calendar.DAY_OF_MONTH);
    }

    private static void setDay(Calendar c, Calendar from) {
        c.set(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    protected void returnData() {
        Calendar c = monthStart();
        c.set(Calendar.DAY_OF_MONTH, Math.min(value(2), c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        for (int i = 3; i < 6; i++) {
            c.set(FIELDS[i], value(i));
        }
        c.set(Calendar.MILLISECOND, 0);
        Calendar start = mPickerOptions.startDate;
        Calendar end = mPickerOptions.endDate;
        if (start != null && day(c) < day(start)) {
            setDay(c, start);
        } else if (end != null && day(c) > day(end)) {
            setDay(c, end);
        }
        if (mPickerOptions.timeSelectListener != null) {
            // This stub passes null as the view, unlike Android-PickerView, which passes the
            // clicked submit view.
            mPickerOptions.timeSelectListener.onTimeSelect(c.getTime(), null);
        }
    }
}
