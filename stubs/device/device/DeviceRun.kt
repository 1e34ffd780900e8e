/*
 * Stand-in for a phone (PROJECT.md "Start"). Under Robolectric it starts the app as a launcher does (the manifest's
 * MAIN/LAUNCHER activity, with the manifest's Application), next to the local backend server, then runs steps and,
 * after each one, prints the current activity and the texts on screen and writes a PNG under target/screens/.
 * It plays the parts of the system the app relies on: it starts the activities and services the app asks for,
 * keeps the back stack, hands results back, and answers pickers with files of this machine.
 *
 * Steps (one per line in the file named by -Dsteps=FILE, or ';'-separated in -Dsteps="..."); '#' starts a comment:
 *   tap TEXT            click the element whose text or content description is TEXT (exact, else containing it)
 *   longpress TEXT      long-click it
 *   type TEXT           type TEXT into the focused text field, else the first one on screen
 *   scroll [up]         scroll the first scrollable list down (or up)
 *   back                press back
 *   wait N              let N seconds pass (main looper and background work)
 *   open CLASS [k=v ..] start an activity (CLASS relative to the app package if it starts with '.') with extras
 *   media FILE ..       put files of this machine into the phone's media store (for the app's own album picker)
 *   pick FILE ..        answer the pending system picker (get content / photo picker / document) with these files
 *   shot                write a screenshot only
 */
package device

import android.app.Activity
import android.app.Application
import android.app.Service
import android.content.ClipData
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import java.io.File
import java.time.Duration

@RunWith(DeviceRunner::class)
@Config(qualifiers = "w360dp-h740dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DeviceRun {
    @Test
    fun run() {
        val spec = System.getProperty("steps").orEmpty()
        val lines = if (spec.isNotEmpty() && File(spec).isFile) File(spec).readLines() else spec.split(';')
        // frames come only as time passes (steps, waits): endless animations then can't keep the looper busy
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        val phone = Phone()
        try {
            phone.launch(phone.launcherIntent())
        } catch (e: ReflectiveOperationException) {
            println("!! the launcher activity is not in the build: $e")
        }
        phone.report("start")
        for (raw in lines) {
            val step = raw.substringBefore('#').trim()
            if (step.isEmpty()) continue
            try {
                phone.step(step)
            } catch (e: Throwable) {
                println("!! step failed: $step: $e")
            }
            phone.report(step)
        }
    }
}

class Phone {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val stack = ArrayList<ActivityController<out Activity>>()
    private val callers = HashMap<Activity, Pair<Activity, Intent>>()
    private var media: MediaStoreStandIn? = null
    private var shots = 0
    private val screens = File(System.getProperty("screens.dir", "target/screens")).apply { mkdirs() }

    val top: Activity? get() = stack.lastOrNull()?.get()

