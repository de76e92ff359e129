/*
 * Holds one add-on product's display text, price and identifier, plus purchase and update flags,
 * all defaulting to empty or false.
 */
package com.cybero.iscore.data;

public class AddOnData {
	public String title;
	public String description;
	public String price;
	public String productID;
	public boolean purchased;
	public boolean hasUpdate;

	public AddOnData() {
		title = "";
		description = "";
		price = "";
		productID = "";
		purchased = false;
		hasUpdate = false;
	}
}
