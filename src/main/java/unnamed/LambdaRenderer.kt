package unnamed

/**
 * Text form of a Lambda: its class name.
 */
object LambdaRenderer {
    /**
     * Gives the lambda's runtime class name, not its source text.
     */
    fun renderLambdaToString(lambda: Any): String = lambda.javaClass.name
}
