/*
 * Gson model that splits a voucher list response into two lists, read from the no_balance and
 * have_balance keys.
 */
package com.ralnetix.mall.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 代金劵列表
 */
public class Vouchers extends BaseEntity implements Serializable {
    /**
     * Either list stays null when its key is absent, so callers check before iterating. The
     * getters return the stored lists themselves.
     */
    @Expose
    @SerializedName("no_balance")
    private ArrayList<Voucher> noBlance;
    @Expose
    @SerializedName("have_balance")
    private ArrayList<Voucher> haveBlance;

    public ArrayList<Voucher> getNoBlance() {
        return noBlance;
    }

    public void setNoBlance(ArrayList<Voucher> noBlance) {
        this.noBlance = noBlance;
    }

    public ArrayList<Voucher> getHaveBlance() {
        return haveBlance;
    }

    public void setHaveBlance(ArrayList<Voucher> haveBlance) {
        this.haveBlance = haveBlance;
    }
}
