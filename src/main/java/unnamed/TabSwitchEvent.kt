/*
 * Immutable holder for a single Int value, with no behaviour of its own.
 */
package unnamed

class TabSwitchEvent(val value: Int)
