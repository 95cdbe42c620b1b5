/*
 * Gson model for one product condition of a promotion, used as a sale's required or discounted set
 * and inside SaleRules. It carries the rule type and discount, quantity and amount thresholds,
 * validity dates and the list of matching Product objects. It also holds a success flag and tip
 * text from the response. Numeric thresholds are kept as strings, and each accessor reads or
 * replaces one field directly.
 */
package com.ralnetix.mall.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class SaleProducts extends BaseEntity implements Serializable {

    @Expose
    private String ptag;
    @Expose
    private String name;
    @Expose
    @SerializedName("product_type")
    private String productType;
    /**
     * Primitive boolean from required_status, so a missing key reads as false. Its getter uses the
     * get prefix rather than is.
     */
    @Expose
    @SerializedName("required_status")
    private boolean requiredStatus;
    @Expose
    @SerializedName("date_start")
    private String dateStart;
    @Expose
    @SerializedName("date_end")
    private String dateEnd;
    /**
     * Rule type, discount type and discount value arrive as separate strings; this class neither
     * validates them nor links them to each other.
     */
    @Expose
    @SerializedName("rule_type")
    private String ruleType;
    @Expose
    @SerializedName("rule_discount_type")
    private String ruleDiscountType;
    @Expose
    @SerializedName("rule_discount")
    private String ruleDiscount;
    /**
     * The total quantity, total amount and sale quantity thresholds are strings, so callers parse
     * them and must cope with empty or non-numeric text.
     */
    @Expose
    @SerializedName("total_product_quantity")
    private String totalProductQuantity;
    @Expose
    @SerializedName("total_product_amount")
    private String totalProductAmount;
    @Expose
    @SerializedName("sale_product_quantity")
    private String saleProductQuantity;
    /**
     * Products matching the condition; null when the products key is absent. The getter returns
     * this same list, so edits made through it change the model.
     */
    @Expose
    private ArrayList<Product> products;
    @Expose
    private String tip;
    /**
     * Boxed Boolean, unlike requiredStatus: it is null rather than false when success is missing,
     * so unboxing it in a condition throws NullPointerException.
     */
    @Expose
    private Boolean success;
    /**
     * Price range kept as the server's text, not split into numbers.
     */
    @Expose
    @SerializedName("product_price_range")
    private String productPriceRange;
    /**
     * The promotion id, gifttag and murl use the same JSON keys as the matching fields in Sale.
     */
    @Expose
    @SerializedName("sales_promotion_id")
    private String salesPromotionId;
    @Expose
    private String gifttag;
    @Expose
    private String murl;

    public String getMurl() {
        return murl;
    }

    public void setMurl(String murl) {
        this.murl = murl;
    }

    public String getGifttag() {
        return gifttag;
    }

    public void setGifttag(String gifttag) {
        this.gifttag = gifttag;
    }

    public String getSalesPromotionId() {
        return salesPromotionId;
    }

    public void setSalesPromotionId(String salesPromotionId) {
        this.salesPromotionId = salesPromotionId;
    }

    public String getPtag() {
        return ptag;
    }

    public void setPtag(String ptag) {
        this.ptag = ptag;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDateStart() {
        return dateStart;
    }

    public void setDateStart(String dateStart) {
        this.dateStart = dateStart;
    }

    public String getDateEnd() {
        return dateEnd;
    }

    public void setDateEnd(String dateEnd) {
        this.dateEnd = dateEnd;
    }

    public boolean getRequiredStatus() {
        return requiredStatus;
    }

    public void setRequiredStatus(boolean requiredStatus) {
        this.requiredStatus = requiredStatus;
    }

    public String getRuleType() {
        return ruleType;
    }

    public void setRuleType(String ruleType) {
        this.ruleType = ruleType;
    }

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public ArrayList<Product> getProducts() {
        return products;
    }

    public void setProducts(ArrayList<Product> products) {
        this.products = products;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getRuleDiscountType() {
        return ruleDiscountType;
    }

    public void setRuleDiscountType(String ruleDiscountType) {
        this.ruleDiscountType = ruleDiscountType;
    }

    public String getRuleDiscount() {
        return ruleDiscount;
    }

    public void setRuleDiscount(String ruleDiscount) {
        this.ruleDiscount = ruleDiscount;
    }

    public String getTotalProductQuantity() {
        return totalProductQuantity;
    }

    public void setTotalProductQuantity(String totalProductQuantity) {
        this.totalProductQuantity = totalProductQuantity;
    }

    public String getTotalProductAmount() {
        return totalProductAmount;
    }

    public void setTotalProductAmount(String totalProductAmount) {
        this.totalProductAmount = totalProductAmount;
    }

    public String getProductPriceRange() {
        return productPriceRange;
    }

    public void setProductPriceRange(String productPriceRange) {
        this.productPriceRange = productPriceRange;
    }

    public String getSaleProductQuantity() {
        return saleProductQuantity;
    }

    public void setSaleProductQuantity(String saleProductQuantity) {
        this.saleProductQuantity = saleProductQuantity;
    }
}
