package com.lanlenix.core.controller.device;

import com.lanlenix.core.storage.SuperStorageEntity;

/**
 * A client device known to the server. Authorization requests name the device by its device key
 * (the "device" attribute), which device rules compare with the keys of the devices they allow.
 */
public class Device extends SuperStorageEntity {

    private static final long serialVersionUID = -2604907735722263317L;

    private String mDeviceKey;
    private String mDescription;

    public Device() {
    }

    /**
     * The name goes through setValue2, which toString shows as the name. The key is what device
     * rules compare.
     */
    public Device(String name, String deviceKey) {
        setValue2(name);
        mDeviceKey = deviceKey;
    }

    public String getDeviceKey() {
        return mDeviceKey;
    }

    public void setDeviceKey(String deviceKey) {
        mDeviceKey = deviceKey;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    /**
     * Shows both the name and the key, so a device can be told apart by either.
     */
    @Override
    public String toString() {
        return "Device(name=" + getValue2() + ",key=" + mDeviceKey + ")";
    }
}
