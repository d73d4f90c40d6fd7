/*
 * An immutable event object that carries a single Int value.
 */
package unnamed

class FreeServiceDaysEvent(val value: Int)
