// Stand-in for the in-app billing helper classes (Purchase): a plain stand-in, not the store's
// billing service.
package com.elvimex.billing;

public class Purchase {

    private final String mSku;

    /**
     * Holds only the SKU, unlike the sample's Purchase, which is parsed from purchase JSON.
     */
    public Purchase(String sku) {
        mSku = sku;
    }

    public String getSku() {
        return mSku;
    }
}
