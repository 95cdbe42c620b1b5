/*
 * Holds one order as Gson reads it from JSON: each @Expose field binds to a server key, and
 * @SerializedName supplies the snake_case key where it differs from the field name. Nested lists
 * and objects (products, totals, shipping and payment details, histories) are parsed into their
 * own model types. The fields without @Expose, coupon through payTime, are not bound to JSON when
 * Gson skips unexposed fields, so other code must fill them through their setters. Every accessor
 * stores or returns the field as is, with no checks.
 */
package com.ralnetix.mall.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Suppressing the serial warning leaves no explicit serialVersionUID, so the serialized form's id
 * is computed from the class shape and changes whenever a field is added or removed.
 */
@SuppressWarnings("serial")
public class MyOrder extends BaseEntity implements Serializable {

	@Expose
	@SerializedName("order_id")
	private String orderId;
	@Expose
	private String name;
	/**
	 * Held as a String, so it must be parsed, e.g. Integer.parseInt("17"), before it can be
	 * compared with the int ORDER_STATUS_ID constants at the end of the class.
	 */
	@Expose
	@SerializedName("order_status_id")
	private String orderStatusId;		// 订单状态id
	@Expose
	@SerializedName("order_status_name")
	private String orderStatusName;		//订单状态名
	@Expose
	@SerializedName("trade_no")
	private String tradeNo;
	@Expose
	@SerializedName("trade_no_name")
	private String tradeNoName;
	@Expose
	@SerializedName("warehouse_id")
	private String warehouseId;
	@Expose
	@SerializedName("warehouse_name")
	private String warehouseName;
	@Expose
	@SerializedName("payment_time")
	private String paymentTime;
	/**
	 * Stays null, not empty, when the key is absent, because no initializer sets it; code that
	 * iterates products, totals or histories must check for null first.
	 */
	@Expose
	@SerializedName("products")
	private ArrayList<Product> products;
	@Expose
	@SerializedName("date_added")
	private String dataAdded;
	/**
	 * Binds to "product_total"; search for getProuctTotal and setProuctTotal when tracing its
	 * callers.
	 */
	@Expose
	@SerializedName("product_total")
	private String prouctTotal;
	@Expose
	@SerializedName("total")
	private String total;
	/**
	 * total keeps the raw value and totalFormated the server's display text; neither is computed
	 * here from products or totals, so they change only if the server sends different values or a
	 * setter is called.
	 */
	@Expose
	@SerializedName("total_formated")
	private String totalFormated;
	@Expose
	@SerializedName("shipping_method")
	private OrderShippingMethod shippingMethod;
	@Expose
	@SerializedName("shipping_address")
	private ShippingAddress shippingAddress;
	@Expose
	@SerializedName("invoice_no")
	private String invoiceNo;
	@Expose
	@SerializedName("mail_no_type")
	private String mailNoType;		// 快递类型名
	@Expose
	@SerializedName("mail_no")
	private String mailNo;		// 快递单号
	@Expose
	@SerializedName("weight_class")
	private String weightClass;
	/**
	 * Read together with weightClass, which comes from "weight_class".
	 */
	@Expose
	private String weight;
	@Expose
	private ArrayList<OrderTotalItem> totals;
	/**
	 * Declared with element type Object, so Gson fills each entry with generic JSON values such as
	 * maps, lists, strings and doubles rather than a model class; reading a voucher means casting
	 * to those types.
	 */
	@Expose
	private ArrayList<Object> vouchers;
	@Expose
	@SerializedName("payment_method")
	private OrderPaymentMethod orderPaymentMethod;
	@Expose
	private ArrayList<History> histories;
	
	private String coupon;
	private String offers;
	private String taxes;
	private String shipMent;
	private String totalPrice;
	private String totalAmountActuallyPaid;
	private String totalWeightClass;	// 总重量和单位
	/**
	 * The four time fields start as "" rather than null, so their getters return an empty string
	 * until set, unlike coupon through totalWeightClass.
	 */
	private String deliveryTime = "";			// 发货时间
	private String dealTime = "";				// 完成时间
	private String createdTime = "";			// 创建时间
	private String payTime = "";				// 支付时间
	
