/*
 * Stand-in for the Umeng social SDK's configuration: the platforms the login dialog offers, and
 * whether mail and SMS sharing are on.
 */
package com.umeng.socialize.bean;

import java.util.Arrays;
import java.util.List;

public class SocializeConfig {
    private List<SHARE_MEDIA> platforms = Arrays.asList(SHARE_MEDIA.values());
    private boolean shareMail = true;
    private boolean shareSms = true;

    public void setPlatforms(SHARE_MEDIA... platforms) {
        this.platforms = Arrays.asList(platforms);
    }

    public List<SHARE_MEDIA> getPlatforms() {
        return platforms;
    }

    public void setShareMail(boolean shareMail) {
        this.shareMail = shareMail;
    }

    public void setShareSms(boolean shareSms) {
        this.shareSms = shareSms;
    }
}
