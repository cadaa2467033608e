/*
 * Reads and updates two tables through DatabaseHelper: a hardware table of rows with an id, a name
 * and a current_selected flag, and a unit/language table whose row id 1 holds the unit, a
 * first-time flag and the language. The readers turn integer columns into booleans, and each
 * writer opens a writable database, changes one column, and closes it. The integer encodings
 * differ by column: current_selected counts 1 as true, while in getUnits a stored 0 means Celsius
 * and a stored 0 means first time. Callers pass raw integers, so they must follow these encodings.
 */
package com.selnelix.ventus.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selnelix.ventus.bean.HardwareSlectionBean;
import com.selnelix.ventus.bean.UnitLanguageSelectionBean;
import com.selnelix.ventus.util.Constant;

import java.util.ArrayList;

public class DbQuery {

    DatabaseHelper baseHelper;
    SQLiteDatabase db;

    public DbQuery(DatabaseHelper databaseHelper) {
        baseHelper = databaseHelper;

    }

    public ArrayList<HardwareSlectionBean> getHardware() {
        ArrayList<HardwareSlectionBean> hardwareSlectionBeans = new ArrayList<HardwareSlectionBean>();

        // Each call opens its own readable database and uses a local handle.
        SQLiteDatabase db = baseHelper.getReadableDatabase();
        String selectQuery = Constant.SELECTFROM + Constant.TABLEHARDWARE;

        Cursor c = db.rawQuery(selectQuery, null);
        // An empty table returns an empty list; the do/while reads the first row before it
        // advances.
        if (c.moveToFirst()) {
            do {

                HardwareSlectionBean hardwareSlectionBean = new HardwareSlectionBean();
                int id = c.getInt(c.getColumnIndex(Constant.COLUMNID));
                hardwareSlectionBean.setId(id);
                String name = c.getString(c.getColumnIndex(Constant.COLUMNNAME));
                hardwareSlectionBean.setName(name);
                int currentSelected = c.getInt(c.getColumnIndex(Constant.COLUMNCURRENTSELECTED));
                // Only 1 counts as selected; 0 or any other value reads as false.
                hardwareSlectionBean.setCurrent_selected(currentSelected == 1);

                hardwareSlectionBeans.add(hardwareSlectionBean);

            } while (c.moveToNext());
        }
        c.close();

        return hardwareSlectionBeans;

    }

    public void updateHardwareSlection(int who, int value) {
        SQLiteDatabase db = baseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(Constant.COLUMNCURRENTSELECTED, value);
        // Only the row whose id matches is changed. For example, updateHardwareSlection(2, 1) sets
        // current_selected to 1 on row 2 and leaves row 1 as it was, so the caller must clear the
        // other row itself.
        db.update(Constant.TABLEHARDWARE, values, "id= " + who, null);
        db.close();
    }

    public UnitLanguageSelectionBean getUnits() {
        UnitLanguageSelectionBean unitSelectionBean = new UnitLanguageSelectionBean();
        SQLiteDatabase db = baseHelper.getReadableDatabase();
        String selectQuery = Constant.SELECTFROM + Constant.TABLEUNITLANGUAGE
                + " WHERE id = 1";
        Cursor c = db.rawQuery(selectQuery, null);
        // If row id 1 is missing, the bean is returned with whatever values it started with.
        if (c.moveToFirst()) {
            {
                int selectedUnit = c.getInt(c
                        .getColumnIndex(Constant.COLUMNSELECTEDUNIT));
                // The mapping is inverted: stored 0 gives Celsius true, and stored 1 gives false.
                unitSelectionBean.setCelsius((selectedUnit == 0 ? true : false));
                int firstTime = c.getInt(c
                        .getColumnIndex(Constant.COLUMNISFIRSTTIME));
                // Also inverted: 0 reads as first time, so after updateFirstTime(1) isFirstTime
                // returns false.
                unitSelectionBean.setFirstTime((firstTime == 0 ? true : false));
                int language = c.getInt(c
                        .getColumnIndex(Constant.COLUMNSELECTEDLANGUAGE)); //getting language;
                unitSelectionBean.setSelected_language(language);
            }
        }
        c.close();
        return unitSelectionBean;
    }

    /**
     * The value is stored as given; writing 0 makes getUnits report Celsius.
     */
    public void updateUnits(int value) {
        SQLiteDatabase db = baseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(Constant.COLUMNSELECTEDUNIT, value);
        db.update(Constant.TABLEUNITLANGUAGE, values, "id= 1", null);
        db.close();
    }

    /**
     * Stores the raw language number that initView in the hardware screen later passes to
     * Util.changeLanguage.
     */
    public void updateLanguage(int value) {
        SQLiteDatabase db = baseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(Constant.COLUMNSELECTEDLANGUAGE, value);
        db.update(Constant.TABLEUNITLANGUAGE, values, "id= 1", null);
        db.close();
    }

    public void updateFirstTime(int value) {
        SQLiteDatabase db = baseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(Constant.COLUMNISFIRSTTIME, value);
        db.update(Constant.TABLEUNITLANGUAGE, values, "id= 1", null);
        db.close();
    }

}
