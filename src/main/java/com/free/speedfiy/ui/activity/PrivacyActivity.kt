/*
 * Builds the consent screen in code: the policy text scrolls above a fixed OK button, and only
 * that button records consent and hands control back to StartActivity, while Back closes the whole
 * task instead.
 */
package com.free.speedfiy.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.free.d101base.expand.sp
import com.speedfiymax.app.R

/**
 * Shown by StartActivity until the user agrees to the privacy policy. Agreeing stores
 * IS_AGREE_PRIVACY and goes back to StartActivity.
 */
class PrivacyActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 16dp in pixels, e.g. 32 at density 2.0.
        val padding = (16 * resources.displayMetrics.density).toInt()
        val text = TextView(this).apply {
            setText(R.string.privacy_text)
            setPadding(padding, padding, padding, padding)
        }
        val agree = Button(this).apply {
            setText(android.R.string.ok)
            setOnClickListener { agree() }
        }
        val content = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            // The scroll view has height 0 and weight 1, so it takes the space the button leaves
            // and a long policy never pushes the button off screen.
            addView(
                ScrollView(this@PrivacyActivity).apply { addView(text) },
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f)
            )
            addView(agree)
        }
        setContentView(content)
    }

    private fun agree() {
        sp.edit().putBoolean("IS_AGREE_PRIVACY", true).apply()
        startActivity(Intent(this, StartActivity::class.java))
        // Finishing removes this screen from the back stack, so Back from StartActivity does not
        // return here.
        finish()
    }

    /** Leaving without agreeing closes the app's task. */
    override fun onBackPressed() {
        finishAffinity()
    }
}
