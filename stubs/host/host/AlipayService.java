/*
 * Stand-in for the Alipay secure-pay service (package com.alipay.android.app): the installed
 * package and the bound IAlixPay service. Pay answers that the user left without paying (6001)
 * unless a test's own call to answerPaid() makes it answer 9000.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.alipay.android.app.IAlixPay;
import com.alipay.android.app.IRemoteServiceCallback;

import org.robolectric.RuntimeEnvironment;

public class AlipayService extends IAlixPay.Stub {
    public static final String PACKAGE = "com.alipay.android.app";

    private static volatile boolean paid;

    /** Installs the package and makes binding to IAlixPay reach a new service. */
    public static void install() {
        paid = false;
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(IAlixPay.class.getName()).setPackage(PACKAGE),
                new ComponentName(PACKAGE, PACKAGE + ".MspService"), new AlipayService());
    }

    public static void uninstall() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage(PACKAGE);
    }

    /** The user pays in Alipay: Pay answers 9000 from now on. */
    public static void answerPaid() {
        paid = true;
    }

    public String Pay(String orderInfo) {
        return paid ? "resultStatus={9000};memo={};result={" + orderInfo + "}"
                : "resultStatus={6001};memo={用户中途取消};result={}";
    }

    public void registerCallback(IRemoteServiceCallback callback) {
    }

    public void unregisterCallback(IRemoteServiceCallback callback) {
    }
}
