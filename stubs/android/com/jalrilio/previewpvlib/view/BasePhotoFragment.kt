// Stand-in for the image-preview library's page fragment (BasePhotoFragment), which the first commit does not
// hold: only the members this app calls, written from its callers. Shows one ThumbViewInfo from its arguments:
// the image is loaded with Glide into imageView (its url kept as the view's R.id.glide_img_tag tag, where the
// app's SaveImageFragment reads it); a video item shows its cover and, when tapped, plays in the project's
// CustomVideoView.
package com.jalrilio.previewpvlib.view

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.dalsavia.R
import com.jalrilio.previewpvlib.enitity.ThumbViewInfo
import com.jalrilio.previewpvlib.video.CustomVideoView
import com.jalrilio.previewpvlib.wight.SmoothImageView

open class BasePhotoFragment : Fragment() {

    protected lateinit var imageView: SmoothImageView
    private var videoView: CustomVideoView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = requireArguments()
        val info = args.getParcelable<ThumbViewInfo>(KEY_ITEM)!!
        val root = FrameLayout(requireContext())
        root.setBackgroundColor(Color.BLACK)

        imageView = SmoothImageView(requireContext())
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        imageView.setTag(R.id.glide_img_tag, info.url)
        root.addView(imageView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        Glide.with(this).load(info.url).into(imageView)

        val videoUrl = info.videoUrl
        if (!TextUtils.isEmpty(videoUrl)) {
            val playIcon = ImageView(requireContext())
            playIcon.setImageResource(android.R.drawable.ic_media_play)
            root.addView(playIcon, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
            imageView.setOnClickListener {
                imageView.visibility = View.GONE
                playIcon.visibility = View.GONE
                val video = CustomVideoView(requireContext())
                // built in code, so it is set up as its onFinishInflate does after an inflation
                video.init()
                video.initEvent()
                root.addView(video, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER))
                video.setVideoUrl(videoUrl)
                videoView = video
            }
        } else if (args.getBoolean(KEY_SINGLE_FLING)) {
            imageView.setOnClickListener { activity?.finish() }
        }
        return root
    }

    override fun onPause() {
        super.onPause()
        videoView?.videoView?.pause()
    }

    companion object {
        const val KEY_ITEM = "previewpvlib.item"
        const val KEY_SINGLE_FLING = "previewpvlib.singleFling"
    }
}
