/*
 * Declares an empty class with no fields or methods.
 */
package nu.mivovel.dayviews;

public class GCMHelper {
}
