/*
 * Robolectric tests drive the launcher activity, cast to presentation, against the billing stub.
 * Each test builds the activity lazily through c and destroys it in close, idling the looper both
 * times. They cover the loading video and gif, the price text and its link, the gif tap starting
 * billing, the document links and the path taken after a purchase update.
 */
package knight.skin.best

import android.media.MediaPlayer
import android.os.Looper.getMainLooper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.*
import com.android.billingclient.api.*
import knight.skin.best.di.YaApp
import knight.skin.best.userinterface.screens.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*

@RunWith(RobolectricTestRunner::class)
class PresentationTest {
    // The manifest's launcher, once the new YaApp's posts replace the last test's values
    val c by lazy {
        idle()
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<presentation>, intent).setup()
    }
    val a get() = c.get()
    fun <T : View> v(id: Int) = a.findViewById<T>(id)
    fun idle() = shadowOf(getMainLooper()).idle()

    @After fun close() { c.destroy(); idle() }

    @Test fun start() {
        assertEquals(View.VISIBLE, v<View>(R.id.constLoad).visibility)
        val video = shadowOf(v<VideoView>(R.id.uik))
        assertEquals("android.resource://knight.skin.best/${R.raw.video}", video.videoURIString)
        val player = MediaPlayer()
        video.onPreparedListener.onPrepared(player)
        assertTrue(player.isLooping && video.currentVideoState == ShadowVideoView.START)
        val gif = v<ImageView>(R.id.imageGif)
        // Polls up to 100 times, 50 ms apart (about 5 s), idling the looper each round until the
        // gif drawable is set.
        repeat(100) { if (gif.drawable == null) { Thread.sleep(50); idle() } }
        assertNotNull(gif.drawable)
    }

    @Test fun subscriptionText() {
        val plos = listOf(R.string.plos1, R.string.plos2, R.string.plos3, R.string.plos4).map { a.getString(it) }
        val text = v<TextView>(R.id.urlText).text as Spanned
        // With the stub's default price "$2.99", the four strings are joined with " $2.99 "
        // between them, so the price appears three times.
        assertEquals(plos.joinToString(" ${presentation.skuDetails!!.price} "), text.toString())
        val span = text.getSpans(0, text.length, ClickableSpan::class.java).single()
        span.onClick(v(R.id.urlText))
        assertEquals(text.substring(text.getSpanStart(span), text.getSpanEnd(span)), shadowOf(a).nextStartedActivity.dataString)
    }

    @Test fun gifTap() {
        val answers = mutableListOf<Int>()
        // Swaps the shared client for one that records each response code the stub's billing flow
        // reports.
        YaApp.billingClient = BillingClient.newBuilder(a).setListener { r, _ -> answers += r.responseCode }.build()
        v<View>(R.id.imageGif).performClick()
        presentation.skuDetails = null
        v<View>(R.id.imageGif).performClick()
        // Only the first tap launched a flow (stub answers 1); with skuDetails null the second tap
        // shows a toast instead.
        assertEquals(listOf(1), answers)
        assertEquals(a.getString(R.string.glkjhg), ShadowToast.getTextOfLatestToast())
    }

    @Test fun documentLinks() {
        for ((id, doc) in listOf(R.id.teet to "first", R.id.second to "second")) {
            v<View>(id).performClick()
            // Each link must open a URL whose path is /document/<name>/edit.
            assertEquals("/document/$doc/edit", shadowOf(a).nextStartedActivity.data!!.path)
        }
    }

    @Test fun subscribed() {
        val app = a.application as YaApp
        // Code 1 is not OK, so nothing is posted and the splash view stays absent.
        app.onPurchasesUpdated(BillingResult(1), mutableListOf(Purchase()))
        idle()
        assertNull(v(R.id.animSplashView))
        // Code 0 with one purchase posts true.
        app.onPurchasesUpdated(BillingResult(0), mutableListOf(Purchase()))
        idle()
        c.pause().resume()
        idle() // runs the animation's frames to its end
        // The progress bar must end at 100, after which flaxing is started and this activity
        // finishes.
        assertEquals(100, v<ProgressBar>(R.id.animSplashView).progress)
        assertEquals(flaxing::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        assertTrue(a.isFinishing)
    }
}
