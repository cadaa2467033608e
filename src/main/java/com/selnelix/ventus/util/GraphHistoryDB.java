package com.selnelix.ventus.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Keeps the graph history lists across restarts, each under its key.
 */
public class GraphHistoryDB {
    private final SharedPreferences preferences;

    public GraphHistoryDB(Context context) {
        preferences = context.getSharedPreferences("GraphHistoryDB", Context.MODE_PRIVATE);
    }

    public void putListInt(String key, ArrayList<Integer> list) {
        preferences.edit().putString(key, TextUtils.join(",", list)).apply();
    }

    /**
     * The list put under key, empty for a key never put.
     */
    public ArrayList<Integer> getListInt(String key) {
        ArrayList<Integer> list = new ArrayList<Integer>();
        String stored = preferences.getString(key, "");
        if (!stored.isEmpty()) {
            for (String value : stored.split(",")) {
                list.add(Integer.parseInt(value));
            }
        }
        return list;
    }
}
