/*
 * Stand-in for the Umeng update SDK: the update server is replaced by the release file
 * release.properties among this package's class-path resources, and the download by copying the
 * release's package file (also a resource here) into the app's files.
 */
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class UmengUpdateAgent {
    private static boolean updateOnlyWifi = true;
    private static boolean updateAutoPopup = true;
    private static UmengUpdateListener updateListener;
    private static UmengDownloadListener downloadListener;

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
        updateOnlyWifi = onlyWifi;
    }

    public static void setUpdateAutoPopup(boolean autoPopup) {
        updateAutoPopup = autoPopup;
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        updateListener = listener;
    }

    public static void setOnDownloadListener(UmengDownloadListener listener) {
        downloadListener = listener;
    }

    /** Checks for a newer release and answers on the main looper. */
    public static void update(final Context context) {
        // The release file is read on the caller's thread and only the answer is posted to the
        // main looper; Umeng's SDK asks its server in the background.
        final UpdateResponse release = readRelease();
        final int status;
        if (updateOnlyWifi && !wifiConnected(context)) {
            status = 2;
        } else if (release == null) {
            status = 3;
        } else {
            status = isNewer(release.version, appVersion(context)) ? 0 : 1;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (updateListener != null) {
                    updateListener.onUpdateReturned(status, status == 0 ? release : null);
                }
                if (status == 0 && updateAutoPopup) {
                    showUpdateDialog(context, release);
                }
            }
        });
    }

    public static void showUpdateDialog(final Context context, final UpdateResponse release) {
        new AlertDialog.Builder(context)
                .setTitle("发现新版本")
                .setMessage("最新版本：" + release.version + "\n\n" + release.notes)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The copy runs inside the click on the main thread and nothing is
                        // installed afterwards; Umeng's SDK downloads in the background and then
                        // offers to install the package.
                        int result = download(context, release.packageFile) ? 1 : 0;
                        if (downloadListener != null) {
                            downloadListener.OnDownloadEnd(result);
                        }
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }

    private static UpdateResponse readRelease() {
        try (InputStream in = UmengUpdateAgent.class.getResourceAsStream("release.properties")) {
            if (in == null) {
                return null;
            }
            Properties p = new Properties();
            p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            String version = p.getProperty("version");
            return version == null ? null
                    : new UpdateResponse(version, p.getProperty("notes", ""), p.getProperty("package"));
        } catch (IOException e) {
            return null;
        }
    }

    private static boolean download(Context context, String packageFile) {
        if (packageFile == null) {
            return false;
        }
        try (InputStream in = UmengUpdateAgent.class.getResourceAsStream(packageFile)) {
            if (in == null) {
                return false;
            }
            try (OutputStream out = new FileOutputStream(new File(context.getFilesDir(), packageFile))) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static boolean wifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = cm == null ? null : cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifi != null && wifi.isConnected();
    }

    private static String appVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return null;
        }
    }

    /** Compares dotted version names number by number; a missing app version counts as older. */
    private static boolean isNewer(String latest, String current) {
        if (current == null) {
            return true;
        }
        String[] a = latest.split("\\."), b = current.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? number(a[i]) : 0, y = i < b.length ? number(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }

    private static int number(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
