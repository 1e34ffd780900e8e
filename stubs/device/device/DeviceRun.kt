/*
 * Stand-in for a phone (PROJECT.md "Start"). Under Robolectric it starts the app as a launcher does (the manifest's
 * MAIN/LAUNCHER activity, with the manifest's Application), next to the local backend server, then runs steps and,
 * after each one, prints the current activity and the texts on screen and writes a PNG under target/screens/.
 * It plays the parts of the system the app relies on: it starts the activities and services the app asks for,
 * keeps the back stack, hands results back, answers pickers with files of this machine, and delivers pushed messages.
 *
 * Steps (one per line in the file named by -Dsteps=FILE, or ';'-separated in -Dsteps="..."); '#' starts a comment:
 *   tap TEXT            click the element whose text or content description is TEXT (exact, else containing it;
 *                       a disabled one takes no click: the step fails)
 *   longpress TEXT      long-click it
 *   type TEXT           type TEXT into the focused text field, else the first one on screen
 *   scroll [up]         scroll the first scrollable list down (or up)
 *   back                press back
 *   wait N              let N seconds pass (main looper and background work)
 *   open CLASS [k=v ..] start an activity (CLASS relative to the app package if it starts with '.') with extras
 *                       (k="v": v stays a string; k=5L: a long)
 *   media FILE ..       put files of this machine into the phone's media store (for the app's own album picker)
 *   pick FILE ..        answer the pending system picker (get content / photo picker / document) with these files
 *   touch X Y [X2 Y2 [MS]]  touch the screen at pixel X,Y of the screenshot (a tap), or drag from there to X2,Y2
 *                       (holding the finger still MS milliseconds first: a long-press drag)
 *   pinch X Y D1 D2     two fingers around X,Y moving apart horizontally from distance D1 to D2 (pixels)
 *   shot                write a screenshot only
 *   offline / online    airplane mode: no internet network, the backend unreachable (/ back on; the phone starts online)
 *   push k=v ..         a pushed message with this data (k="a b" for spaces) reaches the app: the messaging host hands
 *                       it to the manifest's messaging service (onMessageReceived of a created instance)
 *   notification TEXT   tap the posted notification whose title (else text) is TEXT: its content intent is sent
 *   pref FILE KEY=VAL   (any line) the app's preferences FILE hold KEY=VAL before it starts, as an earlier run left them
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
@Config(qualifiers = "w360dp-h740dp-mdpi", shadows = [PhoneRetriever::class])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DeviceRun {
    @Test
    fun run() {
        val lines = stepLines()
        // frames come only as time passes (steps, waits): endless animations then can't keep the looper busy
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        // the native graphics runtime looks its java.nio and FileDescriptor classes up on first use, handing its JNIEnv over
        // in one global: two threads first at once (the album's thumbnails) abort the run. Its first use is here, on one thread.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8).copyPixelsToBuffer(java.nio.ByteBuffer.allocate(1))
        // the phone's media player plays any media file; its length is read from the file (as the media store does)
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider { ds ->
            val path = org.robolectric.shadows.util.DataSource::class.java.getDeclaredField("dataSource").apply { isAccessible = true }.get(ds) as String
            // A real media player decodes the file. Here preparing any file succeeds, with the
            // duration the engine's media info reads and a preparation delay of 0.
            org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(hl.productor.aveditor.AimaMediaInfo(path.removePrefix("file://"), false).durationMs().toInt(), 0)
        }
        val phone = Phone()
        phone.network(true)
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

/** The steps: the lines of the file -Dsteps names, else its ';'-separated list. */
fun stepLines(): List<String> {
    val spec = System.getProperty("steps").orEmpty()
    return if (spec.isNotEmpty() && File(spec).isFile) File(spec).readLines() else spec.split(';')
}

