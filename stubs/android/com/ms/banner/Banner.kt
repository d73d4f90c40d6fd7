// Stand-in for com.ms.banner.Banner (com.ms.banner), not served by any registry: only the members this app calls,
// written from its callers.
package com.ms.banner

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.ms.banner.holder.BannerViewHolder
import com.ms.banner.listener.OnBannerClickListener

/**
 * Pages made by a BannerViewHolder in a ViewPager, with dots along the bottom, auto-play every delayTime ms (held
 * while the user drags and while the banner is off the window), and a click listener told which page was tapped.
 * Setters take effect at start().
 */
class Banner @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val viewPager = ViewPager(context)
    private val indicator = LinearLayout(context)
    private val playHandler = Handler(Looper.getMainLooper())

    private var pages: List<Any?> = emptyList()
    private var holder: BannerViewHolder<Any?>? = null
    /** 0: no indicator; any other style: dots. */
    private var bannerStyle = 1
    /** 5: left, 6: centre, 7: right. */
    private var indicatorGravity = 6
    private var autoPlay = true
    private var delayTime = 2000L
    private var onBannerClickListener: OnBannerClickListener? = null
    private var started = false

    private val playNext = object : Runnable {
        override fun run() {
            val count = viewPager.adapter?.count ?: 0
            if (count > 1) {
                val next = (viewPager.currentItem + 1) % count
                viewPager.setCurrentItem(next, next != 0)
                startAutoPlay()
            }
        }
    }

    init {
        addView(viewPager, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        indicator.orientation = LinearLayout.HORIZONTAL
        addView(indicator, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                selectDot(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
                when (state) {
                    ViewPager.SCROLL_STATE_DRAGGING -> stopAutoPlay()
                    ViewPager.SCROLL_STATE_IDLE -> startAutoPlay()
                }
            }
        })
    }

    fun setBannerStyle(bannerStyle: Int): Banner {
        this.bannerStyle = bannerStyle
        return this
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> setPages(pages: List<T>, holder: BannerViewHolder<T>): Banner {
        this.pages = pages
        this.holder = holder as BannerViewHolder<Any?>
        return this
    }

    fun setBannerAnimation(transformer: ViewPager.PageTransformer): Banner {
        viewPager.setPageTransformer(true, transformer)
        return this
    }

    fun setAutoPlay(autoPlay: Boolean): Banner {
        this.autoPlay = autoPlay
        return this
    }

    fun setDelayTime(delayTime: Int): Banner {
        this.delayTime = delayTime.toLong()
        return this
    }

    fun setIndicatorGravity(indicatorGravity: Int): Banner {
        this.indicatorGravity = indicatorGravity
        return this
    }

    fun setOnBannerClickListener(listener: OnBannerClickListener): Banner {
        onBannerClickListener = listener
        return this
    }

    /** (Re)builds the pages from setPages and starts auto-play. */
    fun start(): Banner {
        stopAutoPlay()
        val pages = this.pages
        val holder = this.holder
        val views = pages.mapIndexed { position, page ->
            holder!!.createView(context).also { view ->
                holder.onBind(context, position, page)
                view.setOnClickListener { onBannerClickListener?.onBannerClick(pages, position) }
            }
        }
        viewPager.adapter = object : PagerAdapter() {
            override fun getCount(): Int = views.size

            override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                container.addView(views[position])
                return views[position]
            }

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                container.removeView(obj as View)
            }
        }
        viewPager.setCurrentItem(0, false)
        buildDots(views.size)
        started = true
        startAutoPlay()
        return this
    }

    private fun buildDots(count: Int) {
        indicator.removeAllViews()
        indicator.visibility = if (bannerStyle != 0 && count > 1) View.VISIBLE else View.GONE
        val dp = resources.displayMetrics.density
        val margin = (10 * dp).toInt()
        indicator.layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.BOTTOM or when (indicatorGravity) {
                5 -> Gravity.START
                7 -> Gravity.END
                else -> Gravity.CENTER_HORIZONTAL
            }
            setMargins(margin, 0, margin, (8 * dp).toInt())
        }
        repeat(count) {
            val dot = View(context)
            indicator.addView(dot, LinearLayout.LayoutParams((6 * dp).toInt(), (6 * dp).toInt()).apply {
                setMargins((3 * dp).toInt(), 0, (3 * dp).toInt(), 0)
            })
        }
        selectDot(viewPager.currentItem)
    }

    /** The current page's dot is a wider white bar, the others small translucent dots. */
    private fun selectDot(position: Int) {
        val dp = resources.displayMetrics.density
        for (i in 0 until indicator.childCount) {
            val dot = indicator.getChildAt(i)
            val selected = i == position
            dot.background = GradientDrawable().apply {
                cornerRadius = 3 * dp
                setColor(if (selected) Color.WHITE else Color.parseColor("#80FFFFFF"))
            }
            dot.layoutParams = dot.layoutParams.apply { width = ((if (selected) 12 else 6) * dp).toInt() }
        }
    }

    private fun startAutoPlay() {
        playHandler.removeCallbacks(playNext)
        if (started && autoPlay && (viewPager.adapter?.count ?: 0) > 1) {
            playHandler.postDelayed(playNext, delayTime)
        }
    }

    private fun stopAutoPlay() {
        playHandler.removeCallbacks(playNext)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        startAutoPlay()
    }

    override fun onDetachedFromWindow() {
        stopAutoPlay()
        super.onDetachedFromWindow()
    }
}
