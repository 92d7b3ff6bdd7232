/*
 * Stand-in for the Umeng social SDK's callbacks.
 */
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

import java.util.Map;

public class SocializeListeners {
    public interface LoginListener {
        /** platform is null for a guest login. */
        void loginSuccessed(SHARE_MEDIA platform, boolean success);

        void loginFailed(int errorCode);

        void dissmiss();
    }

    public interface SnsPostListener {
        void onStart();

        void onComplete(SHARE_MEDIA platform, int status, SocializeEntity entity);
    }

    public interface UMDataListener {
        void onStart();

        void onComplete(int status, Map<String, Object> info);
    }

    public interface SocializeClientListener {
        void onStart();

        void onComplete(int status, SocializeEntity entity);
    }
}
