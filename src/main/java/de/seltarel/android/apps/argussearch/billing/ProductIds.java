/*
 * Supplies the store product ids to query and the item limit, both chosen by build flags in
 * MainApp.
 */
package de.seltarel.android.apps.argussearch.billing;

import de.seltarel.android.apps.argussearch.MainApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ProductIds {

    /**
     * 250 items in a standard build, otherwise 10000.
     */
    public static final int itemLimit = MainApp.isStandardBuild ? 250 : 10000;

    private static final String[] contingentSkus = new String[]{
            "de.seltarel.android.apps.argussearch_index_contingent_plus_1000",
            "de.seltarel.android.apps.argussearch_index_contingent_plus_5000",
            "de.seltarel.android.apps.argussearch_index_contingent_plus_10000"
    };

    private static final String[] noSkus = new String[]{};

    /**
     * Example: a standard debug build asking for "inapp" gets the three contingent ids plus the
     * four Google Play test ids, seven in all. The same build asking for "subs" gets only the four
     * test ids. With neither flag set the list is empty.
     */
    public static List<String> getSkus(String type) {
        List<String> skus = new ArrayList<>();
        if (MainApp.isStandardBuild) {
            // type must not be null, since equals is called on it.
            skus.addAll(type.equals("inapp")
                    ? Arrays.asList(contingentSkus)
                    : Arrays.asList(noSkus));
        }
        if (MainApp.isDebugBuild) {
            skus.add("android.test.purchased");
            skus.add("android.test.canceled");
            skus.add("android.test.refunded");
            skus.add("android.test.item_unavailable");
        }
        return skus;
    }
}
