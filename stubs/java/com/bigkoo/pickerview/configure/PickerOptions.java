// Stand-in for Android-PickerView's PickerOptions (not served): what a builder hands to its picker view.
package com.bigkoo.pickerview.configure;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class PickerOptions {

    public Context context;
    public OnTimeSelectListener timeSelectListener;
    public OnOptionsSelectListener optionsSelectListener;

    public String textContentTitle = "";
    public String textContentConfirm = "确定";
    public String textContentCancel = "取消";
    public boolean cancelable = true;

    /** Time picker: shown wheels in the order year, month, day, hours, minutes, seconds. */
    public boolean[] type = new boolean[]{true, true, true, false, false, false};
    /** Time picker: text after each wheel's value, same order as type; null shows none. */
    public String[] labels = new String[6];
    public Calendar date;
    public Calendar startDate;
    public Calendar endDate;
    public boolean cyclic;

    /** Options picker: whether each of the three wheels wraps around. */
    public boolean[] optionsCyclic = new boolean[3];
}
