/*
 * Value proxy pairing a device's id with its registration id. MyRequestFactory's register and
 * unregister calls run on it.
 */
package com.dalrator.shared;

import com.google.web.bindery.requestfactory.shared.ProxyForName;
import com.google.web.bindery.requestfactory.shared.ValueProxy;

/**
 * Unlike the other proxies, this one names no locator.
 */
@ProxyForName(value="com.dalrator.server.RegistrationInfo")
public interface RegistrationInfoProxy extends ValueProxy {
    String getDeviceRegistrationId();
    void setDeviceRegistrationId(String regID);

    String getDeviceId();
    void setDeviceId(String devID);
}
