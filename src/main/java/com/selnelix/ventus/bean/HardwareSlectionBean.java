/*
 * Holds one row of the hardware table as DatabaseHelper seeds it: id 1 or 2, a name, and the
 * current_selected flag, which is set only for the sensor row.
 */
package com.selnelix.ventus.bean;

/**
 * One row of the hardware table.
 */
public class HardwareSlectionBean {
    private int id;
    private String name;
    private boolean current_selected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isCurrent_selected() {
        return current_selected;
    }

    public void setCurrent_selected(boolean current_selected) {
        this.current_selected = current_selected;
    }
}
