/*
 * Receives a chosen filter's box, id and name, plus an isAll flag.
 */
package softline.mobile.ui.base;

public interface FilterSelectListener {

    void onFilterSelected(String box, int id, String name, boolean isAll);
}
