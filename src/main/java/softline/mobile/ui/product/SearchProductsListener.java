/*
 * Lets the search host react to empty results or a missing network.
 */
package softline.mobile.ui.product;

public interface SearchProductsListener {
    void onNoResults(String search);
    void onNetworkUnavailable();
}
