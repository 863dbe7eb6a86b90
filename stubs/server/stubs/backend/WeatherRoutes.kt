// Stand-in for the VibeChat backend (not the real server): Open-Meteo and met.no weather answers, derived from the place and hour asked.
package stubs.backend

import org.json.JSONArray
import org.json.JSONObject
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import kotlin.math.sin

private const val HOUR_MS = 3_600_000L

/** The weather of one place in one UTC hour (epoch hour number). Every value is a fixed function of (lat, lon, hour). */
internal class WeatherSample(lat: Double, lon: Double, hour: Long) {
    val solarHour: Double = ((Math.floorMod(hour, 24L) + lon / 15.0) % 24.0 + 24.0) % 24.0
    val temperature: Double
    val humidity: Int
    val windMs: Double
    val windDirection: Int
    val pressure: Double
    val cloudCover: Int
    val code: Int
    val isDay: Boolean = solarHour in 6.0..20.0
    val precipitation: Double
    val apparent: Double

    init {
        val daily = sin(2 * PI * (solarHour - 9.0) / 24.0)
        temperature = round1(27.0 - 0.55 * abs(lat) + 5.0 * daily + 1.5 * sin(lat * 0.7 + lon * 0.3 + hour * 0.05))
        humidity = (60 - 20 * daily + 10 * cos(lat * 0.3 + hour * 0.1)).roundToInt().coerceIn(5, 100)
        windMs = round1(1.5 + 6.0 * abs(sin(lat * 0.13 + lon * 0.07 + hour * 0.21)))
        windDirection = Math.floorMod((lat * 11 + lon * 7 + hour * 13).roundToLong(), 360L).toInt()
        pressure = round1(1013.0 + 9.0 * sin(lat / 9.0 + hour / 17.0))
        val mix = (Math.round(lat * 10) * 73856093L) xor (Math.round(lon * 10) * 19349663L) xor ((hour / 3) * 83492791L)
        cloudCover = Math.floorMod(mix, 100L).toInt()
        code = when {
            cloudCover < 20 -> 0
            cloudCover < 40 -> 1
            cloudCover < 60 -> 2
            cloudCover < 75 -> 3
            cloudCover < 80 -> if (humidity > 70) 45 else 3
            cloudCover < 93 -> if (temperature <= 0.0) 71 else 61
            else -> if (temperature <= 0.0) 71 else 95
        }
        precipitation = if (code == 61 || code == 71 || code == 95) round1(0.2 + (cloudCover % 10) * 0.3) else 0.0
        apparent = round1(temperature - 0.7 * windMs + (humidity - 50) * 0.03)
    }

    /** met.no symbol code for this hour. */
    val symbol: String
        get() {
            val part = if (isDay) "_day" else "_night"
            return when (code) {
                0 -> "clearsky$part"
                1 -> "fair$part"
                2 -> "partlycloudy$part"
                3 -> "cloudy"
                45 -> "fog"
                61 -> "rain"
                71 -> "snow"
                else -> "rainandthunder"
            }
        }

    companion object {
        fun round1(v: Double) = Math.round(v * 10.0) / 10.0
    }
}

internal class WeatherRoutes(private val app: StubBackend, private val clock: () -> Long) {

    fun register(r: Router) {
        r.get("/v1/forecast", ::openMeteo)
        r.get("/weatherapi/locationforecast/2.0/compact", ::metNoCompact)
        r.get("/weatherapi/metalerts/2.0/current.json", ::metAlerts)
    }

    private fun openMeteoError(reason: String, status: Int = 400): Res =
        jsonRes(JSONObject().put("error", true).put("reason", reason), status)

