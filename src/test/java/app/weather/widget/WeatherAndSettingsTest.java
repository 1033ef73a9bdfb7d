/*
 * Covers widget settings storage and weather lookup in WidgetUtils. A local WeatherServer listens
 * on the port taken from the weather_server_url resource, so the app's own configured URL reaches
 * it. The fetch helper calls fetchWeather and waits until the callback has run exactly once, and
 * rows() reads the JSON array kept under "weather_db" in the "weather" preferences, so tests can
 * count stored rows and rewrite their save times.
 */
package app.weather.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;

import app.amap.location.client.LocationClient;
import app.ui.Waiting;
import app.weather.widget.model.WeatherEntry;
import app.weather.widget.model.WidgetPreview;

import com.dzkj.wnzmxzjdz.R;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import weatherserver.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class WeatherAndSettingsTest {
    final Context context = RuntimeEnvironment.getApplication();
    /**
     * Cleared before each fetch so index 0 is always the newest answer.
     */
    final List<WeatherEntry> results = new ArrayList<>();
    HttpServer server;

    @Before
    public void setUp() throws Exception {
        // Only the port of the resource URL is used, so the app reaches this server with no
        // configuration change.
        server = WeatherServer.start(Uri.parse(context.getString(R.string.weather_server_url)).getPort());
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Fixed type 2 and default image URL, so later saves can show which fields an update keeps.
     */
    static WidgetPreview preview(long id, String lat, String lon) {
        WidgetPreview preview = new WidgetPreview();
        preview.id = id;
        preview.type = 2;
        preview.imageDefaultUrl = "http://h/default.png";
        preview.lat = lat;
        preview.lon = lon;
        return preview;
    }

    WeatherEntry fetch(int source, WidgetPreview preview) throws InterruptedException {
        results.clear();
        WidgetUtils.fetchWeather(source, context, preview, results::add);
        // Waits for one callback; a null result still counts as an entry, which the no-server test
        // relies on.
        Waiting.until(() -> results.size() == 1);
        return results.get(0);
    }

    JSONArray rows() throws Exception {
        // The "[]" default makes an empty store read as zero rows.
        return new JSONArray(context.getSharedPreferences("weather", 0).getString("weather_db", "[]"));
    }

    @Test
    public void savedPreviewLoadsBackAndUpdatesInPlace() {
        WidgetPreview first = preview(7, "30.1", "120.2");
        first.bgType = 1;
        first.fontColor = 0xFF112233;
        first.layoutId = 4;
        first.imageColor = "#FF0000";
        first.imagePath = "/sdcard/a.png";
        first.typefacePath = "http://h/f.ttf";
        first.typefaceSize = 18;
        first.cityName1 = "浙江省";
        first.cityName2 = "杭州";
        first.isLocation = true;
        first.maleProfilePhoto = "/m.png";
        first.countDownTime = 1700000000000L;
        first.inputText = "在一起";
        WidgetUtils.saveWidgetPreview(context, first);
        // A second preview with id 8 means loading returns two, with id 7 first.
        WidgetUtils.saveWidgetPreview(context, preview(8, "1", "2"));

        WidgetPreview back = WidgetUtils.loadWidgetPreviews(context).get(0);
        assertEquals(7, back.id);
        assertEquals(2, back.type);
        assertEquals(1, back.bgType);
        assertEquals(0xFF112233, back.fontColor);
        assertEquals(4, back.layoutId);
        // imageUrl was never set, yet comes back equal to the saved imageDefaultUrl.
        assertEquals("http://h/default.png", back.imageUrl);
        assertEquals("#FF0000", back.imageColor);
        assertEquals("/sdcard/a.png", back.imagePath);
        assertEquals("http://h/f.ttf", back.typefacePath);
        assertEquals(18, back.typefaceSize);
        assertEquals("浙江省杭州", back.cityName1 + back.cityName2);
        assertEquals("30.1120.2", back.lat + back.lon);
        assertTrue(back.isLocation);
        assertEquals("/m.png", back.maleProfilePhoto);
        // A field left unset, such as femaleProfilePhoto, comes back null.
        assertNull(back.femaleProfilePhoto);
        assertEquals(1700000000000L, back.countDownTime);
        assertEquals("在一起", back.inputText);

        WidgetPreview changed = preview(7, "31", "121");
        changed.type = 5;
        changed.imageDefaultUrl = "http://h/other.png";
        changed.inputText = "改了";
        // Saving id 7 again updates the existing row in place: still two previews, id 7 still
        // first with the new inputText, but type and imageDefaultUrl keep their first values.
        WidgetUtils.saveWidgetPreview(context, changed);
        List<WidgetPreview> all = WidgetUtils.loadWidgetPreviews(context);
        assertEquals(2, all.size());
        assertEquals("改了", all.get(0).inputText);
        assertEquals(2, all.get(0).type);
        assertEquals("http://h/default.png", all.get(0).imageDefaultUrl);
    }

    @Test
    public void weatherIsFetchedStoredAndServedFromTheRow() throws Exception {
        // Source 0 looks weather up by latitude and longitude; the entry id joins province and
        // city names.
        WeatherEntry fetched = fetch(0, preview(1, "30.3", "120.1"));
        assertEquals("杭州", fetched.cityName2);
        assertEquals("小雨", fetched.condition);
        assertEquals("浙江省杭州", fetched.id);
        assertEquals(1, rows().length());
        assertEquals("30.3", rows().getJSONObject(0).getString("lat"));

        // A hit answers at once, on the caller's thread.
        results.clear();
        // A stored row answers synchronously, so results is filled before the next line, with the
        // same saveTime.
        WidgetUtils.fetchWeather(0, context, preview(1, "30.3", "120.1"), results::add);
        assertEquals(fetched.saveTime, results.get(0).saveTime);

        WidgetPreview byCity = preview(2, "0", "0");
        byCity.cityName1 = "浙江省";
        byCity.cityName2 = "杭州";
        results.clear();
        // Source 1 matches by city names, so coordinates of 0 still find the stored row.
        WidgetUtils.fetchWeather(1, context, byCity, results::add);
        assertEquals("小雨", results.get(0).condition);

        // A row older than three hours is asked for again and replaced.
        SharedPreferences weather = context.getSharedPreferences("weather", 0);
        // Rewriting saveTime to 1000 ms makes the row far older than three hours, so the next
        // fetch asks the server and replaces the row instead of adding one.
        weather.edit().putString("weather_db", rows().toString().replace(String.valueOf(fetched.saveTime), "1000")).commit();
        assertTrue(fetch(0, preview(1, "30.3", "120.1")).saveTime > 1000);
        assertEquals(1, rows().length());

        // Different coordinates fetch a different city and append a second row.
        assertEquals("北京", fetch(0, preview(3, "39.8", "116.5")).cityName2);
        assertEquals(2, rows().length());
    }

    @Test
    public void noServerGivesNull() throws Exception {
        // With the server stopped, the callback gets null and nothing is stored.
        server.stop(0);
        assertNull(fetch(0, preview(1, "30.3", "120.1")));
        assertEquals(0, rows().length());
    }

    @Test
    public void locationUpdatesReachTheListener() {
        // Fine location is granted first so the location request can be registered.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        List<Location> seen = new ArrayList<>();
        WidgetUtils.startLocation(context, seen::add, new LocationClient(context));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(30.27);
        location.setLongitude(120.15);
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The simulated fix is delivered once the main looper is idled; the last one seen must
        // carry its longitude.
        shadowOf(manager).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(seen.isEmpty());
        assertEquals(120.15, seen.get(seen.size() - 1).getLongitude(), 1e-9);
    }
}
