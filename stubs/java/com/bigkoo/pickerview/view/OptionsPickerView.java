// Stand-in for Android-PickerView's OptionsPickerView (not served): one to three linked wheels over a cascading list.
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.view.WheelView;

import java.util.Collections;
import java.util.List;

/**
 * Wheel values are item indexes. Changing the first wheel refills the second from options2 and
 * the third from options3, changing the second refills the third. A level without a list is not
 * shown; an empty list shows one blank row.
 */
public class OptionsPickerView<T> extends BasePickerView {

    private final WheelView[] mWheels = new WheelView[3];
    private final int[] mSelected = new int[3];
    private List<T> mOptions1;
    private List<List<T>> mOptions2;
    private List<List<List<T>>> mOptions3;

    public OptionsPickerView(PickerOptions options) {
        super(options);
        for (int i = 0; i < 3; i++) {
            mWheels[i] = new WheelView(options.context);
            mWheels[i].setVisibility(View.GONE);
            addWheel(mWheels[i]);
        }
        mWheels[0].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                refresh(1);
                refresh(2);
            }
        });
        mWheels[1].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                refresh(2);
            }
        });
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        mOptions1 = options1Items;
        mOptions2 = options2Items;
        mOptions3 = options3Items;
        for (int i = 0; i < 3; i++) {
            refresh(i);
        }
        applySelection();
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        mSelected[0] = option1;
        mSelected[1] = option2;
        mSelected[2] = option3;
        applySelection();
    }

    private void applySelection() {
        for (int i = 0; i < 3; i++) {
            refresh(i);
            mWheels[i].setValue(mSelected[i]);
        }
    }

    /** The items of wheel level for the current selection above it, or null if the level is absent. */
    private List<T> items(int level) {
        int i1 = mWheels[0].getValue();
        int i2 = mWheels[1].getValue();
        List<T> items;
        if (level == 0) {
            return mOptions1;
        } else if (level == 1) {
            if (mOptions2 == null) {
                return null;
            }
            items = i1 < mOptions2.size() ? mOptions2.get(i1) : null;
        } else {
            if (mOptions3 == null) {
                return null;
            }
            List<List<T>> level3 = i1 < mOptions3.size() ? mOptions3.get(i1) : null;
            items = level3 != null && i2 < level3.size() ? level3.get(i2) : null;
        }
        return items != null ? items : Collections.<T>emptyList();
    }

    private void refresh(int level) {
        WheelView wheel = mWheels[level];
        List<T> items = items(level);
        if (items == null) {
            wheel.setVisibility(View.GONE);
            return;
        }
        String[] values = new String[Math.max(1, items.size())];
        values[0] = "";
        for (int i = 0; i < items.size(); i++) {
            values[i] = String.valueOf(items.get(i));
        }
        wheel.setVisibility(View.VISIBLE);
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(values.length - 1);
        wheel.setDisplayedValues(values);
        wheel.setWrapSelectorWheel(mPickerOptions.optionsCyclic[level]);
    }

    @Override
    protected void returnData() {
        int[] picked = new int[3];
        for (int i = 0; i < 3; i++) {
            picked[i] = mWheels[i].getVisibility() == View.VISIBLE ? mWheels[i].getValue() : 0;
        }
        if (mPickerOptions.optionsSelectListener != null) {
            // This stub passes null as the view, unlike Android-PickerView, which passes the
            // clicked submit view.
            mPickerOptions.optionsSelectListener.onOptionsSelect(picked[0], picked[1], picked[2], null);
        }
    }
}
