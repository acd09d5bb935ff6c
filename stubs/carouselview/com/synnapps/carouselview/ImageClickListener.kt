// Stand-in for com.synnapps:carouselview (not served here): told which carousel page was tapped.
package com.synnapps.carouselview

fun interface ImageClickListener {
    fun onClick(position: Int)
}
