/*
 * Part of the phone stand-in: a Robolectric runner that starts the local backend server (stubs/server) before the
 * sandbox creates the app, so that the app's first calls already reach it.
 */
package device

import org.robolectric.RobolectricTestRunner

class DeviceRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    init {
        runCatching {
            Class.forName("localserver.LocalServer").getMethod("start").invoke(null)
        }
    }
}
