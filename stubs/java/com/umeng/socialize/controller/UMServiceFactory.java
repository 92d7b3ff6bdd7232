/*
 * Stand-in for the Umeng social SDK's factory: one service per entity name.
 */
package com.umeng.socialize.controller;

import java.util.HashMap;
import java.util.Map;

public class UMServiceFactory {
    private static final Map<String, UMSocialService> services = new HashMap<>();

    public static synchronized UMSocialService getUMSocialService(String entityName, RequestType type) {
        UMSocialService service = services.get(entityName);
        if (service == null) {
            service = new UMSocialService(entityName);
            services.put(entityName, service);
        }
        return service;
    }
}
