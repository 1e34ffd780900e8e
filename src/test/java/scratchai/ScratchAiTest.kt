package scratchai
import androidx.test.core.app.ApplicationProvider
import android.app.Application
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
@RunWith(RobolectricTestRunner::class)
class ScratchAiTest {
    @Test fun t() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        println("SCRATCH pkg=" + app.packageName + " installed=" + app.packageManager.getInstalledPackages(0).map { it.packageName })
        println("SCRATCH wm=" + androidx.work.WorkManager.isInitialized())
        try { println("SCRATCH prov=" + app.packageManager.getProviderInfo(android.content.ComponentName(app, "androidx.startup.InitializationProvider"), 128)) } catch (e: Exception) { println("SCRATCH provErr=$e") }
    }
}
