// Stand-in for com.synnapps:carouselview's CarouselView (the library is not served here): a ViewPager of
// ImageViews, each filled through ImageListener, taps reported to ImageClickListener. Only the members the app calls.
package com.synnapps.carouselview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

class CarouselView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val viewPager = ViewPager(context)
    private var imageListener: ImageListener? = null
    private var imageClickListener: ImageClickListener? = null
    private var pageCount = 0

    init {
        viewPager.id = View.generateViewId()
        addView(viewPager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setImageListener(listener: ImageListener) {
        imageListener = listener
    }

    fun setImageClickListener(listener: ImageClickListener) {
        imageClickListener = listener
    }

    /**
     * This stub only rebuilds the pager. It draws no page indicator and never slides on its own,
     * unlike the library's CarouselView, which shows indicator dots and plays automatically by
     * default.
     */
    fun setPageCount(count: Int) {
        pageCount = count
        viewPager.adapter = object : PagerAdapter() {
            override fun getCount() = pageCount

            override fun isViewFromObject(view: View, obj: Any) = view === obj

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val imageView = ImageView(context)
                imageListener?.setImageForPosition(position, imageView)
                imageView.setOnClickListener { imageClickListener?.onClick(position) }
                container.addView(imageView)
                return imageView
            }

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                container.removeView(obj as View)
            }
        }
    }
}
