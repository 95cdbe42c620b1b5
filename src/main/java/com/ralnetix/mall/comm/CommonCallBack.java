/*
 * Generic callback taking any number of values and returning a boolean.
 */
package com.ralnetix.mall.comm;

public interface CommonCallBack<T> {
    boolean CallBack(T...values);
}
