/*
 * Holds a SKU; subclasses handle purchase success.
 */
package com.doodlemobile.gamecenter.billing;

/**
 * Stand-in for the billing library's purchasable item (not served by any registry): an item
 * with its store SKU, told when a purchase of it succeeds.
 */
public abstract class Goods {
	protected final String sku;

	public Goods(String sku) {
		this.sku = sku;
	}

	public abstract void onPurchaseSuccess();
}
