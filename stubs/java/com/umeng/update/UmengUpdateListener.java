/*
 * Stand-in for the Umeng update SDK's result callback: 0 newer release, 1 none, 2 no Wi-Fi,
 * 3 no answer.
 */
package com.umeng.update;

public interface UmengUpdateListener {
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
