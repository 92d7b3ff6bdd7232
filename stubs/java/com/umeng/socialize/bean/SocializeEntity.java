/*
 * Stand-in for the Umeng social SDK's entity: the named subject that posts are made for.
 */
package com.umeng.socialize.bean;

public class SocializeEntity {
    public final String name;

    public SocializeEntity(String name) {
        this.name = name;
    }
}
