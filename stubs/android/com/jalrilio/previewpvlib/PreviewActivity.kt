// Stand-in for the image-preview library's preview screen (GPreviewActivity-like), which the first commit does
// not hold; started by PreviewBuilder.start(). A ViewPager with one BasePhotoFragment (or the user fragment
// class) per item and an "n/total" indicator. Views are built in code, so it needs no resources.
package com.jalrilio.previewpvlib

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.jalrilio.previewpvlib.enitity.ThumbViewInfo
import com.jalrilio.previewpvlib.view.BasePhotoFragment

class PreviewActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent.getBooleanExtra(KEY_FULLSCREEN, false)) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        val items: List<ThumbViewInfo> = intent.getParcelableArrayListExtra(KEY_ITEMS) ?: emptyList()
        @Suppress("UNCHECKED_CAST")
        val fragmentClass = intent.getSerializableExtra(KEY_FRAGMENT) as Class<out BasePhotoFragment>?
            ?: BasePhotoFragment::class.java
        val singleFling = intent.getBooleanExtra(BasePhotoFragment.KEY_SINGLE_FLING, false)

        val root = FrameLayout(this)
        root.setBackgroundColor(Color.BLACK)
        val pager = ViewPager(this)
        // A fixed id, so fragments restored after a re-creation find their container again.
        pager.id = PAGER_ID
        root.addView(pager, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        val indicator = TextView(this)
        indicator.setTextColor(Color.WHITE)
        indicator.textSize = 16f
        val indicatorParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.CENTER_HORIZONTAL)
        indicatorParams.topMargin = (48 * resources.displayMetrics.density).toInt()
        root.addView(indicator, indicatorParams)
        setContentView(root)

        pager.adapter = object : FragmentStatePagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount(): Int = items.size

            override fun getItem(position: Int): Fragment {
                val fragment = fragmentClass.getDeclaredConstructor().newInstance()
                fragment.arguments = Bundle().apply {
                    putParcelable(BasePhotoFragment.KEY_ITEM, items[position])
                    putBoolean(BasePhotoFragment.KEY_SINGLE_FLING, singleFling)
                }
                return fragment
            }
        }
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                indicator.text = "${position + 1}/${items.size}"
            }
        })
        val index = intent.getIntExtra(KEY_INDEX, 0)
        pager.currentItem = index
        indicator.text = "${index + 1}/${items.size}"
    }

    companion object {
        const val KEY_ITEMS = "previewpvlib.items"
        const val KEY_INDEX = "previewpvlib.index"
        const val KEY_FRAGMENT = "previewpvlib.fragment"
        const val KEY_FULLSCREEN = "previewpvlib.fullscreen"
        private const val PAGER_ID = 0x00ff0001
    }
}
