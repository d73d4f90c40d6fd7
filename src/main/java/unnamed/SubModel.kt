/*
 * Empty open subclass of BaseModel, which can itself be extended further.
 */
package unnamed

open class SubModel : BaseModel()
