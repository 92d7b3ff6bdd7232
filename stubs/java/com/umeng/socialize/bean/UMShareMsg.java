/*
 * Stand-in for the Umeng social SDK's share message: text and an optional media attachment.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.media.UMediaObject;

public class UMShareMsg {
    public String text;
    private UMediaObject media;

    public void setMediaData(UMediaObject media) {
        this.media = media;
    }
}
