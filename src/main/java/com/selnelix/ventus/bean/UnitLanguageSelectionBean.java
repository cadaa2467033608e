/*
 * Holds the single unit and language row, which DatabaseHelper seeds as id 1 with unit 0, first
 * time 0 and language 0.
 */
package com.selnelix.ventus.bean;

/**
 * The unit and language row of the database.
 */
public class UnitLanguageSelectionBean {
    private boolean celsius;
    private boolean firstTime;
    /**
     * 0 is English in the seeded row, the same code that Util.changeLanguage treats as English.
     */
    private int selected_language;

    public boolean isCelsius() {
        return celsius;
    }

    public void setCelsius(boolean celsius) {
        this.celsius = celsius;
    }

    public boolean isFirstTime() {
        return firstTime;
    }

    public void setFirstTime(boolean firstTime) {
        this.firstTime = firstTime;
    }

    public int getSelected_language() {
        return selected_language;
    }

    public void setSelected_language(int selected_language) {
        this.selected_language = selected_language;
    }
}
