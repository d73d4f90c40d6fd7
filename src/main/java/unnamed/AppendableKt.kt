/*
 * Appends one element, preferring transform, then CharSequence or Char, else toString().
 */
package unnamed

fun <T> Appendable.appendElement(element: T, transform: ((T) -> CharSequence)?) {
    when {
        transform != null -> append(transform(element))
        // A null element also matches here.
        element is CharSequence? -> append(element)
        element is Char -> append(element)
        else -> append(element.toString())
    }
}
