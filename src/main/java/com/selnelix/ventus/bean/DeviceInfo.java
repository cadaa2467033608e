package com.selnelix.ventus.bean;

import android.bluetooth.BluetoothDevice;

/**
 * A sensor found by the scan and the tab it was given; an empty address marks a tab without one.
 */
public class DeviceInfo {
    private String tabSerial;
    private BluetoothDevice device;
    private String deviceAddress;

    public void setTabSerial(String tabSerial) {
        this.tabSerial = tabSerial;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }
}
