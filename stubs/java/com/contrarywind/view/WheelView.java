// Stand-in for contrarywind's WheelView (Android-PickerView is not served): one picker wheel, here a NumberPicker.
package com.contrarywind.view;

import android.content.Context;
import android.widget.NumberPicker;

/**
 * Unlike a plain NumberPicker, setValue also tells the value-change listener when the value
 * changes, as a user scroll does, so the pickers' linked wheels follow a host that sets values.
 */
public class WheelView extends NumberPicker {

    public enum DividerType {
        FILL, WRAP
    }

    private OnValueChangeListener mListener;

    public WheelView(Context context) {
        super(context);
    }

    @Override
    public void setOnValueChangedListener(OnValueChangeListener listener) {
        super.setOnValueChangedListener(listener);
        mListener = listener;
    }

    @Override
    public void setValue(int value) {
        int old = getValue();
        super.setValue(value);
        if (mListener != null && getValue() != old) {
            mListener.onValueChange(this, old, getValue());
        }
    }
}
