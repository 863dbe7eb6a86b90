/*
 * Tests the weather tab of MainActivity by working out the expected texts independently from the
 * same forecast endpoints and comparing them with what the tab shows. Each test sets up a device
 * position, or answers the permission request with a denial, then opens the tab and waits until
 * the temperature view has text. The helpers temp, wind and slots turn the forecast JSON into the
 * six strings that shown() reads off the screen, always in the same order. Two pieces of state
 * outlive a single test: the per-JVM backend's failOpenMeteo flag, which is reset in a finally
 * block, and CityGeocoder's static thread flag.
 */
package com.example.vibechat

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import java.text.SimpleDateFormat
import java.time.Instant
import java.util.Locale
import kotlin.math.roundToInt
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** The device's geocoder: names the city and notes whether the app asked it on the main thread. */
@Implements(Geocoder::class)
class CityGeocoder {
    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> {
        // On a thread with no looper, myLooper() is null, so the flag becomes false. It is true
        // only when the call runs on the main thread.
        askedOnMainThread = Looper.myLooper() == Looper.getMainLooper()
        return listOf(Address(Locale.getDefault()).apply { locality = "Владивосток" })
    }

    companion object {
        /**
         * Stays null until the shadow is first called, so the first test's assertEquals(false,
         * ...) also proves the lookup happened.
         */
        var askedOnMainThread: Boolean? = null
    }
}

