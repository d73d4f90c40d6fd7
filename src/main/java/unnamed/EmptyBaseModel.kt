package unnamed

/**
 * Declares no members of its own.
 */
open class EmptyBaseModel : BaseModel()
