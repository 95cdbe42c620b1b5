/*
 * Stand-in of the mall's REST backend for local runs and tests (not part of the app).
 * Orders: confirmation of a warehouse's selected cart lines, the customer's order list,
 * cancel / confirm receipt, payment parameters, the express trace and product reviews.
 * Every method is called with the server's single lock held.
 */
package mallserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static mallserver.J.refuse;
import mallserver.MallCheckout.Totals;
import mallserver.MallStore.Customer;
import mallserver.MallStore.Line;
import mallserver.MallStore.Session;

class MallOrders {
    static final Map<Integer, String> STATUS = Map.of(17, "待付款", 18, "待发货", 19, "已发货", 21, "已完成", 7, "已取消");
    final MallStore st;
    final MallCheckout co;

    MallOrders(MallStore store, MallCheckout checkout) {
        this.st = store;
        this.co = checkout;
    }

    static String statusName(int status) {
        return STATUS.getOrDefault(status, "状态" + status);
    }

    /** POST confirm: turns the warehouse's selected lines into an unpaid order (status 17). */
    JsonObject confirm(Session s, JsonObject body) {
        Customer c = st.customer(s);
        long wid = co.warehouse(body);
        if (s.addressId < 0) throw refuse("请选择收货地址");
        JsonObject address = st.address(c, s.addressId).deepCopy();
        co.pruneGifts(s);
        Totals t = co.totals(s, wid);
        if (t.chosen.isEmpty()) throw refuse("请选择要结算的商品");
        for (Line l : t.lines) if (l.selected && !co.inStock(l)) throw refuse("部分商品库存不足，请修改后再提交");
        if (!t.ok) throw refuse(t.error);
        String id = String.valueOf(st.nextOrderId++);
        JsonArray products = new JsonArray();
        for (Line l : t.chosen) {
            JsonObject o = co.lineJson(l);
            o.addProperty("order_product_id", st.nextRowId++);
            o.addProperty("order_id", id);
            products.add(o);
            JsonObject p = st.product(l.productId);
            p.addProperty("stock", J.i(p, "stock", 0) - l.quantity);
            s.cart.remove(l.key);
        }
        JsonArray totals = new JsonArray();
        addTotal(totals, id, "sub_total", "商品总额", t.sub);
        if (t.sale > 0) addTotal(totals, id, "sales_promotion", "促销优惠", -t.sale);
        addTotal(totals, id, "coupon", t.couponCode == null ? "优惠券" : "优惠券(" + t.couponCode + ")", -t.coupon);
        JsonObject method = co.shippingMethod(s.shippingMethod);
        addTotal(totals, id, "shipping", J.s(method, "title", "运费"), t.shipping);
        addTotal(totals, id, "tax", "税费", t.tax);
        if (t.voucher > 0) addTotal(totals, id, "voucher", "礼品卡", -t.voucher);
        addTotal(totals, id, "total", "订单总计", t.total);
        if (t.couponCode != null) {
            for (JsonObject k : c.coupons) {
                if (J.s(k, "code").equalsIgnoreCase(t.couponCode) && MallStore.usable(k, wid)) {
                    k.addProperty("coupon_status", "1");
                    break;
                }
            }
        }
        JsonArray vouchers = new JsonArray();
        double left = t.voucher;
        for (String code : t.voucherCodes) {
            JsonObject g = st.giftCard(code);
            double take = J.round2(Math.min(left, J.d(g, "balance", 0)));
            if (take <= 0) continue;
            g.addProperty("balance", J.round2(J.d(g, "balance", 0) - take));
            left -= take;
            vouchers.add(J.obj("code", code, "amount", take));
        }
        s.coupons.remove(wid);
        s.vouchers.remove(wid);
        JsonObject w = st.warehouses.get(wid);
        String name = J.s(products.get(0).getAsJsonObject(), "name") + (products.size() > 1 ? " 等" + products.size() + "件商品" : "");
        JsonObject order = J.obj("order_id", id, "customer_id", c.id, "name", name, "order_status_id", "17", "order_status_name", statusName(17),
                "trade_no", "", "trade_no_name", "", "warehouse_id", String.valueOf(wid), "warehouse_name", J.s(w, "name"),
                "payment_time", "", "products", products, "date_added", J.now(), "product_total", String.valueOf(t.units),
                "total", J.plain(t.total), "total_formated", J.money(t.total),
                "shipping_method", J.obj("title", J.s(method, "title"), "code", J.s(method, "code"), "cost", J.d(method, "cost", 0),
                        "tax_class_id", J.l(method, "tax_class_id", 0), "text", J.s(method, "text"), "sort_order", J.i(method, "sort_order", 0)),
                "shipping_address", address, "invoice_no", "", "mail_no", "", "mail_no_type", "", "weight_class", "kg",
                "weight", J.plain(t.weight), "totals", totals, "vouchers", vouchers, "coupon_code", t.couponCode == null ? "" : t.couponCode,
                "payment_method", s.paymentMethod == null ? null : co.paymentMethod(s.paymentMethod), "histories", new JsonArray());
        history(order, 17, "订单已提交，等待付款");
        st.orders.add(order);
        return order;
    }

