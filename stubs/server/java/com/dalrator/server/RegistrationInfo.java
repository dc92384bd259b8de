/*
 * STAND-IN (part of the backend stand-in, see BackendServer): a device's push registration. The
 * client's register/unregister run on the copy rebuilt from its proxy and keep, per device id, the
 * registration id and the signed-in account.
 */
package com.dalrator.server;

import java.util.HashMap;
import java.util.Map;

public class RegistrationInfo {
	private static final Map<String, RegistrationInfo> DEVICES = new HashMap<String, RegistrationInfo>();
	private String deviceId;
	private String deviceRegistrationId;
	private String account;

	public String getDeviceId() { return deviceId; }
	public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
	public String getDeviceRegistrationId() { return deviceRegistrationId; }
	public void setDeviceRegistrationId(String deviceRegistrationId) { this.deviceRegistrationId = deviceRegistrationId; }
	public String getAccount() { return account; }

	public void register() {
		account = BackendServer.currentUser();
		synchronized (DEVICES) {
			DEVICES.put(deviceId, this);
		}
	}

	public void unregister() {
		synchronized (DEVICES) {
			DEVICES.remove(deviceId);
		}
	}

	/** The device's registration as the server holds it, or null. */
	public static RegistrationInfo forDevice(String deviceId) {
		synchronized (DEVICES) {
			return DEVICES.get(deviceId);
		}
	}
}
