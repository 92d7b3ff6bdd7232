/*
 * Stand-in for the Umeng social SDK's media attachment type.
 */
package com.umeng.socialize.media;

public interface UMediaObject {
    enum MediaType { IMAGE }
}
