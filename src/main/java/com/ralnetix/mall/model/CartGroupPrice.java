/*
 * Holder for per-warehouse cart totals: item counts, prices, tax, discount, an invalid-item flag,
 * a price limit and a success flag with its error. None of its fields carry Gson annotations. It
 * computes nothing itself, so each total is whatever a caller stores through the matching setter.
 */
package com.ralnetix.mall.model;

public class CartGroupPrice extends BaseEntity {
	
	private long warehouseId;				//仓库id
	private float freight;					//关税
	private float totalTaxPrice;			//跨境税
	private float totalPrice;				//仓库下的所有商品合计金额
	private float totalRewardPrice;			//仓库下的所有选中商品优惠金额合计
	/**
	 * Nothing here ties this value to totalPrice or totalRewardPrice, so callers that set one must
	 * keep the others consistent.
	 */
	private float subTotalPrice;			//仓库合计金额
	private boolean hasInvalid;				//仓库下是否有失效商品
	/**
	 * Read together with productsCount; for example, 2 against 5 means two of the warehouse's five
	 * items are chosen.
	 */
	private int selectCount;				//仓库下商品选中个数
	private int productsCount;				//仓库下商品个数
	/**
	 * A String, as in Cart, so the limit keeps the server's formatting instead of being parsed as
	 * a number.
	 */
	private String maxTotalPrice;				//各仓库限额
	private int isBonded;
	/**
	 * Starts out false, and errorMsg starts out null, until a caller sets them.
	 */
	private boolean success;
	private String errorMsg;
	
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
	

	public float getSubTotalPrice() {
		return subTotalPrice;
	}
	

	public void setSubTotalPrice(float subTotalPrice) {
		this.subTotalPrice = subTotalPrice;
	}
	

	public float getTotalRewardPrice() {
		return totalRewardPrice;
	}
	

	public void setTotalRewardPrice(float totalRewardPrice) {
		this.totalRewardPrice = totalRewardPrice;
	}
	

	public float getFreight() {
		return freight;
	}
	

	public void setFreight(float freight) {
		this.freight = freight;
	}
	

	public float getTotalTaxPrice() {
		return totalTaxPrice;
	}
	

	public void setTotalTaxPrice(float totalTaxPrice) {
		this.totalTaxPrice = totalTaxPrice;
	}
	

	public float getTotalPrice() {
		return totalPrice;
	}
	

	public void setTotalPrice(float totalPrice) {
		this.totalPrice = totalPrice;
	}
	

	public boolean isHasInvalid() {
		return hasInvalid;
	}
	

	public void setHasInvalid(boolean hasInvalid) {
		this.hasInvalid = hasInvalid;
	}
	

	public int getSelectCount() {
		return selectCount;
	}
	

	public void setSelectCount(int selectCount) {
		this.selectCount = selectCount;
	}

	public int getProductsCount() {
		return productsCount;
	}
	

	public void setProductsCount(int productsCount) {
		this.productsCount = productsCount;
	}
	
}
