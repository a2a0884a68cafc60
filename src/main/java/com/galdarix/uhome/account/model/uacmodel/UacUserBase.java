/*
 * Holds the user id from the user base query as a single settable field.
 */
package com.galdarix.uhome.account.model.uacmodel;

/**
 * Base information of the logged-in user, as the user base query returns it.
 */
public class UacUserBase {

    private String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
