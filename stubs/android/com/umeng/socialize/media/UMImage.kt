// Stand-in for com.umeng.socialize.media.UMImage (Umeng share SDK), not served by any registry: only the
// constructor this app calls. No platform is reached, so the image is only carried.
package com.umeng.socialize.media

import android.content.Context
import android.graphics.Bitmap

class UMImage(context: Context, bitmap: Bitmap)
