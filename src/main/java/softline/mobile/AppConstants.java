/*
 * A final class with no fields or methods.
 */
package softline.mobile;

public final class AppConstants {
}
