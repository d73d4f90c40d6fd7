/*
 * Empty generic marker that carries the result type parameter for the function interfaces.
 */
package unnamed

interface ResultMarker<R>
