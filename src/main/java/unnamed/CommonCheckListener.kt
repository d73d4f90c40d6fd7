package unnamed

/**
 * Re-checks a form's input (e.g. to enable its submit button).
 */
fun interface CommonCheckListener {
    /**
     * This is a fun interface, so a Kotlin lambda can implement it.
     */
    fun check()
}
