// Stand-in for com.tencent.mmkv.MMKV (Tencent MMKV), whose native library cannot load on the JVM: only the
// member this app calls. initialize() returns the root dir path (filesDir/mmkv) and does nothing else.
package com.tencent.mmkv

import android.content.Context

class MMKV private constructor() {
    companion object {
        @JvmStatic
        fun initialize(context: Context): String = context.filesDir.absolutePath + "/mmkv"
    }
}
