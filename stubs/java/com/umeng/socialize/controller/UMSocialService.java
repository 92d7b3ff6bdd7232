/*
 * Stand-in for the Umeng social SDK's service. The social server is replaced by in-memory state:
 * one account per platform (made at its first login) and the texts already posted per platform.
 * Login state belongs to the service.
 */
package com.umeng.socialize.controller;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.UMShareMsg;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UMSocialService {
    static final int OK = 200, NOT_AUTHORIZED = -101, REPEATED = 5016, CANCELLED = -1;
    private static final Map<SHARE_MEDIA, Map<String, Object>> accounts = new EnumMap<>(SHARE_MEDIA.class);
    private static final Map<SHARE_MEDIA, Set<String>> posts = new EnumMap<>(SHARE_MEDIA.class);
    private static long nextUid = 100001;

    private final SocializeEntity entity;
    private final SocializeConfig config = new SocializeConfig();
    private final Set<SHARE_MEDIA> loggedIn = EnumSet.noneOf(SHARE_MEDIA.class);

    UMSocialService(String entityName) {
        entity = new SocializeEntity(entityName);
    }

    public SocializeConfig getConfig() {
        return config;
    }

    /** Lists the configured platforms and a guest entry; guest answers a null platform. */
    public void showLoginDialog(Context context, final SocializeListeners.LoginListener listener) {
        final List<SHARE_MEDIA> platforms = config.getPlatforms();
        String[] names = new String[platforms.size() + 1];
        for (int i = 0; i < platforms.size(); i++) {
            names[i] = platforms.get(i).getDisplayName();
        }
        names[platforms.size()] = "游客";
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("请选择登录方式")
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        SHARE_MEDIA platform = which < platforms.size() ? platforms.get(which) : null;
                        if (platform != null) {
                            login(platform);
                        }
                        listener.loginSuccessed(platform, true);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        listener.loginFailed(CANCELLED);
                    }
                })
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                listener.dissmiss();
            }
        });
        dialog.show();
    }

    /**
     * onStart and onComplete both run on the caller's thread before postShare returns, with no
     * network; Umeng's SDK posts over the network and reports the result later.
     */
    public void postShare(Context context, SHARE_MEDIA platform, UMShareMsg msg,
                          SocializeListeners.SnsPostListener listener) {
        listener.onStart();
        int status;
        synchronized (UMSocialService.class) {
            Set<String> posted = posts.get(platform);
            if (posted == null) {
                posts.put(platform, posted = new HashSet<>());
            }
            if (!loggedIn.contains(platform)) {
                status = NOT_AUTHORIZED;
            } else {
                status = posted.add(msg.text) ? OK : REPEATED;
            }
        }
        listener.onComplete(platform, status, entity);
    }

    /**
     * As with postShare, the answer comes synchronously here, not after a network request as in
     * Umeng's SDK.
     */
    public void getPlatformInfo(Context context, SHARE_MEDIA platform, SocializeListeners.UMDataListener listener) {
        listener.onStart();
        if (loggedIn.contains(platform)) {
            listener.onComplete(OK, new LinkedHashMap<>(accounts.get(platform)));
        } else {
            listener.onComplete(NOT_AUTHORIZED, null);
        }
    }

    public void loginout(Context context, SocializeListeners.SocializeClientListener listener) {
        if (listener != null) {
            listener.onStart();
        }
        loggedIn.clear();
        if (listener != null) {
            listener.onComplete(OK, entity);
        }
    }

    private void login(SHARE_MEDIA platform) {
        synchronized (UMSocialService.class) {
            if (!accounts.containsKey(platform)) {
                Map<String, Object> account = new LinkedHashMap<>();
                long uid = nextUid++;
                account.put("uid", String.valueOf(uid));
                account.put("screen_name", "忍者" + uid);
                accounts.put(platform, account);
            }
        }
        loggedIn.add(platform);
    }
}
