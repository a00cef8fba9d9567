/*
 * Promotional offer with image, details and purchase paths, an enabled flag, a purchase type, a
 * product sku, an image URL and query parameters. Each field has a plain getter, and all but
 * productSku have a setter. toString lays the fields out one per line and lists the query
 * parameters inside braces.
 */
package com.telvelix.acl2.model;

import java.util.HashMap;

/**
 * Object model for promotional offers.
 *
 */
public class PromoOffer {

    public String detailsPath;
    public boolean enabled;
    public String imagePath;
    public PurchaseType purchaseType;
    public String purchasePath;
    public String productSku;
    public String imageURL;

    /**
     * Declared as HashMap rather than Map, so the setter and callers must pass a HashMap.
     */
    public HashMap<String, String> queryParams;

    public String getDetailsPath() {
        return this.detailsPath;
    }

    public String getImagePath() {
        return this.imagePath;
    }

    public String getImageURL() {
        return this.imageURL;
    }

    public String getProductSku() {
        return this.productSku;
    }

    public String getPurchasePath() {
        return this.purchasePath;
    }

    public PurchaseType getPurchaseType() {
        return this.purchaseType;
    }

    public HashMap<String, String> getQueryParams() {
        return this.queryParams;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setDetailsPath(String detailsPath) {
        this.detailsPath = detailsPath;
    }

    public void setEnabled(boolean isEnabled) {
        this.enabled = isEnabled;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public void setPurchasePath(String purchasePath) {
        this.purchasePath = purchasePath;
    }

    public void setPurchaseType(PurchaseType purchaseType) {
        this.purchaseType = purchaseType;
    }

    public void setQueryParams(HashMap<String, String> queryParams) {
        this.queryParams = queryParams;
    }

    @Override
    public String toString() {
        // Output starts with a newline, so it begins on its own line when appended after other
        // text.
        StringBuilder builder = new StringBuilder("\n");
        builder.append("imagePath => ").append(this.imagePath).append("\n");
        builder.append("purchasePath => ").append(this.purchasePath).append("\n");
        builder.append("detailsPath => ").append(this.detailsPath).append("\n");
        builder.append("enabled => ").append(this.enabled).append("\n");
        // Copied into a local and checked, so a null type prints as an empty string instead of
        // throwing from name().
        PurchaseType purchaseType = this.purchaseType;
        builder.append("purchaseType => ").append(purchaseType != null ? purchaseType.name() : "").append("\n");
        builder.append("productSku => ").append(this.productSku).append("\n");
        builder.append("imageURL => ").append(this.imageURL).append("\n");
        builder.append("queryParams => {\n");
        // Requires queryParams to be set, since iterating over a null map throws. Each entry
        // prints as key => value; for example, key promo with value summer gives promo => summer.
        // Order follows the HashMap, not insertion.
        for (String key : this.queryParams.keySet()) {
            builder.append(String.format("%s => %s\n", key, this.queryParams.get(key)));
        }
        builder.append("}");
        return builder.toString();
    }
}
