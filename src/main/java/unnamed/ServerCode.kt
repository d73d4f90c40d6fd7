package unnamed

/**
 * Holds the server code as a String, not a number.
 */
class ServerCode(val code: String)
