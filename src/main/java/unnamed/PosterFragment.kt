/*
 * Shows one poster image from the thumb argument, and overlays a QR code when a user is cached.
 * newInstance stores the thumb URL in the arguments, and onViewCreated reads it back with !!, so
 * the fragment must be created through newInstance. The poster is sized from the screen width, and
 * the QR code encodes an invite URL that carries the user's invitation code. The QR code's bottom
 * margin is set only after layout has measured the poster.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.dalsavia.R
import kotlinx.android.synthetic.main.fragment_poster.*
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils

class PosterFragment : Fragment() {

    companion object {
        fun newInstance(thumb: String): PosterFragment = PosterFragment().apply {
            arguments = Bundle().apply {
                putString("thumb", thumb)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_poster, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The poster is sized to 0.4 of the screen width.
        val width = ScreenUtils.getScreenWidth() * 0.4
        val postParams = mIvPoster.layoutParams as FrameLayout.LayoutParams
        postParams.width = width.toInt()
        mIvPoster.layoutParams = postParams
        ImageLoader.load(context, arguments!!.getString("thumb"), mIvPoster)
        val user = UserCache.getUserInfo()
        if (user != null) {
            val bitmap = QrCodeUtils.createQrCode(
                "https://www.app-host.example/invite.html?code=" + user.invitation_code,
                SizeUtils.dp2px(50f),
                SizeUtils.dp2px(50f),
                null
            )
            mIvQrCode.setImageBitmap(bitmap)
            // post runs the block after layout, once mIvPoster.height is known; for example, a
            // 500px poster gives a 100px bottom margin.
            mIvQrCode.post {
                val posterHeight = mIvPoster.height
                val qrParams = mIvQrCode.layoutParams as FrameLayout.LayoutParams
                qrParams.bottomMargin = posterHeight / 5
                mIvQrCode.layoutParams = qrParams
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
