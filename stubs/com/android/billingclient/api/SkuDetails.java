package com.android.billingclient.api;

/**
 * Stands in for Google Play Billing's SkuDetails: one product of the stand-in store's table.
 * Periods are ISO 8601; an empty text means none; micros are the price times 1,000,000.
 */
public class SkuDetails {
    // sku, price, price micros, subscription period, free trial, introductory price, its micros
    private static final String[][] PRODUCTS = {
            {"premium_sub_2b_1w", "$1.99", "1990000", "P1W", "P3D", "", "0"},
            {"premium_sub_7b_6m", "$6.99", "6990000", "P6M", "", "", "0"},
            {"premium_sub_12b_1y", "$11.99", "11990000", "P1Y", "P1W", "$5.99", "5990000"},
    };

    private final String[] row;

    private SkuDetails(String[] row) {
        this.row = row;
    }

    static SkuDetails find(String sku) {
        for (String[] row : PRODUCTS) {
            if (row[0].equals(sku)) {
                return new SkuDetails(row);
            }
        }
        return null;
    }

    /** Free trial period. */
    public String a() {
        return row[4];
    }

    /** Introductory price text. */
    public String b() {
        return row[5];
    }

    /** Introductory price in micros. */
    public long c() {
        return Long.parseLong(row[6]);
    }

    /** Price text. */
    public String d() {
        return row[1];
    }

    /** Price in micros. */
    public long e() {
        return Long.parseLong(row[2]);
    }

    /** Sku id. */
    public String h() {
        return row[0];
    }

    /** Subscription period. */
    public String i() {
        return row[3];
    }
}
