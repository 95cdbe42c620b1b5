/*
 * Stand-in of the mall's REST backend for local runs and tests (not part of the app).
 * Carts (per session, one Cart per warehouse), coupons and gift cards applied to a cart,
 * promotions and gift products, order confirmation and the customer's orders.
 * Every method is called with the server's single lock held.
 */
package mallserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static mallserver.J.refuse;
import mallserver.MallStore.Customer;
import mallserver.MallStore.Line;
import mallserver.MallStore.Session;

class MallCheckout {
    final MallStore st;

    MallCheckout(MallStore store) {
        this.st = store;
    }

    // ---------------------------------------------------------------- cart lines

    void add(Session s, JsonObject body) {
        JsonObject p = st.product(J.l(body, "product_id", 0));
        int qty = J.i(body, "quantity", 1);
        if (qty < 1) throw refuse("购买数量不正确");
        JsonObject sent = J.o(body, "option"), chosen = new JsonObject();
        for (JsonElement e : J.a(p, "options")) {
            JsonObject opt = e.getAsJsonObject();
            String optId = J.s(opt, "product_option_id");
            JsonElement v = sent == null ? null : sent.get(optId);
            if (v != null && v.isJsonArray()) v = v.getAsJsonArray().size() == 0 ? null : v.getAsJsonArray().get(0);
            String valueId = v == null || v.isJsonNull() ? null : v.getAsString();
            if (J.blank(valueId)) {
                if (J.i(opt, "required", 0) == 1) throw refuse("请选择" + J.s(opt, "name"));
                continue;
            }
            if (optionValue(opt, valueId) == null) throw refuse(J.s(opt, "name") + "选项无效");
            chosen.addProperty(optId, valueId);
        }
        long pid = J.l(p, "product_id", 0);
        StringBuilder key = new StringBuilder(String.valueOf(pid));
        Map<String, String> sorted = new TreeMap<>();
        for (Map.Entry<String, JsonElement> e : chosen.entrySet()) sorted.put(e.getKey(), e.getValue().getAsString());
        for (Map.Entry<String, String> e : sorted.entrySet()) key.append(':').append(e.getKey()).append('-').append(e.getValue());
        checkStock(s, p, qty);
        Line line = s.cart.get(key.toString());
        if (line == null) {
            line = new Line();
            line.key = key.toString();
            line.productId = pid;
            line.options = chosen;
            s.cart.put(line.key, line);
        }
        line.quantity += qty;
        line.selected = true;
    }

    private void checkStock(Session s, JsonObject p, int extra) {
        int stock = J.i(p, "stock", 0), inCart = extra;
        if (stock <= 0) throw refuse("该商品已售罄");
        for (Line l : s.cart.values()) if (l.productId == J.l(p, "product_id", 0)) inCart += l.quantity;
        if (inCart > stock) throw refuse("库存不足，该商品最多可购买" + stock + "件");
    }

    static JsonObject optionValue(JsonObject opt, String valueId) {
        for (JsonElement e : J.a(opt, "option_value")) if (J.s(e.getAsJsonObject(), "product_option_value_id").equals(valueId)) return e.getAsJsonObject();
        return null;
    }

    Line line(Session s, String key) {
        Line l = key == null ? null : s.cart.get(key);
        if (l == null) throw refuse("购物车中没有该商品");
        return l;
    }

    void setQuantity(Session s, JsonObject body) {
        JsonObject q = J.o(body, "quantity");
        if (q == null || q.size() == 0) throw refuse("请指定商品数量");
        for (Map.Entry<String, JsonElement> e : q.entrySet()) {
            Line l = line(s, e.getKey());
            int n = e.getValue().getAsInt();
            if (l.giftSaleId != null) throw refuse("赠品数量不能修改");
            if (n < 1) {
                s.cart.remove(l.key);
                continue;
            }
            checkStock(s, st.product(l.productId), n - l.quantity);
            l.quantity = n;
        }
    }

    double unitPrice(Line l) {
        if (l.giftSaleId != null) return 0;
        JsonObject p = st.product(l.productId);
        double price = J.d(p, "price", 0);
        for (JsonElement e : J.a(p, "options")) {
            JsonObject opt = e.getAsJsonObject();
            String valueId = J.s(l.options, J.s(opt, "product_option_id"));
            JsonObject v = valueId == null ? null : optionValue(opt, valueId);
            if (v != null) price += ("-".equals(J.s(v, "price_prefix")) ? -1 : 1) * J.d(v, "price", 0);
        }
        return price;
    }

