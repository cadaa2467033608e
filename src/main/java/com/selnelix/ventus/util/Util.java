package com.selnelix.ventus.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Preferences, unit conversion, dates, screen changes, language and network helpers.
 */
public class Util {

    public static void savePreferences(String key, String value, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static String loadPrefrence(String key, String defaultValue, Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
    }

    /**
     * true converts ℃ to ℉, false ℉ to ℃, rounded to whole degrees.
     */
    public static int convertTemprature(int value, boolean toFahrenheit) {
        return Math.round(convertTemprature((float) value, toFahrenheit));
    }

    /**
     * true converts ℃ to ℉, false ℉ to ℃, to one decimal as the readings are kept.
     */
    public static float convertTemprature(float value, boolean toFahrenheit) {
        return Math.round((toFahrenheit ? value * 1.8f + 32 : (value - 32) / 1.8f) * 10) / 10f;
    }

    /**
     * A stored temperature such as "25.0℃" in the selected unit; a value in that unit, without a
     * sign, or empty comes back unchanged.
     */
    public static String setTemp(String temp, Context context) {
        if (loadPrefrence("selectedUnit", "false", context).equalsIgnoreCase("true")) {
            if (temp.endsWith("℃")) {
                temp = Float.toString(convertTemprature(Float.parseFloat(temp.replace("℃", "")), true)) + "℉";
            }
        } else if (temp.endsWith("℉")) {
            temp = Float.toString(convertTemprature(Float.parseFloat(temp.replace("℉", "")), false)) + "℃";
        }
        return temp;
    }

    public static String getDate() {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH).format(new Date());
    }

    /**
     * Shows the fragment over the tab content and puts it on the back stack. It is added, not
     * replaced, so the tab fragment underneath keeps its view.
     */
    public static void openFragment(Fragment fragment, FragmentActivity activity) {
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.tabcontent, fragment).addToBackStack(null).commit();
    }

    public static void goBack(Fragment fragment) {
        fragment.getActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * 0 English, 1 Chinese, 2 Dutch, 3 Spanish; anything else English.
     */
    public static void changeLanguage(int language, Context context) {
        switch (language) {
            case 1:
                loadLanguage("zh", context);
                break;
            case 2:
                loadLanguage("nl", context);
                break;
            case 3:
                loadLanguage("es", context);
                break;
            default:
                loadLanguage("en", context);
                break;
        }
    }

    public static void loadLanguage(String code, Context context) {
        Locale locale = new Locale(code);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
