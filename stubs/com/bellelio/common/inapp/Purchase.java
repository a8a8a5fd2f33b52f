/* Stand-in for the in-app billing client (a billing service, not rebuilt): it answers unpaid. */
package com.bellelio.common.inapp;

public final class Purchase {
    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    @Override
    public String toString() {
        return "Purchase(" + sku + ")";
    }
}
