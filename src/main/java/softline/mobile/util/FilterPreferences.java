/*
 * Stores the event filter's city choice and a first-open flag in the default SharedPreferences,
 * writing each value synchronously with commit. Reads fall back in a chain: the chosen city name,
 * else the autodetected name, else "Москва". The city id falls back to defaultCityId().
 */
package softline.mobile.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class FilterPreferences {

    protected SharedPreferences prefs;
    protected Context context;

    public FilterPreferences(Context context) {

        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.context = context;
    }

    public String getAutodetectCityName() {

        return prefs.getString("filter_autodetect_city_name", defaultCityName());
    }

    public void setAutodetectCityName(String name) {

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("filter_autodetect_city_name", name);
        editor.commit();
    }

    public String getCityName() {

        // The default argument is evaluated first, so both fallback lookups run even when
        // filter_city_name is set.
        return prefs.getString("filter_city_name", getAutodetectCityName());
    }

    public void setCityName(String name) {

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("filter_city_name", name);
        editor.commit();
    }

    public int getCityId() {

        return prefs.getInt("filter_city_id", defaultCityId());
    }

    public boolean hasCityId() {

        // The read uses 0 as its default, so a stored id of 0 also counts as having no id.
        return prefs.getInt("filter_city_id", 0) != 0;
    }

    public void setCityId(int id) {

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("filter_city_id", id);
        editor.commit();
    }

    public String defaultCityName() {

        return "Москва";
    }

    public int defaultCityId() {

        return 14;
    }

    public String defaultPetersburgName() {

        return "Санкт-Петербург";
    }

    public void saveBoolean(String key, boolean value) {

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public void setFirstFilterOpen(boolean isOpen) {

        saveBoolean("first_filter_open", isOpen);
    }

    public boolean isFirstFilterOpen() {

        // Reports true until setFirstFilterOpen stores another value.
        return prefs.getBoolean("first_filter_open", true);
    }
}
