package unnamed

/**
 * Declares no members of its own; subclasses get everything from ListUtils.
 */
open class EmptyBaseModel : ListUtils()