    private fun coordinates(req: Req, latKey: String, lonKey: String): Pair<Double, Double> {
        val lat = req.qDouble(latKey) ?: throw ApiError(400, "$latKey required")
        val lon = req.qDouble(lonKey) ?: throw ApiError(400, "$lonKey required")
        if (lat.isNaN() || lat !in -90.0..90.0) throw ApiError(400, "Latitude must be in range of -90 to 90°. Given: $lat.")
        if (lon.isNaN() || lon !in -180.0..180.0) throw ApiError(400, "Longitude must be in range of -180 to 180°. Given: $lon.")
        return lat to lon
    }

    private val localMinute = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm")

    private fun openMeteo(req: Req): Res {
        if (app.failOpenMeteo) return openMeteoError("Service temporarily unavailable (stand-in failOpenMeteo)", 503)
        val (lat, lon) = try {
            coordinates(req, "latitude", "longitude")
        } catch (e: ApiError) {
            return openMeteoError(e.message ?: "bad coordinates")
        }
        val windParam = req.q("wind_speed_unit").ifBlank { "kmh" }
        val windFactor = when (windParam) {
            "ms" -> 1.0
            "kmh" -> 3.6
            "mph" -> 2.23694
            "kn" -> 1.94384
            else -> return openMeteoError("Invalid wind_speed_unit $windParam")
        }
        val windUnit = mapOf("ms" to "m/s", "kmh" to "km/h", "mph" to "mp/h", "kn" to "kn").getValue(windParam)
        val tz = req.q("timezone")
        // Only "auto" shifts the clock here, by whole hours from longitude divided by 15 (lon 10.7
        // gives +1, lon -74 gives -5). Any other value, including an IANA name such as
        // Europe/Oslo, yields GMT. Open-Meteo instead resolves "auto" from the place's real time
        // zone and accepts IANA names.
        val offsetHours = when {
            tz.equals("auto", ignoreCase = true) -> Math.round(lon / 15.0).toInt()
            else -> 0
        }
        val zone = ZoneOffset.ofHours(offsetHours)
        val tzName = if (offsetHours == 0) "GMT" else "GMT%+d".format(offsetHours)

        val units = mapOf(
            "temperature_2m" to "°C", "relative_humidity_2m" to "%", "apparent_temperature" to "°C",
            "wind_speed_10m" to windUnit, "wind_direction_10m" to "°", "pressure_msl" to "hPa",
            "weather_code" to "wmo code", "is_day" to "", "precipitation" to "mm", "cloud_cover" to "%"
        )
        fun value(name: String, w: WeatherSample): Any =
            when (name) {
                "temperature_2m" -> w.temperature
                "relative_humidity_2m" -> w.humidity
                "apparent_temperature" -> w.apparent
                "wind_speed_10m" -> WeatherSample.round1(w.windMs * windFactor)
                "wind_direction_10m" -> w.windDirection
                "pressure_msl" -> w.pressure
                "weather_code" -> w.code
                "is_day" -> if (w.isDay) 1 else 0
                "precipitation" -> w.precipitation
                else -> w.cloudCover
            }
        fun variables(key: String): List<String> {
            val names = req.q(key).split(",").map { it.trim() }.filter { it.isNotEmpty() }
            names.firstOrNull { it !in units }?.let {
                throw ApiError(400, "Cannot initialize WeatherVariable from invalid String value $it for key $key")
            }
            return names
        }
        val currentVars: List<String>
        val hourlyVars: List<String>
        try {
            currentVars = variables("current")
            hourlyVars = variables("hourly")
        } catch (e: ApiError) {
            return openMeteoError(e.message ?: "bad variables")
        }
        val forecastDays = req.qInt("forecast_days", 7)
        val pastDays = req.qInt("past_days", 0)
        if (forecastDays !in 0..16 || pastDays !in 0..92) return openMeteoError("forecast_days must be 0..16 and past_days 0..92")

        val now = clock()
        // Elevation is always 0.0 and generationtime_ms a fixed 0.1, whereas Open-Meteo reports
        // the terrain height at the point and the time it actually spent.
        val out = JSONObject()
            .put("latitude", lat)
            .put("longitude", lon)
            .put("generationtime_ms", 0.1)
            .put("utc_offset_seconds", offsetHours * 3600)
            .put("timezone", tzName)
            .put("timezone_abbreviation", tzName)
            .put("elevation", 0.0)
        if (currentVars.isNotEmpty()) {
            val quarter = now - Math.floorMod(now, 900_000L)
            val w = WeatherSample(lat, lon, Math.floorDiv(now, HOUR_MS))
            val currentUnits = JSONObject().put("time", "iso8601").put("interval", "seconds")
            val current = JSONObject()
                .put("time", localMinute.format(Instant.ofEpochMilli(quarter).atOffset(zone)))
                .put("interval", 900)
            currentVars.forEach {
                currentUnits.put(it, units.getValue(it))
                current.put(it, value(it, w))
            }
            out.put("current_units", currentUnits).put("current", current)
        }
        if (hourlyVars.isNotEmpty()) {
            val today: LocalDate = Instant.ofEpochMilli(now).atOffset(zone).toLocalDate()
            val firstMs = today.minusDays(pastDays.toLong()).atStartOfDay().toInstant(zone).toEpochMilli()
            val hours = (pastDays + forecastDays) * 24
            val hourlyUnits = JSONObject().put("time", "iso8601")
            val times = JSONArray()
            val columns = hourlyVars.associateWith { JSONArray() }
            for (i in 0 until hours) {
                val ms = firstMs + i * HOUR_MS
                times.put(localMinute.format(Instant.ofEpochMilli(ms).atOffset(zone)))
                val w = WeatherSample(lat, lon, Math.floorDiv(ms, HOUR_MS))
                hourlyVars.forEach { columns.getValue(it).put(value(it, w)) }
            }
            val hourly = JSONObject().put("time", times)
            hourlyVars.forEach {
                hourlyUnits.put(it, units.getValue(it))
                hourly.put(it, columns.getValue(it))
            }
            out.put("hourly_units", hourlyUnits).put("hourly", hourly)
        }
        return jsonRes(out)
    }

