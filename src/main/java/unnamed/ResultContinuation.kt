/*
 * Marker interface that narrows ResultMarker<R> without adding members.
 */
package unnamed

interface ResultContinuation<R> : ResultMarker<R>
