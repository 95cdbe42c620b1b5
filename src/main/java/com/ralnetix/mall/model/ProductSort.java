/*
 * Holds the product list sort state: three flags for whether sales, price or rating is selected,
 * plus key and direction strings whose expected values appear as the static constants. The flag
 * setters keep at most one flag true. This class sets sortKey and sortMethod separately and does
 * not tie them to the flags.
 */
package com.ralnetix.mall.model;

public class ProductSort {

    public static String SORT_KEY_SALES = "sales";
    public static String SORT_KEY_PRICE = "price";
    public static String SORT_KEY_RATE = "rate";

    public static String SORT_METHOD_ASE = "asc";
    public static String SORT_METHOD_DESC = "desc";

    private boolean salesSelect;
    private boolean priceSelect;
    private boolean rateSelect;
    private String sortKey;
    private String sortMethod;

    public boolean isSalesSelect() {
        return salesSelect;
    }

    public void setSalesSelect(boolean salesSelect) {
        // Selecting a flag clears the other two first, and those calls pass false, so they do not
        // recurse back. Passing false clears only this flag: setSalesSelect(false) leaves
        // priceSelect untouched.
        if (salesSelect) {
            setPriceSelect(false);
            setRateSelect(false);
        }
        this.salesSelect = salesSelect;
    }

    public boolean isPriceSelect() {
        return priceSelect;
    }

    public void setPriceSelect(boolean priceSelect) {
        if (priceSelect) {
            setRateSelect(false);
            setSalesSelect(false);
        }
        this.priceSelect = priceSelect;
    }

    public boolean isRateSelect() {
        return rateSelect;
    }

    public void setRateSelect(boolean rateSelect) {
        if (rateSelect) {
            setSalesSelect(false);
            setPriceSelect(false);
        }
        this.rateSelect = rateSelect;
    }

    public String getSortKey() {
        return sortKey;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public String getSortMethod() {
        return sortMethod;
    }

    public void setSortMethod(String sortMethod) {
        this.sortMethod = sortMethod;
    }

}
