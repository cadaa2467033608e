/*
 * Callback with a single no-argument writeData hook.
 */
package com.selnelix.ventus.interfcae;

public interface WriteDataOnBleListener {
    void writeData();
}
