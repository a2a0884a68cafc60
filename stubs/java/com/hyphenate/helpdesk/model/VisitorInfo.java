// Stand-in for the Hyphenate kefu SDK's VisitorInfo (the chat service can't be had): the visitor's details shown to the agent.
package com.hyphenate.helpdesk.model;

import com.alibaba.fastjson.JSONObject;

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

    /** The details as JSON text, as the chat screen receives them. */
    @Override
    public String toString() {
        JSONObject json = new JSONObject(true);
        json.put("nickName", nickName);
        json.put("name", name);
        json.put("phone", phone);
        json.put("companyName", companyName);
        json.put("email", email);
        json.put("qq", qq);
        json.put("description", description);
        return json.toJSONString();
    }
}
