package com.selnelix.ventus.interfcae;

/**
 * Both values arrive as strings; isFahrenheit gives the temperature's unit.
 */
public interface TemperatureAndHumidityUpdateListener {
    /**
     * Notifies of updated temperature and humidity values.
     */
    void updateTempAndHumidity(String temperature, String humidity, boolean isFahrenheit);
}
