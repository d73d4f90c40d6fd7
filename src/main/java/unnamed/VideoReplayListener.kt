package unnamed

/**
 * CustomVideoView callback: The replay button was tapped.
 */
fun interface VideoReplayListener {
    /**
     * A single method, so SAM conversion lets a lambda be passed.
     */
    fun onReplay()
}
