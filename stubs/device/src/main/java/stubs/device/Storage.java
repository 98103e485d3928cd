// Stand-in for the phone's shared storage: mounted from the start, as on a phone, so the app finds it when it
// starts (Robolectric's default is "removed", and the application is made before a test or the shell runs).
// In the Robolectric config of every test and the shell (src/test/resources/robolectric.properties).
package stubs.device;

import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

@Implements(Environment.class)
public class Storage extends ShadowEnvironment {
    @Implementation
    protected static String getExternalStorageState() {
        return Environment.MEDIA_MOUNTED;
    }
}
