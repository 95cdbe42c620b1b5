/*
 * Stand-in of the mall's REST backend for local runs and tests (not part of the app).
 * A plain com.sun.net.httpserver server on 127.0.0.1 that serves everything under /api/rest/
 * with the envelope {"success":true,"data":...}; a refusal is HTTP 200 with
 * {"success":false,"error":"<message>"}. Data comes from /mall-data.json on the class path.
 * Start: java -Dmall.server.port=8080 -cp <classes>:gson-2.8.5.jar mallserver.MallServer
 */
package mallserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static mallserver.J.obj;
import static mallserver.J.refuse;
import mallserver.MallStore.Customer;
import mallserver.MallStore.Session;

public class MallServer {
    private static final String ROOT = "/api/rest/";
    private final Object lock = new Object();
    private final MallStore store = new MallStore();
    private final MallCheckout checkout = new MallCheckout(store);
    private final MallOrders orders = new MallOrders(store, checkout);
    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(6);
    private long flashStop;

    /** Starts the stand-in on 127.0.0.1:port (0 = a free port). */
    public MallServer(int port) throws IOException {
        reset();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext(ROOT, this::handle);
        http.setExecutor(pool);
        http.start();
    }

    public static MallServer start(int port) throws IOException {
        return new MallServer(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + ROOT;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Reloads the data file and forgets sessions, accounts, carts and orders. */
    public void reset() {
        synchronized (lock) {
            store.reset();
            flashStop = System.currentTimeMillis() + (long) (J.d(J.o(J.o(store.data, "flash_sale"), "today"), "hours_left", 6) * 3_600_000L);
        }
    }

    /** The last SMS code sent to this phone (any type), or null. */
    public String lastSmsCode(String phone) {
        synchronized (lock) {
            return store.lastSms.get(phone);
        }
    }

    /** Test hook: moves an order to a status (18 paid, 19 shipped with an SF number, 21 completed, 7 cancelled). */
    public void setOrderStatus(long orderId, int statusId) {
        synchronized (lock) {
            JsonObject o = orders.find(orderId);
            if (o == null) throw new IllegalArgumentException("no order " + orderId);
            orders.setStatus(o, statusId, "后台更新订单状态");
        }
    }

    /** Test hook: sets a product's stock (0 = sold out). */
    public void setProductStock(long productId, int stock) {
        synchronized (lock) {
            store.product(productId).addProperty("stock", stock);
        }
    }

    public static void main(String[] args) throws Exception {
        MallServer server = new MallServer(Integer.getInteger("mall.server.port", 8080));
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Mall stand-in server listening on " + server.baseUrl());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- transport

    private static final class HttpStatus extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        HttpStatus(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        JsonObject reply;
        try {
            List<String> seg = new ArrayList<>();
            for (String s : ex.getRequestURI().getRawPath().substring(ROOT.length()).split("/")) {
                if (!s.isEmpty()) seg.add(URLDecoder.decode(s, StandardCharsets.UTF_8));
            }
            Req r = new Req(ex.getRequestMethod(), seg, new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8),
                    ex.getRequestHeaders().getFirst("X-OC-SESSION"));
            synchronized (lock) {
                reply = route(r);
            }
        } catch (J.Refusal e) {
            reply = obj("success", false, "error", e.getMessage());
        } catch (HttpStatus e) {
            code = e.code;
            reply = obj("success", false, "error", e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 500;
            reply = obj("success", false, "error", "服务器内部错误");
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private final class Req {
        final String method, text, sessionKey;
        final List<String> seg;
        final List<String> args = new ArrayList<>();
        JsonObject body;

        Req(String method, List<String> seg, String text, String sessionKey) {
            this.method = method;
            this.seg = seg;
            this.text = text;
            this.sessionKey = sessionKey;
        }

        /** Matches method and path; '*' segments are captured into args. */
        boolean is(String m, String pattern) {
            String[] p = pattern.split("/");
            if (!method.equalsIgnoreCase(m) || p.length != seg.size()) return false;
            List<String> found = new ArrayList<>();
            for (int i = 0; i < p.length; i++) {
                if (p[i].equals("*")) found.add(seg.get(i));
                else if (!p[i].equals(seg.get(i))) return false;
            }
            args.clear();
            args.addAll(found);
            return true;
        }

        String arg(int i) {
            return args.get(i);
        }

        long num(int i) {
            try {
                return Long.parseLong(args.get(i).trim());
            } catch (NumberFormatException e) {
                throw refuse("参数错误：" + args.get(i));
            }
        }

        JsonObject body() {
            if (body == null) {
                try {
                    JsonElement e = new JsonParser().parse(text.isEmpty() ? "{}" : text);
                    body = e.isJsonObject() ? e.getAsJsonObject() : null;
                } catch (RuntimeException e) {
                    body = null;
                }
                if (body == null) throw refuse("请求数据格式错误");
            }
            return body;
        }

        Session session() {
            return store.session(sessionKey, true);
        }

        Customer customer() {
            return store.customer(store.session(sessionKey, false));
        }
    }

    private static JsonObject ok(JsonElement data) {
        return obj("success", true, "data", data);
    }

    private static JsonObject top(String key, JsonElement value) {
        return obj("success", true, key, value);
    }

    // ---------------------------------------------------------------- routes

    private JsonObject route(Req r) {
        JsonObject done = obj();
        // session and account
        if (r.is("GET", "session")) return ok(obj("session", store.newSession().key));
        if (r.is("GET", "checkuser")) return ok(obj("customer_id", r.customer().id));
        if (r.is("POST", "login")) {
            Session s = J.blank(r.sessionKey) ? store.newSession() : r.session();
            return ok(store.login(r.body(), s));
        }
        if (r.is("POST", "logout")) {
            Session s = r.session();
            if (s.customerId < 0) throw refuse("当前未登录");
            s.customerId = -1;
            s.addressId = -1;
            s.coupons.clear();
            s.vouchers.clear();
            return ok(done);
        }
        if (r.is("POST", "sms")) {
            store.sendSms(J.s(r.body(), "telephone"), J.s(r.body(), "type"), store.session(r.sessionKey, false));
            return ok(obj("telephone", J.s(r.body(), "telephone")));
        }
        if (r.is("POST", "sms/confirm")) {
            store.confirmSms(store.session(r.sessionKey, false), J.s(r.body(), "sms_code"));
            return ok(done);
        }
        if (r.is("POST", "register/register")) return ok(obj("session_id", store.register(r.body())));
        if (r.is("GET", "account")) return ok(store.accountJson(r.customer(), r.sessionKey));
        if (r.is("PUT", "account") || r.is("POST", "account")) {
            Customer c = r.customer();
            store.updateAccount(c, r.body());
            return ok(store.accountJson(c, r.sessionKey));
        }
        if (r.is("PUT", "account/password")) {
            store.changePassword(r.customer(), r.body());
            return ok(done);
        }
        if (r.is("GET", "account/pay_password")) {
            return obj("success", true, "pay_password_exist", r.customer().payPassword != null);
        }
        if (r.is("POST", "account/pay_password")) {
            store.setPayPassword(r.customer(), r.body());
            return ok(done);
        }
        if (r.is("POST", "account/pay_password/confirm")) {
            store.confirmPayPassword(r.customer(), J.s(r.body(), "password"));
            return ok(done);
        }
        // addresses and areas
        if (r.is("GET", "account/address")) return ok(J.arr(r.customer().addresses));
        if (r.is("POST", "account/address")) return ok(store.saveAddress(r.customer(), r.body(), -1));
        if (r.is("PUT", "account/address/*")) {
            Customer c = r.customer();
            store.address(c, r.num(0));
            return ok(store.saveAddress(c, r.body(), r.num(0)));
        }
        if (r.is("DELETE", "account/address/*")) {
            store.deleteAddress(r.customer(), r.num(0));
            return ok(done);
        }
        if (r.is("GET", "address/province")) return top("zones", store.zones());
        if (r.is("GET", "address/province/*")) return top("citys", store.cities(r.num(0)));
        if (r.is("GET", "address/province/*/city/*")) return top("regions", store.regions(r.num(0), String.valueOf(r.num(1))));
        // catalogue
        if (r.is("GET", "products/limit/*/page/*")) return ok(store.page(p -> true, (int) r.num(0), (int) r.num(1)));
        if (r.is("GET", "products/search/*/limit/*/page/*")) {
            String q = r.arg(0).trim().toLowerCase();
            return ok(store.page(p -> J.s(p, "name").toLowerCase().contains(q), (int) r.num(1), (int) r.num(2)));
        }
        if (r.is("GET", "products/category/*/limit/*/page/*")) {
            long cid = r.num(0);
            return ok(store.page(p -> store.inCategory(p, cid), (int) r.num(1), (int) r.num(2)));
        }
        if (r.is("GET", "products/category/*/manufacturer/*/limit/*/page/*")) {
            long cid = r.num(0);
            String m = r.arg(1).trim();
            return ok(store.page(p -> store.inCategory(p, cid) && J.s(p, "manufacturer", "").equalsIgnoreCase(m), (int) r.num(2), (int) r.num(3)));
        }
        if (r.is("GET", "products/tag/*/limit/*/page/*")) {
            String tag = r.arg(0);
            return ok(store.page(p -> store.hasTag(p, tag), (int) r.num(1), (int) r.num(2)));
        }
        if (r.is("GET", "products/related/*")) return ok(store.productsJson(store.ids(J.a(store.product(r.num(0)), "related"))));
        if (r.is("GET", "products/description/*")) return ok(obj("description", J.s(store.product(r.num(0)), "description", "")));
        if (r.is("GET", "products/review/*/page/*/limit/*")) return ok(orders.reviews(r.num(0), (int) r.num(1), (int) r.num(2)));
        if (r.is("POST", "products/review")) {
            orders.review(r.customer(), r.body());
            return ok(done);
        }
        if (r.is("GET", "products/*")) return ok(store.productJson(store.product(r.num(0))));
        if (r.is("GET", "categories/level/*")) return ok(store.categoriesAt((int) r.num(0), 0));
        if (r.is("GET", "categories/parent/*")) return ok(store.childrenOf(r.num(0)));
        if (r.is("GET", "categories/parent/*/level/*")) return ok(store.categoriesAt((int) r.num(1), r.num(0)));
        if (r.is("GET", "category_brand/*")) return ok(store.brands(r.num(0)));
        if (r.is("GET", "home_page/banners/*")) {
            JsonArray banners = J.a(J.o(store.data, "banners"), r.arg(0));
            if (banners.size() == 0) throw refuse("广告位不存在");
            return ok(banners.deepCopy());
        }
        if (r.is("GET", "home_page/special_topic")) return ok(specialTopics());
        if (r.is("GET", "flash_sale")) return ok(flashSale());
        if (r.is("GET", "sales_promotion/gift/*")) return ok(checkout.giftInfo(store.session(r.sessionKey, false), r.arg(0)));
        if (r.is("GET", "sales_promotion/*")) return ok(checkout.saleJson(store.session(r.sessionKey, false), r.arg(0)));
        // cart
        if (r.is("GET", "cart")) return ok(checkout.cartJson(store.session(r.sessionKey, false)));
        if (r.is("POST", "cart")) {
            checkout.add(r.session(), r.body());
            return ok(checkout.cartJson(r.session()));
        }
        if (r.is("PUT", "cart")) {
            checkout.setQuantity(r.session(), r.body());
            return ok(checkout.cartJson(r.session()));
        }
        if (r.is("PUT", "cart/products/delete")) {
            Session s = r.session();
            s.cart.remove(checkout.line(s, J.s(r.body(), "product_key")).key);
            return ok(checkout.cartJson(s));
        }
        if (r.is("PUT", "cart/select_product")) {
            Session s = r.session();
            checkout.line(s, J.s(r.body(), "product_key")).selected = J.b(r.body(), "selected", true);
            return ok(checkout.cartJson(s));
        }
        if (r.is("POST", "cart/vouchers")) return ok(checkout.useVouchers(r.session(), r.body()));
        if (r.is("POST", "cart/gift")) {
            checkout.addGift(r.session(), r.body());
            return ok(checkout.cartJson(r.session()));
        }
        if (r.is("POST", "coupon")) return ok(obj("coupon", checkout.applyCoupon(r.session(), r.body())));
        if (r.is("POST", "coupon/cancel")) {
            checkout.cancelCoupon(r.session(), r.body());
            return ok(done);
        }
        // checkout
        if (r.is("POST", "shippingaddress")) {
            Session s = r.session();
            JsonObject a = store.address(store.customer(s), J.l(r.body(), "address_id", -1));
            s.addressId = J.l(a, "address_id", -1);
            return ok(a);
        }
        if (r.is("GET", "shippingmethods")) return ok(checkout.shippingMethods());
        if (r.is("POST", "shippingmethods")) {
            checkout.setShippingMethod(r.session(), J.s(r.body(), "shipping_method"));
            return ok(done);
        }
        if (r.is("GET", "paymentmethods")) return ok(orders.paymentMethods());
        if (r.is("POST", "paymentmethods")) {
            Session s = r.session();
            orders.setPaymentMethod(s, store.customer(s), null, J.s(r.body(), "payment_method"));
            return ok(done);
        }
        if (r.is("GET", "orderpaymentmethods/*/type/*")) {
            orders.order(r.customer(), r.arg(0));
            return ok(orders.paymentMethods());
        }
        if (r.is("POST", "orderpaymentmethods/*")) {
            Session s = r.session();
            orders.setPaymentMethod(s, store.customer(s), r.arg(0), J.s(r.body(), "payment_code"));
            return ok(done);
        }
        if (r.is("POST", "confirm")) return ok(orders.confirm(r.session(), r.body()));
        if (r.is("GET", "payment/*")) {
            Session s = r.session();
            return ok(orders.payment(s, store.customer(s), r.arg(0)));
        }
        // orders
        if (r.is("GET", "customerorders")) return ok(orders.list(r.customer(), 0, Integer.MAX_VALUE, 1));
        if (r.is("GET", "customerorders/limit/*/page/*/status/*")) return ok(orders.list(r.customer(), (int) r.num(2), (int) r.num(0), (int) r.num(1)));
        if (r.is("GET", "customerorders/count_status")) return ok(orders.countByStatus(r.customer()));
        if (r.is("GET", "customerorders/cancel/*")) {
            orders.cancel(r.customer(), r.arg(0));
            return ok(done);
        }
        if (r.is("GET", "customerorders/confirm_receive/*")) {
            orders.confirmReceive(r.customer(), r.arg(0));
            return ok(done);
        }
        if (r.is("GET", "customerorders/*")) return ok(orders.order(r.customer(), r.arg(0)));
        if (r.is("GET", "express/no/*/com/*")) return ok(orders.express(r.arg(0), r.arg(1)));
        // coupons, gift cards, promotions, version
        if (r.is("GET", "customercoupons/type/*")) return ok(obj("coupons", store.customerCoupons(r.customer())));
        if (r.is("GET", "customercoupons/warehouse/*")) return ok(obj("coupons", store.couponsFor(r.customer(), r.num(0))));
        if (r.is("GET", "customervouchers")) return ok(store.vouchers(r.customer()));
        if (r.is("POST", "customervouchers")) {
            store.bindGiftCard(r.customer(), J.s(r.body(), "code"));
            return ok(done);
        }
        if (r.is("GET", "active/new_customer")) return ok(obj("active", J.i(store.data, "new_customer_active", 0)));
        if (r.is("GET", "version/app_version/*/api_version/*/app_platform/*")) return ok(version(r.arg(0)));
        throw new HttpStatus(404, "接口不存在：" + r.method + " " + String.join("/", r.seg));
    }

    private JsonArray specialTopics() {
        JsonArray a = new JsonArray();
        for (JsonElement e : J.a(store.data, "special_topics")) {
            JsonObject t = e.getAsJsonObject();
            String tag = J.s(t, "special_topic_name");
            a.add(obj("special_topic_id", J.l(t, "special_topic_id", 0), "special_topic_name", tag, "name", J.s(t, "name"),
                    "date_added", J.now(), "status", 1, "products", store.page(p -> store.hasTag(p, tag), 6, 1)));
        }
        return a;
    }

    private JsonObject flashSale() {
        long day = 86_400_000L;
        while (flashStop <= System.currentTimeMillis()) flashStop += day;
        JsonObject fs = J.o(store.data, "flash_sale");
        return obj("today_products", topic(J.o(fs, "today"), flashStop - day, flashStop),
                "tomorrow_products", topic(J.o(fs, "tomorrow"), flashStop, flashStop + day));
    }

    private JsonObject topic(JsonObject t, long start, long stop) {
        return obj("special_topic_id", J.l(t, "special_topic_id", 0), "special_topic_name", J.s(t, "special_topic_name"), "name", J.s(t, "name"),
                "scare_buy_start", J.time(new java.util.Date(start)), "scare_buy_stop", J.time(new java.util.Date(stop)),
                "date_added", J.now(), "status", 1, "products", store.productsJson(store.ids(J.a(t, "product_ids"))));
    }

    private JsonObject version(String appVersion) {
        if (compareVersions(appVersion, J.s(store.data, "min_version", "0")) < 0) throw new HttpStatus(426, "当前版本过低，请升级后使用");
        String server = J.s(store.data, "server_version");
        return obj("server_version", server, "update", compareVersions(appVersion, server) < 0 ? 1 : 0,
                "download_url", J.s(store.data, "download_url"), "update_content", J.s(store.data, "update_content"));
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int u = i < x.length ? parse(x[i]) : 0, v = i < y.length ? parse(y[i]) : 0;
            if (u != v) return Integer.compare(u, v);
        }
        return 0;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