    boolean inStock(Line l) {
        return J.i(st.product(l.productId), "stock", 0) >= l.quantity;
    }

    /** A cart or order line: the product with its key, quantity, chosen options, prices and taxes. */
    JsonObject lineJson(Line l) {
        JsonObject p = st.product(l.productId), o = st.productJson(p);
        double unit = unitPrice(l), amount = J.round2(unit * l.quantity);
        JsonArray options = new JsonArray();
        for (JsonElement e : J.a(p, "options")) {
            JsonObject opt = e.getAsJsonObject().deepCopy();
            JsonObject v = optionValue(opt, J.s(l.options, J.s(opt, "product_option_id"), "-"));
            if (v == null) continue;
            JsonArray only = new JsonArray();
            only.add(v);
            opt.add("option_value", only);
            options.add(opt);
        }
        o.addProperty("key", l.key);
        o.addProperty("quantity", l.quantity);
        o.addProperty("selected", l.selected);
        o.addProperty("stock", inStock(l));
        o.addProperty("price", unit);
        o.addProperty("total", amount);
        o.addProperty("display_price_format", J.money(unit));
        if (l.giftSaleId == null) o.addProperty("display_original_price_format", J.money(J.d(p, "original_price", unit) + unit - J.d(p, "price", 0)));
        o.addProperty("sale_price_format", J.money(unit));
        o.addProperty("price_formated", J.money(unit));
        o.addProperty("total_formated", J.money(amount));
        o.addProperty("tax_formated", J.money(st.taxOf(p, unit)));
        o.add("taxes", st.taxes(p, amount));
        o.add("option", options);
        o.addProperty("gift", l.giftSaleId != null);
        o.addProperty("sales_promotion_id", l.giftSaleId == null ? "" : l.giftSaleId);
        return o;
    }

    // ---------------------------------------------------------------- promotions

    JsonObject sale(String id) {
        for (JsonElement e : J.a(st.data, "sales")) if (J.s(e.getAsJsonObject(), "sales_promotion_id").equals(id)) return e.getAsJsonObject();
        throw refuse("促销活动不存在");
    }

    /** Selected units of the sale's products in the session's cart. */
    int saleUnits(Session s, JsonObject sale) {
        int n = 0;
        List<Long> ids = st.ids(J.a(sale, "product_ids"));
        if (s != null) for (Line l : s.cart.values()) if (l.selected && l.giftSaleId == null && ids.contains(l.productId) && inStock(l)) n += l.quantity;
        return n;
    }

    JsonObject saleProducts(JsonObject sale, JsonArray products, boolean met) {
        int min = J.i(sale, "min_quantity", 1);
        return J.obj("ptag", J.s(sale, "ptag"), "name", J.s(sale, "name"), "product_type", J.b(sale, "is_buy_a_give_b", false) ? "gift" : "product",
                "required_status", met, "date_start", J.s(sale, "date_start"), "date_end", J.s(sale, "date_end"),
                "rule_type", J.b(sale, "is_buy_a_give_b", false) ? "buy_a_give_b" : "discount", "rule_discount_type", J.s(sale, "discount_type"),
                "rule_discount", J.s(sale, "discount"), "total_product_quantity", String.valueOf(min), "total_product_amount", "0",
                "sale_product_quantity", "1", "products", products, "tip", met ? "" : "购买指定商品满" + min + "件即可享受优惠",
                "success", true, "product_price_range", "", "sales_promotion_id", J.s(sale, "sales_promotion_id"),
                "gifttag", J.b(sale, "is_buy_a_give_b", false) ? "赠品" : "", "murl", J.s(sale, "murl", ""));
    }

    JsonArray giftProducts(JsonObject sale, Session s) {
        JsonArray a = st.productsJson(st.ids(J.a(sale, "gift_product_ids")));
        for (JsonElement e : a) {
            JsonObject g = e.getAsJsonObject();
            g.addProperty("sale_price_format", J.money(0));
            g.addProperty("display_price_format", J.money(0));
            g.addProperty("selected", s != null && s.cart.containsKey(giftKey(sale, J.l(g, "product_id", 0))));
        }
        return a;
    }

