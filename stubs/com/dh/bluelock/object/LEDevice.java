// Stand-in for the vendor's BLE lock library (no Bluetooth lock here): one lock to open.
package com.dh.bluelock.object;

public class LEDevice {

	private String deviceId;
	private String deviceAddr;
	private String devicePsw;
	private int rssi;

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceAddr() {
		return deviceAddr;
	}

	public void setDeviceAddr(String deviceAddr) {
		this.deviceAddr = deviceAddr;
	}

	public String getDevicePsw() {
		return devicePsw;
	}

	public void setDevicePsw(String devicePsw) {
		this.devicePsw = devicePsw;
	}

	public int getRssi() {
		return rssi;
	}

	public void setRssi(int rssi) {
		this.rssi = rssi;
	}

	@Override
	public String toString() {
		return "LEDevice [id=" + deviceId + ", addr=" + deviceAddr + ", psw=" + devicePsw + ", rssi=" + rssi + "]";
	}
}
