package unnamed

// Whether assertions are enabled for this class
object AssertionFlags {
    @JvmField
    val ENTRYPOINT_ASSERTIONS_ENABLED: Boolean
    init {
        // Read once at class initialization; reflects the JVM assertion status for this class.
        ENTRYPOINT_ASSERTIONS_ENABLED = AssertionFlags::class.java.desiredAssertionStatus()
    }
}