    private void addTotal(JsonArray totals, String orderId, String code, String title, double value) {
        totals.add(J.obj("order_total_id", String.valueOf(st.nextRowId++), "order_id", orderId, "code", code, "title", title,
                "price", J.plain(value), "price_formated", J.money(value), "sort_order", String.valueOf(totals.size() + 1)));
    }

    private void history(JsonObject order, int status, String comment) {
        order.getAsJsonArray("histories").add(J.obj("order_status_id", String.valueOf(status), "order_status_name", statusName(status),
                "comment", comment, "date_added", J.now()));
    }

    JsonObject find(long id) {
        for (JsonObject o : st.orders) if (J.l(o, "order_id", 0) == id) return o;
        return null;
    }

    JsonObject order(Customer c, String id) {
        JsonObject o = null;
        try {
            o = find(Long.parseLong(id.trim()));
        } catch (RuntimeException ignored) {
            // not a number: no such order
        }
        if (o == null || J.l(o, "customer_id", -1) != c.id) throw refuse("订单不存在");
        return o;
    }

    static int status(JsonObject o) {
        return J.i(o, "order_status_id", 0);
    }

    JsonObject list(Customer c, int status, int limit, int page) {
        if (limit <= 0) limit = 20;
        if (page < 1) page = 1;
        List<JsonObject> mine = new ArrayList<>();
        for (int i = st.orders.size() - 1; i >= 0; i--) {
            JsonObject o = st.orders.get(i);
            if (J.l(o, "customer_id", -1) == c.id && (status == 0 || status(o) == status)) mine.add(o);
        }
        JsonArray a = new JsonArray();
        for (int i = (page - 1) * limit; i < mine.size() && i < page * limit; i++) a.add(mine.get(i));
        return J.obj("orders", a, "total", mine.size());
    }

    JsonArray countByStatus(Customer c) {
        JsonArray a = new JsonArray();
        for (int status : new int[]{17, 18, 19, 21}) {
            int n = 0;
            for (JsonObject o : st.orders) if (J.l(o, "customer_id", -1) == c.id && status(o) == status) n++;
            a.add(J.obj("order_status_id", String.valueOf(status), "count", String.valueOf(n)));
        }
        return a;
    }

    void cancel(Customer c, String id) {
        JsonObject o = order(c, id);
        if (status(o) != 17) throw refuse("只有待付款的订单可以取消");
        for (JsonElement e : o.getAsJsonArray("products")) {
            JsonObject line = e.getAsJsonObject(), p = st.products.get(J.l(line, "product_id", 0));
            if (p != null) p.addProperty("stock", J.i(p, "stock", 0) + J.i(line, "quantity", 0));
        }
        for (JsonObject k : c.coupons) {
            if (J.s(k, "code").equalsIgnoreCase(J.s(o, "coupon_code", "")) && "1".equals(J.s(k, "coupon_status"))) {
                k.addProperty("coupon_status", "0");
                break;
            }
        }
        for (JsonElement e : J.a(o, "vouchers")) {
            JsonObject g = st.giftCard(J.s(e.getAsJsonObject(), "code"));
            if (g != null) g.addProperty("balance", J.round2(J.d(g, "balance", 0) + J.d(e.getAsJsonObject(), "amount", 0)));
        }
        setStatus(o, 7, "订单已取消");
    }

