/*
 * Plays the Bluetooth LE temperature and humidity sensor, a device that cannot be had here. It
 * drives Robolectric's Bluetooth shadows the way the sensor answers HomeTabActivity.
 */
package com.selnelix.ventus.sensor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.selnelix.ventus.HomeTabActivity;

import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class StandInSensor {
    private static final UUID NOTIFICATION_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int FRAME_LENGTH = 196;
    private static final int PACKET_LENGTH = 20;
    private static final int HISTORY_ENTRIES = 48;

    private final String address;
    private final BluetoothDevice device;
    private final BluetoothGattService service;
    private final BluetoothGattCharacteristic readCharacteristic;
    private BluetoothGatt gatt;
    private BluetoothGattCallback appCallback;
    private boolean notifying;
    private byte[] lastWrite;

    /**
     * The phone side: Bluetooth LE present and the adapter switched on.
     */
    public static void preparePhone(Application application) {
        shadowOf(application.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    public StandInSensor(String address) {
        this.address = address;
        device = ShadowBluetoothDevice.newInstance(address);
        service = new BluetoothGattService(UUID.fromString(HomeTabActivity.kServiceUUID),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        readCharacteristic = new BluetoothGattCharacteristic(UUID.fromString(HomeTabActivity.kReadUUID),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ,
                BluetoothGattCharacteristic.PERMISSION_READ);
        readCharacteristic.addDescriptor(new BluetoothGattDescriptor(NOTIFICATION_DESCRIPTOR,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(readCharacteristic);
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(HomeTabActivity.kWriteUUID),
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /**
     * Reports this device to every scan the app is running; false when none is.
     */
    public boolean advertise() {
        byte[] scanRecord = new byte[0];
        boolean seen = false;
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
            callback.onLeScan(device, -50, scanRecord);
            seen = true;
        }
        return seen;
    }

    /**
     * A connection the app opened: the sensor offers its service and, on the next turn of the
     * main loop as over the air, reports that it is connected.
     */
    private void accept(BluetoothGatt newGatt) {
        if (shadowOf(newGatt).getGattCallback() == null) {
            return; // the app listens to nothing on this connection
        }
        gatt = newGatt;
        notifying = false;
        appCallback = shadowOf(newGatt).getGattCallback();
        shadowOf(newGatt).setGattCallback(new Listener(appCallback));
        shadowOf(newGatt).addDiscoverableService(service);
        new Handler(Looper.getMainLooper()).post(() -> shadowOf(newGatt).notifyConnection(address));
    }

    public boolean isConnected() {
        return gatt != null && shadowOf(gatt).isConnected();
    }

    /**
     * Whether the app switched notifications on.
     */
    public boolean isNotifying() {
        return notifying;
    }

    /**
     * The bytes the app last wrote to the write characteristic (the unit byte first), or null.
     */
    public byte[] getLastWrite() {
        return lastWrite;
    }

    /**
     * Sends a reading: temperatures in tenths of ℃ and humidities in %, entry 0 the current one,
     * with the battery level (0 to 3, 25 % to 100 %). Missing history entries repeat the last.
     * False when the app has not switched notifications on.
     */
    public boolean sendReading(int[] temperatures, int[] humidities, int batteryLevel) {
        if (!isConnected() || !notifying) {
            return false;
        }
        for (byte[] packet : packets(temperatures, humidities, batteryLevel)) {
            sendPacket(packet);
        }
        return true;
    }

    /**
     * The reading of sendReading as the 20-byte packets that carry its 196-byte frame.
     */
    public List<byte[]> packets(int[] temperatures, int[] humidities, int batteryLevel) {
        byte[] frame = new byte[FRAME_LENGTH];
        frame[0] = (byte) 0xE0;
        frame[1] = (byte) 0xFC;
        for (int entry = 0; entry < HISTORY_ENTRIES; entry++) {
            int temperature = temperatures[Math.min(entry, temperatures.length - 1)];
            int humidity = humidities[Math.min(entry, humidities.length - 1)];
            int index = 2 + entry * 4;
            frame[index] = (byte) temperature;
            frame[index + 1] = (byte) (temperature >> 8);
            frame[index + 2] = (byte) humidity;
            frame[index + 3] = (byte) (humidity >> 8);
        }
        frame[194] = (byte) (batteryLevel << 1);
        List<byte[]> packets = new ArrayList<>();
        for (int start = 0; start < FRAME_LENGTH; start += PACKET_LENGTH) {
            packets.add(Arrays.copyOfRange(frame, start, Math.min(start + PACKET_LENGTH, FRAME_LENGTH)));
        }
        return packets;
    }

    /**
     * Notifies one packet, as the sensor does over the air.
     */
    public void sendPacket(byte[] packet) {
        readCharacteristic.setValue(packet);
        appCallback.onCharacteristicChanged(gatt, readCharacteristic);
    }

    /**
     * The sensor drops the connection.
     */
    public void disconnect() {
        shadowOf(gatt).notifyDisconnection(address);
    }

    /**
     * Passes the GATT events on to the app and keeps what the app writes.
     */
    private class Listener extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        Listener(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            app.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            app.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (descriptor.getUuid().equals(NOTIFICATION_DESCRIPTOR) && descriptor.getCharacteristic() == readCharacteristic) {
                notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }
            app.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            lastWrite = characteristic.getValue().clone();
            app.onCharacteristicWrite(gatt, characteristic, status);
        }
    }
}
