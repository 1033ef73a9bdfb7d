/*
 * A one-shot background thread that gets weather for the place in params. run posts params to the
 * server address in the string resources, then builds a WeatherEntry from the JSON answer. It
 * saves the entry with store, then posts the result, or null, back to the main thread. store keeps
 * the JSON array under "weather_db" in the "weather" preferences. It drops any row for the same
 * place or id before appending the new one, so each place keeps at most one row. The class lock
 * makes concurrent fetches update that array one at a time.
 */
package app.weather.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.common.HashUtils;
import app.weather.widget.model.WeatherEntry;
import app.weather.widget.model.WidgetPreview;

import com.dzkj.wnzmxzjdz.R;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ================================================
 * 请求天气并写入缓存
 * ================================================
 */
public class WeatherFetchThread extends Thread {
    public final Map<String, String> params;
    public final WidgetPreview preview;
    public final Context context;
    public final WeatherCallback callback;

    public WeatherFetchThread(Map<String, String> params, WidgetPreview preview, Context context, WeatherCallback callback) {
        this.params = params;
        this.preview = preview;
        this.context = context;
        this.callback = callback;
    }

    /**
     * Posts the params to the weather server, stores the answer in the "weather_db" rows that
     * fetchWeather reads, and hands it (null on failure) to the callback on the main thread.
     */
    @Override
    public void run() {
        WeatherEntry entry = null;
        try {
            // The answer must be a JSON object. Missing condition, temp or city names throw, while
            // tip and iconId become empty strings when absent.
            JSONObject answer = new JSONObject(HashUtils.request(context.getString(R.string.weather_server_url), params));
            entry = new WeatherEntry();
            // lat and lon come from the request, not the answer, so they are null when params has
            // no such keys.
            entry.lat = params.get("lat");
            entry.lon = params.get("lon");
            entry.condition = answer.getString("condition");
            entry.temp = answer.getString("temp");
            entry.tip = answer.optString("tip");
            entry.iconId = answer.optString("iconId");
            entry.cityName1 = answer.getString("cityName1");
            entry.cityName2 = answer.getString("cityName2");
            // For example, "浙江" + "杭州" gives the id "浙江杭州", used to match rows in store.
            entry.id = entry.cityName1 + entry.cityName2;
            entry.saveTime = System.currentTimeMillis();
            // The row is written before the callback runs, so a reader triggered by the callback
            // sees it.
            store(entry);
        } catch (Exception e) {
            Log.i("wo", e.toString());
            // Any failure in the request, parsing or storing discards the partly filled entry, so
            // the callback gets null rather than half-filled data.
            entry = null;
        }
        final WeatherEntry result = entry;
        // The post goes to the main thread, so callback.onResult runs on the UI thread even though
        // this code runs on a worker.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    /**
     * A stored row with the same id, or the same lat and lon, is replaced.
     */
    public void store(WeatherEntry entry) throws Exception {
        // Locking on the class keeps two fetches from reading the same old array and each writing
        // back a copy without the other's row.
        synchronized (WeatherFetchThread.class) {
            SharedPreferences wSP = context.getSharedPreferences("weather", Context.MODE_PRIVATE);
            JSONArray old = new JSONArray(wSP.getString("weather_db", "[]"));
            JSONArray rows = new JSONArray();
            for (int i = 0; i < old.length(); ++i) {
                JSONObject row = old.getJSONObject(i);
                boolean samePlace = (row.optString("lat") + row.optString("lon")).equals(entry.lat + entry.lon);
                // Rows matching by place or by id are both removed. The new row is then appended
                // at the end, so the newest row is always last.
                if (!samePlace && !entry.id.equals(row.optString("id"))) {
                    rows.put(row);
                }
            }
            JSONObject row = new JSONObject();
            row.put("lat", entry.lat);
            row.put("lon", entry.lon);
            row.put("id", entry.id);
            row.put("condition", entry.condition);
            row.put("cityName1", entry.cityName1);
            row.put("cityName2", entry.cityName2);
            row.put("temp", entry.temp);
            row.put("tip", entry.tip);
            row.put("iconId", entry.iconId);
            row.put("saveTime", entry.saveTime);
            rows.put(row);
            // commit writes synchronously on this worker thread; its boolean result is not
            // checked.
            wSP.edit().putString("weather_db", rows.toString()).commit();
        }
    }
}
