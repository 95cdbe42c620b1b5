/*
 * Gson model for a promotion's conditions, pairing the discounted product set with the required
 * one; Sale holds one in its rules field.
 */
package com.ralnetix.mall.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 促销条件
 */
public class SaleRules extends BaseEntity implements Serializable {

    /**
     * Bound only to the key spelled dicount_on, the same key Sale uses.
     */
    @Expose
    @SerializedName("dicount_on")
    private SaleProducts discountOn;
    @Expose
    private SaleProducts required;

    public SaleProducts getDiscountOn() {
        return discountOn;
    }

    public void setDiscountOn(SaleProducts discountOn) {
        this.discountOn = discountOn;
    }

    public SaleProducts getRequired() {
        return required;
    }

    public void setRequired(SaleProducts required) {
        this.required = required;
    }

}
