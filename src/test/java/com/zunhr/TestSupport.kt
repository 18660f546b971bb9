package com.zunhr

import android.app.Dialog
import android.content.SharedPreferences
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import hrstub.HrStubServer
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Shared steps of the app tests: the stand-in server, the app's settings, what is on screen. */
object TestSupport {
    fun prefs(): SharedPreferences = RuntimeEnvironment.getApplication().getSharedPreferences("zunhr_identity", 0)

    /** Saves a device token and host as pairing would, and optionally the locally bound employee. */
    fun configure(server: HrStubServer, token: String, boundEmployeeId: Long = 0) {
        prefs().edit().putString("api_token", token).putString("host", server.baseUrl())
            .putLong("bound_employee_id", boundEmployeeId).commit()
    }

    fun launch(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /** Runs the main looper until the condition holds, letting IO work finish; bounded. */
    fun waitFor(what: String, condition: () -> Boolean) {
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(15)
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue("timed out waiting for: $what", condition())
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The visible texts (and hints of empty fields) under a view. */
    fun texts(view: View): List<String> {
        if (view.visibility != View.VISIBLE) return emptyList()
        val out = ArrayList<String>()
        if (view is TextView) {
            if (view.text.isNotEmpty()) out.add(view.text.toString()) else if (view.hint != null) out.add(view.hint.toString())
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) out.addAll(texts(view.getChildAt(i)))
        return out
    }

    fun screenText(activity: MainActivity): String = texts(activity.window.decorView).joinToString("\n")

    /** The visible views under root, depth first. */
    fun views(root: View): List<View> {
        if (root.visibility != View.VISIBLE) return emptyList()
        val out = arrayListOf(root)
        if (root is ViewGroup) for (i in 0 until root.childCount) out.addAll(views(root.getChildAt(i)))
        return out
    }

    /** The visible view showing exactly this text, else the first whose text contains it. */
    fun find(root: View, text: String): TextView? {
        val shown = views(root).filterIsInstance<TextView>().filter { it !is EditText }
        return shown.firstOrNull { it.text.toString() == text } ?: shown.firstOrNull { it.text.contains(text) }
    }

    /** The visible field whose hint contains the given text. */
    fun field(root: View, hint: String): EditText? =
        views(root).filterIsInstance<EditText>().firstOrNull { it.hint?.contains(hint) == true }

    fun click(activity: MainActivity, text: String) {
        val view = find(activity.window.decorView, text) ?: throw AssertionError("no view with text '$text' in:\n" + screenText(activity))
        view.performClick()
        idle()
    }

    fun type(activity: MainActivity, hint: String, value: String) {
        val field = field(activity.window.decorView, hint) ?: throw AssertionError("no field '$hint' in:\n" + screenText(activity))
        field.setText(value)
    }

    fun latestDialog(): AlertDialog? = ShadowDialog.getLatestDialog() as? AlertDialog

    fun dialogText(dialog: Dialog?): String = dialog?.window?.decorView?.let { texts(it).joinToString("\n") } ?: ""

    /** The texts of every dialog shown so far. */
    fun allDialogsText(): String = ShadowDialog.getShownDialogs().joinToString("\n") { dialogText(it) }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    /** An HTTP peer on 127.0.0.1 (free port, one thread per exchange) answering with the handler. */
    fun peer(handler: (com.sun.net.httpserver.HttpExchange) -> Unit): com.sun.net.httpserver.HttpServer =
        com.sun.net.httpserver.HttpServer.create(java.net.InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { handler(it) }; executor = java.util.concurrent.Executors.newCachedThreadPool(); start()
        }

    fun reply(ex: com.sun.net.httpserver.HttpExchange, code: Int, body: String) {
        val bytes = body.toByteArray()
        ex.sendResponseHeaders(code, bytes.size.toLong()); ex.responseBody.use { it.write(bytes) }
    }
}
