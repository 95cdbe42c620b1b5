/*
 * Plain holder pairing a search key with its addData string; it has no Gson annotations and is not
 * Serializable.
 */
package com.ralnetix.mall.model;

public class SearchHistory{
    private String key;
    private String addData;

    public String getAddData() {
        return addData;
    }

    public void setAddData(String addData) {
        this.addData = addData;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

}
