package unnamed

/**
 * CustomVideoView callback: Playback started.
 */
fun interface VideoPlayStartListener {
    /**
     * A fun interface, so a lambda can stand for this listener.
     */
    fun start()
}
