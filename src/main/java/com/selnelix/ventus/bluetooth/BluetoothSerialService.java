/*
 * Opens an RFCOMM socket on a new thread for each connect call and forwards every chunk it reads
 * until the stream ends or an IOException occurs. The handler gets each chunk's bytes in a
 * message, with the byte count in arg1. The view gets the same chunk as a string that is posted to
 * its own thread. A failure while connecting or reading is only logged.
 */
package com.selnelix.ventus.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * Connects to a device's serial port profile and reads from it on a worker thread. What it reads
 * goes to the EmulatorView and to the handler as SearchDeviceActivity.MESSAGE_READ; either may be
 * null.
 */
public class BluetoothSerialService {
    private static final String TAG = "BluetoothSerialService";
    /**
     * createRfcommSocketToServiceRecord looks up the device's channel for this service UUID.
     */
    private static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private final Handler handler;
    private final EmulatorView emulatorView;

    public BluetoothSerialService(Context context, Handler handler, EmulatorView emulatorView) {
        this.handler = handler;
        this.emulatorView = emulatorView;
    }

    public void connect(final BluetoothDevice device) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT_UUID);
                    // connect blocks until the link is up or fails, which is why the whole
                    // exchange runs on a worker thread.
                    socket.connect();
                    InputStream input = socket.getInputStream();
                    byte[] buffer = new byte[1024];
                    int count;
                    while ((count = input.read(buffer)) != -1) {
                        // The next read reuses the buffer, so each chunk is copied to exactly
                        // count bytes before it leaves this thread. A read of 3 bytes sends a
                        // 3-byte array.
                        final byte[] data = Arrays.copyOf(buffer, count);
                        if (handler != null) {
                            handler.obtainMessage(SearchDeviceActivity.MESSAGE_READ, count, -1, data).sendToTarget();
                        }
                        if (emulatorView != null) {
                            // View methods must run on the UI thread, so append is posted to the
                            // view instead of being called here.
                            emulatorView.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Each chunk is decoded on its own with the platform default
                                    // charset.
                                    emulatorView.append(new String(data));
                                }
                            });
                        }
                    }
                } catch (IOException e) {
                    Log.e(TAG, "connection to " + device.getAddress() + " failed", e);
                }
            }
        }).start();
    }
}
