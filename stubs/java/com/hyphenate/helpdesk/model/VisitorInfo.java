// Stand-in for the Hyphenate kefu SDK's VisitorInfo (the chat service can't be had): the visitor's details shown to the agent.
package com.hyphenate.helpdesk.model;

public class VisitorInfo implements Content {
    private String nickName;
    private String name;
    private String phone;
    private String companyName;
    private String email;
    private String qq;
    private String description;

    VisitorInfo() {
    }

    public VisitorInfo nickName(String nickName) {
        this.nickName = nickName;
        return this;
    }

    public VisitorInfo name(String name) {
        this.name = name;
        return this;
    }

    public VisitorInfo phone(String phone) {
        this.phone = phone;
        return this;
    }

    public VisitorInfo companyName(String companyName) {
        this.companyName = companyName;
        return this;
    }

    public VisitorInfo email(String email) {
        this.email = email;
        return this;
    }

    public VisitorInfo qq(String qq) {
        this.qq = qq;
        return this;
    }

    public VisitorInfo description(String description) {
        this.description = description;
        return this;
    }
}