    fun launcherIntent(): Intent {
        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val info = app.packageManager.queryIntentActivities(main, PackageManager.MATCH_ALL).firstOrNull()
            ?: error("no launcher activity in the manifest")
        return main.setComponent(ComponentName(app.packageName, info.activityInfo.name))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    fun launch(intent: Intent, caller: Activity? = null) {
        val name = intent.component?.className ?: return
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(name, true, app.classLoader) as Class<out Activity>
        val flags = intent.flags
        if (flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) while (stack.isNotEmpty()) destroyTop()
        if (flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0) {
            val i = stack.indexOfLast { it.get().javaClass == cls }
            if (i >= 0) {
                while (stack.size > i + 1) destroyTop()
                stack.last().newIntent(intent).resume()
                return
            }
        }
        if (flags and Intent.FLAG_ACTIVITY_SINGLE_TOP != 0 && top?.javaClass == cls) {
            stack.last().pause().newIntent(intent).resume()
            return
        }
        stack.lastOrNull()?.pause()?.stop()
        val controller = Robolectric.buildActivity(cls, intent)
        stack.add(controller)
        controller.setup()
        if (caller != null) callers[controller.get()] = caller to intent
        settle()
    }

    /**
     * Background threads that call SystemClock.sleep (the billing client's wait loops) advance the shared clock, and
     * the vsync that the clock then fires on their thread can be lost: the choreographer waits for a frame that never
     * comes and Compose stops recomposing. A frame scheduled with no vsync pending or requested is asked for again.
     */
    private fun rearmLostVsync() {
        val choreographer = android.view.Choreographer.getInstance()
        fun field(owner: Any, cls: Class<*>, name: String) = cls.getDeclaredField(name).apply { isAccessible = true }.get(owner)
        val receiver = field(choreographer, android.view.Choreographer::class.java, "mDisplayEventReceiver")
        if (field(choreographer, android.view.Choreographer::class.java, "mFrameScheduled") == true &&
            field(receiver, receiver.javaClass, "mHavePendingVsync") == false && ShadowChoreographer.getNextVsyncTimeNanos() == 0L
        ) {
            android.view.DisplayEventReceiver::class.java.getDeclaredMethod("scheduleVsync").invoke(receiver)
        }
    }

    private fun destroyTop() {
        val c = stack.removeAt(stack.size - 1)
        runCatching { c.pause().stop().destroy() }
    }

    /** Runs what the app asked the system for: started activities and services, finished activities. */
    fun settle() {
        repeat(50) { round ->
            rearmLostVsync()
            // a frame's time: lets Compose compose and draw what the step changed
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17))
            var changed = round < 2
            val current = top
            if (current != null && current.isFinishing) {
                val result = shadowOf(current).resultCode to shadowOf(current).resultIntent
                val caller = callers.remove(current)
                destroyTop()
                stack.lastOrNull()?.let { below ->
                    below.restart().resume()
                    if (caller != null && caller.first === below.get())
                        shadowOf(below.get()).receiveResult(caller.second, result.first, result.second)
                }
                changed = true
            }
            // Robolectric hands the started activities back newest first: start them in the order they were asked for
            val started = generateSequence { shadowOf(app).nextStartedActivity }.toList().asReversed()
            val caller = top
            for (intent in started) {
                val comp = intent.component
                if (comp != null && comp.packageName == app.packageName) {
                    launch(intent, caller)
                } else if (intent.action == "android.content.pm.action.REQUEST_PERMISSIONS" && caller != null) {
                    // the permission dialog: the user allows what the app asks for
                    val names = intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES").orEmpty()
                    shadowOf(app).grantPermissions(*names)
                    println("-> permissions allowed: ${names.joinToString()}")
                    caller.onRequestPermissionsResult(shadowOf(caller).lastRequestedPermission?.requestCode ?: 0, names, IntArray(names.size))
                } else {
                    println("-> outside the app: ${intent.action} ${intent.data ?: ""} ${intent.type ?: ""} ${intent.extras?.keySet() ?: ""}")
                }
                changed = true
            }
            val service = shadowOf(app).nextStartedService
            if (service?.component != null) {
                @Suppress("UNCHECKED_CAST")
                val cls = Class.forName(service.component!!.className, true, app.classLoader) as Class<out Service>
                Robolectric.buildService(cls, service).create().startCommand(0, 1)
                changed = true
            }
            if (!changed) return
        }
    }

    fun step(step: String) {
        val verb = step.substringBefore(' ').lowercase()
        val arg = step.substringAfter(' ', "").trim()
        when (verb) {
            "tap" -> click(arg, long = false)
            "longpress" -> click(arg, long = true)
            "type" -> type(arg)
            "scroll" -> scroll(if (arg == "up") -600f else 600f)
            "back" -> when (val a = top) {
                is androidx.activity.ComponentActivity -> a.onBackPressedDispatcher.onBackPressed()
                else -> a?.onBackPressed()
            }
            "wait" -> waitSeconds(arg.toDouble())
            "open" -> open(arg)
            "media" -> arg.split(' ').filter { it.isNotBlank() }.forEach {
                (media ?: MediaStoreStandIn.install().also { m -> media = m }).add(File(it).absoluteFile)
            }
            "pick" -> pick(arg.split(' ').filter { it.isNotBlank() }.map { File(it).absoluteFile })
            "shot" -> {}
            else -> error("unknown step '$verb'")
        }
        settle()
    }

    private fun waitSeconds(seconds: Double) {
        val ticks = (seconds * 10).toInt().coerceAtLeast(1)
        repeat(ticks) {
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            settle()
        }
    }

    private fun open(arg: String) {
        val parts = arg.split(' ').filter { it.isNotBlank() }
        val name = parts.first().let { if (it.startsWith('.')) app.packageName + it else it }
        val intent = Intent().setClassName(app.packageName, name)
        for (kv in parts.drop(1)) {
            val (k, v) = kv.split('=', limit = 2)
            when {
                v == "true" || v == "false" -> intent.putExtra(k, v.toBoolean())
                v.toIntOrNull() != null -> intent.putExtra(k, v.toInt())
                else -> intent.putExtra(k, v)
            }
        }
        launch(intent, top)
    }

    private fun pick(files: List<File>) {
        val activity = top ?: error("no activity")
        val pending = shadowOf(activity).nextStartedActivityForResult ?: error("no picker is open")
        val uris = files.map { Uri.fromFile(it) }
        val data = Intent().setData(uris.first())
        if (uris.size > 1) {
            data.clipData = ClipData.newRawUri("", uris.first()).apply { uris.drop(1).forEach { addItem(ClipData.Item(it)) } }
        }
        shadowOf(activity).receiveResult(pending.intent, Activity.RESULT_OK, data)
    }

    // ---- what is on screen ----

    private fun roots(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        val field = global.getDeclaredField("mViews").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        val all = (field.get(instance) as List<View>).filter { it.isShown }
        // the top activity's window and what it opened after it (dialogs, sheets, popups)
        val decor = top?.window?.decorView
        val from = all.indexOf(decor)
        return if (from >= 0) all.subList(from, all.size) else all
    }

    private fun views(v: View): Sequence<View> = sequence {
        yield(v)
        if (v is ViewGroup) for (i in 0 until v.childCount) yieldAll(views(v.getChildAt(i)))
    }

    private fun nodes(root: View): List<SemanticsNode> = views(root).filterIsInstance<ViewRootForTest>()
        .flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true) }.toList()

    private fun label(n: SemanticsNode): String = listOfNotNull(
        n.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") { it.text },
        n.config.getOrNull(SemanticsProperties.EditableText)?.text,
        n.config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString(" "),
    ).filter { it.isNotBlank() }.joinToString(" ")

    fun texts(): List<String> = roots().flatMap { root ->
        nodes(root).map(::label) + views(root).filterIsInstance<TextView>().filter { it.isShown }.map { it.text.toString() } +
            views(root).filter { it.isShown && it.contentDescription != null }.map { it.contentDescription.toString() }
    }.filter { it.isNotBlank() }.distinct()

    private fun click(text: String, long: Boolean) {
        for (root in roots().reversed()) {
            val all = nodes(root)
            val node = all.firstOrNull { label(it) == text } ?: all.firstOrNull { label(it).contains(text, ignoreCase = true) }
            if (node != null) {
                var n: SemanticsNode? = node
                val key = if (long) SemanticsActions.OnLongClick else SemanticsActions.OnClick
                while (n != null && n.config.getOrNull(key) == null) n = n.parent
                val action = n?.config?.getOrNull(key)?.action ?: error("'$text' is not clickable")
                action.invoke()
                return
            }
            val view = views(root).filter { it.isShown }.firstOrNull {
                (it as? TextView)?.text?.toString() == text || it.contentDescription?.toString() == text
            }
            if (view != null) {
                var v: View? = view
                while (v != null && !(if (long) v.isLongClickable else v.isClickable)) v = v.parent as? View
                if (long) (v ?: view).performLongClick() else (v ?: view).performClick()
                return
            }
        }
        error("nothing on screen reads '$text'")
    }

    private fun type(text: String) {
        for (root in roots().reversed()) {
            val fields = nodes(root).filter { it.config.getOrNull(SemanticsActions.SetText) != null }
            val field = fields.firstOrNull { it.config.getOrNull(SemanticsProperties.Focused) == true } ?: fields.firstOrNull()
            if (field != null) {
                field.config[SemanticsActions.SetText].action?.invoke(AnnotatedString(text))
                return
            }
            val edit = views(root).filterIsInstance<android.widget.EditText>().firstOrNull { it.isShown }
            if (edit != null) { edit.setText(text); return }
        }
        error("no text field on screen")
    }

    private fun scroll(dy: Float) {
        for (root in roots().reversed()) {
            val node = nodes(root).firstOrNull { it.config.getOrNull(SemanticsActions.ScrollBy) != null } ?: continue
            node.config[SemanticsActions.ScrollBy].action?.invoke(0f, dy)
            return
        }
        error("nothing scrolls")
    }

    fun report(step: String) {
        println("== $step")
        println("activity: ${top?.javaClass?.name ?: "(none)"}")
        for (t in texts()) println("  | ${t.replace('\n', ' ')}")
        val shot = screenshot()
        if (shot != null) println("screen: $shot")
    }

    private fun screenshot(): String? {
        val views = roots()
        val base = views.firstOrNull() ?: return null
        if (base.width == 0 || base.height == 0) return null
        val bitmap = Bitmap.createBitmap(base.width, base.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        for (v in views) {
            val loc = IntArray(2).also { v.getLocationOnScreen(it) }
            canvas.save(); canvas.translate(loc[0].toFloat(), loc[1].toFloat()); v.draw(canvas); canvas.restore()
        }
        val file = File(screens, "%03d.png".format(++shots))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.path
    }
}
