/*
 * Empty open base class for models, which SubModel extends.
 */
package unnamed

open class BaseModel
