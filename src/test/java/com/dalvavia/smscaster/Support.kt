package com.dalvavia.smscaster

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Test helpers: a fresh database per test, waiting on background work, and reading the screen. */
val app: Application get() = RuntimeEnvironment.getApplication()

/** Db keeps one helper per process; each Robolectric test has its own app and files. */
fun freshDb(): Db {
    Db::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    return Db.get(app)
}

/** FileProvider keeps each authority's roots per process; each Robolectric test has other folders. */
fun freshFiles() = androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
    .let { (it.get(null) as HashMap<*, *>).clear() }

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Runs the main looper until [done] holds (background threads post their results there). */
fun waitFor(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 15000
    while (true) {
        idle()
        if (done()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}

fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

fun dialog(): Dialog = ShadowDialog.getLatestDialog()

/** Every activity started from the app so far, in order. */
fun started(): List<Intent> = generateSequence { shadowOf(app).nextStartedActivity }.toList()

fun startedFrom(a: Activity): List<Intent> = generateSequence { shadowOf(a).nextStartedActivity }.toList()

fun <T : View> views(root: View, type: Class<T>): List<T> =
    if (type.isInstance(root)) listOf(type.cast(root))
    else (root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it), type) } } ?: emptyList()

fun edits(d: Dialog): List<EditText> = views(d.window!!.decorView, EditText::class.java)

/** Lays a list out so its rows exist, then returns row [i]. */
fun row(rv: RecyclerView, i: Int): View {
    rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
    rv.layout(0, 0, 1080, 4000)
    return rv.findViewHolderForAdapterPosition(i)!!.itemView
}

fun <T : View> Activity.view(id: Int): T = findViewById<T>(id)!!

fun <T : View> View.view(id: Int): T = findViewById<T>(id)!!
