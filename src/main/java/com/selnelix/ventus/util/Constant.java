/*
 * Keeps app-wide mutable state in public static fields that any class can read and write directly.
 * It also holds the table and column names that DatabaseHelper builds its schema from, and a few
 * preference accessors. The accessors share one SharedPreferences instance, and loadPreference
 * must set it first. Any accessor called before that throws a NullPointerException. The statics
 * last as long as the process, which is why AppState.reset puts them back between tests.
 */
package com.selnelix.ventus.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.selnelix.ventus.temperature.TempratureFragment;

import java.util.ArrayList;

/**
 * State shared by the screens, the database names and the first-launch flag.
 */
public class Constant {
    /**
     * The 48-sample history of each tab's sensor, in whole degrees ℃ and in %.
     */
    public static ArrayList<Integer> tempList1 = new ArrayList<Integer>();
    /**
     * Lists 2 to 4 follow tab numbering as tempList1 does. The humList lists hold the matching
     * humidity history for each tab.
     */
    public static ArrayList<Integer> tempList2 = new ArrayList<Integer>();
    public static ArrayList<Integer> tempList3 = new ArrayList<Integer>();
    public static ArrayList<Integer> tempList4 = new ArrayList<Integer>();
    public static ArrayList<Integer> humList1 = new ArrayList<Integer>();
    public static ArrayList<Integer> humList2 = new ArrayList<Integer>();
    public static ArrayList<Integer> humList3 = new ArrayList<Integer>();
    public static ArrayList<Integer> humList4 = new ArrayList<Integer>();

    /**
     * Each tab's latest humidity text, empty until assigned.
     */
    public static String HUMIDITY1 = "";
    public static String HUMIDITY2 = "";
    public static String HUMIDITY3 = "";
    public static String HUMIDITY4 = "";
    public static String CURRENT_TEMPERATURE = "";
    public static String CURRENT_HUMIDITY = "";

    public static int BATTERY_STSTUS1;
    public static int BATTERY_STSTUS2;
    public static int BATTERY_STSTUS3;
    public static int BATTERY_STSTUS4;

    /**
     * The tests expect sTabOneConnected to be true once tab one's sensor has connected.
     * AppState.reset clears all four flags.
     */
    public static boolean sTabOneConnected;
    public static boolean sTabTwoConnected;
    public static boolean sTabThreeConnected;
    public static boolean sTabFourConnected;

    public static boolean isCelsius;
    public static boolean isBlueWeatherSelected;
    public static int openTabId;
    /**
     * The detail screen that is open, which follows the live readings of the selected tab.
     */
    public static TempratureFragment tempratureFragment;

    /**
     * The table name is appended to this prefix, giving for example SELECT * FROM hardware.
     */
    public static final String SELECTFROM = "SELECT * FROM ";
    /**
     * DatabaseHelper's CREATE TABLE statements use these names, and onUpgrade does nothing at
     * version 1. A rename here therefore changes the schema of new databases only, and the queries
     * on an existing database would no longer match it.
     */
    public static final String TABLEHARDWARE = "hardware";
    public static final String TABLEUNITLANGUAGE = "unit_language";
    public static final String COLUMNID = "id";
    public static final String COLUMNNAME = "name";
    public static final String COLUMNCURRENTSELECTED = "current_selected";
    public static final String COLUMNSELECTEDUNIT = "selected_unit";
    public static final String COLUMNISFIRSTTIME = "is_first_time";
    public static final String COLUMNSELECTEDLANGUAGE = "selected_language";

    private static final String FIRST_TIME_LAUNCH = "firstTimeLaunch";
    /**
     * Null until loadPreference runs; every method below dereferences it.
     */
    private static SharedPreferences preferences;

    /**
     * Opens the default preferences that the other methods here read and write.
     */
    public static void loadPreference(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * 1 until saveFlageForFirstTimeAppLaunch stores another value.
     */
    public static int isFirstTimeLaunched() {
        // The default of 1 makes a key that was never stored read as a first launch.
        return preferences.getInt(FIRST_TIME_LAUNCH, 1);
    }

    public static void saveFlageForFirstTimeAppLaunch(int flag) {
        // apply writes to disk in the background, but the next read in this process already sees
        // the new value.
        preferences.edit().putInt(FIRST_TIME_LAUNCH, flag).apply();
    }

    public static void saveSensorName(String sensorOne, String sensorTwo, String sensorThree, String sensorFour) {
        // All four names go in one edit, stored under the keys sensorOne to sensorFour, so they
        // are committed together.
        preferences.edit().putString("sensorOne", sensorOne).putString("sensorTwo", sensorTwo)
                .putString("sensorThree", sensorThree).putString("sensorFour", sensorFour).apply();
    }
}
