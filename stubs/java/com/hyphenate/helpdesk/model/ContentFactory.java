// Stand-in for the Hyphenate kefu SDK's ContentFactory (the chat service can't be had): hands out the given content, or a new one when it is null.
package com.hyphenate.helpdesk.model;

public class ContentFactory {

    public static VisitorTrack createVisitorTrack(VisitorTrack track) {
        return track != null ? track : new VisitorTrack();
    }

    public static VisitorInfo createVisitorInfo(VisitorInfo info) {
        return info != null ? info : new VisitorInfo();
    }

    public static QueueIdentityInfo createQueueIdentityInfo(QueueIdentityInfo info) {
        return info != null ? info : new QueueIdentityInfo();
    }
}
