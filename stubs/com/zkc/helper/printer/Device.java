/*
 * Stands in for the receipt-printer SDK's Device (com.zkc.helper.printer): a Bluetooth printer found by
 * a scan.
 */
package com.zkc.helper.printer;

public class Device {
	public String deviceName;
	public String deviceAddress;

	public Device(String deviceName, String deviceAddress) {
		this.deviceName = deviceName;
		this.deviceAddress = deviceAddress;
	}
}
