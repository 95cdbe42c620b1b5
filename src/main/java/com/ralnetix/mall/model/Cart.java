/*
 * Gson model of one warehouse group in the shopping cart. It holds the group's products, price,
 * tax and reward totals, a per-warehouse price limit, and a server success flag with an error
 * message. Every field has a plain getter and setter, so client code can change values such as
 * selected after parsing. TAX_IS_BONDED_YES and TAX_IS_BONDED_NO are the named values for
 * isBonded.
 */
package com.ralnetix.mall.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Cart extends BaseEntity implements Serializable {
	@Expose @SerializedName("warehouse_id") private long warehouseId;
	/**
	 * The field and its accessors are spelled warehoust, but the JSON key is warehouse_name.
	 */
	@Expose @SerializedName("warehouse_name") private String warehoustName;
	@Expose private float price;
	@Expose @SerializedName("total_taxes") private float totalTaxes;
	@Expose @SerializedName("reward_status") private boolean rewardStatus;
	@Expose @SerializedName("total_reward") private float totalReward;
	@Expose @SerializedName("total_points") private int totalPoints;
	/**
	 * Parsed as a float even though it counts items, so a JSON value of 3 reads as 3.0.
	 */
	@Expose @SerializedName("total_quantity") private float totalQuantity;
	@Expose @SerializedName("total_weight") private float totalWeight;
	@Expose @SerializedName("weight_unit") private String weightUnit;
	/**
	 * Held as a String rather than a number, so the limit keeps the server's exact formatting.
	 */
	@Expose @SerializedName("max_total_price") private String maxTotalPrice;
	@Expose @SerializedName("error_msg") private String errorMsg;
	@Expose private boolean success;
	/**
	 * Read from JSON like the other fields; setSelected can change it afterwards on the client.
	 */
	@Expose private boolean selected;
	@Expose private ArrayList<Product> products;
	@Expose private ArrayList<CartTotalsItem> totals;
	/**
	 * An int rather than a boolean, so it matches the constants below: 1 is bonded and 0 is not.
	 */
	@Expose @SerializedName("is_bonded") private int isBonded;
	
	/**
	 * Compare getIsBonded against these; any other integer from the server matches neither of
	 * them.
	 */
	public final static int TAX_IS_BONDED_YES = 1;
	public final static int TAX_IS_BONDED_NO = 0;
	
	public int getIsBonded() {
		return isBonded;
	}

	public void setIsBonded(int isBonded) {
		this.isBonded = isBonded;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public String getMaxTotalPrice() {
		return maxTotalPrice;
	}

	public void setMaxTotalPrice(String maxTotalPrice) {
		this.maxTotalPrice = maxTotalPrice;
	}

	public long getWarehouseId() {
		return warehouseId;
	}

	public void setWarehouseId(long warehouseId) {
		this.warehouseId = warehouseId;
	}

	public String getWarehoustName() {
		return warehoustName;
	}

	public void setWarehoustName(String warehoustName) {
		this.warehoustName = warehoustName;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public float getTotalTaxes() {
		return totalTaxes;
	}

	public void setTotalTaxes(float totalTaxes) {
		this.totalTaxes = totalTaxes;
	}

	public boolean isRewardStatus() {
		return rewardStatus;
	}

	public void setRewardStatus(boolean rewardStatus) {
		this.rewardStatus = rewardStatus;
	}

	public float getTotalReward() {
		return totalReward;
	}

	public void setTotalReward(float totalReward) {
		this.totalReward = totalReward;
	}

	public int getTotalPoints() {
		return totalPoints;
	}

	public void setTotalPoints(int totalPoints) {
		this.totalPoints = totalPoints;
	}

	public float getTotalQuantity() {
		return totalQuantity;
	}

	public void setTotalQuantity(float totalQuantity) {
		this.totalQuantity = totalQuantity;
	}

	public float getTotalWeight() {
		return totalWeight;
	}

	public void setTotalWeight(float totalWeight) {
		this.totalWeight = totalWeight;
	}

	public String getWeightUnit() {
		return weightUnit;
	}

	public void setWeightUnit(String weightUnit) {
		this.weightUnit = weightUnit;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public ArrayList<Product> getProducts() {
		return products;
	}

	public void setProducts(ArrayList<Product> products) {
		this.products = products;
	}

	public ArrayList<CartTotalsItem> getTotals() {
		return totals;
	}

	public void setTotals(ArrayList<CartTotalsItem> totals) {
		this.totals = totals;
	}
	
	
}