    JsonObject saleJson(Session s, String id) {
        JsonObject sale = sale(id);
        boolean gift = J.b(sale, "is_buy_a_give_b", false), met = saleUnits(s, sale) >= J.i(sale, "min_quantity", 1);
        JsonObject required = saleProducts(sale, gift ? st.productsJson(st.ids(J.a(sale, "product_ids"))) : new JsonArray(), met);
        JsonObject on = saleProducts(sale, gift ? giftProducts(sale, s) : st.productsJson(st.ids(J.a(sale, "product_ids"))), met);
        return J.obj("sales_promotion_id", id, "name", J.s(sale, "name"), "ptag", J.s(sale, "ptag"), "discount", J.s(sale, "discount"),
                "is_buy_a_give_b", gift, "date_start", J.s(sale, "date_start"), "date_end", J.s(sale, "date_end"), "uses_per_sale", "0",
                "uses_customer", "1", "total_cart_quantity", J.s(sale, "min_quantity"), "total_cart_amount", "0", "with_taxes", "0",
                "logged", "0", "gifttag", gift ? "赠品" : "", "murl", J.s(sale, "murl", ""), "discount_type", J.s(sale, "discount_type"),
                "sales_promotion_tag", J.s(sale, "sales_promotion_tag"), "sales_promotion_name", J.s(sale, "name"),
                "dicount_on", on, "required", required, "rules", J.obj("dicount_on", on.deepCopy(), "required", required.deepCopy()));
    }

    JsonObject giftInfo(Session s, String id) {
        JsonObject sale = sale(id);
        if (!J.b(sale, "is_buy_a_give_b", false)) throw refuse("该活动没有赠品");
        return saleProducts(sale, giftProducts(sale, s), saleUnits(s, sale) >= J.i(sale, "min_quantity", 1));
    }

    static String giftKey(JsonObject sale, long pid) {
        return "gift:" + J.s(sale, "sales_promotion_id") + ":" + pid;
    }

    void addGift(Session s, JsonObject body) {
        JsonObject sale = sale(J.s(body, "sales_promotion_id", ""));
        if (!J.b(sale, "is_buy_a_give_b", false)) throw refuse("该活动没有赠品");
        if (saleUnits(s, sale) < J.i(sale, "min_quantity", 1)) throw refuse("未满足赠品领取条件");
        List<Long> allowed = st.ids(J.a(sale, "gift_product_ids")), picked = new ArrayList<>();
        for (JsonElement e : J.a(body, "products")) {
            JsonObject p = e.getAsJsonObject();
            if (!J.b(p, "selected", false)) continue;
            long id = J.l(p, "related_product_id", J.l(p, "product_id", J.l(p, "id", 0)));
            if (!allowed.contains(id)) throw refuse("该商品不是本活动的赠品");
            if (J.i(st.product(id), "stock", 0) <= 0) throw refuse("赠品已送完");
            picked.add(id);
        }
        if (picked.size() != 1) throw refuse("请选择一件赠品");
        s.cart.values().removeIf(l -> J.s(sale, "sales_promotion_id").equals(l.giftSaleId));
        Line l = new Line();
        l.productId = picked.get(0);
        l.key = giftKey(sale, l.productId);
        l.quantity = 1;
        l.giftSaleId = J.s(sale, "sales_promotion_id");
        s.cart.put(l.key, l);
    }

    /** Drops gift lines whose promotion condition is no longer met. */
    void pruneGifts(Session s) {
        s.cart.values().removeIf(l -> l.giftSaleId != null && saleUnits(s, sale(l.giftSaleId)) < J.i(sale(l.giftSaleId), "min_quantity", 1));
    }

    // ---------------------------------------------------------------- totals per warehouse

    static final class Totals {
        long warehouseId;
        final List<Line> lines = new ArrayList<>(), chosen = new ArrayList<>();
        double sub, sale, coupon, taxAll, tax, voucher, shipping, total, weight;
        int units;
        String couponCode, error = "";
        boolean ok = true;
        final List<String> voucherCodes = new ArrayList<>();
    }

