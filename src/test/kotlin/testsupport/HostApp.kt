package testsupport

import android.provider.Settings
import com.free.speedfiy.component.App
import org.robolectric.Shadows.shadowOf

/**
 * Robolectric's host for the manifest's App: a device without Play services (the ad id service
 * can't be bound, as on such a phone), with an ANDROID_ID as every device has, whose backend is
 * the stand-in on this machine.
 */
class HostApp : App() {
    override fun onCreate() {
        shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START")
        Settings.Secure.putString(contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        Backend.port
        super.onCreate()
    }
}
