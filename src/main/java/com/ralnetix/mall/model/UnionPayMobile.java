/*
 * Gson wrapper around a single UnionPayParam; with no setter, param is set through Gson's
 * reflective binding.
 */
package com.ralnetix.mall.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class UnionPayMobile extends BaseEntity implements Serializable {

    @Expose
    private UnionPayParam param;

    public UnionPayParam getParam() {
        return param;
    }

}
