/*
 * Mutable bean describing a promotional offer: image, purchase and details paths, an enabled flag,
 * query parameters, purchase type, product SKU and image URL. Every field except productSku has a
 * setter, so the SKU can only be read here. toString renders each field on its own line, followed
 * by the query parameters as a key/value block.
 */
package com.telvelix.acl.model;

import java.util.HashMap;

public class PromoOffer {

	private String imagePath;
	private String purchasePath;
	private String detailsPath;
	private boolean enabled;
	private HashMap<String, String> queryParams;
	private PurchaseType purchaseType;
	private String productSku;
	private String imageURL;

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getPurchasePath() {
		return purchasePath;
	}

	public void setPurchasePath(String purchasePath) {
		this.purchasePath = purchasePath;
	}

	public String getDetailsPath() {
		return detailsPath;
	}

	public void setDetailsPath(String detailsPath) {
		this.detailsPath = detailsPath;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Returns the stored map itself, so callers can add or remove parameters directly.
	 */
	public HashMap<String, String> getQueryParams() {
		return queryParams;
	}

	public void setQueryParams(HashMap<String, String> queryParams) {
		this.queryParams = queryParams;
	}

	public PurchaseType getPurchaseType() {
		return purchaseType;
	}

	public void setPurchaseType(PurchaseType purchaseType) {
		this.purchaseType = purchaseType;
	}

	public String getProductSku() {
		return productSku;
	}

	public String getImageURL() {
		return imageURL;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	@Override
	public String toString() {
		StringBuilder logMessage = new StringBuilder( "\n" );
		logMessage.append( "imagePath => " ).append( imagePath ).append( "\n" );
		logMessage.append( "purchasePath => " ).append( purchasePath ).append( "\n" );
		logMessage.append( "detailsPath => " ).append( detailsPath ).append( "\n" );
		logMessage.append( "enabled => " ).append( enabled ).append( "\n" );
		// A missing purchase type prints as an empty string rather than "null".
		logMessage.append( "purchaseType => " ).append( purchaseType == null ? "" : purchaseType.name() ).append( "\n" );
		logMessage.append( "productSku => " ).append( productSku ).append( "\n" );
		logMessage.append( "imageURL => " ).append( imageURL ).append( "\n" );
		logMessage.append( "queryParams => " ).append( "{\n" );
		// queryParams must be set before toString is called, because a null map here throws a
		// NullPointerException. The lines come out in HashMap iteration order, not insertion
		// order.
		for (String key : queryParams.keySet()) {
			logMessage.append( String.format( "%s => %s\n", key, queryParams.get( key ) ) );
		}
		logMessage.append( "}" );

		return logMessage.toString();
	}
}
