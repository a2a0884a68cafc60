/*
 * A dialog using the notitle_dialog style, or a theme the caller passes, that shows the
 * smartconfig layout and lets callers attach a click handler to its cancel text.
 */
package com.dorvolin.ltyx.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dorvolin.ltyx.R;

public class SmartConfigDialog extends Dialog {

    private Context mContext;
    private TextView button;

    public SmartConfigDialog(Context context) {
        super(context, R.style.notitle_dialog);
        mContext = context;
        setContentView(R.layout.smartconfig_dialog);
        // The lookup must come after setContentView, or findViewById finds no view.
        button = findViewById(R.id.btn_cancel_text);
    }

    /**
     * Overloads Dialog's own setOnCancelListener with a View click listener: the handler runs when
     * the cancel text is tapped, and nothing here dismisses the dialog.
     */
    public void setOnCancelListener(View.OnClickListener onClickListener){
        button.setOnClickListener(onClickListener);
    }

    /**
     * Uses the given theme and the smartconfig layout.
     */
    public SmartConfigDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
        setContentView(R.layout.smartconfig_dialog);
        button = findViewById(R.id.btn_cancel_text);

    }
}
