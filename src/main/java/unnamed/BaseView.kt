package unnamed

/**
 * Root of the screen contracts: a view only has to supply its context.
 */
interface BaseView : ContextProvider
