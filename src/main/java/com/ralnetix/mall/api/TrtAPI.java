/*
 * Gives the app one Java method for each endpoint of the shop's HTTP API. Each method builds its
 * URL with one of the two buildUrl overloads and sends it through the single HttpAPI held in mApi.
 * Methods that return Response hand the raw reply to the caller; the others read the JSON envelope
 * (a "success" flag and a "data" member) and turn it into a model object with TrtApp.json(). Most
 * calls send TrtApp.getSession(), and the methods that call checkSession first get or reuse a
 * session before they send anything. Exceptions are printed and swallowed, so callers usually see
 * null, except getExpressInfo, which returns a blank Logistics when success is false.
 */
package com.ralnetix.mall.api;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ralnetix.mall.app.TrtApp;
import com.ralnetix.mall.model.Account;
import com.ralnetix.mall.model.CountOrderStatus;
import com.ralnetix.mall.model.Coupon;
import com.ralnetix.mall.model.Coupons;
import com.ralnetix.mall.model.ExpressInfo;
import com.ralnetix.mall.model.LoginType;
import com.ralnetix.mall.model.Logistics;
import com.ralnetix.mall.model.MyOrder;
import com.ralnetix.mall.model.Product;
import com.ralnetix.mall.model.SMSType;
import com.ralnetix.mall.model.SaleProducts;
import com.ralnetix.mall.model.ShippingAddress;
import com.ralnetix.mall.model.Vouchers;
import com.ralnetix.mall.utils.AccountPrefsUtils;
import com.ralnetix.mall.utils.JsonUtils;
import com.ralnetix.mall.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrtAPI {

	/**
	 * The only HTTP client this class uses, created once in the constructor; every method sends
	 * its request through it and there is no other instance state.
	 */
	private HttpAPI mApi;

	public TrtAPI() {
		mApi = new HttpAPI();
	}

	// /api/session，获取系统生成的随机Session Key
	public Response getSession() {
		Response response = null;
		try {
			// No session argument is sent, because this is the request that obtains a session in
			// the first place; an exception leaves the returned Response null.
			response = mApi.doHttpGet(buildUrl("session"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Turns the /session reply into a session string: data.session is read only when the top-level
	 * success flag is true, and every other outcome gives null, which checkSession treats as
	 * failure.
	 */
	private String getSessionFromServer() {
		String session = null;
		try {
			// If getSession returned null, response.getBody() throws a NullPointerException, which
			// the catch below turns into a null result.
			Response response = getSession();
			JsonObject root = JsonUtils.getJsonObject(response.getBody());
			// The default of false means a reply with no success key counts as a failure, not as
			// success.
			boolean success = JsonUtils.getBoolean(root, "success", false);

			if (success) {
				JsonObject data = JsonUtils.getJSONObject(root, "data");
				session = JsonUtils.getString(data, "session", null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return session;
	}

	// /api/checkuser，验证用户
	public Response checkUser() {
		Response response = null;

		try {

			// The stored session goes with the request, so the check concerns whoever that session
			// belongs to; interpreting the reply is left to the caller.
			response = mApi.doHttpGet(buildUrl("checkuser"),
					TrtApp.getSession());

		} catch (Exception e) {
			e.printStackTrace();
		}

		return response;
	}

	// /api/login，登录
	public Response login(String loginName, String loginKey, LoginType loginType) {
		Response response = null;
		// When no session can be found or fetched, the login request is never sent and the caller
		// gets null.
		if (!checkSession())
			return response;
		JsonObject json = new JsonObject();
		try {
			json.addProperty("login_name", loginName);
			json.addProperty("login_key", loginKey);
			// The login type's toString() form is what goes on the wire as login_type, so changing
			// how LoginType prints changes the request body.
			json.addProperty("login_type", loginType.toString());

			response = mApi.doHttpPost(buildUrl("login"), json.toString(),
					TrtApp.getSession());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return response;
	}

	// /api/logout，退出
	public Response logout() {
		Response response = null;
		try {
			// A null body is posted, so the only thing that says which login ends is the session
			// passed with the call.
			response = mApi.doHttpPost(buildUrl("logout"), null, TrtApp.getSession());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return response;

	}

	public Response sendSmsCode(String mobile, SMSType type) {
		Response response = null;
		// The session check runs before the SMS request, and if it fails, null is returned without
		// contacting the sms endpoint.
		if (!checkSession())
			return response;
		try {
			JsonObject json = new JsonObject();
			json.addProperty("telephone", mobile);
			json.addProperty("type", type.toString());

			response = mApi.doHttpPost(buildUrl("sms"), json.toString());

		} catch (Exception e) {
			e.printStackTrace();
		}

		return response;
	}

	// /api/register，注册
	public Account register(String telephone, String smsCode,
			String password, String confirm, int agree) {
		// Registration is a chain: make sure a session exists, post the form, and on success store
		// data.session_id as the new session and fetch the account with it; if any step fails the
		// result is null.
		Account account = null;
		if (!checkSession())
			return account;
		JsonObject json = new JsonObject();
		try {
			json.addProperty("telephone", telephone);
			json.addProperty("sms_code", smsCode);
			json.addProperty("password", password);
			json.addProperty("confirm", confirm);
			json.addProperty("agree", agree);

			Response response = mApi.doHttpPost(
					buildUrl("register/register?source=mobile-android"),
					json.toString());
			JsonObject root = JsonUtils.getJsonObject(response.getBody());
			boolean success = JsonUtils.getBoolean(root, "success", false);

			if (success) {
				JsonObject data = JsonUtils.getJSONObject(root, "data");
				String session = JsonUtils
						.getString(data, "session_id", null);
				// The session is saved before getAccount runs, and getAccount sends
				// TrtApp.getSession() with its request.
				AccountPrefsUtils.saveSession(session);
				return getAccount();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return account;
	}

	/**
	 * Fetches the current account with the stored session and deserializes data into Account; it
	 * returns null when success is false or missing, or when anything throws, including a null
	 * Response.
	 */
	public Account getAccount() {

		try {
			Response response = mApi.doHttpGet(buildUrl("account"),
					TrtApp.getSession());
			JsonObject root = JsonUtils.getJsonObject(response.getBody());
			boolean success = JsonUtils.getBoolean(root, "success", false);

			if (success) {
				JsonObject data = JsonUtils.getJSONObject(root, "data");
				return TrtApp.json().deserialize(data, Account.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// /api/account/address，新增会员收货地址
	public Response addAccountAddress(ShippingAddress mShippingAddress) {
		Response response = null;
		try {
			// The whole ShippingAddress is serialized by TrtApp.json() as the body, so the model's
			// fields decide which keys the server receives.
			String data = TrtApp.json().serialize(mShippingAddress);

			response = mApi.doHttpPost(buildUrl("account/address"), data,
					TrtApp.getSession());

		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	// /api/account/address，获取会员收货地址
	public Response getAccountAddresses() {
		Response response = null;
		try {
			response = mApi.doHttpGet(buildUrl("account/address"),
					TrtApp.getSession());

		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	// /api/account/address/:id，删除会员指定ID收货地址
	public Response deleteAccountAddress(long id) {
		Response response = null;
		try {
			// A Long is not a String, so buildUrl formats it with %s without URL-encoding; for
			// example, id 42 gives BASE_URL + "account/address/42".
			response = mApi.doHttpDelete(buildUrl("account/address/%s",
					new Long[] { id }), TrtApp.getSession());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	// /api/account/address/:id，更新会员指定ID收货地址
	public Response putAccountAddress(ShippingAddress mShippingAddress) {
		Response response = null;
		try {
			String data = TrtApp.json().serialize(mShippingAddress);
			// The id in the path comes from the address object itself, and the same object is
			// serialized as the body, so it must already hold the server's id for the record being
			// replaced.
			response = mApi.doHttpPut(
					buildUrl("account/address/%s",
							new Long[] { mShippingAddress.getId() }), data,
					TrtApp.getSession());

		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	// /api/address/province，获取省份列表
	public Response getProvinces() {
		Response response = null;
		try {
			response = mApi.doHttpGet(buildUrl("address/province"),
					TrtApp.getSession());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	// /api/address/province/:pro_id，获取指定省份下的城市
	public Response getCities(long pro_id) {
		Response response = null;
		try {
			// The province id fills the single %s unencoded, so pro_id 3 requests
			// address/province/3.
			response = mApi.doHttpGet(
					buildUrl("address/province/%s", new Long[] { pro_id }),
					TrtApp.getSession());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	// /api/address/province/:pro_id/city/:city_id，获取指定城市下的行政区县

	public Response getRegions(long pro_id, long city_id) {
		Response response = null;
		try {
			// The two ids fill the placeholders in array order, province first and then city;
			// swapping them would ask for a different pair.
			response = mApi.doHttpGet(
					buildUrl("address/province/%s/city/%s", new Long[] { pro_id,
							city_id }), TrtApp.getSession());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	// /api/products/limit/:limit/page/:page，获取指定数量和页码的产品列表
	public Response getProductsByPageAndLimit(int pageNO, int numPerPage) {
		Response response = null;
		try {
			// The array order is numPerPage then pageNO, matching limit before page in the path,
			// even though the method takes the page first; getProductsByPageAndLimit(2, 20)
			// requests products/limit/20/page/2.
			response = mApi.doHttpGet(buildUrl("products/limit/%s/page/%s",
					new Integer[] { numPerPage, pageNO }));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	// /api/products/search/:search/limit/:limit/page/:page，获取指定搜索条件、数量、页码的产品列表
	public Response getProductsBySearchAndLimitPage(String search, int limit,
			int page) {

		Response response = null;
		try {
			// Only search is a String, so only it is URL-encoded with UTF-8: "red shoes" becomes
			// "red+shoes", and a "/" becomes %2F, so the search text stays within one path
			// segment.
			response = mApi.doHttpGet(buildUrl(
					"products/search/%s/limit/%s/page/%s", new Object[] {
							search, limit, page }));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	// /api/products/category/:c_id/limit/:limit/page/:page，获取指定分类、数量、页码的产品列表
	public Response getProductsCategoryByPageAndLimit(long c_id,
			int pageNO, int numPerPage) {
		Response response = null;
		try {
			// A Number[] carries the long category id and the two ints together; the order is
			// c_id, limit, page, to match the three placeholders.
			response = mApi.doHttpGet(buildUrl(
					"products/category/%s/limit/%s/page/%s", new Number[] {
							c_id, numPerPage, pageNO }));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	// /api/products/category/:c_id/manufacturer/:m_id/limit/:limit/page/:page，获取指定分类、品牌、数量、页码的产品列表
	public Response getProductsByCategoryAndManufacturer(long c_id,
			String manufacturer, int pageNO, int numPerPage) {
		Response response = null;
		try {
			// The manufacturer is a String and is URL-encoded; c_id, numPerPage and pageNO are
			// formatted unchanged, in path order.
			response = mApi.doHttpGet(buildUrl(
					"products/category/%s/manufacturer/%s/limit/%s/page/%s",
					new Object[] { c_id, manufacturer, numPerPage, pageNO }));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	// /api/products/tag/:tag/limit/:limit/page/:page，获取指定标签、数量、页码的产品列表
	public Response getProductsByTag(String tag, int pageNO, int numPerPage) {
		Response response = null;
		try {
			// The tag is URL-encoded like any other String argument; the limit comes before the
			// page, matching the path.
			response = mApi.doHttpGet(buildUrl("products/tag/%s/limit/%s/page/%s",
					new Object[] { tag, numPerPage, pageNO }));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	// /api/products/product_id ,获取指定产品详情
	public Product getProductDetail(long product_id) {
		try {
			// The product detail request is sent without a session, and the result is the
			// deserialized Product, or null on failure or exception.
			Response response = mApi.doHttpGet(buildUrl("products/%s",
					new Long[] { product_id }));
			JsonObject root = JsonUtils.getJsonObject(response.getBody());
			boolean success = JsonUtils.getBoolean(root, "success", false);

			if (success) {
				JsonObject data = JsonUtils.getJSONObject(root, "data");
				return TrtApp.json().deserialize(data, Product.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// /api/cart,增加购物车商品
	public Response addCart(long productId, Map<String, ?> maps,
			int quantity, int recurringId) {

		Response response = null;
		// With no session available, nothing is posted and the caller gets null.
		if (!checkSession()) {
			return response;
		}

		JsonObject json = new JsonObject();
		try {
			json.addProperty("product_id", productId);
			json.addProperty("quantity", quantity);
			// The option object is always added to the body, as {} when maps is null or empty. For
			// example, product 5, quantity 2, {"227":"17"} and recurringId 0 give
			// {"product_id":5,"quantity":2,"option":{"227":"17"},"recurring_id":0}.
			JsonObject js = new JsonObject();
			if (maps != null && maps.size() > 0) {
				for (String key : maps.keySet()) {
					// A checkbox option's several values go as one array.
					js.add(key, new Gson().toJsonTree(maps.get(key)));
				}
			}
			json.add("option", js);
			json.addProperty("recurring_id", recurringId);
			response = mApi.doHttpPost(buildUrl("cart"), json.toString(),
					TrtApp.getSession());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;

	}

	// /api/cart/products/delete ,删除购物车指定产品
	public Response deleteCartProduct(String product_key) {

		Response response = null;

		try {
			JsonObject json = new JsonObject();
			// Deletion goes as a PUT to cart/products/delete with the product_key in the body, not
			// as an HTTP DELETE.
			json.addProperty("product_key", product_key);
			response = mApi.doHttpPut(buildUrl("cart/products/delete"),
					json.toString(), TrtApp.getSession());

		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;

	}

	// /api/cart/select_product ,改变购物车产品选中状态
	public Response changeCartProductSelected(String product_key, boolean is_selected) {

		Response response = null;
		// As in addCart, a failed session check returns null before the selection change is sent.
		if (!checkSession())
			return response;
		try {
			JsonObject json = new JsonObject();
			json.addProperty("product_key", product_key);
			json.addProperty("selected", is_selected);
			response = mApi.doHttpPut(buildUrl("cart/select_product"),
					json.toString(), TrtApp.getSession());

		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	// /api/cart ,查询购物车列表
	public Response getCarts() {
		Response response = null;
		try {
			response = mApi.doHttpGet(buildUrl("cart"), TrtApp.getSession());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/*
	 * /api/cart，更新购物车产品数量
	 */
	public Response changeCartQuantity(String product_key, int quantity) {
		Response response = null;

		JsonObject json = new JsonObject();
		try {
			// The quantity is nested under the product key, so key "abc" and 3 give
			// {"quantity":{"abc":3}}; it is sent as a PUT to the same cart path that addCart posts
			// to and getCarts reads.
			JsonObject orderJson = new JsonObject();
			orderJson.addProperty(product_key, quantity);
			json.add("quantity", orderJson);
			response = mApi.doHttpPut(buildUrl("cart"), json.toString(),
					TrtApp.getSession());

		} catch (Exception e) {
			e.printStackTrace();
			return response;
		}

		return response;

	}

	/*
	 * /api/paymentmethods , 获取支付方式
	 */
	public Response getPaymentMethods() {
		Response response = null;
		try {
			response = mApi.doHttpGet(buildUrl("paymentmethods"),
					TrtApp.getSession());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	// /api/orderpaymentmethods/:order_id/type/:type , 获取已购订单支付方式
	public Response getOrderPaymentMethods(String orderId, int type) {

		Response response = null;
		try {
			// orderId is a String and gets URL-encoded; type is an int and is formatted as it is.
			response = mApi.doHttpGet(buildUrl(
					"orderpaymentmethods/%s/type/%s",
					new Object[] { orderId, type }),
					TrtApp.getSession());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;

	}

	/*
	 * /api/paymentmethods , 设置支付方式
	 */
	public Response postPaymentmethods(String pay_code, int numAgreeStatus) {
		Response response = null;

		JsonObject json = new JsonObject();
		try {
			// The checkout-level payment choice is sent as payment_method together with the agree
			// flag, under the stored session.
			json.addProperty("payment_method", pay_code);
			json.addProperty("agree", numAgreeStatus);
			response = mApi.doHttpPost(buildUrl("paymentmethods"),
					json.toString(), TrtApp.getSession());

		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;

	}

	/*
	 * /api/orderpaymentmethods/:order_id , 设置已购订单支付方式
	 */
	public Response postOrderPaymentmethods(String order_id, String pay_code,
			int repay) {
		Response response = null;
		JsonObject json = new JsonObject();
		try {
			// The per-order request names the field payment_code, not payment_method as
			// postPaymentmethods does, and carries the repay argument as type.
			json.addProperty("payment_code", pay_code);
			json.addProperty("type", repay);
			response = mApi.doHttpPost(
					buildUrl("orderpaymentmethods/%s",
							new Object[] { order_id }), json.toString(),
					TrtApp.getSession());

		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;

	}

	/*
	 * /api/shippingaddress，选择已有收货地址
	 */
	public Response postShippingAddress(long address_id) {
		Response response = null;
		JsonObject json = new JsonObject();
		try {

			// The fixed value "existing" goes with the address_id, so an address already stored
			// for the account is chosen rather than new details being sent.
			json.addProperty("address_id", address_id);
			json.addProperty("shipping_address", "existing");
			response = mApi.doHttpPost(buildUrl("shippingaddress"),
					json.toString(), TrtApp.getSession());

		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;

	}

	/*
	 * /api/shippingmethods，设置配送方式
	 */
	public Response postShippingMethod(String shipping_method) {
		Response response = null;
		JsonObject json = new JsonObject();
		try {
			json.addProperty("shipping_method", shipping_method);

			response = mApi.doHttpPost(buildUrl("shippingmethods"),
					json.toString(), TrtApp.getSession());

		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;

	}

	/*
	 * /api/confirm，确认订单生成订单ID
	 */
	public Response postConfirm(long warehouse_id) {
		Response response = null;
		JsonObject json = new JsonObject();
		try {

			// Only the warehouse id is posted; the server's reply is returned to the caller
			// unread.
			json.addProperty("warehouse_id", warehouse_id);
			response = mApi.doHttpPost(buildUrl("confirm"), json.toString(),
					TrtApp.getSession());

		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;

	}

	/*
	 * /api/coupon，添加优惠券
	 */
	public Response addCoupon(long warehouse_id, String coupon) {
		Response response = null;
		JsonObject json = new JsonObject();
		try {

			// Adding and cancelling a coupon send the same two-field body and differ only in the
			// path.
			json.addProperty("warehouse_id", warehouse_id);
			json.addProperty("coupon", coupon);
			response = mApi.doHttpPost(buildUrl("coupon"), json.toString(),
					TrtApp.getSession());

		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;

	}

	/*
	 * /api/coupon/cancel，取消添加优惠券
	 */
	public Response cancelCoupon(long warehouse_id, String coupon) {
		Response response = null;
		JsonObject json = new JsonObject();
		try {

			json.addProperty("warehouse_id", warehouse_id);
			json.addProperty("coupon", coupon);
			response = mApi.doHttpPost(buildUrl("coupon/cancel"),
					json.toString(), TrtApp.getSession());

		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;

	}

	// /api/payment/:order_id，支付
	public Response payment(String order_id) {
		Response response = null;
		try {
			// The order id is a String, so buildUrl URL-encodes it before it fills the path.
			response = mApi.doHttpGet(
					buildUrl("payment/%s", new String[] { order_id }),
					TrtApp.getSession());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	// 银联手机支付
	public Response paymentPopMobile(String orderId) {
		Response response = null;
		try {
			// The constant is joined into the format string, so any % in it would be parsed by
			// String.format as a format specifier.
			response = mApi.doHttpGet(buildUrl(APIURL.PAYMENT_UPOP_MOBILE_PAYMENT + "/%s",
					new String[] { orderId }), TrtApp.getSession());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	// /api/shippingmethods，获取配送方式
	public Response getShippingMethods() {
		Response response = null;
		try {
			response = mApi.doHttpGet(buildUrl("shippingmethods"),
					TrtApp.getSession());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	// /api/customerorders/limit/:limit/page/:page/status/:status
	// 根据分页参数和订单状态获取订单
	public ArrayList<MyOrder> getOrdersByPageAndLimit(int numOrderStatus,
			int page, int limit) {
		// The array order is limit, page, status, matching the path; on success data.orders is
		// read as a list, and on failure or exception the result is null.
		ArrayList<MyOrder> myOrders = new ArrayList<MyOrder>();
		try {
			Response response = mApi
					.doHttpGet(buildUrl(
							"customerorders/limit/%s/page/%s/status/%s",
							new Integer[] { limit, page, numOrderStatus }),
							TrtApp.getSession());
			JsonObject root = JsonUtils.getJsonObject(response.getBody());
			boolean success = JsonUtils.getBoolean(root, "success", false);
			if (success) {
				JsonObject data = JsonUtils.getJSONObject(root, "data");
				JsonArray array = JsonUtils.getJsonArray(data, "orders");
				// The anonymous TypeToken subclass keeps the ArrayList<MyOrder> element type,
				// which erasure would otherwise lose, so the deserializer builds MyOrder items.
				Type listType = new TypeToken<ArrayList<MyOrder>>() {
				}.getType();
				myOrders = TrtApp.json().deserialize(array, listType);
				return myOrders;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// /api/customerorders，获取账户的所有订单
	public ArrayList<MyOrder> getOrders(String statusName) {
		ArrayList<MyOrder> myOrders = new ArrayList<MyOrder>();
		try {
			// The request has no filter in its path; the server's full order list is parsed from
			// data.orders, the same way as in the paged method.
			Response response = mApi.doHttpGet(buildUrl("customerorders"),
					TrtApp.getSession());
			JsonObject root = JsonUtils.getJsonObject(response.getBody());
			boolean success = JsonUtils.getBoolean(root, "success", false);
			if (success) {
				JsonObject data = JsonUtils.getJSONObject(root, "data");
				JsonArray array = JsonUtils.getJsonArray(data, "orders");
				Type listType = new TypeToken<ArrayList<MyOrder>>() {
				}.getType();
				myOrders = TrtApp.json().deserialize(array, listType);
				return myOrders;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// /api/customerorders/:order_id，根据订单编号获取订单详情
	public MyOrder getOrderDetail(long order_id) {
		MyOrder myOrder = new MyOrder();
		try {
			Response response = mApi.doHttpGet(buildUrl("customerorders/%s",
					new Long[] { order_id }), TrtApp.getSession());
			JsonObject root = JsonUtils.getJsonObject(response.getBody());
			boolean success = JsonUtils.getBoolean(root, "success", false);
			if (success) {
				JsonObject data = JsonUtils.getJSONObject(root, "data");
				// Here the token is just MyOrder, and data itself is deserialized as one order
				// rather than as an array.
				Type listType = new TypeToken<MyOrder>() {
				}.getType();
				myOrder = TrtApp.json().deserialize(data, listType);
				return myOrder;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// /api/express/no/:no/com/:com ，获取物流信息
	public Logistics getExpressInfo(String express_no, String com_code) {
		// Logistics is parsed by hand with org.json instead of through TrtApp.json(). A false
		// success returns the blank Logistics created here, and an exception returns null.
		Logistics logistics = new Logistics();
		JSONObject root = new JSONObject();
		try {
			Response response = mApi.doHttpGet(
					buildUrl("express/no/%s/com/%s", new String[] {express_no, com_code}), TrtApp.getSession());
			root = new JSONObject(response.getBody());
			boolean success = root.optBoolean("success", false);
			if (success) {
				JSONObject data = root.optJSONObject("data");
				// A missing status reads as 0, which goes to the default branch; only status 1
				// fills in the company, tracking and express_infos fields, and any other value
				// records just the message.
				int status = data.optInt("status", 0);
				logistics.setStatus(status);
				switch (status) {
				case 1:
					// optString returns "" for a missing key, so absent fields become empty
					// strings, not nulls.
					logistics.setCompanyCode(data.optString("company_code"));
					logistics.setCompanyName(data.optString("company_name"));
					logistics.setCompanyContact(data
							.optString("company_contact"));
					logistics.setCompanyUrl(data.optString("company_url"));
					logistics.setExpressNo(data.optString("express_no"));
					logistics.setExpressState(data.optString("express_state"));
					logistics.setExpressStateName(data
							.optString("express_state_name"));

					ArrayList<ExpressInfo> expressInfoArrayList = new ArrayList<ExpressInfo>();

					JSONArray expressInfoJsonArray = data
							.optJSONArray("express_infos");
					// The entries are copied in the order the server lists them, so the list keeps
					// the server's ordering.
					for (int i = 0; i < expressInfoJsonArray.length(); i++) {
						JSONObject item = expressInfoJsonArray.optJSONObject(i);
						ExpressInfo expressInfo = new ExpressInfo();
						expressInfo.setTime(item.optString("time"));
						expressInfo.setContext(item.optString("context"));
						expressInfo.setLocation(item.optString("location"));
						expressInfoArrayList.add(expressInfo);
					}

					logistics.setExpressInfos(expressInfoArrayList);
					break;
				default:
					logistics.setMessage(data.optString("message"));
					break;
				}
			} else {
				return logistics;
			}
		} catch (Exception e) {
			logistics = null;
			e.printStackTrace();
		}
		return logistics;
	}

	// /api/customerorders/count_status，获取账户各订单状态的数量
	public ArrayList<CountOrderStatus> getCountOrderStatus() {
		ArrayList<CountOrderStatus> orders = new ArrayList<CountOrderStatus>();
		try {
			Response response = mApi.doHttpGet(
					buildUrl("customerorders/count_status"),
					TrtApp.getSession());
			JsonObject root = JsonUtils.getJsonObject(response.getBody());
			boolean success = JsonUtils.getBoolean(root, "success", false);
			if (success) {
				// Unlike most replies here, data itself is the array, so it is read straight off
				// root.
				JsonArray data = JsonUtils.getJsonArray(root, "data");
				Type listType = new TypeToken<ArrayList<CountOrderStatus>>() {
				}.getType();
				orders = TrtApp.json().deserialize(data, listType);
				return orders;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// /api/customerorders/cancel/:order_id ，取消订单
	public Response cancleOrder(String order_id) {
		Response response = null;
		try {
			response = mApi.doHttpGet(buildUrl("customerorders/cancel/%s",
					new Object[] { order_id }), TrtApp.getSession());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	// /api/customerorders/confirm_receive/:order_id , 确认收货
	public Response confirmReceive(String order_id) {
		Response response = null;
		try {
			response = mApi.doHttpGet(buildUrl(
					"customerorders/confirm_receive/%s",
					new Object[] { order_id }), TrtApp.getSession());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/*
	 * /api/customercoupons/type/:type
	 * */
	public Coupons getCoupons(int numType) {
		Coupons coupons = new Coupons();
		try {
			Response response = mApi.doHttpGet(buildUrl(
					"customercoupons/type/%s", new Object[] { numType }),
					TrtApp.getSession());
			JsonObject root = JsonUtils.getJsonObject(response.getBody());
			boolean success = JsonUtils.getBoolean(root, "success", false);
			if (success) {
				JsonObject data = JsonUtils.getJSONObject(root, "data");
				// Here coupons is a JSON object, not an array, and it is deserialized whole into
				// one Coupons.
				JsonObject array = JsonUtils.getJSONObject(data, "coupons");
				Type listType = new TypeToken<Coupons>() {
				}.getType();
				coupons = TrtApp.json().deserialize(array, listType);
				return coupons;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * Fetches the coupons that apply to one warehouse. data.coupons is an array this time and is
	 * read as a list of Coupon; the result is null on failure or exception.
	 */
	public ArrayList<Coupon> getCurrentCoupons(long warehouse_id) {
		try {
			Response response = mApi.doHttpGet(buildUrl(
					"customercoupons/warehouse/%s",
					new Object[] { warehouse_id }), TrtApp.getSession());
			JsonObject root = JsonUtils.getJsonObject(response.getBody());
			boolean success = JsonUtils.getBoolean(root, "success", false);
			if (success) {
				JsonObject data = JsonUtils.getJSONObject(root, "data");
				JsonArray couponsJson = JsonUtils.getJsonArray(data, "coupons");
				Type listType = new TypeToken<ArrayList<Coupon>>() {
				}.getType();
				return TrtApp.json().deserialize(couponsJson, listType);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// /api/version/app_version/:app_version/api_version/:api_version/app_platform/:app_platform
	public Response getVersion() {
		Response response = null;
		try {
			// The app version comes from TrtApp.getVersionName(), with API version "1.0" and
			// platform "android" fixed; all three are Strings and get URL-encoded, so a name such
			// as "2.1 beta" goes out as "2.1+beta".
			response = mApi
					.doHttpGet(buildUrl(
							"version/app_version/%s/api_version/%s/app_platform/%s",
							new Object[] { TrtApp.getVersionName(), "1.0",
									"android" }), TrtApp.getSession());
			return response;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Makes the new-customer request with the session and returns the raw reply, or null if the
	 * call throws.
	 */
	public Response checkActive() {
		Response response = null;
		try {
			response = mApi.doHttpGet(buildUrl("active/new_customer"),
					TrtApp.getSession());
			return response;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// /api/products/review/:product_id/page/:page/limit/:limit
	public Response getReviews(long product_id, int numPage, int numLimit) {
		Response response = null;

		try {
			// The order here is product id, page, limit, so the page comes before the limit,
			// unlike the product list paths.
			response = mApi.doHttpGet(buildUrl(
					"products/review/%s/page/%s/limit/%s", new Object[] {
							product_id, numPage, numLimit }));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	// /api/products/review，新增产品评价
	public Response postReview(Product product, String order_id) {
		Response response = null;
		JSONObject json = new JSONObject();
		try {
			// This body is built with org.json; a JSONException thrown by put is caught by the
			// same handler as network errors, leaving the result null.
			json.put("product_id", product.getProductId());
			json.put("order_id", order_id);
			json.put("rating", product.getRating());
			json.put("text", product.getText());

			response = mApi.doHttpPost(buildUrl("products/review"),
					json.toString(), TrtApp.getSession());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;

	}

	// /api/products/related/:product_id，获取相关产品
	public Response getRelatedProducts(long product_id) {

		Response response = null;
		try {
			response = mApi.doHttpGet(buildUrl("products/related/%s",
					new Object[] { product_id }));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	// /api/categories/level/:level，获取指定等级的所有分类
	public Response getCategoriesByLevel(int level) {
		Response response = null;
		try {
			response = mApi.doHttpGet(buildUrl("categories/level/%s",
					new Integer[] { level }));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	// /api/categories/parent/:parent-category-id，获取指定父级分类下级分类列表
	public Response getSubCategoriesByParent(long parant_category_id) {
		Response response = null;
		try {
			response = mApi.doHttpGet(buildUrl("categories/parent/%s",
					new Long[] { parant_category_id }));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	// /api/categories/parent/:parent-category-id/level/:level，获取指定父级分类下指定等级的分类列表
	public Response getSubCategoriesByLevelParent(long parant_category_id,
			int level) {
		Response response = null;
		try {
			response = mApi.doHttpGet(buildUrl(
					"categories/parent/%s/level/%s", new Object[] {
							parant_category_id, level }));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	// /api/category_brand/:category-id ,获取分类下品牌列表
	public Response getCategoryBrands(long category_id) {
		Response response = null;
		try {
			response = mApi.doHttpGet(buildUrl("category_brand/%s",
					new Long[] { category_id }));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	// /api/home_page/banners/mobile_head,获取首页banner
	public Response getIndexHeadBanners() {
		Response response = null;
		try {
			response = mApi.doHttpGet(buildUrl("home_page/banners/mobile_head"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;

	}

	// /api/home_page/banners/quick_category,获取首页分类栏
	public Response getIndexCategoryBanners() {
		Response response = null;
		try {
			response = mApi.doHttpGet(buildUrl("home_page/banners/quick_category"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	// /api/home_page/banners/mobile_middle,获取首页中间栏
	public Response getIndexMiddleBanners() {
		Response response = null;
		try {
			response = mApi.doHttpGet(buildUrl("home_page/banners/mobile_middle"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	// /api/flash_sale,获取抢购活动
	public Response getHomePageFlashSale() {
		Response response = null;
		try {
			response = mApi.doHttpGet(buildUrl("flash_sale"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	// /api/home_page/special_topic,获取专题(有效的专题列表)
	public Response getHomePageNormalTopics() {
		Response response = null;
		try {
			response = mApi.doHttpGet(buildUrl("home_page/special_topic"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	// /api/account，修改会员信息
	public Response postAccount(Account account) {
		Response response = null;
		try {
			// The whole Account is serialized and sent as a PUT, so every field the serializer
			// writes goes to the server.
			String data = TrtApp.json().serialize(account);

			response = mApi.doHttpPut(buildUrl("account"), data,
					TrtApp.getSession());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	// /api/account，获取会员信息
	public Response getAccountForSetting() {
		Response response = null;
		try {
			response = mApi.doHttpGet(buildUrl("account"),
					TrtApp.getSession());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	// /api/account/password，修改登录密码
	public Response changePassword(String password) {
		Response response = null;
		JsonObject json = new JsonObject();
		try {
			// The one password argument is sent as both password and confirm, so the two always
			// match.
			json.addProperty("password", password);
			json.addProperty("confirm", password);

			response = mApi.doHttpPut(buildUrl("account/password"),
					json.toString(), TrtApp.getSession());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	// /api/account/pay_password，是否已设置支付密码（顶层 pay_password_exist）
	public Response isPayPasswordExist() {
		Response response = null;
		try {
			response = mApi.doHttpGet(buildUrl("account/pay_password"),
					TrtApp.getSession());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	// /api/account/pay_password，设置支付密码
	public Response setPaymentPassword(String telephone, String smsCode,
			String password, String confirm) {
		Response response = null;
		JsonObject json = new JsonObject();
		try {
			// All four fields go in the body unchanged; checking them, including whether password
			// equals confirm, is left to the server.
			json.addProperty("telephone", telephone);
			json.addProperty("sms_code", smsCode);
			json.addProperty("password", password);
			json.addProperty("confirm", confirm);

			response = mApi.doHttpPost(buildUrl("account/pay_password"),
					json.toString(), TrtApp.getSession());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	// /api/sms/confirm，校验短信验证码
	public Response confirmSms(String smsCode) {
		Response response = null;
		JsonObject json = new JsonObject();
		try {
			json.addProperty("sms_code", smsCode);

			response = mApi.doHttpPost(buildUrl("sms/confirm"),
					json.toString(), TrtApp.getSession());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	// /api/account/pay_password/confirm，校验支付密码
	public Response confirmPayPasswrod(String password) {
		Response response = null;
		JsonObject json = new JsonObject();
		try {
			json.addProperty("password", password);

			// Only the password is posted; whether it matched is read from the returned Response
			// by the caller.
			response = mApi.doHttpPost(buildUrl("account/pay_password/confirm"),
					json.toString(), TrtApp.getSession());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	// /api/customervouchers，绑定礼品卡
	public Response activeVoucher(String code) {
		Response response = null;
		JsonObject json = new JsonObject();
		try {
			json.addProperty("code", code);

			response = mApi.doHttpPost(buildUrl("customervouchers"),
					json.toString(), TrtApp.getSession());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	// /api/customervouchers，获取礼品卡列表
	public Vouchers getVouchers() {
		try {
			Response response = mApi.doHttpGet(buildUrl("customervouchers"),
					TrtApp.getSession());
			JsonObject root = JsonUtils.getJsonObject(response.getBody());
			boolean success = JsonUtils.getBoolean(root, "success", false);
			if (success) {
				JsonObject data = JsonUtils.getJSONObject(root, "data");
				// data is deserialized as one Vouchers object, and the result is null when success
				// is false or the call throws.
				return TrtApp.json().deserialize(data, Vouchers.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// /api/cart/vouchers，订单使用礼品卡
	public Response postCartVouchers(long warehouse_id, JSONArray vouchers) {
		Response response = null;
		JSONObject json = new JSONObject();
		try {
			json.put("warehouse_id", warehouse_id);
			// The caller's JSONArray is put into the body as it is, so its elements must already
			// be in the form the server expects.
			json.put("vouchers", vouchers);

			response = mApi.doHttpPost(buildUrl("cart/vouchers"),
					json.toString(), TrtApp.getSession());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	// /api/sales_promotion/:sales_promotion_id，获取促销活动
	public Response getSaleInfo(String sales_promotion_id) {
		Response response = null;
		try {
			response = mApi.doHttpGet(buildUrl("sales_promotion/%s",
					new Object[] { sales_promotion_id }), TrtApp.getSession());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	// /api/sales_promotion/gift/:sales_promotion_id，获取赠品活动
	public SaleProducts getGiftInfo(String sales_promotion_id) {
		try {
			Response response = mApi.doHttpGet(buildUrl(
					"sales_promotion/gift/%s",
					new Object[] { sales_promotion_id }), TrtApp.getSession());
			JsonObject root = JsonUtils.getJsonObject(response.getBody());
			boolean success = JsonUtils.getBoolean(root, "success", false);
			if (success) {
				JsonObject data = JsonUtils.getJSONObject(root, "data");
				// data becomes a SaleProducts, the same model type addGiftProduct serializes as
				// its body.
				return TrtApp.json().deserialize(data, SaleProducts.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// /api/cart/gift，赠品加入购物车
	public Response addGiftProduct(SaleProducts saleProducts) {
		Response response = null;
		try {
			// The SaleProducts is serialized whole as the body of the cart/gift post.
			String data = TrtApp.json().serialize(saleProducts);

			response = mApi.doHttpPost(buildUrl("cart/gift"), data,
					TrtApp.getSession());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Plain concatenation with no encoding or formatting, so the path must already be final; the
	 * full URL is logged at debug level.
	 */
	private String buildUrl(String url) {
		Log.d("Url: ", APIURL.BASE_URL + url);
		return APIURL.BASE_URL + url;
	}

	/**
	 * 用参数格式化路径，字符串参数先做URL编码，例如
	 * buildUrl("products/limit/%s/page/%s", new Integer[] { numPerPage, pageNO });
	 */
	private String buildUrl(String url, Object[] args)
			throws UnsupportedEncodingException {
		// The arguments are copied into a new array, so the caller's array is never changed; only
		// Strings are URL-encoded, and other types go to String.format's %s unchanged.
		Object[] newArgs = new Object[args.length];
		int i = 0;
		for (Object str : args) {
			if (str instanceof String) {
				// Encoding is UTF-8, a charset every Java platform must support, so the declared
				// UnsupportedEncodingException does not occur in practice.
				newArgs[i] = URLEncoder.encode(str.toString(), "UTF-8");
			} else {
				newArgs[i] = str;
			}
			i++;
		}

		// Formatting happens after encoding, so an argument's "/" or "%" arrives as %2F or %25;
		// too few arguments make String.format throw, which the calling method catches. With the
		// example above, 20 and 1 give products/limit/20/page/1.
		url = APIURL.BASE_URL + String.format(url, newArgs);

		Log.d("Url: ", url);
		return url;
	}

	/**
	 * A missing success key gives false; otherwise the member's value is read as a boolean.
	 */
	private boolean isResponseSuccess(JsonObject root) {
		return root.has("success") ? root.get("success").getAsBoolean() : false;
	}

	/**
	 * 如果当前session存在则直接返回，如果不存在则向服务器请求
	 */
	private boolean checkSession() {
		// When a session is already present, this returns true without any network call.
		if (TrtApp.isSession()) {
			return true;
		}
		// Otherwise a session is requested from the server; a null or empty answer returns false
		// and nothing is saved, and a usable one is stored through AccountPrefsUtils before
		// returning true.
		String session = getSessionFromServer();
		if (StringUtils.isEmpty(session)) {
			return false;
		}
		AccountPrefsUtils.saveSession(session);
		return true;
	}

	// /api/products/description/:id，获取商品的图文详情
	public Response getProductDescription(long product_id) {
		Response response = null;
		try {
			// The constant is the format string, and product_id is its only argument, formatted
			// unencoded because it is not a String; the request is sent without a session.
			response = mApi.doHttpGet(buildUrl(APIURL.PRODUCT_DETAIL_DESC,
					new Object[] { product_id }));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
}
