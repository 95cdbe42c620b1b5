/*
 * A hand-built order with a list position, products, shipping addresses and a status code, set
 * through its constructors and setters; nothing here is read from JSON.
 */
package com.ralnetix.mall.model;

import java.util.ArrayList;

/**
 * Development sample order (TestUtils, BaseLoadObject); the JSON order is MyOrder.
 */
public class Order {
	/**
	 * Stays 0 when the no-argument constructor is used.
	 */
	private int position;
	private ArrayList<Product> products;
	private ArrayList<ShippingAddress> mShippingAddress;
	/**
	 * Set through setmOrderStatus; no getter reads it back here.
	 */
	private int mOrderStatus;

	public Order() {
	}

	public Order(int position) {
		this.position = position;
	}

	public int getPosition() {
		return position;
	}

	public ArrayList<Product> getProducts() {
		return products;
	}

	public void setProducts(ArrayList<Product> products) {
		this.products = products;
	}

	public ArrayList<ShippingAddress> getmShippingAddress() {
		return mShippingAddress;
	}

	public void setmShippingAddress(ArrayList<ShippingAddress> mShippingAddress) {
		this.mShippingAddress = mShippingAddress;
	}

	public void setmOrderStatus(int mOrderStatus) {
		this.mOrderStatus = mOrderStatus;
	}
}
