package com.selnelix.ventus.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selnelix.ventus.util.Constant;

/**
 * Creates the hardware table and the unit and language table that DbQuery reads, and seeds them:
 * hardware 1 (the sensor, selected) and 2 (the weather station), and unit and language row 1 with
 * ℃ (0), first time 0 and English (0).
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "ventus.db";
    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + Constant.TABLEHARDWARE + " (" + Constant.COLUMNID + " INTEGER PRIMARY KEY, "
                + Constant.COLUMNNAME + " TEXT, " + Constant.COLUMNCURRENTSELECTED + " INTEGER)");
        db.execSQL("CREATE TABLE " + Constant.TABLEUNITLANGUAGE + " (" + Constant.COLUMNID + " INTEGER PRIMARY KEY, "
                + Constant.COLUMNSELECTEDUNIT + " INTEGER, " + Constant.COLUMNISFIRSTTIME + " INTEGER, "
                + Constant.COLUMNSELECTEDLANGUAGE + " INTEGER)");
        String insertHardware = "INSERT INTO " + Constant.TABLEHARDWARE + " VALUES (?, ?, ?)";
        db.execSQL(insertHardware, new Object[]{1, "Sensor", 1});
        db.execSQL(insertHardware, new Object[]{2, "Weather station", 0});
        db.execSQL("INSERT INTO " + Constant.TABLEUNITLANGUAGE + " VALUES (?, ?, ?, ?)", new Object[]{1, 0, 0, 0});
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