/** 'pref' lines stand for what an earlier run of the app left in its preferences: written before App.onCreate (DeviceRunner). */
fun writePrefs(app: Application) {
    for (pref in stepLines().map { it.substringBefore('#').trim().split(' ') }.filter { it[0] == "pref" }) {
        val (k, v) = pref[2].split('=', limit = 2)
        val edit = app.getSharedPreferences(pref[1], 0).edit()
        (if (v == "true" || v == "false") edit.putBoolean(k, v.toBoolean()) else edit.putString(k, v)).commit()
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

    init {
        // a phone has an app that takes shared text (its chooser shows up as "outside the app")
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_SEND).setType("text/plain"),
            android.content.pm.ResolveInfo().apply { activityInfo = android.content.pm.ActivityInfo().apply { packageName = "phone.messages"; name = "Share" } })
    }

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
        // Only the CLEAR_TASK, CLEAR_TOP and SINGLE_TOP intent flags are honoured. The manifest's
        // launch modes, which Android applies, are ignored, and every other start pushes a new
        // instance onto one stack.
        if (flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) while (stack.isNotEmpty()) destroyTop()
        if (flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0) {
            val i = stack.indexOfLast { it.get().javaClass == cls }
            if (i >= 0) {
                while (stack.size > i + 1) destroyTop()
                // Android finishes and recreates a standard-mode activity reached by CLEAR_TOP
                // without SINGLE_TOP. Here the existing instance is kept and gets the intent
                // through onNewIntent.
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

    private val surfaced = java.util.Collections.newSetFromMap(java.util.WeakHashMap<android.view.SurfaceView, Boolean>())

    /** The display gives each shown SurfaceView its surface once: its holder's callbacks hear surfaceCreated. */
    private fun createSurfaces(): Boolean = roots().flatMap { views(it) }.filterIsInstance<android.view.SurfaceView>()
        .filter { it.isShown && surfaced.add(it) }
        .onEach { v -> shadowOf(v).fakeSurfaceHolder.callbacks.toList().forEach { it.surfaceCreated(v.holder) } }
        .toList().isNotEmpty()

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
            var changed = createSurfaces() || round < 2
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
                    // The zeros in the result array equal PERMISSION_GRANTED. The request code
                    // falls back to 0 when no request was recorded.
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
                // Android keeps one instance of a running service and hands later starts to its
                // onStartCommand with a rising start id. Here every start builds and creates a new
                // instance, always passes start id 1, and never destroys it.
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
            "touch" -> arg.split(' ').map { it.toFloat() }.let { v ->
                gesture(listOf(v[0] to v[1]), listOf(v.getOrElse(2) { v[0] } to v.getOrElse(3) { v[1] }), v.getOrElse(4) { 0f }.toLong())
            }
            "pinch" -> arg.split(' ').map { it.toFloat() }.let { (x, y, d1, d2) ->
                gesture(listOf(x - d1 / 2 to y, x + d1 / 2 to y), listOf(x - d2 / 2 to y, x + d2 / 2 to y))
            }
            "offline", "online" -> network(verb == "online")
            "push" -> push(Regex("""(\S+?)=("[^"]*"|\S*)""").findAll(arg).associate { it.groupValues[1] to it.groupValues[2].trim('"') })
            "notification" -> openNotification(arg)
            "shot", "pref" -> {}
            else -> error("unknown step '$verb'")
        }
        settle()
    }

    /** Fingers go down at [from], move in 10 frames to [to] and lift, on the top window. */
    private fun gesture(from: List<Pair<Float, Float>>, to: List<Pair<Float, Float>>, holdMs: Long = 0) {
        val root = roots().last()
        val down = android.os.SystemClock.uptimeMillis()
        val props = Array(from.size) { i -> android.view.MotionEvent.PointerProperties().apply { id = i; toolType = android.view.MotionEvent.TOOL_TYPE_FINGER } }
        fun send(action: Int, t: Float, count: Int) {
            val coords = Array(count) { i ->
                android.view.MotionEvent.PointerCoords().apply {
                    x = from[i].first + (to[i].first - from[i].first) * t; y = from[i].second + (to[i].second - from[i].second) * t; pressure = 1f; size = 1f
                }
            }
            val e = android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), action, count, props, coords, 0, 0, 1f, 1f, 0, 0, android.view.InputDevice.SOURCE_TOUCHSCREEN, 0)
            root.dispatchTouchEvent(e)
            e.recycle()
            // a tap lifts at once: other threads' sleeps move the shared clock, and a frame between could be a long press
            if (from != to || holdMs > 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        }
        send(android.view.MotionEvent.ACTION_DOWN, 0f, 1)
        if (from.size > 1) send(android.view.MotionEvent.ACTION_POINTER_DOWN or (1 shl android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0f, 2)
        repeat((holdMs / 16).toInt()) { Thread.sleep(16); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)) }  // real time too: Compose's long-press timeout runs on a real-time delay
        if (from != to) for (k in 1..10) send(android.view.MotionEvent.ACTION_MOVE, k / 10f, from.size)
        if (from.size > 1) send(android.view.MotionEvent.ACTION_POINTER_UP or (1 shl android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT), 1f, 2)
        send(android.view.MotionEvent.ACTION_UP, 1f, 1)
    }

    /** The messaging host (Play services) hands a message with this data to the manifest's messaging service. */
    private fun push(data: Map<String, String>) {
        val event = Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName)
        val name = app.packageManager.queryIntentServices(event, 0).firstOrNull()?.serviceInfo?.name ?: error("no messaging service in the manifest")
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(name, true, app.classLoader) as Class<out com.google.firebase.messaging.FirebaseMessagingService>
        // Each message gets a newly created service instance, destroyed right after. The message
        // goes straight to onMessageReceived rather than through the service's own intent
        // handling.
        val service = Robolectric.buildService(cls, event.setClassName(app.packageName, name)).create()
        service.get().onMessageReceived(com.google.firebase.messaging.RemoteMessage.Builder("${app.packageName}@fcm.googleapis.com").setData(data).build())
        service.destroy()
    }

    /** The notification shade: the user taps the posted notification whose title (else text) reads TEXT. */
    private fun openNotification(text: String) {
        val nm = app.getSystemService(android.app.NotificationManager::class.java)!!
        val posted = nm.activeNotifications.lastOrNull { sbn ->
            listOf(android.app.Notification.EXTRA_TITLE, android.app.Notification.EXTRA_TEXT).any { sbn.notification.extras.getCharSequence(it)?.toString() == text }
        } ?: error("no notification reads '$text'")
        (posted.notification.contentIntent ?: error("'$text' opens nothing")).send()
        if (posted.notification.flags and android.app.Notification.FLAG_AUTO_CANCEL != 0) nm.cancel(posted.tag, posted.id)
    }

    /** The active network with or without internet; offline, the backend setting points at a closed port. */
    fun network(on: Boolean) {
        val cm = app.getSystemService(android.net.ConnectivityManager::class.java)!!
        val caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance()
        if (on) shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        // Going offline only drops the internet capability and redirects the app.backend property
        // to a closed local port. Unlike real airplane mode, other hosts stay reachable.
        if (on) backend?.let { System.setProperty("app.backend", it) }
        else backend = System.getProperty("app.backend").also { System.setProperty("app.backend", "http://127.0.0.1:9") }
    }

    /** The server the runner started (outside the sandbox: a LocalServer of the sandbox's own would be another one). */
    private var backend: String? = null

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
                v.length > 1 && v.startsWith('"') && v.endsWith('"') -> intent.putExtra(k, v.trim('"'))
                v.endsWith('L') && v.dropLast(1).toLongOrNull() != null -> intent.putExtra(k, v.dropLast(1).toLong())
                v == "true" || v == "false" -> intent.putExtra(k, v.toBoolean())
                v.toIntOrNull() != null -> intent.putExtra(k, v.toInt())
                else -> intent.putExtra(k, v)
            }
        }
        launch(intent)
    }

    private fun pick(files: List<File>) {
        val activity = top ?: error("no activity")
        val pending = shadowOf(activity).nextStartedActivityForResult ?: error("no picker is open")
        val uris = files.map { Uri.fromFile(it) }
        val data = Intent().setData(uris.first())
        if (uris.size > 1) {
            data.clipData = ClipData.newRawUri("", uris.first()).apply { uris.drop(1).forEach { addItem(ClipData.Item(it)) } }
        }
        // A real picker returns content: Uris and lets the user cancel. Here the answer is always
        // RESULT_OK with file: Uris of the given paths, and from the second file on they go into
        // ClipData.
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
                if (SemanticsProperties.Disabled in n.config) error("'$text' is disabled")
                action.invoke()
                return
            }
            val view = views(root).filter { it.isShown }.firstOrNull {
                (it as? TextView)?.text?.toString() == text || it.contentDescription?.toString() == text
            }
            if (view != null) {
                var v: View? = view
                while (v != null && !(if (long) v.isLongClickable else v.isClickable)) v = v.parent as? View
                if (!(v ?: view).isEnabled) error("'$text' is disabled")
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

    private var toasts = 0
    private var notifications = 0

    fun report(step: String) {
        println("== $step")
        println("activity: ${top?.javaClass?.name ?: "(none)"}")
        for (t in texts()) println("  | ${t.replace('\n', ' ')}")
        if (org.robolectric.shadows.ShadowToast.shownToastCount() > toasts) println("toast: ${org.robolectric.shadows.ShadowToast.getTextOfLatestToast()}")
        toasts = org.robolectric.shadows.ShadowToast.shownToastCount()
        val posted = shadowOf(app.getSystemService(android.app.NotificationManager::class.java)).allNotifications
        for (n in posted.drop(notifications)) println("notification: ${n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)} | ${n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)}")
        notifications = posted.size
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