	public String getWeight() {
		return weight;
	}
	public void setWeight(String weight) {
		this.weight = weight;
	}
	public String getWeightClass() {
		return weightClass;
	}
	public void setWeightClass(String weightClass) {
		this.weightClass = weightClass;
	}
	public ArrayList<History> getHistories() {
		return histories;
	}
	public void setHistories(ArrayList<History> histories) {
		this.histories = histories;
	}
	public String getPayTime() {
		return payTime;
	}
	public void setPayTime(String payTime) {
		this.payTime = payTime;
	}
	public String getCreatedTime() {
		return createdTime;
	}
	public void setCreatedTime(String createdTime) {
		this.createdTime = createdTime;
	}
	public OrderPaymentMethod getOrderPaymentMethod() {
		return orderPaymentMethod;
	}
	public void setOrderPaymentMethod(OrderPaymentMethod orderPaymentMethod) {
		this.orderPaymentMethod = orderPaymentMethod;
	}
	public String getTotalWeightClass() {
		return totalWeightClass;
	}
	public void setTotalWeightClass(String totalWeightClass) {
		this.totalWeightClass = totalWeightClass;
	}
	public String getWarehouseId() {
		return warehouseId;
	}
	public void setWarehouseId(String warehouseId) {
		this.warehouseId = warehouseId;
	}
	public String getWarehouseName() {
		return warehouseName;
	}
	public void setWarehouseName(String warehouseName) {
		this.warehouseName = warehouseName;
	}
	public String getMailNo() {
		return mailNo;
	}
	public void setMailNo(String mailNo) {
		this.mailNo = mailNo;
	}
	public String getMailNoType() {
		return mailNoType;
	}
	public void setMailNoType(String mailNoType) {
		this.mailNoType = mailNoType;
	}
	public String getDeliveryTime() {
		return deliveryTime;
	}
	public void setDeliveryTime(String deliveryTime) {
		this.deliveryTime = deliveryTime;
	}
	public String getDealTime() {
		return dealTime;
	}
	public void setDealTime(String dealTime) {
		this.dealTime = dealTime;
	}
	public String getInvoiceNo() {
		return invoiceNo;
	}
	public void setInvoiceNo(String invoiceNo) {
		this.invoiceNo = invoiceNo;
	}
	public void setShippingMethod(OrderShippingMethod shippingMethod) {
		this.shippingMethod = shippingMethod;
	}
	public void setTotals(ArrayList<OrderTotalItem> totals) {
		this.totals = totals;
	}
	public void setVouchers(ArrayList<Object> vouchers) {
		this.vouchers = vouchers;
	}
	public String getTotalPrice() {
		return totalPrice;
	}
	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}
	public String getShipMent() {
		return shipMent;
	}
	public void setShipMent(String shipMent) {
		this.shipMent = shipMent;
	}
	public String getTaxes() {
		return taxes;
	}
	public void setTaxes(String taxes) {
		this.taxes = taxes;
	}
	public String getOffers() {
		return offers;
	}
	public void setOffers(String offers) {
		this.offers = offers;
	}
	public String getCoupon() {
		return coupon;
	}
	public void setCoupon(String coupon) {
		this.coupon = coupon;
	}
	public String getTotalAmountActuallyPaid() {
		return totalAmountActuallyPaid;
	}
	public void setTotalAmountActuallyPaid(String totalAmountActuallyPaid) {
		this.totalAmountActuallyPaid = totalAmountActuallyPaid;
	}
	public void setShippingAddress(ShippingAddress shippingAddress) {
		this.shippingAddress = shippingAddress;
	}
	public String getOrderId() {
		return orderId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getOrderStatusId() {
		return orderStatusId;
	}
	public void setOrderStatusId(String orderStatusId) {
		this.orderStatusId = orderStatusId;
	}
	public String getOrderStatusName() {
		return orderStatusName;
	}
	public void setOrderStatusName(String orderStatusName) {
		this.orderStatusName = orderStatusName;
	}
	public String getTradeNo() {
		return tradeNo;
	}
	public void setTradeNo(String tradeNo) {
		this.tradeNo = tradeNo;
	}
	public String getTradeNoName() {
		return tradeNoName;
	}
	public void setTradeNoName(String tradeNoName) {
		this.tradeNoName = tradeNoName;
	}
	public String getPaymentTime() {
		return paymentTime;
	}
	public void setPaymentTime(String paymentTime) {
		this.paymentTime = paymentTime;
	}
	/**
	 * The list getters return the stored reference, not a copy, so adding to or removing from the
	 * returned products, totals, vouchers or histories changes this order.
	 */
	public ArrayList<Product> getProducts() {
		return products;
	}
	public void setProducts(ArrayList<Product> products) {
		this.products = products;
	}
	public String getDataAdded() {
		return dataAdded;
	}
	public void setDataAdded(String dataAdded) {
		this.dataAdded = dataAdded;
	}
	public String getProuctTotal() {
		return prouctTotal;
	}
	public void setProuctTotal(String prouctTotal) {
		this.prouctTotal = prouctTotal;
	}
	public String getTotal() {
		return total;
	}
	public void setTotal(String total) {
		this.total = total;
	}
	public String getTotalFormated() {
		return totalFormated;
	}
	public void setTotalFormated(String totalFormated) {
		this.totalFormated = totalFormated;
	}
	public OrderShippingMethod getShippingMethod() {
		return shippingMethod;
	}
	public ShippingAddress getShippingAddress() {
		return shippingAddress;
	}
	public ArrayList<OrderTotalItem> getTotals() {
		return totals;
	}
	public ArrayList<Object> getVouchers() {
		return vouchers;
	}
	
	/**
	 * These ints are not tied to any field in code; only the nine listed values are named, so a
	 * status such as 3 has no constant here.
	 */
	public static final int ORDER_STATUS_ID_TWENTY_TWO = 22;
	public static final int ORDER_STATUS_ID_TWENTY_ONE = 21;
	public static final int ORDER_STATUS_ID_TWENTY = 20;
	public static final int ORDER_STATUS_ID_NINETEEN = 19;
	public static final int ORDER_STATUS_ID_EIGHTEEN = 18;
	public static final int ORDER_STATUS_ID_SEVENTEEN = 17;
	public static final int ORDER_STATUS_ID_FIVE = 5;
	public static final int ORDER_STATUS_ID_ONE = 1;
	public static final int ORDER_STATUS_ID_ZERO = 0;

}
