// Stand-in for Google Play services' fused location (not Google's code): a Robolectric shadow of LocationServices.
package stubs.location

import android.app.Activity
import android.content.Context
import android.location.LocationManager
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.Tasks
import java.lang.reflect.Proxy
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * The device's fused location provider (Google Play services is absent under Robolectric): answers with what
 * Robolectric's LocationManager last reported. Registered for all tests and the start command in robolectric.properties,
 * so that every test shares one sandbox and with it one TestBackend.
 */
@Implements(LocationServices::class)
class ShadowLocationServices {
    companion object {
        @JvmStatic
        @Implementation
        fun getFusedLocationProviderClient(activity: Activity): FusedLocationProviderClient {
            val manager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // Both calls answer with the last GPS fix and never request a fresh one, unlike Play
            // services' getCurrentLocation.
            return Proxy.newProxyInstance(
                FusedLocationProviderClient::class.java.classLoader,
                arrayOf(FusedLocationProviderClient::class.java)
            ) { _, method, _ ->
                when (method.name) {
                    "getCurrentLocation", "getLastLocation" ->
                        Tasks.forResult(manager.getLastKnownLocation(LocationManager.GPS_PROVIDER))
                    else -> throw UnsupportedOperationException(method.name)
                }
            } as FusedLocationProviderClient
        }
    }
}
