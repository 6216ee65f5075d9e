// Stand-ins for the clickeffect library (not served by any registry): the platform views, dimmed
// while pressed.
package com.color365.clickeffect

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

private fun View.dimWhen(pressed: Boolean) {
    alpha = if (pressed) 0.6f else 1f
}

class CEButton(context: Context, attrs: AttributeSet? = null) : Button(context, attrs) {
    override fun setPressed(pressed: Boolean) = super.setPressed(pressed).also { dimWhen(pressed) }
}

class CETextView(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs) {
    override fun setPressed(pressed: Boolean) = super.setPressed(pressed).also { dimWhen(pressed) }
}

class CEImageView(context: Context, attrs: AttributeSet? = null) : ImageView(context, attrs) {
    override fun setPressed(pressed: Boolean) = super.setPressed(pressed).also { dimWhen(pressed) }
}

class CEImageButton(context: Context, attrs: AttributeSet? = null) : ImageButton(context, attrs) {
    override fun setPressed(pressed: Boolean) = super.setPressed(pressed).also { dimWhen(pressed) }
}

class CELinearLayout(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    override fun setPressed(pressed: Boolean) = super.setPressed(pressed).also { dimWhen(pressed) }
}

class CEFrameLayout(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    override fun setPressed(pressed: Boolean) = super.setPressed(pressed).also { dimWhen(pressed) }
}