@RunWith(RobolectricTestRunner::class)
class WeatherTabTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Grants both location permissions, enables the GPS provider and simulates one fix, so the
     * shadowed LocationManager reports these coordinates to whoever asks for them.
     */
    private fun placeDeviceAt(lat: Double, lon: Double) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val manager = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        manager.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        manager.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = lon })
    }

    /**
     * Reading TestBackend.server forces its lazy start before any request the activity sends. The
     * saved session then lets MainActivity open signed in as this account.
     */
    private fun openWeatherTab(): MainActivity {
        TestBackend.server
        ServerSessionStore.save(app, "ann@vibe.example", "ann")
        return Robolectric.buildActivity(MainActivity::class.java).setup().get().apply {
            // Selecting the item and then idling the main looper lets the tab switch, and whatever
            // it posts, run before the test goes on.
            findViewById<com.google.android.material.navigation.NavigationBarView>(R.id.navigation_bar).selectedItemId = R.id.nav_weather
            org.robolectric.shadows.ShadowLooper.idleMainLooper()
        }
    }

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Returns the receiver so that opening the tab and waiting can be chained. waitUntil fails the
     * test after ten seconds if the temperature never appears.
     */
    private fun MainActivity.awaitWeather(): MainActivity {
        waitUntil { text(R.id.weather_temp_tv).isNotEmpty() }
        return this
    }

    /**
     * A blocking call through the same client factory the app code uses. `use` closes the
     * response, and `body!!` throws if the response has no body.
     */
    private fun get(url: String): JSONObject =
        ChatHttpClients.newClient().newCall(Request.Builder().url(url).build()).execute().use { JSONObject(it.body!!.string()) }

    /**
     * roundToInt rounds halves upward. For example, 2.5 gives "+3°", -0.4 gives "0°" (zero gets no
     * plus sign) and -3.6 gives "-4°".
     */
    private fun temp(value: Double) = value.roundToInt().let { if (it > 0) "+$it°" else "$it°" }

    /**
     * Rounds the bearing to the nearest of eight 45° sectors: 100° gives 100/45+0.5 = 2.72, so
     * index 2; 350° gives 8.28, so 8 % 8 = 0, the first label. The speed is printed with no
     * decimals in the default locale, so 3.6 becomes "4".
     */
    private fun wind(deg: Double, speed: Double) =
        arrayOf("С", "СВ", "В", "ЮВ", "Ю", "ЮЗ", "З", "СЗ")[((deg / 45.0) + 0.5).toInt() % 8] +
            " " + String.format(Locale.getDefault(), "%.0f", speed) + " м/с"

    /** The first four slots from the hour under way on, as the app picks them; "--" where the data has fewer. */
    private fun slots(times: List<Long>, temps: List<Double>): List<String> {
        // An entry is kept when its time is later than one hour before now, so with now at 14:20
        // the 14:00 slot (after 13:20) counts while 13:00 does not. Entries stay in list order,
        // only the first four survive, and any shortfall is padded with "--".
        val now = System.currentTimeMillis()
        val picked = times.indices.filter { times[it] > now - 3_600_000L }.take(4).map { temp(temps[it]) }
        return picked + List(4 - picked.size) { "--" }
    }

    /**
     * Same order as the lists built in openMeteoExpected and the met.no test: current temperature,
     * wind, then the four hourly slots.
     */
    private fun MainActivity.shown() = listOf(
        text(R.id.weather_temp_tv),
        text(R.id.weather_wind_tv),
        text(R.id.weather_hour_temp_1), text(R.id.weather_hour_temp_2),
        text(R.id.weather_hour_temp_3), text(R.id.weather_hour_temp_4)
    )

    /**
     * Asks for current temperature and wind, hourly temperatures, wind in metres per second and
     * two forecast days. The hourly times carry no offset, so they are parsed in the JVM's default
     * zone and locale before being handed to slots.
     */
    private fun openMeteoExpected(lat: Double, lon: Double): List<String> {
        val json = get(
            "https://api.open-meteo.com/v1/forecast?latitude=$lat&longitude=$lon&" +
                "current=temperature_2m,wind_speed_10m,wind_direction_10m&hourly=temperature_2m&wind_speed_unit=ms&forecast_days=2&past_days=0&timezone=auto"
        )
        val current = json.getJSONObject("current")
        val hourly = json.getJSONObject("hourly")
        val local = SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.getDefault())
        // `parse(...)!!` throws on any time string that does not match the pattern, which fails
        // the test.
        val times = hourly.getJSONArray("time").strings().map { local.parse(it)!!.time }
        val temps = hourly.getJSONArray("temperature_2m").let { a -> List(a.length()) { a.getDouble(it) } }
        return listOf(
            temp(current.getDouble("temperature_2m")),
            wind(current.getDouble("wind_direction_10m"), current.getDouble("wind_speed_10m"))
        ) + slots(times, temps)
    }

    /**
     * Turns a JSONArray into a List<String> by index, the shape the time parsing above needs.
     */
    private fun JSONArray.strings() = List(length()) { getString(it) }

    @Test
    @Config(shadows = [CityGeocoder::class])
    fun theTabShowsTheForecastForTheDevicePosition() {
        // Both the expected values and the tab's display come from these same coordinates, so the
        // comparison below checks the whole path from position to forecast.
        placeDeviceAt(43.12, 131.89)
        val activity = openWeatherTab().awaitWeather()

        assertEquals(openMeteoExpected(43.12, 131.89), activity.shown())
        // With a position available, the location card is hidden. The city line must begin with
        // the shadow's locality followed by " • ", and the geocoder must have been called off the
        // main thread.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.weather_location_card).visibility)
        assertTrue(activity.text(R.id.weather_city_tv), activity.text(R.id.weather_city_tv).startsWith("Владивосток • "))
        assertEquals(false, CityGeocoder.askedOnMainThread)
    }

    @Test
    fun whenOpenMeteoFailsMetNoFillsTheSameViews() {
        placeDeviceAt(59.94, 30.31)
        // The flag lives on the one per-JVM backend, so the finally block must clear it, or every
        // later test would also see Open-Meteo fail.
        TestBackend.server.failOpenMeteo = true
        try {
            val activity = openWeatherTab().awaitWeather()
            val series = get("https://api.met.no/weatherapi/locationforecast/2.0/compact?lat=59.94&lon=30.31")
                .getJSONObject("properties").getJSONArray("timeseries")
            // In the compact met.no feed the first timeseries entry supplies both current values.
            // Its times are ISO instants, so Instant.parse gives epoch millis for slots with no
            // time-zone handling.
            val details = List(series.length()) { series.getJSONObject(it).getJSONObject("data").getJSONObject("instant").getJSONObject("details") }
            val expected = listOf(
                temp(details[0].getDouble("air_temperature")),
                wind(details[0].getDouble("wind_from_direction"), details[0].getDouble("wind_speed"))
            ) + slots(
                List(series.length()) { Instant.parse(series.getJSONObject(it).getString("time")).toEpochMilli() },
                details.map { it.getDouble("air_temperature") }
            )
            assertEquals(expected, activity.shown())
        } finally {
            TestBackend.server.failOpenMeteo = false
        }
    }

    @Test
    fun withThePermissionDeniedTheLastSavedPositionIsUsed() {
        // Seeds the saved position as strings in weather_prefs. No permission is granted here, so
        // opening the tab leads to a permission request.
        app.getSharedPreferences("weather_prefs", Context.MODE_PRIVATE).edit()
            .putString("last_lat", "55.03").putString("last_lon", "82.92").apply()
        val activity = openWeatherTab()
        // The shadow records the activity's last permission request. Feeding back
        // PERMISSION_DENIED for every requested permission drives the denial path without any
        // system dialog.
        val request = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(
            request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED }
        )
        activity.awaitWeather()

        assertEquals(openMeteoExpected(55.03, 82.92), activity.shown())
        // The forecast must match the saved coordinates, and the location card stays visible
        // because no live position was obtained.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.weather_location_card).visibility)
    }
}
