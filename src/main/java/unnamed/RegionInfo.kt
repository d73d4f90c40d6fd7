/*
 * Holds one read-only region string, set when the object is constructed.
 */
package unnamed

class RegionInfo(val region: String) {

}