    Totals totals(Session s, long warehouseId) {
        Totals t = new Totals();
        t.warehouseId = warehouseId;
        for (Line l : s.cart.values()) {
            JsonObject p = st.product(l.productId);
            if (J.l(p, "warehouse_id", 0) != warehouseId) continue;
            t.lines.add(l);
            if (!l.selected || !inStock(l)) continue;
            t.chosen.add(l);
            double amount = unitPrice(l) * l.quantity;
            t.sub += amount;
            t.taxAll += st.taxOf(p, amount);
            t.units += l.quantity;
            t.weight += J.d(p, "weight", 0) * l.quantity;
        }
        for (JsonElement e : J.a(st.data, "sales")) {
            JsonObject sale = e.getAsJsonObject();
            if (J.b(sale, "is_buy_a_give_b", false) || saleUnits(s, sale) < J.i(sale, "min_quantity", 1)) continue;
            List<Long> ids = st.ids(J.a(sale, "product_ids"));
            for (Line l : t.chosen) if (ids.contains(l.productId)) t.sale += unitPrice(l) * l.quantity * J.d(sale, "discount", 0) / 100;
        }
        Customer c = st.customers.get(s.customerId);
        String code = s.coupons.get(warehouseId);
        JsonObject k = null;
        if (c != null && code != null) for (JsonObject x : c.coupons) if (J.s(x, "code").equalsIgnoreCase(code) && MallStore.usable(x, warehouseId)) k = x;
        if (k == null) s.coupons.remove(warehouseId);
        else {
            t.couponCode = J.s(k, "code");
            if ("P".equals(J.s(k, "type"))) t.coupon = (t.sub - t.sale) * J.d(k, "discount", 0) / 100;
            else if (t.sub >= J.d(k, "total", 0)) t.coupon = Math.min(J.d(k, "discount", 0), t.sub - t.sale);
        }
        t.sub = J.round2(t.sub);
        t.sale = J.round2(t.sale);
        t.coupon = J.round2(t.coupon);
        t.taxAll = J.round2(t.taxAll);
        t.tax = t.taxAll >= J.d(st.data, "tax_free_limit", 50) ? t.taxAll : 0;
        JsonObject method = shippingMethod(s.shippingMethod);
        t.shipping = t.chosen.isEmpty() ? 0 : J.d(method, "cost", 0);
        double due = J.round2(t.sub - t.sale - t.coupon + t.tax + t.shipping), balance = 0;
        if (c != null) {
            for (String v : s.vouchers.getOrDefault(warehouseId, List.of())) {
                JsonObject g = st.giftCard(v);
                if (g != null && J.l(g, "customer_id", -1) == c.id && J.d(g, "balance", 0) > 0) {
                    balance += J.d(g, "balance", 0);
                    t.voucherCodes.add(J.s(g, "code"));
                }
            }
        }
        t.voucher = J.round2(Math.min(balance, due));
        t.total = J.round2(due - t.voucher);
        double max = J.d(st.warehouses.get(warehouseId), "max_total_price", 0);
        if (max > 0 && t.sub > max && t.chosen.size() > 1) {
            t.ok = false;
            t.error = "该仓库单笔订单金额不能超过" + J.money(max) + "，请分开结算";
        }
        return t;
    }

    JsonArray cartJson(Session s) {
        JsonArray carts = new JsonArray();
        if (s == null) return carts;
        pruneGifts(s);
        for (JsonObject w : st.warehouses.values()) {
            long wid = J.l(w, "warehouse_id", 0);
            Totals t = totals(s, wid);
            if (t.lines.isEmpty()) continue;
            JsonArray lines = new JsonArray(), totals = new JsonArray();
            boolean all = true;
            for (Line l : t.lines) {
                lines.add(lineJson(l));
                all &= l.selected;
            }
            totals.add(J.obj("code", "sub_total", "title", "商品总额", "price", t.sub));
            if (t.sale > 0) totals.add(J.obj("code", "sales_promotion", "title", "促销优惠", "price", t.sale));
            if (t.couponCode != null) totals.add(J.obj("code", "coupon", "title", "优惠券(" + t.couponCode + ")", "price", t.coupon));
            totals.add(J.obj("code", "shipping", "title", "运费", "price", t.shipping));
            if (J.i(w, "is_bonded", 0) == 1) totals.add(J.obj("code", "tax", "title", "税费", "price", t.tax));
            if (t.voucher > 0) totals.add(J.obj("code", "voucher", "title", "礼品卡", "price", t.voucher));
            totals.add(J.obj("code", "total", "title", "总计", "price", t.total));
            double max = J.d(w, "max_total_price", 0);
            carts.add(J.obj("warehouse_id", wid, "warehouse_name", J.s(w, "name"), "is_bonded", J.i(w, "is_bonded", 0),
                    "price", t.total, "total_taxes", t.taxAll, "reward_status", false, "total_reward", 0, "total_points", 0,
                    "total_quantity", t.units, "total_weight", J.round2(t.weight), "weight_unit", "kg",
                    "max_total_price", max > 0 ? J.plain(max) : "", "error_msg", t.error, "success", t.ok, "selected", all,
                    "products", lines, "totals", totals));
        }
        return carts;
    }

