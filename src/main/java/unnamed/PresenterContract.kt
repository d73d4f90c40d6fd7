package unnamed

/**
 * Marker for presenters.
 */
interface PresenterContract
