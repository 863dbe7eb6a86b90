/*
 * Shows current weather for the device's location on one screen. It finds coordinates, downloads a
 * forecast, and fills the temperature and metric fields, a four-slot hourly strip, a today-range
 * line, an alert line and animated background layers. Control starts in onViewCreated with the
 * permission check, goes through loadWeather to the fused location client, and ends in
 * fetchWeather, which falls back to the met.no forecast and then to saved coordinates. Network
 * callbacks parse JSON off the main thread and post UI work to mainHandler, where each runnable
 * re-checks _binding and isAdded. SharedPreferences hold the last coordinates that produced data
 * and the permission-denied flag, and animators are kept in fields so later results and
 * onDestroyView can cancel them.
 */
package com.example.vibechat.bottomnav.weather

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.location.Geocoder
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.example.vibechat.ChatHttpClients
import com.example.vibechat.ChatInsetsUiUtils
import com.example.vibechat.R
import com.example.vibechat.databinding.FragmentWeatherBinding
import com.google.android.gms.location.LocationServices
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds its view binding only between onCreateView and onDestroyView; every method that touches
 * views reads _binding and returns early when it is null, so callbacks that arrive late change
 * nothing.
 */
class WeatherFragment : Fragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView; methods copy it to a local first so one
     * null check covers the rest of the method.
     */
    private var _binding: FragmentWeatherBinding? = null
    /**
     * Main-thread handler that carries results from OkHttp callback threads back to the views;
     * onDestroyView removes everything still queued on it.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * True from setLoading(true) until a result or a final failure calls setLoading(false); the
     * refresh button ignores taps while it is set.
     */
    private var isLoading = false
    /**
     * Cancellation source of the current getCurrentLocation request; loadWeather replaces it each
     * time so only the newest request stays live, and onDestroyView cancels it.
     */
    private var activeLocationToken: com.google.android.gms.tasks.CancellationTokenSource? = null
    /**
     * Breathing loop on the main icon, kept so startIconAnimation can cancel the old loop before
     * it starts a new one.
     */
    private var iconAnimator: android.animation.ObjectAnimator? = null
    /**
     * Motion of the front effect layer, chosen by weather code in startFxAnimation.
     */
    private var fxAnimator: android.animation.ObjectAnimator? = null
    /**
     * Alpha flicker on the main icon, created only for codes 95, 96 and 99.
     */
    private var thunderAnimator: android.animation.ObjectAnimator? = null
    /**
     * Endless loops on the middle, back and star layers; they are cancelled and cleared together
     * whenever the effects restart or the view is destroyed.
     */
    private val fxLoopAnimators = mutableListOf<android.animation.ObjectAnimator>()
    /**
     * Null until onAttach, so before then the ?. edits do nothing and reads return their defaults.
     */
    private var prefs: android.content.SharedPreferences? = null
    /**
     * Time of the last refresh that went on to the location lookup; loadWeather compares it with
     * MIN_REFRESH_MS.
     */
    private var lastRefreshAt: Long = 0L

    /**
     * Registered in a field initializer so it exists before the fragment starts, as the Activity
     * Result API requires. Either permission counts as granted. A grant clears the denied flag and
     * loads with location; a refusal stores the flag, shows the location card and loads from saved
     * or default coordinates.
     */
    private val locationPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
            val fine = result.get(Manifest.permission.ACCESS_FINE_LOCATION) == true
            val coarse = result.get(Manifest.permission.ACCESS_COARSE_LOCATION) == true
            if (fine || coarse) {
                prefs?.edit()?.putBoolean(KEY_LOCATION_PERMISSION_DENIED, false)?.apply()
                loadWeather()
            } else {
                prefs?.edit()?.putBoolean(KEY_LOCATION_PERMISSION_DENIED, true)?.apply()
                showLocationCard(true)
                loadWeatherWithFallback()
            }
        }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val binding = FragmentWeatherBinding.inflate(inflater, container, false)
        _binding = binding
        return binding.root
    }

    /**
     * Prefs are opened here, before any view exists, so ensureLocationPermission and the
     * permission callback can read and write them.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        prefs = context.getSharedPreferences("weather_prefs", Context.MODE_PRIVATE)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = _binding ?: return
        ChatInsetsUiUtils.applyTopSystemInset(binding.root)
        binding.weatherLocationAction.setOnClickListener { handleLocationActionClick() }
        binding.weatherRefreshBtn.setOnClickListener {
            // Keeps taps from stacking requests while one is running; loadWeather's own throttle
            // can still send the tap to saved coordinates.
            if (isLoading) return@setOnClickListener
            loadWeather()
        }
        // Runs on every view creation. Coming back to the screen therefore starts a new load, or,
        // after an earlier refusal, a load without a new prompt.
        ensureLocationPermission()
    }

    /**
     * Tears down in order: stop the location request, cancel the calls on weatherClient's
     * dispatcher, drop queued UI runnables, stop every animator, then release the binding.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        activeLocationToken?.cancel()
        activeLocationToken = null
        weatherClient.dispatcher.cancelAll()
        mainHandler.removeCallbacksAndMessages(null)
        iconAnimator?.cancel()
        fxAnimator?.cancel()
        thunderAnimator?.cancel()
        fxLoopAnimators.forEach { it.cancel() }
        fxLoopAnimators.clear()
        _binding = null
    }

    /**
     * Created on first use because requireActivity needs the fragment attached; loadWeather is its
     * only user.
     */
    private val locationClient by lazy {
        LocationServices.getFusedLocationProviderClient(requireActivity())
    }
    /**
     * Built from the shared client in ChatHttpClients with longer limits: 20 s to connect, 35 s
     * per read or write, 40 s for the whole call, and retry on connection failure. All three
     * request types in this class go through it.
     */
    private val weatherClient by lazy {
        ChatHttpClients.newClient().newBuilder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(35, TimeUnit.SECONDS)
            .writeTimeout(35, TimeUnit.SECONDS)
            .callTimeout(40, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .build()
    }

    /**
     * Decides how the first load starts. With either location permission it loads normally.
     * Without one it shows the location card and then either prompts, or, if the user refused
     * before, goes straight to saved or default coordinates without prompting.
     */
    private fun ensureLocationPermission() {
        val ctx = context ?: return
        if (!isAdded) return
        val fine = ContextCompat.checkSelfPermission(
            ctx,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
        val coarse = ContextCompat.checkSelfPermission(
            ctx,
            Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED

        if (fine || coarse) {
            // Clears a stored refusal, for example after permission was granted in system
            // settings.
            prefs?.edit()?.putBoolean(KEY_LOCATION_PERMISSION_DENIED, false)?.apply()
            loadWeather()
        } else {
            showLocationCard(true)
            // Only the launcher callback sets this flag, so a first visit prompts and later visits
            // after a refusal do not.
            val denied = prefs?.getBoolean(KEY_LOCATION_PERMISSION_DENIED, false) == true
            if (denied) {
                loadWeatherWithFallback()
            } else {
                requestLocationPermission()
            }
        }
    }

    /**
     * Asks for both fine and coarse location; the launcher callback accepts either one.
     */
    private fun requestLocationPermission() {
        if (!isAdded) return
        locationPermissionLauncher.launch(
            arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
        )
    }

    /**
     * Click handler for the location card button. Without permission it asks again, even after an
     * earlier refusal. With permission the card is showing because location services are off, so
     * it opens the system location settings.
     */
    private fun handleLocationActionClick() {
        val ctx = context ?: return
        val fine = ContextCompat.checkSelfPermission(
            ctx,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
        val coarse = ContextCompat.checkSelfPermission(
            ctx,
            Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
        if (!fine && !coarse) requestLocationPermission() else openLocationSettings()
    }

    /**
     * Entry point for a location-based refresh. A call within MIN_REFRESH_MS of the last full
     * refresh skips the location lookup and reuses saved coordinates. Otherwise it asks the fused
     * provider for a current fix, then for the last known one, and falls back to saved or default
     * coordinates when both are null or fail.
     */
    private fun loadWeather() {
        val now = System.currentTimeMillis()
        // Example: a refresh 5000 ms after the previous full one is below 10000, so it goes to
        // saved coordinates. lastRefreshAt is not moved in that case, so the window keeps counting
        // from the last full refresh.
        if (now - lastRefreshAt < MIN_REFRESH_MS) {
            Log.w(TAG, "refresh too fast, using fallback")
            loadWeatherWithLastKnownOrFallback()
            return
        }
        lastRefreshAt = now
        // Set before the location check so the button stays disabled until fetchWeather or one of
        // its fallbacks finishes.
        setLoading(true)
        // With neither the GPS nor the network provider on, no fix can arrive, so the card offers
        // settings and saved coordinates are used.
        if (!isLocationEnabled()) {
            showLocationCard(true)
            loadWeatherWithFallback()
            return
        }
        showLocationCard(false)

        try {
            // Cancels any earlier request so its result cannot land after this one.
            activeLocationToken?.cancel()
            val token = com.google.android.gms.tasks.CancellationTokenSource()
            activeLocationToken = token
            // Asks for one fresh fix at balanced power priority. The Task listeners run on the
            // main thread and check the view again before using the result.
            locationClient.getCurrentLocation(
                com.google.android.gms.location.Priority.PRIORITY_BALANCED_POWER_ACCURACY,
                token.token
            )
                .addOnSuccessListener { location ->
                    if (_binding == null || !isAdded) return@addOnSuccessListener
                    Log.d(TAG, "currentLocation success: $location")
                    if (location != null) {
                        fetchWeather(location.latitude, location.longitude)
                    } else {
                        // A null current fix falls back to the provider's last known location
                        // before the saved or default coordinates are tried.
                        Log.w(TAG, "currentLocation null, trying lastLocation")
                        locationClient.lastLocation
                            .addOnSuccessListener { lastLoc ->
                                if (_binding == null || !isAdded) return@addOnSuccessListener
                                Log.d(TAG, "lastLocation: $lastLoc")
                                if (lastLoc != null) {
                                    fetchWeather(lastLoc.latitude, lastLoc.longitude)
                                } else {
                                    Log.w(TAG, "lastLocation null, using fallback")
                                    loadWeatherWithFallback()
                                }
                            }
                            .addOnFailureListener { error ->
                                Log.e(TAG, "lastLocation failure", error)
                                loadWeatherWithFallback()
                            }
                    }
                }
                .addOnFailureListener { error ->
                    if (_binding == null || !isAdded) return@addOnFailureListener
                    Log.e(TAG, "currentLocation failure", error)
                    loadWeatherWithFallback()
                }
        } catch (_: SecurityException) {
            // Location calls throw this when permission is missing at call time; the load then
            // continues from saved coordinates.
            Log.e(TAG, "security exception on location")
            loadWeatherWithFallback()
        }
    }

    /**
     * Loads from the coordinates saved by the last successful fetch, or else from the fixed
     * default. It passes allowLastKnownFallback = false because these are already the last-known
     * coordinates, so a failure ends with the error text and no retry.
     */
    private fun loadWeatherWithLastKnownOrFallback() {
        val lastLat = prefs?.getString("last_lat", null)?.toDoubleOrNull()
        val lastLon = prefs?.getString("last_lon", null)?.toDoubleOrNull()
        if (lastLat != null && lastLon != null) {
            fetchWeather(lastLat, lastLon, allowLastKnownFallback = false)
        } else {
            fetchWeather(55.7558, 37.6173, allowLastKnownFallback = false) // Moscow
        }
    }

    /**
     * Single name used at every fallback point in the location flow.
     */
    private fun loadWeatherWithFallback() {
        loadWeatherWithLastKnownOrFallback()
    }

    /**
     * Primary source, Open-Meteo. Any failure (I/O error, non-2xx status, empty body, invalid
     * JSON) passes the same coordinates and flag to fetchWeatherMetNo. On success it parses off
     * the main thread, saves the coordinates and resolves the city name. It then posts one
     * runnable that fills every view and starts the alert request.
     */
    private fun fetchWeather(lat: Double, lon: Double, allowLastKnownFallback: Boolean = true) {
        Log.d(TAG, "fetchWeather lat=$lat lon=$lon allowFallback=$allowLastKnownFallback")
        // Asks for current conditions, hourly temperature and weather code, wind in m/s, two
        // forecast days, and the location's own time zone.
        val url =
            "https://api.open-meteo.com/v1/forecast?" +
                "latitude=$lat&longitude=$lon&" +
                "current=temperature_2m,relative_humidity_2m,apparent_temperature,wind_speed_10m,wind_direction_10m,pressure_msl,weather_code,is_day&" +
                "hourly=temperature_2m,weather_code&" +
                "wind_speed_unit=ms&forecast_days=2&past_days=0&" +
                "timezone=auto"
        val request = Request.Builder()
            .url(url)
            .header("User-Agent", "VibeChat/Weather")
            .get()
            .build()
        weatherClient.newCall(request).enqueue(object : Callback {
            // Covers I/O errors and timeouts, including the 40 s call limit set on weatherClient.
            override fun onFailure(call: Call, e: IOException) {
                Log.e(TAG, "weather request failure", e)
                fetchWeatherMetNo(lat, lon, allowLastKnownFallback)
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the response on every path, including the early returns into the
                // met.no fallback.
                response.use {
                    if (!response.isSuccessful) {
                        Log.e(TAG, "weather request not successful: ${response.code}")
                        fetchWeatherMetNo(lat, lon, allowLastKnownFallback)
                        return
                    }
                    // string() reads the whole body; a missing body becomes an empty string and
                    // takes the empty-body branch.
                    val body = response.body?.string().orEmpty()
                    if (body.isEmpty()) {
                        Log.e(TAG, "weather response empty body")
                        fetchWeatherMetNo(lat, lon, allowLastKnownFallback)
                        return
                    }
                    val json = try {
                        JSONObject(body)
                    } catch (e: Exception) {
                        Log.e(TAG, "weather response parse failure", e)
                        fetchWeatherMetNo(lat, lon, allowLastKnownFallback)
                        return
                    }
                    Log.d(TAG, "weather response ok")
                    // Missing fields are not errors. An absent block becomes an empty object and
                    // each value takes its default, so a valid but sparse reply still renders. For
                    // example, with no apparent temperature, feels-like equals temp.
                    val current = json.optJSONObject("current") ?: JSONObject()
                    val temp = current.optDouble("temperature_2m", 0.0)
                    val feels = current.optDouble("apparent_temperature", temp)
                    val humidity = current.optDouble("relative_humidity_2m", 0.0)
                    val wind = current.optDouble("wind_speed_10m", 0.0)
                    val windDir = current.optDouble("wind_direction_10m", 0.0)
                    val pressureHpa = current.optDouble("pressure_msl", 0.0)
                    val isoTime = current.optString("time", "")
                    val weatherCode = current.optInt("weather_code", 0)
                    // Counts as day when is_day is absent.
                    val isDay = current.optInt("is_day", 1) == 1
                    val hourly = json.optJSONObject("hourly") ?: JSONObject()
                    val hourTimes = hourly.optJSONArray("time")
                    val hourTemps = hourly.optJSONArray("temperature_2m")
                    val hourCodes = hourly.optJSONArray("weather_code")
                    // The current code and day flag serve as fallbacks for hourly entries that
                    // lack their own.
                    val hourlySlots = buildHourlySlots(
                        times = hourTimes,
                        temps = hourTemps,
                        codes = hourCodes,
                        fallbackCode = weatherCode,
                        fallbackIsDay = isDay
                    )
                    // The range comes from the raw hourly temperature array, not from the filtered
                    // slots.
                    val rangeText = buildTodayRangeText(hourTemps)
                    // Saved only after the JSON has parsed, so the stored pair is always one that
                    // produced data; tryLastKnownFallback and the throttled path read it.
                    saveLastLocation(lat, lon)
                    // The Geocoder lookup runs here, on the OkHttp callback thread, so its
                    // blocking call stays off the main thread.
                    val city = resolveCity(lat, lon)
                    mainHandler.post {
                        val b = _binding
                        // The view may have been destroyed while the request ran; the update is
                        // then dropped.
                        if (b == null || !isAdded) return@post
                        b.weatherTempTv.text = formatTemp(temp)
                        b.weatherFeelsTv.text = formatTemp(feels)
                        b.weatherHumidityTv.text = String.format(Locale.getDefault(), "%.0f%%", humidity)
                        b.weatherWindTv.text = "${windDirectionToText(windDir)} ${String.format(Locale.getDefault(), "%.0f", wind)} м/с"
                        b.weatherPressureTv.text = formatPressureMmHg(pressureHpa)
                        applyWeatherIcon(weatherCode, isDay)
                        applyWeatherFx(weatherCode, isDay)
                        // The returned accent colours the temperatures in the range line two steps
                        // below, so the theme is applied before that text is set.
                        val accent = applyWeatherDashboardTheme(weatherCode, isDay)
                        b.weatherCityTv.text = if (isoTime.isNotEmpty()) {
                            "$city • ${formatUpdated(isoTime)}"
                        } else {
                            city
                        }
                        b.weatherRangeTv.text = buildStyledRangeText(rangeText, accent.primary)
                        applyHourlySlots(hourlySlots)
                        // Alerts start only after the forecast is on screen. This call first puts
                        // the no-alerts text into the warning line, replacing the refreshing text,
                        // and the setLoading(false) that follows leaves that line alone.
                        fetchWeatherAlerts(lat, lon)
                        setLoading(false)
                    }
                }
            }
        })
    }

    /**
     * Second source, the met.no compact forecast. On failure it posts to the main thread and, when
     * allowed, retries once with the saved coordinates through tryLastKnownFallback; otherwise the
     * warning line shows the failure text and loading ends. On success it fills the same views as
     * fetchWeather, using the first timeseries entry.
     */
    private fun fetchWeatherMetNo(lat: Double, lon: Double, allowLastKnownFallback: Boolean) {
        Log.d(TAG, "fetchWeatherMetNo lat=$lat lon=$lon allowFallback=$allowLastKnownFallback")
        val url = "https://api.met.no/weatherapi/locationforecast/2.0/compact?lat=$lat&lon=$lon"
        val request = Request.Builder()
            .url(url)
            .header("User-Agent", "VibeChat/Weather (contact: support@weatherapp.example)")
            .get()
            .build()
        weatherClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.e(TAG, "met.no request failure", e)
                mainHandler.post {
                    val b = _binding ?: return@post
                    if (!isAdded) return@post
                    // The flag is false on every retry started by tryLastKnownFallback or by the
                    // saved-coordinate path, so the chain ends after at most one retry.
                    if (allowLastKnownFallback && tryLastKnownFallback(lat, lon)) return@post
                    b.weatherWarningTv.text = getString(R.string.weather_failed)
                    setLoading(false)
                }
            }

            override fun onResponse(call: Call, response: Response) {
                response.use {
                    if (!response.isSuccessful) {
                        Log.e(TAG, "met.no request not successful: ${response.code}")
                        mainHandler.post {
                            val b = _binding ?: return@post
                            if (!isAdded) return@post
                            if (allowLastKnownFallback && tryLastKnownFallback(lat, lon)) return@post
                            b.weatherWarningTv.text = getString(R.string.weather_failed)
                            setLoading(false)
                        }
                        return
                    }
                    val body = response.body?.string().orEmpty()
                    if (body.isEmpty()) {
                        Log.e(TAG, "met.no response empty body")
                        mainHandler.post {
                            val b = _binding ?: return@post
                            if (!isAdded) return@post
                            if (allowLastKnownFallback && tryLastKnownFallback(lat, lon)) return@post
                            b.weatherWarningTv.text = getString(R.string.weather_failed)
                            setLoading(false)
                        }
                        return
                    }
                    // Every parse problem, including the explicit throw for an empty timeseries,
                    // lands in the catch below and takes the same fallback as a network failure.
                    try {
                        val json = JSONObject(body)
                        val properties = json.optJSONObject("properties") ?: JSONObject()
                        val timeseries = properties.optJSONArray("timeseries")
                        if (timeseries == null || timeseries.length() == 0) {
                            throw IllegalStateException("met.no timeseries empty")
                        }
                        // The first entry stands for current conditions.
                        val first = timeseries.optJSONObject(0) ?: JSONObject()
                        val isoTime = first.optString("time", "")
                        val data = first.optJSONObject("data") ?: JSONObject()
                        val instant = data.optJSONObject("instant") ?: JSONObject()
                        val details = instant.optJSONObject("details") ?: JSONObject()
                        val temp = details.optDouble("air_temperature", 0.0)
                        val humidity = details.optDouble("relative_humidity", 0.0)
                        val wind = details.optDouble("wind_speed", 0.0)
                        val windDir = details.optDouble("wind_from_direction", 0.0)
                        val pressureHpa = details.optDouble("air_pressure_at_sea_level", 0.0)
                        // The condition comes from the next-hour summary; when it is absent the
                        // symbol is empty and maps to code 3.
                        val symbol = data.optJSONObject("next_1_hours")
                            ?.optJSONObject("summary")
                            ?.optString("symbol_code", "")
                            .orEmpty()
                        val weatherCode = mapMetNoSymbolToWmo(symbol)
                        // This source gives no day flag here, so it comes from the entry's hour
                        // through isDayTimeFromIso.
                        val isDay = isDayTimeFromIso(isoTime)
                        val hourlySlots = buildHourlySlotsFromMetNo(timeseries)
                        // Min and max here span every entry in the timeseries, not just the first
                        // 24 values as on the Open-Meteo path.
                        val rangeText = buildTodayRangeTextFromMetNo(timeseries)
                        saveLastLocation(lat, lon)
                        val city = resolveCity(lat, lon)
                        mainHandler.post {
                            val b = _binding
                            if (b == null || !isAdded) return@post
                            b.weatherTempTv.text = formatTemp(temp)
                            // This source gives no apparent temperature, so the feels-like field
                            // repeats the air temperature.
                            b.weatherFeelsTv.text = formatTemp(temp)
                            b.weatherHumidityTv.text = String.format(Locale.getDefault(), "%.0f%%", humidity)
                            b.weatherWindTv.text = "${windDirectionToText(windDir)} ${String.format(Locale.getDefault(), "%.0f", wind)} м/с"
                            b.weatherPressureTv.text = formatPressureMmHg(pressureHpa)
                            applyWeatherIcon(weatherCode, isDay)
                            applyWeatherFx(weatherCode, isDay)
                            val accent = applyWeatherDashboardTheme(weatherCode, isDay)
                            b.weatherCityTv.text = if (isoTime.isNotEmpty()) {
                                "$city • ${formatUpdated(isoTime)}"
                            } else {
                                city
                            }
                            b.weatherRangeTv.text = buildStyledRangeText(rangeText, accent.primary)
                            applyHourlySlots(hourlySlots)
                            fetchWeatherAlerts(lat, lon)
                            setLoading(false)
                        }
                    } catch (e: Exception) {
                        Log.e(TAG, "met.no parse failure", e)
                        mainHandler.post {
                            val b = _binding ?: return@post
                            if (!isAdded) return@post
                            if (allowLastKnownFallback && tryLastKnownFallback(lat, lon)) return@post
                            b.weatherWarningTv.text = getString(R.string.weather_failed)
                            setLoading(false)
                        }
                    }
                }
            }
        })
    }

    /**
     * Reverse-geocodes to a locality name in the device locale. It falls back to the generic
     * location label when the fragment is detached, when the first result has no locality, or on
     * any exception. The lookup blocks, and it is only called from network callback threads.
     */
    private fun resolveCity(lat: Double, lon: Double): String {
        if (!isAdded) return fallbackCity()
        return try {
            val ctx = context ?: return fallbackCity()
            val results = Geocoder(ctx, Locale.getDefault())
                .getFromLocation(lat, lon, 1)
            val city = results?.firstOrNull()?.locality
            if (!city.isNullOrEmpty()) city else fallbackCity()
        } catch (_: Exception) {
            fallbackCity()
        }
    }

    private fun showLocationCard(show: Boolean) {
        val b = _binding ?: return
        b.weatherLocationCard.visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun saveLastLocation(lat: Double, lon: Double) {
        prefs?.edit()
            ?.putString("last_lat", lat.toString())
            ?.putString("last_lon", lon.toString())
            ?.apply()
    }

    /**
     * If no activity handles the settings intent, the exception is swallowed and the button does
     * nothing.
     */
    private fun openLocationSettings() {
        try {
            startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
        } catch (_: Exception) {
            // ignore
        }
    }

    /**
     * Also drives the warning line: while loading it shows the refreshing text, and clearing the
     * flag leaves whatever the result or alert code wrote there. isLoading is updated even when
     * there is no view.
     */
    private fun setLoading(loading: Boolean) {
        isLoading = loading
        val b = _binding ?: return
        b.weatherRefreshBtn.isEnabled = !loading
        b.weatherRefreshBtn.alpha = if (loading) 0.6f else 1f
        if (loading) {
            b.weatherWarningTv.text = getString(R.string.weather_refreshing)
        }
    }

    /**
     * Either the GPS or the network provider is enough. A missing service or an exception counts
     * as off, which sends loadWeather to the saved-coordinate path.
     */
    private fun isLocationEnabled(): Boolean {
        val ctx = context ?: return false
        val manager = ctx.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return false
        return try {
            manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        } catch (_: Exception) {
            false
        }
    }

    /**
     * Used when geocoding gives nothing; the literal covers the detached case, where no context is
     * available to read resources.
     */
    private fun fallbackCity(): String = context?.getString(R.string.weather_current_location) ?: "Локация"

    /**
     * Rounds with roundToInt, where halves go up, and adds a plus sign only above zero: 2.5 gives
     * +3°, -0.4 gives 0°, -3.6 gives -4°.
     */
    private fun formatTemp(value: Double): String {
        val rounded = value.roundToInt()
        return if (rounded > 0) "+$rounded°" else "$rounded°"
    }

    /**
     * Shows the hour and minute of the data timestamp in the device time zone. parseIsoTime never
     * throws, so a time that does not parse shows as the current clock time.
     */
    private fun formatUpdated(isoTime: String): String {
        return try {
            val dt = parseIsoTime(isoTime)
            SimpleDateFormat("обновлено HH:mm", Locale.getDefault()).format(dt)
        } catch (_: Exception) {
            val now = Date()
            SimpleDateFormat("обновлено HH:mm", Locale.getDefault()).format(now)
        }
    }

    /**
     * One column of the four-slot hourly strip, fully formatted before it is posted to the UI.
     */
    private data class HourlySlotItem(
        val label: String,
        val description: String,
        val tempText: String,
        val iconRes: Int
    )

    /**
     * Resolved colour ints, not resource ids. primary colours temperatures and headings, secondary
     * the range line, metric the values, and line tints the accent bar.
     */
    private data class WeatherAccent(
        val primary: Int,
        val secondary: Int,
        val metric: Int,
        val line: Int
    )

    /**
     * Turns Open-Meteo's parallel hourly arrays into at most four slots, starting with the current
     * hour. Index i in times, temps and codes is the same hour. The shorter of times and temps
     * sets how many entries are read, and a missing code array or entry uses the current code.
     */
    private fun buildHourlySlots(
        times: JSONArray?,
        temps: JSONArray?,
        codes: JSONArray?,
        fallbackCode: Int,
        fallbackIsDay: Boolean
    ): List<HourlySlotItem> {
        if (times == null || temps == null) return emptyList()
        val result = mutableListOf<HourlySlotItem>()
        val count = minOf(times.length(), temps.length())
        val nowMs = System.currentTimeMillis()
        for (i in 0 until count) {
            val iso = times.optString(i)
            val temp = temps.optDouble(i, 0.0)
            if (iso.isEmpty()) continue
            val timeMs = parseIsoTimeMillis(iso)
            // Keeps entries that started less than an hour ago. Example at 14:20: the 14:00 entry
            // is 20 minutes old and becomes the first slot, while 13:00 is 80 minutes old and is
            // skipped.
            if (timeMs <= nowMs - 3_600_000L) continue
            val code = codes?.optInt(i, fallbackCode) ?: fallbackCode
            // Day or night comes from each entry's own hour, so a later slot can show a moon while
            // the current one shows a sun.
            val isDay = isDayTimeFromIso(iso).takeIf { timeMs != Long.MIN_VALUE } ?: fallbackIsDay
            val item = HourlySlotItem(
                label = buildHourlySlotLabel(result.size, iso),
                description = buildHourlySlotDescription(iso, code),
                tempText = formatTemp(temp),
                iconRes = getWeatherIconRes(code, isDay)
            )
            result.add(item)
            // Stops at four because applyHourlySlots has exactly four columns.
            if (result.size >= 4) break
        }
        return result
    }

    /**
     * Hour and minute in the device time zone, or --:-- on failure.
     */
    private fun formatHour(isoTime: String): String {
        return try {
            val dt = parseIsoTime(isoTime)
            SimpleDateFormat("HH:mm", Locale.getDefault()).format(dt)
        } catch (_: Exception) {
            "--:--"
        }
    }

    /**
     * Tries an ISO instant with a zone first. A local time of the form yyyy-MM-ddTHH:mm is then
     * read in the device's default time zone, and anything else becomes the current time, so
     * callers always get a Date.
     */
    private fun parseIsoTime(isoTime: String): Date {
        return try {
            val instant = java.time.Instant.parse(isoTime)
            Date(instant.toEpochMilli())
        } catch (_: Exception) {
            try {
                SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.getDefault()).parse(isoTime) ?: Date()
            } catch (_: Exception) {
                Date()
            }
        }
    }

    private fun parseIsoTimeMillis(isoTime: String): Long {
        return try {
            parseIsoTime(isoTime).time
        } catch (_: Exception) {
            Long.MIN_VALUE
        }
    }

    /**
     * Day means hours 6 through 20 inclusive in the device time zone: 20:59 is day, while 21:00
     * and 05:59 are night. A failure counts as day.
     */
    private fun isDayTimeFromIso(isoTime: String): Boolean {
        val hour = try {
            val dt = parseIsoTime(isoTime)
            SimpleDateFormat("H", Locale.getDefault()).format(dt).toInt()
        } catch (_: Exception) {
            return true
        }
        return hour in 6..20
    }

    /**
     * Maps a met.no symbol to the numeric codes used by the rest of the class. Order matters: the
     * prefix checks come first, then thunder before snow before rain. So a symbol containing snow
     * and showers gives 71, and one containing rain and thunder gives 95. Anything else, including
     * an empty symbol, gives 3.
     */
    private fun mapMetNoSymbolToWmo(symbol: String): Int {
        val s = symbol.lowercase(Locale.getDefault())
        return when {
            s.startsWith("clearsky") -> 0
            s.startsWith("fair") -> 1
            s.startsWith("partlycloudy") -> 3
            s.startsWith("cloudy") -> 3
            s.startsWith("fog") -> 45
            s.contains("thunder") -> 95
            s.contains("snow") -> 71
            s.contains("rain") || s.contains("sleet") || s.contains("showers") -> 61
            else -> 3
        }
    }

    /**
     * met.no counterpart of buildHourlySlots, with the same one-hour cutoff and four-slot limit.
     * Each slot reads its temperature and next-hour symbol from its own timeseries entry, and day
     * or night always comes from the entry time.
     */
    private fun buildHourlySlotsFromMetNo(series: JSONArray): List<HourlySlotItem> {
        val result = mutableListOf<HourlySlotItem>()
        val count = series.length()
        val nowMs = System.currentTimeMillis()
        for (i in 0 until count) {
            val item = series.optJSONObject(i) ?: continue
            val timeIso = item.optString("time", "")
            val data = item.optJSONObject("data") ?: JSONObject()
            val details = data.optJSONObject("instant")
                ?.optJSONObject("details")
                ?: JSONObject()
            val temp = details.optDouble("air_temperature", 0.0)
            if (timeIso.isEmpty()) continue
            val timeMs = parseIsoTimeMillis(timeIso)
            if (timeMs <= nowMs - 3_600_000L) continue
            val symbol = item.optJSONObject("data")
                ?.optJSONObject("next_1_hours")
                ?.optJSONObject("summary")
                ?.optString("symbol_code", "")
                .orEmpty()
            val code = mapMetNoSymbolToWmo(symbol)
            val slot = HourlySlotItem(
                label = buildHourlySlotLabel(result.size, timeIso),
                description = buildHourlySlotDescription(timeIso, code),
                tempText = formatTemp(temp),
                iconRes = getWeatherIconRes(code, isDayTimeFromIso(timeIso))
            )
            result.add(slot)
            if (result.size >= 4) break
        }
        return result
    }

    /**
     * The label depends on the slot's position in the result, not on its timestamp, so the first
     * kept entry is labelled as now.
     */
    private fun buildHourlySlotLabel(index: Int, isoTime: String): String {
        return when (index) {
            0 -> getString(R.string.weather_now)
            1 -> getString(R.string.weather_plus_1h)
            2 -> getString(R.string.weather_plus_2h)
            3 -> getString(R.string.weather_plus_3h)
            else -> formatHour(isoTime)
        }
    }

    /**
     * Joins a period-of-day label and a condition word through a format string resource.
     */
    private fun buildHourlySlotDescription(isoTime: String, code: Int): String {
        val part = getPeriodOfDayLabel(isoTime)
        val condition = getWeatherConditionText(code)
        return getString(R.string.weather_slot_description, part, condition)
    }

    /**
     * Fills the four fixed columns. Any column without an item gets the default label, the
     * unknown-condition text, the cloud icon and --, so values from an earlier result are always
     * overwritten.
     */
    private fun applyHourlySlots(items: List<HourlySlotItem>) {
        val b = _binding ?: return
        val labels = listOf(
            b.weatherHourLabel1,
            b.weatherHourLabel2,
            b.weatherHourLabel3,
            b.weatherHourLabel4
        )
        val descs = listOf(
            b.weatherHourDesc1,
            b.weatherHourDesc2,
            b.weatherHourDesc3,
            b.weatherHourDesc4
        )
        val icons = listOf(
            b.weatherHourIcon1,
            b.weatherHourIcon2,
            b.weatherHourIcon3,
            b.weatherHourIcon4
        )
        val temps = listOf(
            b.weatherHourTemp1,
            b.weatherHourTemp2,
            b.weatherHourTemp3,
            b.weatherHourTemp4
        )
        val defaultLabels = listOf(
            getString(R.string.weather_now),
            getString(R.string.weather_plus_1h),
            getString(R.string.weather_plus_2h),
            getString(R.string.weather_plus_3h)
        )
        for (i in 0 until 4) {
            val item = items.getOrNull(i)
            labels[i].text = item?.label ?: defaultLabels[i]
            descs[i].text = item?.description ?: getString(R.string.weather_condition_unknown)
            icons[i].setImageResource(item?.iconRes ?: R.drawable.weather_cloud_64)
            temps[i].text = item?.tempText ?: "--"
        }
    }

    /**
     * Takes min and max over the first 24 hourly temperatures and skips entries that are not
     * numbers. An empty or all-invalid array gives -- for both. Example: 1.4, -2.6 and 5.5 give
     * -3° and +6°.
     */
    private fun buildTodayRangeText(temps: JSONArray?): String {
        if (temps == null || temps.length() == 0) {
            return getString(R.string.weather_today_range, "--", "--")
        }
        val count = minOf(temps.length(), 24)
        var min = Double.POSITIVE_INFINITY
        var max = Double.NEGATIVE_INFINITY
        for (i in 0 until count) {
            val value = temps.optDouble(i, Double.NaN)
            if (value.isNaN()) continue
            if (value < min) min = value
            if (value > max) max = value
        }
        // Infinite bounds mean no value passed the NaN check.
        if (min.isInfinite() || max.isInfinite()) {
            return getString(R.string.weather_today_range, "--", "--")
        }
        return getString(R.string.weather_today_range, formatTemp(min), formatTemp(max))
    }

    /**
     * Same calculation over every entry of the met.no timeseries, reading air_temperature from
     * each entry's instant details.
     */
    private fun buildTodayRangeTextFromMetNo(series: JSONArray): String {
        val count = series.length()
        var min = Double.POSITIVE_INFINITY
        var max = Double.NEGATIVE_INFINITY
        for (i in 0 until count) {
            val item = series.optJSONObject(i) ?: continue
            val temp = item.optJSONObject("data")?.optJSONObject("instant")
                ?.optJSONObject("details")
                ?.optDouble("air_temperature", Double.NaN)
                ?: Double.NaN
            if (temp.isNaN()) continue
            if (temp < min) min = temp
            if (temp > max) max = temp
        }
        if (min.isInfinite() || max.isInfinite()) {
            return getString(R.string.weather_today_range, "--", "--")
        }
        return getString(R.string.weather_today_range, formatTemp(min), formatTemp(max))
    }

    /**
     * Converts hectopascals to millimetres of mercury. Zero, negative or non-finite input,
     * including the 0.0 default for a missing field, shows --. Example: 1013.25 hPa times
     * 0.75006156 is about 760.0, shown as 760 мм.
     */
    private fun formatPressureMmHg(pressureHpa: Double): String {
        if (pressureHpa.isInfinite() || pressureHpa.isNaN() || pressureHpa <= 0.0) return "--"
        val mmHg = pressureHpa * 0.75006156
        return String.format(Locale.getDefault(), "%.0f мм", mmHg)
    }

    /**
     * Buckets the entry's hour in the device time zone: 5 to 11 morning, 12 to 17 day, 18 to 22
     * evening, 23 to 4 night; a failure gives day.
     */
    private fun getPeriodOfDayLabel(isoTime: String): String {
        val hour = try {
            val dt = parseIsoTime(isoTime)
            SimpleDateFormat("H", Locale.getDefault()).format(dt).toInt()
        } catch (_: Exception) {
            return getString(R.string.weather_period_day)
        }
        return when (hour) {
            in 5..11 -> getString(R.string.weather_period_morning)
            in 12..17 -> getString(R.string.weather_period_day)
            in 18..22 -> getString(R.string.weather_period_evening)
            else -> getString(R.string.weather_period_night)
        }
    }

    /**
     * Groups the numeric weather codes into five text categories; any code not listed gives the
     * unknown text.
     */
    private fun getWeatherConditionText(code: Int): String {
        return when (code) {
            0, 1, 2 -> getString(R.string.weather_condition_clear)
            3, 45, 48 -> getString(R.string.weather_condition_cloudy)
            61, 63, 65, 51, 53, 55, 56, 57, 66, 67, 80, 81, 82 -> getString(R.string.weather_condition_rain)
            71, 73, 75, 77, 85, 86 -> getString(R.string.weather_condition_snow)
            95, 96, 99 -> getString(R.string.weather_condition_thunder)
            else -> getString(R.string.weather_condition_unknown)
        }
    }

    /**
     * Same grouping as getWeatherConditionText, but clear codes and unlisted codes get a sun by
     * day and a moon by night. An unknown code therefore shows a clear-sky icon while its text
     * says unknown.
     */
    private fun getWeatherIconRes(code: Int, isDay: Boolean): Int {
        return when (code) {
            0, 1, 2 -> if (isDay) R.drawable.weather_sun_64 else R.drawable.weather_moon_64
            3, 45, 48 -> R.drawable.weather_cloud_64
            61, 63, 65, 51, 53, 55, 56, 57, 66, 67, 80, 81, 82 -> R.drawable.weather_rain_64
            71, 73, 75, 77, 85, 86 -> R.drawable.weather_snow_64
            95, 96, 99 -> R.drawable.weather_thunder_64
            else -> if (isDay) R.drawable.weather_sun_64 else R.drawable.weather_moon_64
        }
    }

    /**
     * Splits the circle into eight 45° sectors, starting at north and going clockwise. Adding 0.5
     * rounds to the nearest sector: 100° gives 2.72, so index 2 (east); 350° gives 8.28, which
     * wraps through % 8 to index 0 (north).
     */
    private fun windDirectionToText(deg: Double): String {
        val dirs = arrayOf("С", "СВ", "В", "ЮВ", "Ю", "ЮЗ", "З", "СЗ")
        val index = (((deg / 45.0) + 0.5).toInt() % 8)
        return dirs[index]
    }

    /**
     * Retries once with the saved coordinates when they differ from the failed ones by at least
     * 0.0001° in latitude or longitude. It returns false when nothing is saved or the pair is the
     * same place, and the caller then shows the failure text. The retry allows no further
     * fallback.
     */
    private fun tryLastKnownFallback(currentLat: Double, currentLon: Double): Boolean {
        val lastLat = prefs?.getString("last_lat", null)?.toDoubleOrNull()
        val lastLon = prefs?.getString("last_lon", null)?.toDoubleOrNull()
        if (lastLat == null || lastLon == null) return false
        if (kotlin.math.abs(lastLat - currentLat) < 0.0001 && kotlin.math.abs(lastLon - currentLon) < 0.0001) {
            return false
        }
        fetchWeather(lastLat, lastLon, allowLastKnownFallback = false)
        return true
    }

    /**
     * Runs on the main thread after a forecast is shown. It resets the warning line to no alerts,
     * then asks met.no for current alerts at the point. Only a parsed alert replaces that text;
     * every failure is logged and leaves the text as it is.
     */
    private fun fetchWeatherAlerts(lat: Double, lon: Double) {
        val b = _binding ?: return
        b.weatherWarningTv.text = getString(R.string.weather_no_alerts)

        val url = "https://api.met.no/weatherapi/metalerts/2.0/current.json?lang=en&lat=$lat&lon=$lon"
        val request = Request.Builder()
            .url(url)
            .header("User-Agent", "VibeChat/Weather (contact: support@weatherapp.example)")
            .get()
            .build()

        weatherClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.w(TAG, "metalerts request failure", e)
            }

            override fun onResponse(call: Call, response: Response) {
                response.use {
                    if (!response.isSuccessful) {
                        Log.w(TAG, "metalerts request not successful: ${response.code}")
                        return
                    }
                    val body = response.body?.string().orEmpty()
                    // A blank body keeps the no-alerts text.
                    if (body.isBlank()) return

                    val alertText = parseWeatherAlertText(body)
                    mainHandler.post {
                        val bb = _binding ?: return@post
                        if (!isAdded) return@post
                        // A body that fails to parse or has no usable feature yields an empty
                        // string, shown as no alerts.
                        bb.weatherWarningTv.text = alertText.ifBlank {
                            getString(R.string.weather_no_alerts)
                        }
                    }
                }
            }
        })
    }

    /**
     * Builds one line from the first feature only: a title from the first non-blank of three
     * fields, then the awareness level and the area when present, joined by •. Returns an empty
     * string when any step finds nothing or the JSON fails.
     */
    private fun parseWeatherAlertText(body: String): String {
        return try {
            val json = JSONObject(body)
            val features = json.optJSONArray("features") ?: return ""
            if (features.length() == 0) return ""
            val first = features.optJSONObject(0) ?: return ""
            val props = first.optJSONObject("properties") ?: return ""

            val title = props.optString("eventAwarenessName").takeIf { it.isNotBlank() }
                ?: props.optString("title").takeIf { it.isNotBlank() }
                ?: props.optString("event").takeIf { it.isNotBlank() }
                ?: return ""

            val awarenessRaw = props.optString("awareness_level")
            // Keeps the text between the first and second semicolon. A value like 2; yellow;
            // moderate gives yellow, shown as Yellow. A value with no semicolon gives an empty
            // level, which is then left out.
            val level = awarenessRaw
                .substringAfter(';', "")
                .substringBefore(';')
                .trim()
            val area = props.optString("area").trim()

            buildString {
                append(title)
                if (level.isNotBlank()) {
                    append(" • ")
                    append(level.replaceFirstChar { it.uppercase() })
                }
                if (area.isNotBlank()) {
                    append(" • ")
                    append(area)
                }
            }
        } catch (e: Exception) {
            Log.w(TAG, "metalerts parse failure", e)
            ""
        }
    }

    /**
     * Sets the icon for the code and day flag and restarts its breathing loop.
     */
    private fun applyWeatherIcon(code: Int, isDay: Boolean) {
        val b = _binding ?: return
        b.weatherIcon.setImageResource(getWeatherIconRes(code, isDay))
        startIconAnimation()
    }

    /**
     * Colours the main metrics, labels, accent line and hour labels from resolveWeatherAccent, and
     * returns the colours so the caller can style the range line. Without a view it changes
     * nothing and returns the neutral set.
     */
    private fun applyWeatherDashboardTheme(code: Int, isDay: Boolean): WeatherAccent {
        val b = _binding ?: return WeatherAccent(
            ContextCompat.getColor(requireContext(), R.color.weather_accent_neutral),
            ContextCompat.getColor(requireContext(), R.color.weather_range_label),
            ContextCompat.getColor(requireContext(), R.color.weather_metric_value),
            ContextCompat.getColor(requireContext(), R.color.weather_accent_neutral_soft)
        )
        val accent = resolveWeatherAccent(code, isDay)

        b.weatherTempTv.setTextColor(accent.primary)
        b.weatherFeelsTv.setTextColor(accent.metric)
        b.weatherHumidityTv.setTextColor(ContextCompat.getColor(requireContext(), R.color.weather_metric_value))
        b.weatherWindTv.setTextColor(accent.metric)
        b.weatherRangeTv.setTextColor(accent.secondary)
        b.weatherHoursTitle.setTextColor(accent.primary)

        b.weatherFeelsLabel.setTextColor(ContextCompat.getColor(requireContext(), R.color.weather_metric_label))
        b.weatherHumidityLabel.setTextColor(ContextCompat.getColor(requireContext(), R.color.weather_metric_label))
        b.weatherWindLabel.setTextColor(ContextCompat.getColor(requireContext(), R.color.weather_metric_label))
        b.weatherPressureLabel.setTextColor(ContextCompat.getColor(requireContext(), R.color.weather_metric_label))
        b.weatherAccentLine.backgroundTintList = ColorStateList.valueOf(accent.line)

        listOf(
            b.weatherHourLabel1,
            b.weatherHourLabel2,
            b.weatherHourLabel3,
            b.weatherHourLabel4
        ).forEach { it.setTextColor(accent.primary) }

        return accent
    }

    /**
     * Night overrides every code. By day, clear codes and then rain or thunder codes pick the
     * accent, and every other code, such as cloud, fog or snow, uses neutral. Example: code 61 at
     * night gives the night accent.
     */
    private fun resolveWeatherAccent(code: Int, isDay: Boolean): WeatherAccent {
        val ctx = requireContext()
        val clearCodes = setOf(0, 1, 2)
        val rainCodes = setOf(51, 53, 55, 56, 57, 61, 63, 65, 66, 67, 80, 81, 82, 95, 96, 99)

        val primaryRes = when {
            !isDay -> R.color.weather_accent_night
            code in clearCodes -> R.color.weather_accent_clear
            code in rainCodes -> R.color.weather_accent_rain
            else -> R.color.weather_accent_neutral
        }
        val softRes = when {
            !isDay -> R.color.weather_accent_night_soft
            code in clearCodes -> R.color.weather_accent_clear_soft
            code in rainCodes -> R.color.weather_accent_rain_soft
            else -> R.color.weather_accent_neutral_soft
        }

        return WeatherAccent(
            primary = ContextCompat.getColor(ctx, primaryRes),
            secondary = ContextCompat.getColor(ctx, R.color.weather_range_label),
            metric = ContextCompat.getColor(ctx, R.color.weather_metric_value),
            line = ContextCompat.getColor(ctx, softRes)
        )
    }

    /**
     * Styles the range text. The part before the first colon becomes a bold label in the
     * range-label colour, and each temperature like +5°, -3° or 0° becomes bold, 8% larger and
     * accent-coloured. With no colon at position 1 or later the whole text is the label, and --
     * values match nothing and stay plain.
     */
    private fun buildStyledRangeText(rangeText: String, accentColor: Int): CharSequence {
        val labelEnd = rangeText.indexOf(':').takeIf { it > 0 } ?: rangeText.length
        val span = SpannableStringBuilder(rangeText)

        span.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.weather_range_label)),
            0,
            labelEnd,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        span.setSpan(StyleSpan(Typeface.BOLD), 0, labelEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // match.range.last is inclusive, so adding 1 gives the exclusive end that setSpan expects.
        Regex("""[+-]?\d+°""").findAll(rangeText).forEach { match ->
            span.setSpan(
                ForegroundColorSpan(accentColor),
                match.range.first,
                match.range.last + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            span.setSpan(
                StyleSpan(Typeface.BOLD),
                match.range.first,
                match.range.last + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            span.setSpan(
                RelativeSizeSpan(1.08f),
                match.range.first,
                match.range.last + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        return span
    }

    /**
     * Picks one drawable for all three effect layers: rain for rain and thunder codes, snow for
     * snow codes, cloud otherwise. The star layer is shown only at night.
     */
    private fun applyWeatherFx(code: Int, isDay: Boolean) {
        val b = _binding ?: return
        val fxRes = when (code) {
            51, 53, 55, 56, 57, 61, 63, 65, 66, 67, 80, 81, 82, 95, 96, 99 -> R.drawable.weather_fx_rain
            71, 73, 75, 77, 85, 86 -> R.drawable.weather_fx_snow
            else -> R.drawable.weather_fx_cloud
        }
        b.weatherFxBack.setImageResource(fxRes)
        b.weatherFxMid.setImageResource(fxRes)
        b.weatherFxFront.setImageResource(fxRes)
        // Must run before startFxAnimation, which starts the star loop only when this layer is
        // visible.
        b.weatherFxStars.visibility = if (isDay) View.GONE else View.VISIBLE
        startFxAnimation(code)
    }

    /**
     * Endless 1.8 s reversing pulse, scale 1 to 1.06 and alpha 0.85 to 1; the previous animator is
     * cancelled first so repeated results do not stack.
     */
    private fun startIconAnimation() {
        val b = _binding ?: return
        iconAnimator?.cancel()
        val scaleX = android.animation.PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.06f)
        val scaleY = android.animation.PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.06f)
        val alpha = android.animation.PropertyValuesHolder.ofFloat(View.ALPHA, 0.85f, 1f)
        iconAnimator = android.animation.ObjectAnimator.ofPropertyValuesHolder(b.weatherIcon, scaleX, scaleY, alpha).apply {
            duration = 1800
            repeatCount = android.animation.ObjectAnimator.INFINITE
            repeatMode = android.animation.ObjectAnimator.REVERSE
            start()
        }
    }

    /**
     * Restarts the layered effect. All earlier effect animators are cancelled, and the front layer
     * gets a motion by weather type. The middle and back layers drift sideways over 2.2 s and 2.6
     * s, the stars pulse when visible, and thunder codes add a 0.9 s icon flicker.
     */
    private fun startFxAnimation(code: Int) {
        val b = _binding ?: return
        fxAnimator?.cancel()
        thunderAnimator?.cancel()
        fxLoopAnimators.forEach { it.cancel() }
        fxLoopAnimators.clear()

        // The front layer's alpha is set here once; the animators below only move it.
        b.weatherFxFront.alpha = 0.7f
        // Rain and thunder codes move the front layer vertically from -6 to 6, snow from -3 to 5,
        // and all other codes sway it horizontally from -4 to 4.
        fxAnimator = when (code) {
            51, 53, 55, 56, 57, 61, 63, 65, 66, 67, 80, 81, 82, 95, 96, 99 -> {
                android.animation.ObjectAnimator.ofFloat(b.weatherFxFront, "translationY", -6f, 6f).apply {
                    duration = 1600
                    repeatCount = android.animation.ObjectAnimator.INFINITE
                    repeatMode = android.animation.ObjectAnimator.REVERSE
                    start()
                }
            }
            71, 73, 75, 77, 85, 86 -> {
                android.animation.ObjectAnimator.ofFloat(b.weatherFxFront, "translationY", -3f, 5f).apply {
                    duration = 1600
                    repeatCount = android.animation.ObjectAnimator.INFINITE
                    repeatMode = android.animation.ObjectAnimator.REVERSE
                    start()
                }
            }
            else -> {
                android.animation.ObjectAnimator.ofFloat(b.weatherFxFront, "translationX", -4f, 4f).apply {
                    duration = 1600
                    repeatCount = android.animation.ObjectAnimator.INFINITE
                    repeatMode = android.animation.ObjectAnimator.REVERSE
                    start()
                }
            }
        }

        fxLoopAnimators += android.animation.ObjectAnimator.ofFloat(b.weatherFxMid, "translationX", -3f, 3f).apply {
            duration = 2200
            repeatCount = android.animation.ObjectAnimator.INFINITE
            repeatMode = android.animation.ObjectAnimator.REVERSE
            start()
        }

        fxLoopAnimators += android.animation.ObjectAnimator.ofFloat(b.weatherFxBack, "translationX", -2f, 2f).apply {
            duration = 2600
            repeatCount = android.animation.ObjectAnimator.INFINITE
            repeatMode = android.animation.ObjectAnimator.REVERSE
            start()
        }

        if (b.weatherFxStars.visibility == View.VISIBLE) {
            fxLoopAnimators += android.animation.ObjectAnimator.ofFloat(b.weatherFxStars, "alpha", 0.4f, 0.9f).apply {
                duration = 2400
                repeatCount = android.animation.ObjectAnimator.INFINITE
                repeatMode = android.animation.ObjectAnimator.REVERSE
                start()
            }
        }

        // RESTART runs each 0.9 s cycle again from full alpha, down to 0.4 and back, so the icon
        // flashes repeatedly instead of pulsing smoothly.
        if (code == 95 || code == 96 || code == 99) {
            thunderAnimator = android.animation.ObjectAnimator.ofFloat(b.weatherIcon, "alpha", 1f, 0.4f, 1f).apply {
                duration = 900
                repeatCount = android.animation.ObjectAnimator.INFINITE
                repeatMode = android.animation.ObjectAnimator.RESTART
                start()
            }
        }
    }

    companion object {
        private const val TAG = "WeatherFragment"
        /**
         * Set on refusal and cleared whenever permission is found granted; while it is set,
         * ensureLocationPermission does not prompt.
         */
        private const val KEY_LOCATION_PERMISSION_DENIED = "location_permission_denied"
        /**
         * Minimum gap between two location-based refreshes; calls that come sooner use saved
         * coordinates.
         */
        private const val MIN_REFRESH_MS = 10_000L
    }
}
