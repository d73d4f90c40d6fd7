/*
 * An open, empty entity type for other classes to extend; it inherits BaseModel.
 */
package unnamed

open class BaseEntity : BaseModel()
