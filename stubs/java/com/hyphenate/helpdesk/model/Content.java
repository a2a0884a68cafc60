// Stand-in for the Hyphenate kefu SDK's message content type (the chat service can't be had): common supertype of the contents a Message can carry.
package com.hyphenate.helpdesk.model;

import java.io.Serializable;

public interface Content extends Serializable {
}
