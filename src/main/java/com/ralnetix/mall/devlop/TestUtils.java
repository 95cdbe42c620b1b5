/*
 * Builds a sample Order for development screens, with randomly sized address and product lists and
 * a random status. Each loop condition calls Math.random again on every pass, so the counts vary
 * and are not uniform. Every product shares the same image, name pattern and price.
 */
package com.ralnetix.mall.devlop;

import com.ralnetix.mall.model.Order;
import com.ralnetix.mall.model.Product;
import com.ralnetix.mall.model.ShippingAddress;

import java.util.ArrayList;

public class TestUtils {

	public static Order getOrder() {
		Order mOrder = new Order();
		ArrayList<ShippingAddress> mShippingAddress = new ArrayList<ShippingAddress>();
		// The condition always holds for i up to 4 and can never hold for i of 54, so the order
		// gets 5 to 54 addresses.
		for (int i = 0; i + 1 <= Math.random() * 50 + 5; i++) {
			ShippingAddress mShippingAddr = new ShippingAddress();
			mShippingAddr.setAddress("地址" + i);
			mShippingAddress.add(mShippingAddr);
		}
		mOrder.setmShippingAddress(mShippingAddress);
		ArrayList<Product> mProducts = new ArrayList<Product>();
		// This yields 2 to 6 products, because i+1 must stay below 7.
		for (int i = 0; i + 1 <= Math.random() * 5 + 2; i++) {
			Product mProduct = new Product();
			mProduct.setImage("http://mall.shop.example/image/cache/catalog/gjbgw-888x1080.jpg");

			mProduct.setName("美国维生素,page: " + i + ", index: " + i);
			mProduct.setPrice(168f);
			mProducts.add(mProduct);
		}
		mOrder.setProducts(mProducts);
		// The status falls in 1 to 6.
		mOrder.setmOrderStatus((int) (Math.random() * 6) + 1);

		return mOrder;
	}
}
