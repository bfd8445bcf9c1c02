/*
 * fromJSONObject reads one package from the payment server's JSON, and the display mode comes from
 * the JSON's "show" field. The discount and savings figures are not read from JSON; they are
 * filled in later through the setters. PackageListAdapter reads the status to choose which figure
 * to display.
 */
package com.obterex.sdk.payment.thirdparty.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A package a gateway sells: a virtual amount for a real amount, and whether its discount or its
 * savings against the gateway's cheapest package is shown.
 */
public class Package {
    public enum DiscountStatus {
        DISABLED,
        SHOW_DISCOUNT,
        SHOW_SAVINGS
    }

    private Integer id;
    private String productId;
    private String name;
    private String realAmount;
    private String virtualAmount;
    private String currency;
    /**
     * Stays DISABLED unless fromJSONObject or the setter picks a display mode.
     */
    private DiscountStatus showDiscountStatus = DiscountStatus.DISABLED;
    private String discount;
    private String savings;

    /**
     * "show" is "discount" or "savings"; anything else shows neither.
     */
    public static Package fromJSONObject(JSONObject json) throws JSONException {
        Package pkg = new Package();
        // getInt and getString throw JSONException for a missing key, so every field except "show"
        // is required. The amounts stay strings.
        pkg.id = json.getInt("id");
        pkg.productId = json.getString("product_id");
        pkg.name = json.getString("name");
        pkg.realAmount = json.getString("real_amount");
        pkg.virtualAmount = json.getString("virtual_amount");
        pkg.currency = json.getString("currency");
        // optString yields "" when "show" is absent. That matches neither branch, so the status
        // stays DISABLED.
        String show = json.optString("show");
        if ("discount".equals(show)) {
            pkg.showDiscountStatus = DiscountStatus.SHOW_DISCOUNT;
        } else if ("savings".equals(show)) {
            pkg.showDiscountStatus = DiscountStatus.SHOW_SAVINGS;
        }
        return pkg;
    }

    public Integer getId() {
        return id;
    }

    public String getProductId() {
        return productId;
    }

    public String getName() {
        return name;
    }

    public String getRealAmount() {
        return realAmount;
    }

    public String getVirtualAmount() {
        return virtualAmount;
    }

    public String getCurrency() {
        return currency;
    }

    public DiscountStatus getShowDiscountStatus() {
        return showDiscountStatus;
    }

    public void setShowDiscountStatus(DiscountStatus showDiscountStatus) {
        this.showDiscountStatus = showDiscountStatus;
    }

    /** The percent off, e.g. "20". */
    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    /** The amount saved in the package's currency, e.g. "1.5". */
    public String getSavings() {
        return savings;
    }

    public void setSavings(String savings) {
        this.savings = savings;
    }

    @Override
    public String toString() {
        // The currency is appended with no space: realAmount "4.99" and currency "USD" give
        // "realAmount=4.99USD".
        return "Package{id=" + id + ", name='" + name + "', realAmount=" + realAmount + currency + "}";
    }
}
