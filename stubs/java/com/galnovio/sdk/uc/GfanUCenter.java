/*
 * Stand-in for the user centre (sign-in service): a plain dialog asks for a user name. OK with a
 * name signs in as that user, whose uid is derived stably from the name; an empty name or cancel
 * is a failed login.
 */
package com.galnovio.sdk.uc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

public class GfanUCenter {
    public static final int LOGIN_TYPE_NAME = 1;
    public static final int ERROR_EMPTY_NAME = -1;
    public static final int ERROR_CANCELLED = -2;

    public static void login(Activity activity, GfanUCCallback callback) {
        show(activity, "机锋账号登录", callback);
    }

    public static void chooseAccount(Activity activity, GfanUCCallback callback) {
        show(activity, "切换账号", callback);
    }

    public static long uidOf(String name) {
        return name.hashCode() & 0x7fffffffL;
    }

    private static void show(Activity activity, String title, final GfanUCCallback callback) {
        final EditText name = new EditText(activity);
        name.setHint("用户名");
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(name)
                .setPositiveButton("登录", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String userName = name.getText().toString().trim();
                        if (userName.length() == 0) {
                            callback.onError(ERROR_EMPTY_NAME);
                        } else {
                            callback.onSuccess(new User(uidOf(userName), userName), LOGIN_TYPE_NAME);
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onError(ERROR_CANCELLED);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        callback.onError(ERROR_CANCELLED);
                    }
                })
                .show();
    }
}
