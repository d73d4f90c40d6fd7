/*
 * A singleton whose string form is the text kotlin.Unit.
 */
package unnamed

object UnitValue {
  override fun toString(): String = "kotlin.Unit"
}
