/*
 * Plain holder for one User, set and read through its accessors.
 */
package com.evvaria.domain.response;

import com.evvaria.domain.User;

public class ResponseUser {
    private User mUser;

    public ResponseUser() {
    }

    public User getUser() {
        return mUser;
    }

    public void setUser(User user) {
        this.mUser = user;
    }
}
