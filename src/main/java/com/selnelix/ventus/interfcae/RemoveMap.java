/*
 * Callback interface with a single no-argument removeMap hook.
 */
package com.selnelix.ventus.interfcae;

public interface RemoveMap {
    public void removeMap();
}
