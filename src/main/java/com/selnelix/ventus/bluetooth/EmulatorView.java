package com.selnelix.ventus.bluetooth;

import android.content.Context;
import android.widget.TextView;

/**
 * Shows the text that BluetoothSerialService reads.
 */
public class EmulatorView extends TextView {

    public EmulatorView(Context context) {
        super(context);
    }
}
