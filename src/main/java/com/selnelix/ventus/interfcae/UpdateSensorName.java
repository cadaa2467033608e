/*
 * Callback that receives four sensor names in one call.
 */
package com.selnelix.ventus.interfcae;

public interface UpdateSensorName {
    public void setSensorName(String name1,String name2,String name3,String name4);
}
