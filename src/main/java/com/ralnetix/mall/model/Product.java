/*
 * Gson fills it from server JSON, binding snake_case keys through @SerializedName. Prices arrive
 * both as the float price and as ready-made Strings such as display_price_format and
 * sale_price_format, which are kept exactly as sent. The lists taxes and options hold nested Gson
 * objects, and a few setters let local edits such as quantity, selection or options replace what
 * was read. Being Serializable, a whole product can be put into an Intent or Bundle.
 */
package com.ralnetix.mall.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Product as sent by the server (lists, detail, cart and order lines). The server emits both id and product_id.
 */
public class Product extends BaseEntity implements Serializable {
	/**
	 * id and productId are separate longs; when either key is missing Gson leaves that field at 0,
	 * so a lookup should check which one is set.
	 */
	@Expose private long id;
	@Expose @SerializedName("product_id") private long productId;
	@Expose @SerializedName("related_product_id") private long relatedProductId;
	@Expose private String name;
	@Expose private String image;
	/**
	 * images is an array and stays null when the key is absent, while image and thumb are single
	 * Strings.
	 */
	@Expose private String[] images;
	@Expose private String thumb;
	@Expose @SerializedName("display_price_format") private String displayPriceFormat;
	@Expose @SerializedName("display_original_price_format") private String displayOriginalPriceFormat;
	@Expose @SerializedName("sale_price_format") private String salePriceFormat;
	@Expose @SerializedName("price_formated") private String priceFormated;
	@Expose @SerializedName("tax_formated") private String taxFormated;
	/**
	 * price is a float, so an amount like 0.1 is not held exactly; sums of many prices can drift
	 * by a cent.
	 */
	@Expose private float price;
	@Expose private int quantity;
	/**
	 * selected is read from JSON and can also be toggled through setSelected.
	 */
	@Expose private boolean selected;
	/**
	 * stock is read as a JSON boolean; isStock returns false when the key is missing.
	 */
	@Expose private boolean stock;
	@Expose private String key;
	/**
	 * is_bonded is bound to isbonded as an int flag, not a boolean, and has its own setter.
	 */
	@Expose @SerializedName("is_bonded") private int isbonded;
	/**
	 * Both lists are null when their key is absent, and the getters return the same list objects,
	 * not copies.
	 */
	@Expose private ArrayList<ProductTaxItem> taxes;
	/**
	 * The JSON key is option in the singular; setOptions swaps in a whole new list.
	 */
	@Expose @SerializedName("option") private ArrayList<ProductOption> options;
	/**
	 * recurring_id can be set but has no getter here.
	 */
	@Expose @SerializedName("recurring_id") private int recurringId;
	@Expose private int review;
	@Expose private int rating;
	@Expose private String text;
	/**
	 * freight is the float shipping cost; the Strings below it are all returned as sent.
	 */
	@Expose private float freight;
	@Expose private String country;
	@Expose @SerializedName("country_icon") private String countryIcon;
	@Expose private String warehouse;
	@Expose @SerializedName("selling_point") private String sellingPoint;
	@Expose private String manufacturer;
	@Expose private String components;
	@Expose @SerializedName("suit_people") private String suitPeople;
	@Expose private String model;
	@Expose @SerializedName("dosage_form") private String dosageForm;

	public long getId() {
		return id;
	}

	public long getProductId() {
		return productId;
	}

	public long getRelatedProductId() {
		return relatedProductId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String[] getImages() {
		return images;
	}

	public String getThumb() {
		return thumb;
	}

	public String getDisplayPriceFormat() {
		return displayPriceFormat;
	}

	public String getDisplayOriginalPriceFormat() {
		return displayOriginalPriceFormat;
	}

	public String getSalePriceFormat() {
		return salePriceFormat;
	}

	public String getPriceFormated() {
		return priceFormated;
	}

	public String getTaxFormated() {
		return taxFormated;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isStock() {
		return stock;
	}

	public String getKey() {
		return key;
	}

	public int getIsbonded() {
		return isbonded;
	}

	public void setIsbonded(int isbonded) {
		this.isbonded = isbonded;
	}

	public ArrayList<ProductTaxItem> getTaxes() {
		return taxes;
	}

	public ArrayList<ProductOption> getOptions() {
		return options;
	}

	public void setOptions(ArrayList<ProductOption> options) {
		this.options = options;
	}

	public void setRecurringId(int recurringId) {
		this.recurringId = recurringId;
	}

	public int getReview() {
		return review;
	}

	public int getRating() {
		return rating;
	}

	public void setRating(int rating) {
		this.rating = rating;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public float getFreight() {
		return freight;
	}

	public String getCountry() {
		return country;
	}

	public String getCountryIcon() {
		return countryIcon;
	}

	public String getWarehouse() {
		return warehouse;
	}

	public String getSellingPoint() {
		return sellingPoint;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public String getComponents() {
		return components;
	}

	public String getSuitPeople() {
		return suitPeople;
	}

	public String getModel() {
		return model;
	}

	public String getDosageForm() {
		return dosageForm;
	}
}
