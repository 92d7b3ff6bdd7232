/*
 * Stand-in for the Umeng social SDK's platform list, each with the name its login dialog shows.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    SINA("新浪微博"), TENCENT("腾讯微博"), QZONE("QQ空间"), DOUBAN("豆瓣"), RENREN("人人网");

    private final String displayName;

    SHARE_MEDIA(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