    void confirmReceive(Customer c, String id) {
        JsonObject o = order(c, id);
        if (status(o) != 19) throw refuse("订单尚未发货，不能确认收货");
        setStatus(o, 21, "买家已确认收货");
    }

    /** Moves an order along; 18 records a payment, 19 a shipment with an SF express number. */
    void setStatus(JsonObject o, int status, String comment) {
        o.addProperty("order_status_id", String.valueOf(status));
        o.addProperty("order_status_name", statusName(status));
        if (status == 18 && J.blank(J.s(o, "payment_time"))) {
            o.addProperty("payment_time", J.now());
            o.addProperty("trade_no", "2088" + System.currentTimeMillis());
            o.addProperty("trade_no_name", "支付宝交易号");
        }
        if (status == 19 && J.blank(J.s(o, "mail_no"))) {
            o.addProperty("mail_no", "SF" + String.format("%010d", st.random.nextInt(1_000_000_000)));
            o.addProperty("mail_no_type", "SF");
            o.addProperty("shipped_at", System.currentTimeMillis());
        }
        if (status == 21) o.addProperty("received_at", System.currentTimeMillis());
        history(o, status, comment);
    }

    JsonArray paymentMethods() {
        JsonArray a = new JsonArray();
        for (JsonElement e : J.a(st.data, "payment_methods")) a.add(e.deepCopy());
        return a;
    }

    void setPaymentMethod(Session s, Customer c, String orderId, String code) {
        JsonObject pm = co.paymentMethod(code);
        if (orderId != null) {
            JsonObject o = order(c, orderId);
            if (status(o) != 17) throw refuse("该订单无需支付");
            o.add("payment_method", pm);
        }
        s.paymentMethod = code;
    }

    /** GET payment/{id}: the parameters of the client-side payment; the order stays unpaid. */
    JsonObject payment(Session s, Customer c, String id) {
        JsonObject o = order(c, id);
        if (status(o) != 17) throw refuse("该订单无需支付");
        String code = J.has(o, "payment_method") ? J.s(o.getAsJsonObject("payment_method"), "code") : s.paymentMethod;
        if (code == null) throw refuse("请先选择支付方式");
        JsonObject pm = co.paymentMethod(code), alipay = null, cfg = J.o(st.data, "alipay");
        String sign = "";
        if (code.startsWith("alipay")) {
            JsonObject param = J.obj("partner", J.s(cfg, "partner"), "seller_id", J.s(cfg, "seller_id"), "out_trade_no", J.s(o, "order_id"),
                    "subject", J.s(o, "name"), "body", J.s(o, "name"), "total_fee", J.s(o, "total"), "notify_url", J.s(cfg, "notify_url"),
                    "service", "mobile.securitypay.pay", "payment_type", "1", "_input_charset", "utf-8");
            StringBuilder info = new StringBuilder();
            for (Map.Entry<String, JsonElement> e : param.entrySet()) {
                info.append(info.length() == 0 ? "" : "&").append(e.getKey()).append("=\"").append(e.getValue().getAsString()).append('"');
            }
            sign = sha256(info.toString());
            alipay = J.obj("param", param, "url", info + "&sign=\"" + sign + "\"&sign_type=\"RSA\"");
        }
        return J.obj("payment_method_code", code, "payment_method", J.s(pm, "title"), "alipay_mobile", alipay, "sign", sign, "signType", "RSA");
    }

