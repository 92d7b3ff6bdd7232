/*
 * Stand-in for the Umeng update SDK's download callback: 1 when the package was stored, 0 when not.
 */
package com.umeng.update;

public interface UmengDownloadListener {
    void OnDownloadEnd(int result);
}
