/*
 * Plain holder for one Bluetooth device's name, address and pairing state, the row data that
 * DeviceListAdapter turns into a list item.
 */
package com.melrolix.jxmobileunifledplatform.base.bluetooth;

public class BluetoothDeviceInfo {

	public String name;
	public String address;
	/**
	 * 绑定状态 默认0：未绑定 1：绑定中 2：已绑定 3:已连接
	 */
	public int state;
	
	public BluetoothDeviceInfo() {
		this.name = "";
		this.address = "";
		this.state = 0;
	}
	
	public BluetoothDeviceInfo(String name, String address, int state) {
		super();
		this.name = name;
		this.address = address;
		this.state = state;
	}
	
}
