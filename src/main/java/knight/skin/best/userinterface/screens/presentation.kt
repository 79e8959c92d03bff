/*
 * Entry screen driven by two app-wide LiveData values from YaApp. The subscription details fill a
 * text view with the price and a clickable help link. The boolean picks a branch: true switches to
 * a progress layout through init, whose animator fills a progress bar and then opens flaxing;
 * false shows a loading layout with a looping video and an image that starts the billing flow.
 * onResume starts valueAnim, while its listeners are attached only in init, so the hand-off to
 * flaxing happens only on the init path.
 */
package knight.skin.best.userinterface.screens

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer

import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.SkuDetails
import com.bumptech.glide.Glide

import knight.skin.best.R
import knight.skin.best.di.YaApp

class presentation: AppCompatActivity(), ValueAnimator.AnimatorUpdateListener {

    /**
     * Integer animator from 0 to 100 over 2203 ms, so its value maps directly to percent progress;
     * with the default accelerate-decelerate interpolator the midpoint in time, about 1101 ms,
     * reads 50.
     */
    val valueAnim = ValueAnimator.ofInt(0,100).apply {
        duration = 2203
    }

    companion object{
        /**
         * Kept in the companion, so it is shared by every instance; the image click reads it and
         * shows a toast instead of billing while it is null.
         */
        var skuDetails: SkuDetails? = null
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.start_check_screen)

        YaApp.skuDetailsData.observe(this, object : Observer<SkuDetails?>{
            override fun onChanged(t: SkuDetails?) {
                val urlText = findViewById<TextView>(R.id.urlText)
                // The same price is placed three times between four string resources.
                urlText.text = "${getString(R.string.plos1)} ${t!!.price} ${getString(R.string.plos2)} ${t.price} ${getString(R.string.plos3)} ${t.price} ${getString(R.string.plos4)}"

                val text = urlText.text.toString()
                // Makes the Play subscriptions help link inside the text clickable
                if (text.contains("https://support.google.com/googleplay/answer/7018481?co=GENIE.Platform%3DAndroid&hl=en_US")) {
                    val spannableString = SpannableString(text)
                    val clickable = object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://support.google.com/googleplay/answer/7018481?co=GENIE.Platform%3DAndroid&hl=en_US")))
                        }
                    }
                    // The span runs from the first occurrence of the link to that index plus the
                    // link's length, covering exactly the first copy of the link.
                    spannableString.setSpan(clickable, text.indexOf("https://support.google.com/googleplay/answer/7018481?co=GENIE.Platform%3DAndroid&hl=en_US"), text.indexOf("https://support.google.com/googleplay/answer/7018481?co=GENIE.Platform%3DAndroid&hl=en_US") + "https://support.google.com/googleplay/answer/7018481?co=GENIE.Platform%3DAndroid&hl=en_US".count(), Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                    // Without LinkMovementMethod, taps are not routed to the ClickableSpan.
                    urlText.movementMethod = LinkMovementMethod()
                    urlText.text = spannableString
                }
            }
        })
        YaApp.mutableLiveData.observe(this, object : Observer<Boolean> {
            override fun onChanged(t: Boolean?) {
                // True switches to the progress layout; false builds the loading layout with the
                // purchase image and video.
                if(t!!){
                    init()
                    findViewById<VideoView>(R.id.uik).pause()
                }else{
                    findViewById<ConstraintLayout>(R.id.constLoad).visibility = View.VISIBLE
                    val imageGif = findViewById<ImageView>(R.id.imageGif)
                    Glide.with(this@presentation).load(R.drawable.gif_draw_able).into(imageGif)
                    imageGif.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            if(skuDetails == null){
                                Toast.makeText(applicationContext, getString(R.string.glkjhg), Toast.LENGTH_SHORT).show()
                            }else{
                                YaApp.billingClient.launchBillingFlow(this@presentation, BillingFlowParams.newBuilder().setSkuDetails(skuDetails!!).build())
                            }
                        }
                    })
                    val video = findViewById<VideoView>(R.id.uik)
                    // Builds an android.resource URI from the package name and the raw resource
                    // id, so the bundled clip plays without a file path.
                    video.setVideoURI(Uri.parse("android.resource://"+packageName+"/"+R.raw.video))
                    video.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
                        override fun onPrepared(player: MediaPlayer?) {
                            // Looping is set once the player is prepared, and playback starts only
                            // after preparation so that the start is not lost.
                            player!!.setLooping(true)
                            findViewById<VideoView>(R.id.uik).start()
                        }
                    })

                }
            }
        })

    }
    fun init(){
        setContentView(R.layout.init_activity_screen)
        // Registered here rather than in onCreate, so the progress bar is updated only once the
        // init layout, which holds animSplashView, is in place.
        valueAnim.addUpdateListener(this)
        valueAnim.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {
            }

            override fun onAnimationEnd(animation: Animator?) {
                // Finishing after the start removes this screen from the back stack, so Back does
                // not return to it.
                startActivity(Intent(this@presentation, flaxing::class.java))
                finish()
            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationStart(animation: Animator?) {
            }

        })
    }

    override fun onResume() {
        super.onResume()
        valueAnim.start()
    }

    override fun onAnimationUpdate(animation: ValueAnimator?) {
        // The value is an Int because the animator was built with ofInt.
        findViewById<ProgressBar>(R.id.animSplashView).setProgress(animation?.animatedValue as Int)
    }

    fun onPCCLick(view: View) {
        // The teet view opens the first document, and any other view wired to this handler opens
        // the second.
        if (view.id == R.id.teet){
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.example/document/first/edit?usp=sharing")))
        }else{
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.example/document/second/edit?usp=sharing")))
        }
    }
}