    // ---------------------------------------------------------------- coupons and vouchers on a cart

    long warehouse(JsonObject body) {
        long wid = J.l(body, "warehouse_id", 0);
        if (!st.warehouses.containsKey(wid)) throw refuse("仓库不存在");
        return wid;
    }

    JsonObject applyCoupon(Session s, JsonObject body) {
        Customer c = st.customer(s);
        long wid = warehouse(body);
        JsonObject k = st.couponForUse(c, J.s(body, "coupon"), wid);
        Totals t = totals(s, wid);
        if (t.chosen.isEmpty()) throw refuse("请先选择要结算的商品");
        if (t.sub < J.d(k, "total", 0)) throw refuse("订单金额未满" + J.money(J.d(k, "total", 0)) + "，不能使用该优惠券");
        s.coupons.put(wid, J.s(k, "code"));
        return k;
    }

    void cancelCoupon(Session s, JsonObject body) {
        st.customer(s);
        long wid = warehouse(body);
        String code = J.s(body, "coupon");
        if (s.coupons.get(wid) == null || (!J.blank(code) && !s.coupons.get(wid).equalsIgnoreCase(code.trim()))) throw refuse("未使用该优惠券");
        s.coupons.remove(wid);
    }

    JsonObject useVouchers(Session s, JsonObject body) {
        Customer c = st.customer(s);
        long wid = warehouse(body);
        List<String> codes = new ArrayList<>();
        JsonElement v = body.get("vouchers");
        if (v != null && v.isJsonPrimitive()) v = new com.google.gson.JsonParser().parse(v.getAsString());
        if (v != null && v.isJsonArray()) {
            for (JsonElement e : v.getAsJsonArray()) {
                String code = e.isJsonObject() ? J.s(e.getAsJsonObject(), "code") : e.getAsString();
                JsonObject g = st.giftCard(code);
                if (g == null || J.l(g, "customer_id", -1) != c.id) throw refuse("礼品卡不存在：" + code);
                if (J.d(g, "balance", 0) <= 0) throw refuse("礼品卡余额不足：" + code);
                codes.add(J.s(g, "code"));
            }
        }
        s.vouchers.put(wid, codes);
        return J.obj("vouchers_used", totals(s, wid).voucher);
    }

    // ---------------------------------------------------------------- shipping and payment methods

    JsonObject shippingMethod(String code) {
        JsonArray all = J.a(st.data, "shipping_methods");
        for (JsonElement e : all) if (J.s(e.getAsJsonObject(), "code").equals(code)) return e.getAsJsonObject();
        return all.size() > 0 ? all.get(0).getAsJsonObject() : new JsonObject();
    }

    JsonObject shippingMethods() {
        JsonObject methods = new JsonObject();
        for (JsonElement e : J.a(st.data, "shipping_methods")) {
            JsonObject m = e.getAsJsonObject(), quote = new JsonObject();
            quote.add(J.s(m, "key"), J.obj("title", J.s(m, "title"), "code", J.s(m, "code"), "cost", J.d(m, "cost", 0),
                    "tax_class_id", J.l(m, "tax_class_id", 0), "text", J.s(m, "text")));
            methods.add(J.s(m, "key"), J.obj("title", J.s(m, "title"), "sort_order", J.i(m, "sort_order", 0), "quote", quote, "error", false));
        }
        return J.obj("shipping_methods", methods);
    }

    void setShippingMethod(Session s, String code) {
        st.customer(s);
        for (JsonElement e : J.a(st.data, "shipping_methods")) {
            if (J.s(e.getAsJsonObject(), "code").equals(code)) {
                s.shippingMethod = code;
                return;
            }
        }
        throw refuse("配送方式无效");
    }

    JsonObject paymentMethod(String code) {
        for (JsonElement e : J.a(st.data, "payment_methods")) if (J.s(e.getAsJsonObject(), "code").equals(code)) return e.getAsJsonObject().deepCopy();
        throw refuse("支付方式无效");
    }
}
