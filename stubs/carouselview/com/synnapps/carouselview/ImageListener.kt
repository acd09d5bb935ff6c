// Stand-in for com.synnapps:carouselview (not served here): fills the ImageView of one carousel page.
package com.synnapps.carouselview

import android.widget.ImageView

fun interface ImageListener {
    fun setImageForPosition(position: Int, imageView: ImageView)
}
