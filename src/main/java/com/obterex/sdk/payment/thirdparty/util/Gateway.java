/*
 * Builds a payment gateway record from a JSON object and, when a packages array is present, marks
 * each package with a discount percentage or savings amount relative to the package with the
 * lowest real amount. A first pass collects the packages and picks that base; a second pass, which
 * needs the base, computes the marks. JSON errors are logged, not thrown, so a Gateway is always
 * returned.
 */
package com.obterex.sdk.payment.thirdparty.util;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Gateway {
    @Override
    public String toString() {
        return "Gateway{" +
                "name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", logo='" + logo + '\'' +
                ", redirectUrl='" + redirectUrl + '\'' +
                ", hasPackages=" + hasPackages +
                ", channel=" + channel +
                ", packages=" + packages +
                '}';
    }

    private String name;
    private String description;
    private String logo;
    private String redirectUrl;
    private Boolean hasPackages;
    private Integer channel;
    private ArrayList<Package> packages = new ArrayList<>();

    public static Gateway fromJson(JSONObject json) {
        Gateway gateway = new Gateway();
        try {
            gateway.name = json.getString("name");
            gateway.description = "Click to buy via " + json.getString("gateway");
            gateway.logo = json.getString("logo");
            gateway.redirectUrl = json.getString("redirect_url");
            // Set by key presence alone; a packages value that is not an array makes getJSONArray
            // throw into the catch.
            gateway.hasPackages = json.has("packages");
            gateway.channel = json.getInt("channel");

            if (gateway.hasPackages) {
                JSONArray jsonPackages = json.getJSONArray("packages");
                // Ends as the package with the smallest real amount; on ties the earliest one is
                // kept.
                Package basePackage = null;
                int i;
                for (i = 0; i <jsonPackages.length(); i++) {
                    JSONObject jsonPackage = jsonPackages.getJSONObject(i);
                    Package pkg = Package.fromJSONObject(jsonPackage);
                    gateway.packages.add(pkg);

                    if (basePackage == null) {
                        basePackage = pkg;
                    } else if (Float.valueOf(pkg.getRealAmount()) < Float.valueOf(basePackage.getRealAmount())){
                        basePackage = pkg;
                    }
                }

                // With an empty array this loop never runs, so the null base is never read.
                for (Package pkg: gateway.packages) {
                    if (pkg.getShowDiscountStatus() == Package.DiscountStatus.DISABLED) {
                        continue;
                    }
                    Float pkgRealAmount = Float.valueOf(pkg.getRealAmount());
                    Float pkgVirtualAmount = Float.valueOf(pkg.getVirtualAmount());
                    if (pkg.getShowDiscountStatus() == Package.DiscountStatus.SHOW_DISCOUNT) {
                        // Percent by which this package's price per virtual unit beats the base's.
                        // Example: base 1 real for 10 virtual, package 5 for 60 gives 1 -
                        // 5*10/(1*60) = 0.167, which rounds to 17.
                        String discount = String.valueOf(Math.round((1 - pkgRealAmount * Float.valueOf(basePackage.getVirtualAmount()) / (Float.valueOf(basePackage.getRealAmount()) * pkgVirtualAmount)) * 100));
                        pkg.setDiscount(discount);
                    } else if (pkg.getShowDiscountStatus() == Package.DiscountStatus.SHOW_SAVINGS) {
                        // Base-rate price of the virtual amount minus the real price; the same
                        // example gives 60*1/10 - 5 = 1.
                        BigDecimal savings = new BigDecimal(pkgVirtualAmount * Float.valueOf(basePackage.getRealAmount()) / Float.valueOf(basePackage.getVirtualAmount()) - pkgRealAmount);
                        // Only savings above 0.01 are shown; smaller, zero or negative values
                        // switch the package to DISABLED.
                        if (savings.compareTo(BigDecimal.valueOf(0.01)) == 1) {
                            // After trailing zeros are stripped, 1 becomes "1" and 1.50 becomes
                            // "1.5".
                            String savingsString = savings.setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
                            pkg.setSavings(savingsString);
                        } else {
                            pkg.setShowDiscountStatus(Package.DiscountStatus.DISABLED);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // Fields assigned before the failing key keep their values.
            PLog.e("Cannot construct Gateway from JSON, will return an empty Gateway: " + json.toString());
        }

        return gateway;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getLogo() {
        return logo;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public Boolean getHasPackages() {
        return hasPackages;
    }

    public Integer getChannel() {
        return channel;
    }

    public ArrayList<Package> getPackages() {
        return packages;
    }
}
