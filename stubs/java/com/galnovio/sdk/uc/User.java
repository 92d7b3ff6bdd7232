/*
 * Stand-in for the user centre's (sign-in service's) account: the signed-in user's id and name.
 */
package com.galnovio.sdk.uc;

import java.io.Serializable;

public class User implements Serializable {
    private static final long serialVersionUID = 1L;
    private long uid;
    private String userName;

    public User(long uid, String userName) {
        this.uid = uid;
        this.userName = userName;
    }

    public long getUid() {
        return uid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
