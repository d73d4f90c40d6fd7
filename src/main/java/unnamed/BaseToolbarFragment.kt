/*
 * Base fragment that inflates the subclass layout, then calls initData once the view exists.
 * Subclasses must call initViews with the root view to bind the toolbar widgets. Until then, those
 * fields are null and the title and button setters do nothing. setStatusBarPadding extends the app
 * bar under the status bar by adding the status bar height to its height and to its top padding.
 * viewCache is cleared whenever the view is destroyed.
 */
package unnamed

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.google.android.material.appbar.AppBarLayout
import com.dalsavia.R
import java.util.HashMap
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.BarUtils

abstract class BaseToolbarFragment : Fragment(), ContextProvider {
    private var ivBack: ImageView? = null
    private var tvTitle: TextView? = null
    private var tvRight: TextView? = null
    private var ivRight: ImageView? = null
    private var appBarLayout: AppBarLayout? = null

    /**
     * Only cleared in this class; it is never filled here.
     */
    private var viewCache: HashMap<Any, Any>? = null

    /**
     * 获取布局文件layout
     *
     * @return
     */
    protected abstract fun getLayoutId(): Int

    /**
     * 初始化数据
     */
    protected abstract fun initData()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initData runs after inflation, so subclasses can look up their views inside it.
        initData()
    }

    /**
     * Nothing in this class calls this method. The casts throw if tv_title, tv_right or iv_right
     * is missing, whereas iv_back and appbar_layout may be absent and stay null.
     */
    fun initViews(mView: View) {
        // 布局中必须有toolbar，否则抛出异常
        val toolbar = mView.findViewById<View>(R.id.toolbar) as Toolbar
        ivBack = mView.findViewById(R.id.iv_back)
        tvTitle = mView.findViewById<View>(R.id.tv_title) as TextView
        tvRight = mView.findViewById<View>(R.id.tv_right) as TextView
        ivRight = mView.findViewById<View>(R.id.iv_right) as ImageView
        appBarLayout = mView.findViewById(R.id.appbar_layout)
        setStatusBarPadding(appBarLayout)
    }

    /**
     * 获取toolbar的高度
     *
     * @return
     */
    fun getToolbarHeight(): Int =
        resources.getDimension(R.dimen.toolbarHeight).toInt() + BarUtils.getStatusBarHeight()

    /**
     * Null is ignored. For other LayoutParams types the height is left as it is, but the padding
     * is still applied. The padding also sets the left, right and bottom padding to 0.
     */
    fun setStatusBarPadding(statusBarView: View?) {
        if (statusBarView != null) {
            val params = statusBarView.layoutParams
            if (params is LinearLayout.LayoutParams) {
                params.height = getToolbarHeight()
            } else if (params is RelativeLayout.LayoutParams) {
                params.height = getToolbarHeight()
            } else if (params is FrameLayout.LayoutParams) {
                params.height = getToolbarHeight()
            }
            statusBarView.setPadding(0, BarUtils.getStatusBarHeight(), 0, 0)
        }
    }

    /**
     * 给title设置颜色
     *
     * @param color
     */
    fun setTitleColor(color: Int) {
        if (tvTitle?.visibility != View.VISIBLE) {
            tvTitle?.visibility = View.VISIBLE
        }
        // The color argument is a color resource id resolved through the activity, and context
        // throws if the fragment is not attached.
        tvTitle?.setTextColor(ContextCompat.getColor(context, color))
    }

    /**
     * 给appbarLayout设置背景色
     *
     * @param resId
     */
    fun setAppBarBackground(resId: Int) {
        appBarLayout?.setBackgroundResource(resId)
    }

    /**
     * 给title设置文字
     *
     * @param title
     */
    fun setTitle(title: String) {
        tvTitle?.text = title
    }

    /**
     * 设置为隐藏返回按钮
     */
    fun hideBackButton() {
        if (ivBack != null) {
            ivBack?.visibility = View.GONE
        }
    }

    /**
     * 设置左边按钮监听事件
     *
     * @param onClickListener
     */
    fun setArrowLeftClickListener(onClickListener: View.OnClickListener) {
        if (ivBack != null) {
            ivBack!!.setOnClickListener(onClickListener)
        }
    }

    /**
     * 右侧图标设置图片
     *
     * @param drawableResId
     */
    fun setRightImageResource(drawableResId: Int) {
        // Setting an image or a click listener on the right-hand icon also makes it visible, so
        // either call alone reveals it.
        if (ivRight?.visibility != View.VISIBLE) {
            ivRight?.visibility = View.VISIBLE
        }
        ivRight?.setImageResource(drawableResId)
    }

    /**
     * 右侧图标的点击事件
     *
     * @param listener
     */
    fun setRightImgClickListener(listener: View.OnClickListener) {
        if (ivRight?.visibility != View.VISIBLE) {
            ivRight?.visibility = View.VISIBLE
        }
        ivRight?.setOnClickListener(listener)
    }

    /**
     * 右侧TextView点击事件
     *
     * @param listener
     */
    fun setRightTextClickListener(listener: View.OnClickListener) {
        // Attaching a listener reveals the right-hand text view, even if no text has been set.
        if (tvRight?.visibility != View.VISIBLE) {
            tvRight?.visibility = View.VISIBLE
        }
        tvRight?.setOnClickListener(listener)
    }

    /**
     * activity!! throws when the fragment is detached, so only use this getter between attach and
     * detach.
     */
    override val context: Activity
        get() = activity!!



    override fun onDestroyView() {
        super.onDestroyView()
        // The cache is cleared with each destroyed view, so entries never outlive the view they
        // came from.
        clearViewCache()
    }

    /**
     * 清空缓存
     */
    open fun clearViewCache() {
        viewCache?.clear()
    }
}
