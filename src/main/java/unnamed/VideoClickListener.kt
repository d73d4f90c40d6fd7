package unnamed

/**
 * CustomVideoView callback: a tap on the video toggled its controls (true: now shown).
 */
fun interface VideoClickListener {
    /**
     * Declared as a fun interface, so callers can pass a Kotlin lambda.
     */
    fun onVideoClick(isShow: Boolean)
}
