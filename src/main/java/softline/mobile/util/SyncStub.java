/*
 * Declares an empty public class with no members or behavior.
 */
package softline.mobile.util;

public class SyncStub {
}
