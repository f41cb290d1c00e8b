/*
 * Declares an empty package-private class with no declared members.
 */
package kaos.spatial.usecase;

class SpatialRelationsTester$1 {
}
