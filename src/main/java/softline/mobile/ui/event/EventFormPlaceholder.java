/*
 * Declares an empty public class with no members or behavior.
 */
package softline.mobile.ui.event;

public class EventFormPlaceholder {
}
