// Stand-in for Android-PickerView's BasePickerView (not served): a Dialog with a cancel/title/submit row above a row of wheels.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.bigkoo.pickerview.listener.OnDismissListener;
import com.contrarywind.view.WheelView;

public abstract class BasePickerView {

    protected final PickerOptions mPickerOptions;
    private final Dialog mDialog;
    private final LinearLayout mWheelRow;
    private OnDismissListener mOnDismissListener;

    protected BasePickerView(PickerOptions options) {
        mPickerOptions = options;
        Context context = options.context;

        TextView cancel = textView(context, options.textContentCancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView title = textView(context, options.textContentTitle);
        title.setGravity(Gravity.CENTER);
        TextView submit = textView(context, options.textContentConfirm);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnData();
                dismiss();
            }
        });

        LinearLayout titleRow = new LinearLayout(context);
        titleRow.addView(cancel);
        titleRow.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        titleRow.addView(submit);

        mWheelRow = new LinearLayout(context);
        mWheelRow.setGravity(Gravity.CENTER);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(titleRow);
        root.addView(mWheelRow);

        // This stub always builds a Dialog. Android-PickerView adds the picker to the activity's
        // decor view and builds a Dialog only when dialog mode is on, so there getDialog gives
        // null otherwise.
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(root);
        mDialog.setCanceledOnTouchOutside(options.cancelable);
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mOnDismissListener != null) {
                    mOnDismissListener.onDismiss(BasePickerView.this);
                }
            }
        });
    }

    private static TextView textView(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setPadding(40, 30, 40, 30);
        return view;
    }

    /** Adds a wheel to the wheel row, in order from left to right. */
    protected void addWheel(WheelView wheel) {
        mWheelRow.addView(wheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    }

    /** Reports the current selection to the builder's listener; called on submit, before dismiss. */
    protected abstract void returnData();

    public BasePickerView setOnDismissListener(OnDismissListener listener) {
        mOnDismissListener = listener;
        return this;
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    /**
     * The picker's dialog: its content holds the cancel and submit TextViews (found by their
     * text) and one NumberPicker (a WheelView) per shown wheel.
     */
    public Dialog getDialog() {
        return mDialog;
    }
}
