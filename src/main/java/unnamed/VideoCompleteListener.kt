package unnamed

/**
 * CustomVideoView callback: The video played to its end.
 */
fun interface VideoCompleteListener {
    /**
     * A single abstract method, so a lambda converts to this type.
     */
    fun onComplete()
}
