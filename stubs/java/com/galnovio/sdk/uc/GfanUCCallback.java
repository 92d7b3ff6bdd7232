/*
 * Stand-in for the user centre's (sign-in service's) login callback.
 */
package com.galnovio.sdk.uc;

import java.io.Serializable;

public interface GfanUCCallback extends Serializable {
    void onSuccess(User user, int loginType);

    void onError(int errorCode);
}
