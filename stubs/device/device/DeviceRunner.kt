/*
 * Part of the phone stand-in: a Robolectric runner that starts the local backend server (stubs/server) before the
 * sandbox creates the app, so that the app's first calls already reach it, and whose environment writes what an
 * earlier run left in the app's preferences ('pref' steps) before the Application's onCreate reads them.
 */
package device

import android.app.Application
import android.app.Instrumentation
import javax.inject.Named
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.internal.AndroidTestEnvironment
import org.robolectric.android.internal.RoboMonitoringInstrumentation
import org.robolectric.internal.AndroidSandbox.TestEnvironmentSpec
import org.robolectric.internal.ShadowProvider
import org.robolectric.pluginapi.Sdk
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin

class DeviceRunner(testClass: Class<*>) : RobolectricTestRunner(
    testClass, defaultInjector().bind(TestEnvironmentSpec::class.java, TestEnvironmentSpec(PhoneEnvironment::class.java)).build()
) {
    init {
        runCatching {
            Class.forName("localserver.LocalServer").getMethod("start").invoke(null)
        }
    }
}

class PhoneEnvironment(
    @Named("runtimeSdk") runtimeSdk: Sdk, @Named("compileSdk") compileSdk: Sdk,
    shadowProviders: Array<ShadowProvider>, lifecyclePlugins: Array<TestEnvironmentLifecyclePlugin>,
) : AndroidTestEnvironment(runtimeSdk, compileSdk, shadowProviders, lifecyclePlugins) {
    override fun pickInstrumentation(): Instrumentation = object : RoboMonitoringInstrumentation() {
        override fun callApplicationOnCreate(app: Application) {
            writePrefs(app)
            super.callApplicationOnCreate(app)
        }
    }
}
