/*
 * One Wi-Fi access point. The boxed fields may be null when a value is unknown, while isConnected
 * defaults to false.
 */
package com.telvelix.acl2.model;

public class WiFiAccessPointDto {

	public Long age;
	public Integer channel;
	public boolean isConnected;
	public String macAddress;
	public Integer signalStrength;
	public Integer signalToNoiseRatio;
	public String ssid;

}