    private fun metNoCompact(req: Req): Res {
        // No User-Agent header is checked here, while the met.no API refuses requests that do not
        // carry an identifying User-Agent.
        val (lat, lon) = coordinates(req, "lat", "lon")
        val now = clock()
        val firstHour = Math.floorDiv(now, HOUR_MS)
        val series = JSONArray()
        // Only 48 hourly steps from the current hour are produced, whereas met.no's
        // locationforecast runs for several days, switching to 6-hour steps further out.
        for (i in 0 until 48) {
            val hour = firstHour + i
            val w = WeatherSample(lat, lon, hour)
            val next6 = (0 until 6).map { WeatherSample(lat, lon, hour + it) }
            val next12 = WeatherSample(lat, lon, hour + 6)
            series.put(
                JSONObject()
                    .put("time", Instant.ofEpochMilli(hour * HOUR_MS).toString())
                    .put(
                        "data",
                        JSONObject()
                            .put(
                                "instant",
                                JSONObject().put(
                                    "details",
                                    JSONObject()
                                        .put("air_pressure_at_sea_level", w.pressure)
                                        .put("air_temperature", w.temperature)
                                        .put("cloud_area_fraction", w.cloudCover.toDouble())
                                        .put("relative_humidity", w.humidity.toDouble())
                                        .put("wind_from_direction", w.windDirection.toDouble())
                                        .put("wind_speed", w.windMs)
                                )
                            )
                            .put(
                                "next_1_hours",
                                JSONObject()
                                    .put("summary", JSONObject().put("symbol_code", w.symbol))
                                    .put("details", JSONObject().put("precipitation_amount", w.precipitation))
                            )
                            .put(
                                "next_6_hours",
                                JSONObject()
                                    .put("summary", JSONObject().put("symbol_code", next6.maxByOrNull { it.code }!!.symbol))
                                    .put("details", JSONObject().put("precipitation_amount", WeatherSample.round1(next6.sumOf { it.precipitation })))
                            )
                            .put("next_12_hours", JSONObject().put("summary", JSONObject().put("symbol_code", next12.symbol)))
                    )
            )
        }
        val units = JSONObject()
            .put("air_pressure_at_sea_level", "hPa")
            .put("air_temperature", "celsius")
            .put("cloud_area_fraction", "%")
            .put("precipitation_amount", "mm")
            .put("relative_humidity", "%")
            .put("wind_from_direction", "degrees")
            .put("wind_speed", "m/s")
        return jsonRes(
            JSONObject()
                .put("type", "Feature")
                .put("geometry", JSONObject().put("type", "Point").put("coordinates", jsonArray(listOf(lon, lat, 0))))
                .put(
                    "properties",
                    JSONObject()
                        .put("meta", JSONObject().put("updated_at", Instant.ofEpochMilli(firstHour * HOUR_MS).toString()).put("units", units))
                        .put("timeseries", series)
                )
        )
    }

