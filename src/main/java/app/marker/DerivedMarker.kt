/*
 * Declares an empty subtype, so every DerivedMarker is also a BaseMarker.
 */
package app.marker

interface DerivedMarker : BaseMarker {
}