    private static String sha256(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** GET express/no/{no}/com/{com}: status 1 with the trace when an order ships under that number. */
    JsonObject express(String no, String com) {
        JsonObject o = null;
        for (JsonObject x : st.orders) if (!J.blank(no) && no.trim().equalsIgnoreCase(J.s(x, "mail_no", ""))) o = x;
        if (o == null || (!J.blank(com) && !com.trim().equalsIgnoreCase(J.s(o, "mail_no_type")))) {
            return J.obj("status", 0, "message", "暂无物流信息", "express_no", no, "express_infos", new JsonArray());
        }
        String city = J.s(J.o(o, "shipping_address"), "city", "目的地");
        String from = J.s(st.warehouses.get(J.l(o, "warehouse_id", 0)), "name", "仓库");
        long shipped = J.l(o, "shipped_at", System.currentTimeMillis()), now = System.currentTimeMillis();
        Object[][] steps = {{0, "顺丰速运 已收取快件（" + from + "）", from}, {3, "快件已到达【" + from + "集散中心】", from},
                {10, "快件已从【" + from + "集散中心】发出，正发往【" + city + "】", from}, {20, "快件已到达【" + city + "集散中心】", city},
                {26, "快件正在派送中，派送员：王师傅，电话：95338", city}};
        List<JsonObject> infos = new ArrayList<>();
        for (Object[] step : steps) {
            long at = shipped + (Integer) step[0] * 3_600_000L;
            if (at <= now || step[0].equals(0)) infos.add(0, J.obj("time", J.time(new Date(at)), "context", step[1], "location", step[2]));
        }
        boolean received = J.has(o, "received_at");
        if (received) infos.add(0, J.obj("time", J.time(new Date(J.l(o, "received_at", now))), "context", "已签收，签收人：本人", "location", city));
        return J.obj("status", 1, "company_code", "SF", "company_name", "顺丰速运", "company_contact", "95338",
                "company_url", "http://127.0.0.1/express/sf", "express_no", J.s(o, "mail_no"), "express_state", received ? "3" : "0",
                "express_state_name", received ? "已签收" : "运输中", "express_infos", J.arr(infos), "message", "");
    }

    // ---------------------------------------------------------------- reviews

    void review(Customer c, JsonObject body) {
        JsonObject o = order(c, J.s(body, "order_id", ""));
        if (status(o) != 21) throw refuse("订单完成后才能评价");
        long pid = J.l(body, "product_id", 0);
        int rating = J.i(body, "rating", 0);
        String text = J.s(body, "text");
        JsonObject line = null;
        boolean reviewed = false;
        for (JsonElement e : o.getAsJsonArray("products")) {
            JsonObject l = e.getAsJsonObject();
            if (J.l(l, "product_id", 0) != pid) continue;
            if (J.i(l, "review", 0) == 0 && line == null) line = l;
            else reviewed = true;
        }
        if (line == null) throw refuse(reviewed ? "该商品已评价过" : "该订单中没有此商品");
        if (rating < 1 || rating > 5) throw refuse("请给商品评分（1-5星）");
        if (J.blank(text)) throw refuse("请填写评价内容");
        line.addProperty("review", 1);
        line.addProperty("rating", rating);
        line.addProperty("text", text.trim());
        String author = J.blank(c.fullname) ? c.phone.substring(0, 3) + "****" + c.phone.substring(7) : c.fullname;
        st.reviews.add(J.obj("product_id", pid, "order_id", J.s(o, "order_id"), "customer_id", c.id, "author", author, "text", text.trim(),
                "rating", rating, "date_added", J.now(), "reply_id", 0, "text_service", "", "reply_date_add", ""));
    }

    JsonObject reviews(long productId, int page, int limit) {
        st.product(productId);
        if (limit <= 0) limit = 10;
        if (page < 1) page = 1;
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject r : st.reviews) if (J.l(r, "product_id", 0) == productId) all.add(r);
        all.sort((a, b) -> J.s(b, "date_added", "").compareTo(J.s(a, "date_added", "")));
        JsonArray a = new JsonArray();
        for (int i = (page - 1) * limit; i < all.size() && i < page * limit; i++) a.add(all.get(i));
        return J.obj("total", all.size(), "reviews", a);
    }
}
