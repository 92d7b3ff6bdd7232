/*
 * Stand-in for the Alipay secure-pay service's interface: Pay takes the order info string and
 * answers the result string; Stub is the binder the service hands out.
 */
package com.alipay.android.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

public interface IAlixPay {
    String Pay(String orderInfo) throws RemoteException;

    void registerCallback(IRemoteServiceCallback callback) throws RemoteException;

    void unregisterCallback(IRemoteServiceCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IAlixPay {
        public static IAlixPay asInterface(IBinder binder) {
            // Remote binders give null, unlike AIDL's proxy.
            return binder instanceof IAlixPay ? (IAlixPay) binder : null;
        }
    }
}
