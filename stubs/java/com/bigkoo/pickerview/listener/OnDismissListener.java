// Stand-in for Android-PickerView's OnDismissListener (not served): told when a picker closes, after submit or cancel.
package com.bigkoo.pickerview.listener;

public interface OnDismissListener {
    void onDismiss(Object o);
}
