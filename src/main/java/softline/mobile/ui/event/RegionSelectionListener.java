/*
 * Reports a chosen region's id and name, or that the selection was cleared.
 */
package softline.mobile.ui.event;

public interface RegionSelectionListener {

    void onRegionSelected(int regionId, String regionName);
    
    void onSelectionCleared();
}