    private fun metAlerts(req: Req): Res {
        val lat = req.qDouble("lat")
        val lon = req.qDouble("lon")
        val now = clock()
        val features = JSONArray()
        // An alert is made up for any valid coordinates whose sampled hour crosses a threshold,
        // whereas MET Norway's alert service only issues warnings for Norwegian areas.
        if (lat != null && lon != null && lat in -90.0..90.0 && lon in -180.0..180.0) {
            val hour = Math.floorDiv(now, HOUR_MS)
            val w = WeatherSample(lat, lon, hour)
            val area = "Area around %.2f%s %.2f%s".format(
                abs(lat), if (lat >= 0) "N" else "S", abs(lon), if (lon >= 0) "E" else "W"
            )
            val alerts = mutableListOf<Triple<String, String, String>>() // event, name, level
            if (w.windMs >= 6.5) alerts.add(Triple("wind", "Wind", "2; yellow; Moderate"))
            if (w.temperature >= 30.0) alerts.add(Triple("highTemperature", "High temperature", "2; yellow; Moderate"))
            if (w.temperature <= -15.0) alerts.add(Triple("lowTemperature", "Low temperature", "3; orange; Severe"))
            if (w.code == 95) alerts.add(Triple("thunderstorm", "Thunderstorm", "2; yellow; Moderate"))
            for ((event, name, level) in alerts) {
                val color = level.split(";")[1].trim()
                val d = 0.25
                val ring = jsonArray(
                    listOf(
                        jsonArray(listOf(lon - d, lat - d)), jsonArray(listOf(lon + d, lat - d)),
                        jsonArray(listOf(lon + d, lat + d)), jsonArray(listOf(lon - d, lat + d)), jsonArray(listOf(lon - d, lat - d))
                    )
                )
                features.put(
                    JSONObject()
                        .put("type", "Feature")
                        .put("geometry", JSONObject().put("type", "Polygon").put("coordinates", jsonArray(listOf(ring))))
                        .put(
                            "properties",
                            JSONObject()
                                .put("id", "stand-in.$event.${floor(lat * 100).toLong()}.${floor(lon * 100).toLong()}.$hour")
                                .put("event", event)
                                .put("eventAwarenessName", name)
                                .put("title", "$name, $color level, $area")
                                .put("awareness_level", level)
                                .put("awareness_type", "1; $name")
                                .put("area", area)
                                .put("severity", level.substringAfterLast(";").trim())
                                .put("certainty", "Likely")
                                .put("description", "$name expected in $area.")
                                .put("instruction", "Follow the advice of the authorities.")
                                .put("eventEndingTime", Instant.ofEpochMilli((hour + 6) * HOUR_MS).toString())
                        )
                )
            }
        }
        return jsonRes(
            JSONObject()
                .put("type", "FeatureCollection")
                .put("lastChange", Instant.ofEpochMilli(Math.floorDiv(now, HOUR_MS) * HOUR_MS).toString())
                .put("features", features)
        )
    }
}
