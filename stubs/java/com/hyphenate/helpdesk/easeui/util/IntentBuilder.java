// Stand-in for the Hyphenate kefu EaseUI IntentBuilder (the vendor's chat screen can't be had): builds an Intent for the stand-in action "com.hyphenate.helpdesk.CHAT" carrying the chat settings as extras (the queue name and the visitor info as text).
package com.hyphenate.helpdesk.easeui.util;

import android.content.Context;
import android.content.Intent;

import com.hyphenate.helpdesk.model.QueueIdentityInfo;
import com.hyphenate.helpdesk.model.VisitorInfo;

public class IntentBuilder {
    private static final String ACTION_CHAT = "com.hyphenate.helpdesk.CHAT";

    private final Context context;
    private String serviceIMNumber;
    private String titleName;
    private boolean showUserNick;
    private QueueIdentityInfo scheduleQueue;
    private VisitorInfo visitorInfo;

    public IntentBuilder(Context context) {
        this.context = context;
    }

    public IntentBuilder setServiceIMNumber(String serviceIMNumber) {
        this.serviceIMNumber = serviceIMNumber;
        return this;
    }

    public IntentBuilder setTitleName(String titleName) {
        this.titleName = titleName;
        return this;
    }

    public IntentBuilder setShowUserNick(boolean showUserNick) {
        this.showUserNick = showUserNick;
        return this;
    }

    public IntentBuilder setScheduleQueue(QueueIdentityInfo scheduleQueue) {
        this.scheduleQueue = scheduleQueue;
        return this;
    }

    public IntentBuilder setVisitorInfo(VisitorInfo visitorInfo) {
        this.visitorInfo = visitorInfo;
        return this;
    }

    public Intent build() {
        // This stub targets an implicit action inside the app's own package and passes the queue
        // and visitor info as toString text, where the kefu SDK's builder names its chat activity
        // class and passes those objects themselves.
        Intent intent = new Intent(ACTION_CHAT);
        intent.setPackage(context.getPackageName());
        intent.putExtra("im_number", serviceIMNumber);
        intent.putExtra("title_name", titleName);
        intent.putExtra("show_user_nick", showUserNick);
        intent.putExtra("schedule_queue", scheduleQueue == null ? null : scheduleQueue.toString());
        intent.putExtra("visitor_info", visitorInfo == null ? null : visitorInfo.toString());
        return intent;
    }
}
