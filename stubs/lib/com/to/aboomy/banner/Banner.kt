// Stand-in for com.to.aboomy.banner (carousel library): a ViewPager whose pages the holder creator makes from setPages' list.
package com.to.aboomy.banner

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import kotlin.math.abs

/** Makes the view of one page from its list item. */
interface HolderCreator {
    fun createView(context: Context, position: Int, banner: Any): View
}

class Banner @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val pager = ViewPager(context)
    private var creator: HolderCreator? = null
    private var indicator: IndicatorView? = null
    private var listener: ViewPager.OnPageChangeListener? = null
    private var pages: List<Any?> = emptyList()

    init {
        pager.clipToPadding = false
        addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, offset: Float, offsetPixels: Int) {
                listener?.onPageScrolled(position, offset, offsetPixels)
            }

            override fun onPageSelected(position: Int) {
                indicator?.select(position)
                listener?.onPageSelected(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
                listener?.onPageScrollStateChanged(state)
            }
        })
    }

    /** Shows [view] over the pages at the bottom centre. */
    fun setIndicator(view: IndicatorView): Banner {
        indicator?.let { removeView(it) }
        indicator = view
        addView(view, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL))
        view.setCount(pages.size, pager.currentItem)
        return this
    }

    fun setHolderCreator(holderCreator: HolderCreator): Banner {
        creator = holderCreator
        return this
    }

    /** [multiWidth]: inset of the current page from both edges; [pageMargin]: space between pages (px). */
    fun setPageMargin(multiWidth: Int, pageMargin: Int): Banner {
        pager.setPadding(multiWidth, 0, multiWidth, 0)
        pager.pageMargin = pageMargin
        return this
    }

    fun setPageTransformer(reverseDrawingOrder: Boolean, transformer: ViewPager.PageTransformer): Banner {
        pager.setPageTransformer(reverseDrawingOrder, transformer)
        return this
    }

    /** The one outside listener of page changes (a later call replaces it). */
    fun setOuterPageChangeListener(pageListener: ViewPager.OnPageChangeListener): Banner {
        listener = pageListener
        return this
    }

    fun setPages(items: List<Any?>): Banner {
        pages = ArrayList(items)
        pager.adapter = Pages()
        indicator?.setCount(pages.size, 0)
        return this
    }

    private inner class Pages : PagerAdapter() {
        override fun getCount() = pages.size

        override fun isViewFromObject(view: View, obj: Any) = view === obj

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val page = creator?.createView(container.context, position, pages[position] ?: "") ?: View(container.context)
            container.addView(page)
            return page
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = container.removeView(obj as View)
    }
}

/** Dots, one a page; the current page's dot has its own colour. */
class IndicatorView(context: Context?) : View(context) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val dot = 6 * resources.displayMetrics.density
    private var color = Color.GRAY
    private var currentColor = Color.WHITE
    private var count = 0
    private var current = 0

    fun setIndicatorColor(color: Int): IndicatorView {
        this.color = color
        invalidate()
        return this
    }

    fun setIndicatorSelectorColor(color: Int): IndicatorView {
        currentColor = color
        invalidate()
        return this
    }

    fun setCount(count: Int, current: Int) {
        this.count = count
        this.current = current
        requestLayout()
        invalidate()
    }

    fun select(position: Int) {
        current = position
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension((count * dot * 2).toInt(), (dot * 2).toInt())
    }

    override fun onDraw(canvas: Canvas) {
        for (i in 0 until count) {
            paint.color = if (i == current) currentColor else color
            canvas.drawCircle(dot * (2 * i + 1), dot, dot / 2, paint)
        }
    }
}

/** Scales pages down as they move away from the centre. */
class ScaleInTransformer : ViewPager.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        val scale = 0.85f + 0.15f * (1 - abs(position).coerceAtMost(1f))
        page.scaleX = scale
        page.scaleY = scale
    }
}
