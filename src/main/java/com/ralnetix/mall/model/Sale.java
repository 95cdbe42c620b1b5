/*
 * Gson model of one promotion as the server returns it, with its limits and dates kept as raw
 * strings. Product conditions appear in two places: discountOn and required sit directly on the
 * sale, and the same pair is nested inside rules as a SaleRules. Both are typed as SaleProducts.
 * Only fields marked @Expose take part when Gson is set to exclude unannotated fields.
 */
package com.ralnetix.mall.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 促销简单信息
 */
public class Sale extends BaseEntity implements Serializable {

    @Expose
    @SerializedName("sales_promotion_id")
    private String salesPromotionId;
    @Expose
    private String name;
    @Expose
    private String ptag;
    /**
     * discount and discountType are separate strings; this class neither combines nor checks them.
     */
    @Expose
    private String discount;
    /**
     * Read from is_buy_a_give_b. As a primitive it stays false when the key is missing. Gson binds
     * it by field, so the isBuyAGiveB and setIsBuyAGiveB accessor names play no part in parsing.
     */
    @Expose
    @SerializedName("is_buy_a_give_b")
    private boolean isBuyAGiveB;
    /**
     * Start and end dates stay unparsed strings, and any comparison or formatting is up to
     * callers.
     */
    @Expose
    @SerializedName("date_start")
    private String dateStart;
    @Expose
    @SerializedName("date_end")
    private String dateEnd;
    /**
     * Usage limits and cart thresholds are also strings, so callers must parse them and handle
     * empty or non-numeric values.
     */
    @Expose
    @SerializedName("uses_per_sale")
    private String usesPerSale;
    @Expose
    @SerializedName("uses_customer")
    private String usesCustomer;
    @Expose
    @SerializedName("total_cart_quantity")
    private String totalCartQuantity;
    @Expose
    @SerializedName("total_cart_amount")
    private String totalCartAmount;
    @Expose
    @SerializedName("with_taxes")
    private String withTaxes;
    /**
     * logged, gifttag and murl are stored exactly as sent, and nothing in this class interprets
     * them.
     */
    @Expose
    private String logged;
    @Expose
    private String gifttag;
    @Expose
    private String murl;
    @Expose
    @SerializedName("discount_type")
    private String discountType;
    @Expose
    @SerializedName("sales_promotion_tag")
    private String salesPromotionTag;
    /**
     * Gson matches this field only to the key spelled exactly as in the annotation, dicount_on;
     * the Java name discountOn plays no part.
     */
    @Expose
    @SerializedName("dicount_on")
    private SaleProducts discountOn;
    @Expose
    @SerializedName("sales_promotion_name")
    private String salesPromotionName;
    /**
     * Required products on the sale itself, parallel to the required field inside rules. Either
     * may be null when its key is absent.
     */
    @Expose
    private SaleProducts required;
    /**
     * Nested condition object holding its own discountOn and required; it is null when the
     * response has no rules key.
     */
    @Expose
    private SaleRules rules;


    /**
     * Returns the stored SaleRules instance itself, so changes made through it alter this sale.
     */
    public SaleRules getRules() {
        return rules;
    }

    public void setRules(SaleRules rules) {
        this.rules = rules;
    }

    public boolean isBuyAGiveB() {
        return isBuyAGiveB;
    }

    public void setIsBuyAGiveB(boolean isBuyAGiveB) {
        this.isBuyAGiveB = isBuyAGiveB;
    }

    public String getGifttag() {
        return gifttag;
    }

    public void setGifttag(String gifttag) {
        this.gifttag = gifttag;
    }

    public String getMurl() {
        return murl;
    }

    public void setMurl(String murl) {
        this.murl = murl;
    }

    public String getDiscountType() {
        return discountType;
    }

    public void setDiscountType(String discountType) {
        this.discountType = discountType;
    }

    public String getSalesPromotionTag() {
        return salesPromotionTag;
    }

    public void setSalesPromotionTag(String salesPromotionTag) {
        this.salesPromotionTag = salesPromotionTag;
    }

    public SaleProducts getDiscountOn() {
        return discountOn;
    }

    public void setDiscountOn(SaleProducts discountOn) {
        this.discountOn = discountOn;
    }

    public String getSalesPromotionName() {
        return salesPromotionName;
    }

    public void setSalesPromotionName(String salesPromotionName) {
        this.salesPromotionName = salesPromotionName;
    }

    public String getSalesPromotionId() {
        return salesPromotionId;
    }

    public void setSalesPromotionId(String salesPromotionId) {
        this.salesPromotionId = salesPromotionId;
    }

    public SaleProducts getRequired() {
        return required;
    }

    public void setRequired(SaleProducts required) {
        this.required = required;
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

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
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

    public String getUsesPerSale() {
        return usesPerSale;
    }

    public void setUsesPerSale(String usesPerSale) {
        this.usesPerSale = usesPerSale;
    }

    public String getUsesCustomer() {
        return usesCustomer;
    }

    public void setUsesCustomer(String usesCustomer) {
        this.usesCustomer = usesCustomer;
    }

    public String getTotalCartQuantity() {
        return totalCartQuantity;
    }

    public void setTotalCartQuantity(String totalCartQuantity) {
        this.totalCartQuantity = totalCartQuantity;
    }

    public String getTotalCartAmount() {
        return totalCartAmount;
    }

    public void setTotalCartAmount(String totalCartAmount) {
        this.totalCartAmount = totalCartAmount;
    }

    public String getWithTaxes() {
        return withTaxes;
    }

    public void setWithTaxes(String withTaxes) {
        this.withTaxes = withTaxes;
    }

    public String getLogged() {
        return logged;
    }

    public void setLogged(String logged) {
        this.logged = logged;
    }
}
