/*
 * Builds placeholder pages of 20 items on a background thread, picking the item type from the
 * source object. A Product source yields products that share one image and price, with names
 * carrying the page and index. An Order source yields orders at the source's position, each
 * holding a random number of such products. onPostExecute only calls super, so callers override it
 * to use the list.
 */
package com.ralnetix.mall.tasks;

import android.os.AsyncTask;

import com.ralnetix.mall.model.Order;
import com.ralnetix.mall.model.Product;

import java.util.ArrayList;

public class BaseLoadObject<T> extends AsyncTask<Integer, Void, ArrayList<T>>{
	
	private T mSource;
	
	public BaseLoadObject(T source) {
		mSource = source;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected ArrayList<T> doInBackground(Integer... params) {
		// The page comes from the first execute argument, so execute needs at least one Integer.
		int page = params[0];
		ArrayList<T> list = new ArrayList<T>();
		if (mSource instanceof Product) {
			for(int index = 0; index < 20; index++) {
				Product product = new Product();
				product.setImage("http://images.example/image/cache/catalog/gjbgw-888x1080.jpg");
				product.setName("美国维生素" + ",page: " + page + ", index: " + index);
				product.setPrice(168);
				list.add((T)product);
			}
		} else if (mSource instanceof Order) {
			Order order = (Order)mSource; 
			switch (order.getPosition()) {
			default:
				for(int index = 0; index < 20; index++) {
					Order mOrder = new Order(order.getPosition());
					ArrayList<Product> products = new ArrayList<Product>();
					int index2 = 0;
					while (true) {
						Product product = new Product();
						product.setImage("http://images.example/image/cache/catalog/gjbgw-888x1080.jpg");
						product.setName("美国维生素" + ",page: " + page + ", index: " + index);
						product.setPrice(168);
						// The limit is redrawn on each pass in the range 1 to 6 (6 excluded). The
						// first product is therefore always added, and the loop stops by the sixth
						// pass, so each order holds one to five products.
						if (++index2 > Math.random() * 5 + 1) {
							break;
						} else {
							products.add(product);
						}
					}
					mOrder.setProducts(products);
					list.add((T)mOrder);
				}
				break;
			}
		}
		return list;
	}

	@Override
	protected void onPostExecute(ArrayList<T> result) {
		super.onPostExecute(result);
	}

}
