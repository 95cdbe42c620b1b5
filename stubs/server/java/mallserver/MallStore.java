/*
 * Stand-in of the mall's REST backend for local runs and tests (not part of the app).
 * The state: catalogue (read from /mall-data.json), sessions, customers, SMS codes,
 * addresses, coupons and gift cards. Carts and orders are handled by MallCheckout.
 * Every method is called with the server's single lock held.
 */
package mallserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import static mallserver.J.refuse;

/**
 * Holds the backend's state, which reset rebuilds from /mall-data.json: it clears every map and
 * list, restarts the counters (customers at 1, orders at 100001), and indexes products,
 * warehouses, countries and coupon definitions, the last keyed by upper-cased code. Categories are
 * flattened recursively and given parent_id and level, so the tree queries climb parent links
 * until they reach 0. Seeded accounts get their coupons and addresses through the same giveCoupon
 * and saveAddress used at run time. Gift cards are linked to an owner by phone number. A session
 * appears for any non-blank key on first use, and its customerId of -1 means logged out. SMS codes
 * are stored per phone and type, and separately as the last code per phone; they are also printed
 * to standard output. Register, SMS login and setting the pay password each remove the code once
 * it has been used. Coupon and gift-card codes match regardless of case, and expiry compares J.day
 * date strings.
 */
class MallStore {
    static final String[] SMS_TYPES = {"registry", "login", "set_pay_password"};

    static final class Line {
        String key;
        long productId;
        int quantity;
        boolean selected = true;
        JsonObject options = new JsonObject();
        String giftSaleId;
    }

    static final class Session {
        final String key;
        long customerId = -1;
        final Map<String, Line> cart = new LinkedHashMap<>();
        final Map<Long, String> coupons = new HashMap<>();
        final Map<Long, List<String>> vouchers = new HashMap<>();
        long addressId = -1;
        String shippingMethod;
        String paymentMethod;
        String smsPhone;
        String smsCode;

        Session(String key) {
            this.key = key;
        }
    }

    static final class Customer {
        long id;
        String phone, password, payPassword, fullname = "", email = "", sex = "", birthday = "", icon = "";
        String dateAdded = J.now();
        int newsletter;
        final List<JsonObject> addresses = new ArrayList<>();
        final List<JsonObject> coupons = new ArrayList<>();
    }

    final SecureRandom random = new SecureRandom();
    JsonObject data;
    final Map<Long, JsonObject> products = new LinkedHashMap<>();
    final Map<Long, JsonObject> categories = new LinkedHashMap<>();
    final Map<Long, JsonObject> warehouses = new LinkedHashMap<>();
    final Map<String, JsonObject> countries = new HashMap<>();
    final Map<String, JsonObject> couponDefs = new LinkedHashMap<>();
    final Map<String, JsonObject> giftCards = new LinkedHashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<Long, Customer> customers = new LinkedHashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    final Map<String, String> lastSms = new HashMap<>();
    final List<JsonObject> orders = new ArrayList<>();
    final List<JsonObject> reviews = new ArrayList<>();
    long nextCustomerId, nextAddressId, nextOrderId, nextRowId;

    /** Reloads the data file and forgets sessions, accounts, carts and orders. */
    void reset() {
        try (InputStream in = MallStore.class.getResourceAsStream("/mall-data.json")) {
            if (in == null) throw new IllegalStateException("/mall-data.json is not on the class path");
            data = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        for (Map<?, ?> m : List.of(products, categories, warehouses, countries, couponDefs, giftCards, sessions, customers, smsCodes, lastSms)) m.clear();
        orders.clear();
        reviews.clear();
        nextCustomerId = 1;
        nextAddressId = 1;
        nextOrderId = 100001;
        nextRowId = 1;
        for (JsonElement e : J.a(data, "products")) products.put(J.l(e.getAsJsonObject(), "product_id", 0), e.getAsJsonObject());
        for (JsonElement e : J.a(data, "warehouses")) warehouses.put(J.l(e.getAsJsonObject(), "warehouse_id", 0), e.getAsJsonObject());
        for (JsonElement e : J.a(data, "countries")) countries.put(J.s(e.getAsJsonObject(), "code"), e.getAsJsonObject());
        for (JsonElement e : J.a(data, "coupons")) couponDefs.put(J.s(e.getAsJsonObject(), "code").toUpperCase(), e.getAsJsonObject());
        for (JsonElement e : J.a(data, "categories")) indexCategory(e.getAsJsonObject(), 0, 1);
        for (JsonElement e : J.a(data, "reviews")) {
            JsonObject r = e.getAsJsonObject().deepCopy();
            r.addProperty("reply_id", J.has(r, "text_service") ? 1 : 0);
            if (!J.has(r, "text_service")) r.addProperty("text_service", "");
            if (!J.has(r, "reply_date_add")) r.addProperty("reply_date_add", "");
            reviews.add(r);
        }
        for (JsonElement e : J.a(data, "accounts")) {
            JsonObject a = e.getAsJsonObject();
            Customer c = newCustomer(J.s(a, "telephone"), J.s(a, "password"));
            c.payPassword = J.s(a, "pay_password");
            c.fullname = J.s(a, "fullname", "");
            c.email = J.s(a, "email", "");
            c.sex = J.s(a, "sex", "");
            c.birthday = J.s(a, "birthday", "");
            for (JsonElement code : J.a(a, "coupons")) giveCoupon(c, couponDefs.get(code.getAsString().toUpperCase()));
            for (JsonElement ad : J.a(a, "addresses")) saveAddress(c, ad.getAsJsonObject(), -1);
        }
        for (JsonElement e : J.a(data, "gift_cards")) {
            JsonObject g = e.getAsJsonObject().deepCopy();
            Customer owner = J.has(g, "telephone") ? byPhone(J.s(g, "telephone")) : null;
            g.addProperty("customer_id", owner == null ? -1 : owner.id);
            if (!J.has(g, "balance")) g.addProperty("balance", J.d(g, "amount", 0));
            giftCards.put(J.s(g, "code").toUpperCase(), g);
        }
    }

    private void indexCategory(JsonObject c, long parent, int level) {
        JsonObject copy = c.deepCopy();
        copy.addProperty("parent_id", parent);
        copy.addProperty("level", level);
        categories.put(J.l(c, "category_id", 0), copy);
        for (JsonElement e : J.a(c, "children")) indexCategory(e.getAsJsonObject(), J.l(c, "category_id", 0), level + 1);
    }

    // ---------------------------------------------------------------- catalogue

    JsonObject product(long id) {
        JsonObject p = products.get(id);
        if (p == null) throw refuse("商品不存在或已下架");
        return p;
    }

    JsonObject warehouseOf(JsonObject p) {
        return warehouses.get(J.l(p, "warehouse_id", 0));
    }

    boolean bonded(JsonObject p) {
        return J.i(warehouseOf(p), "is_bonded", 0) == 1;
    }

    JsonArray taxes(JsonObject p, double amount) {
        JsonArray a = new JsonArray();
        double rate = J.d(p, "tax_rate", 0);
        if (bonded(p) && rate > 0) a.add(J.obj("title", "跨境电商综合税", "price", J.round2(amount * rate / 100), "rate", rate));
        return a;
    }

    double taxOf(JsonObject p, double amount) {
        return bonded(p) ? J.round2(amount * J.d(p, "tax_rate", 0) / 100) : 0;
    }

    /** A product as every list, detail, topic and sale emits it (both id and product_id). */
    JsonObject productJson(JsonObject p) {
        long id = J.l(p, "product_id", 0);
        double price = J.d(p, "price", 0), orig = J.d(p, "original_price", price);
        int stock = J.i(p, "stock", 0);
        JsonObject country = countries.get(J.s(p, "country"));
        JsonObject w = warehouseOf(p);
        int ratings = 0, sum = 0;
        for (JsonObject r : reviews) {
            if (J.l(r, "product_id", 0) == id) {
                ratings++;
                sum += J.i(r, "rating", 0);
            }
        }
        return J.obj("id", id, "product_id", id, "related_product_id", id, "name", J.s(p, "name"), "model", J.s(p, "model"),
                "image", J.s(p, "image"), "images", J.a(p, "images").deepCopy(), "thumb", J.s(p, "image"),
                "price", price, "original_price", orig,
                "display_price_format", J.money(price), "display_original_price_format", J.money(orig),
                "sale_price_format", J.money(price), "price_formated", J.money(price), "tax_formated", J.money(taxOf(p, price)),
                "quantity", stock, "selected", false, "stock", stock > 0, "key", "", "is_bonded", bonded(p) ? 1 : 0,
                "taxes", taxes(p, price), "option", J.a(p, "options").deepCopy(), "recurring_id", 0, "review", 0,
                "rating", ratings == 0 ? 5 : Math.round((float) sum / ratings), "text", "", "freight", J.d(p, "freight", 0),
                "country", country == null ? "" : J.s(country, "country"), "country_icon", country == null ? "" : J.s(country, "country_icon"),
                "warehouse", J.s(w, "name"), "warehouse_id", J.l(w, "warehouse_id", 0), "selling_point", J.s(p, "selling_point", ""),
                "manufacturer", J.s(p, "manufacturer", ""), "components", J.s(p, "components", ""), "suit_people", J.s(p, "suit_people", ""),
                "dosage_form", J.s(p, "dosage_form", ""), "weight", J.d(p, "weight", 0), "category_id", J.l(p, "category_id", 0),
                "tags", J.a(p, "tags").deepCopy());
    }

    JsonArray productsJson(List<Long> ids) {
        JsonArray a = new JsonArray();
        for (long id : ids) if (products.containsKey(id)) a.add(productJson(products.get(id)));
        return a;
    }

    JsonArray page(Predicate<JsonObject> filter, int limit, int page) {
        if (limit <= 0) limit = 20;
        if (page < 1) page = 1;
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject p : products.values()) if (filter.test(p)) hits.add(p);
        JsonArray a = new JsonArray();
        for (int i = (page - 1) * limit; i < hits.size() && i < page * limit; i++) a.add(productJson(hits.get(i)));
        return a;
    }

    boolean inCategory(JsonObject p, long categoryId) {
        for (long c = J.l(p, "category_id", 0); c != 0; c = J.l(categories.get(c), "parent_id", 0)) {
            if (c == categoryId) return true;
            if (!categories.containsKey(c)) return false;
        }
        return false;
    }

    boolean hasTag(JsonObject p, String tag) {
        for (JsonElement t : J.a(p, "tags")) if (t.getAsString().equalsIgnoreCase(tag.trim())) return true;
        return false;
    }

    List<Long> ids(JsonArray a) {
        List<Long> ids = new ArrayList<>();
        for (JsonElement e : a) ids.add(e.getAsLong());
        return ids;
    }

    JsonObject categoryJson(JsonObject c, boolean withChildren) {
        long id = J.l(c, "category_id", 0);
        JsonArray children = new JsonArray();
        if (withChildren) {
            for (JsonObject k : categories.values()) if (J.l(k, "parent_id", -1) == id) children.add(categoryJson(k, false));
        }
        return J.obj("category_id", id, "parent_id", J.l(c, "parent_id", 0), "name", J.s(c, "name"), "font_color", J.s(c, "font_color", "0"),
                "active_link", J.s(c, "active_link", ""), "description", J.s(c, "description", ""), "image", J.s(c, "image", ""),
                "categories", children);
    }

    /** Categories of one level; with parent > 0 only those below that parent. */
    JsonArray categoriesAt(int level, long parent) {
        JsonArray a = new JsonArray();
        for (JsonObject c : categories.values()) {
            if (J.i(c, "level", 0) != level) continue;
            if (parent > 0 && !isBelow(J.l(c, "category_id", 0), parent)) continue;
            a.add(categoryJson(c, true));
        }
        return a;
    }

    JsonArray childrenOf(long parent) {
        if (!categories.containsKey(parent)) throw refuse("分类不存在");
        JsonArray a = new JsonArray();
        for (JsonObject c : categories.values()) if (J.l(c, "parent_id", -1) == parent) a.add(categoryJson(c, true));
        return a;
    }

    private boolean isBelow(long id, long ancestor) {
        for (long c = J.l(categories.get(id), "parent_id", 0); c != 0; c = J.l(categories.get(c), "parent_id", 0)) {
            if (c == ancestor) return true;
        }
        return false;
    }

    JsonArray brands(long categoryId) {
        JsonObject c = categories.get(categoryId);
        if (c == null) throw refuse("分类不存在");
        long top = categoryId;
        while (J.l(categories.get(top), "parent_id", 0) != 0) top = J.l(categories.get(top), "parent_id", 0);
        JsonArray a = new JsonArray();
        for (JsonElement e : J.a(data, "brands")) {
            JsonObject b = e.getAsJsonObject();
            if (J.l(b, "category_id", 0) != top) continue;
            a.add(J.obj("image", J.s(b, "image"), "link", J.s(b, "link", ""), "name", J.s(b, "name"), "title", J.s(b, "title"),
                    "status", J.i(b, "status", 1), "sort_order", J.i(b, "sort_order", 0),
                    "data", J.obj("category", categoryId, "manufacturer", J.s(b, "name"))));
        }
        return a;
    }

    // ---------------------------------------------------------------- sessions and customers

    String newKey() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 32; i++) sb.append("0123456789abcdef".charAt(random.nextInt(16)));
        return sb.toString();
    }

    Session newSession() {
        Session s = new Session(newKey());
        sessions.put(s.key, s);
        return s;
    }

    /** The session of the X-OC-SESSION header (an unknown key starts a new session under it). */
    Session session(String key, boolean required) {
        if (J.blank(key)) {
            if (required) throw refuse("会话无效，请重新打开应用");
            return null;
        }
        return sessions.computeIfAbsent(key.trim(), Session::new);
    }

    Customer customer(Session s) {
        Customer c = s == null ? null : customers.get(s.customerId);
        if (c == null) throw refuse("请先登录");
        return c;
    }

    Customer byPhone(String phone) {
        for (Customer c : customers.values()) if (c.phone.equals(phone)) return c;
        return null;
    }

    private Customer newCustomer(String phone, String password) {
        Customer c = new Customer();
        c.id = nextCustomerId++;
        c.phone = phone;
        c.password = password;
        customers.put(c.id, c);
        return c;
    }

    JsonObject accountJson(Customer c, String sessionKey) {
        long addressId = 0;
        for (JsonObject a : c.addresses) if (J.b(a, "default", false)) addressId = J.l(a, "address_id", 0);
        return J.obj("customer_id", c.id, "customer_group_id", 1, "store_id", 0, "fullname", c.fullname, "customer_icon", c.icon,
                "email", c.email, "telephone", c.phone, "fax", "", "newsletter", c.newsletter, "address_id", addressId, "ip", "127.0.0.1",
                "status", 1, "approved", 1, "safe", 0, "token", "", "date_added", c.dateAdded, "weibo_id", "", "session", sessionKey,
                "sex", c.sex, "birthday", c.birthday);
    }

    static void checkPhone(String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) throw refuse("请输入正确的手机号码");
    }

    // ---------------------------------------------------------------- SMS gateway stand-in

    void sendSms(String phone, String type, Session s) {
        checkPhone(phone);
        if (!List.of(SMS_TYPES).contains(type)) throw refuse("不支持的短信类型");
        boolean known = byPhone(phone) != null;
        if ("registry".equals(type) && known) throw refuse("该手机号已注册，请直接登录");
        if (!"registry".equals(type) && !known) throw refuse("该手机号尚未注册");
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(phone + "|" + type, code);
        lastSms.put(phone, code);
        if (s != null) {
            s.smsPhone = phone;
            s.smsCode = code;
        }
        System.out.println("SMS to " + phone + ": " + code);
    }

    void checkSms(String phone, String type, String code, boolean consume) {
        String expected = smsCodes.get(phone + "|" + type);
        if (J.blank(code) || expected == null || !expected.equals(code.trim())) throw refuse("短信验证码错误");
        if (consume) smsCodes.remove(phone + "|" + type);
    }

    /** sms/confirm: the last code sent to this session, else any code sent to the logged-in customer's phone. */
    void confirmSms(Session s, String code) {
        if (J.blank(code)) throw refuse("请输入短信验证码");
        if (s != null && s.smsCode != null && s.smsCode.equals(code.trim())) return;
        Customer c = s == null ? null : customers.get(s.customerId);
        if (c != null) {
            for (String type : SMS_TYPES) if (code.trim().equals(smsCodes.get(c.phone + "|" + type))) return;
        }
        throw refuse("短信验证码错误");
    }

    // ---------------------------------------------------------------- accounts

    String register(JsonObject body) {
        String phone = J.s(body, "telephone"), password = J.s(body, "password");
        checkPhone(phone);
        if (byPhone(phone) != null) throw refuse("该手机号已注册，请直接登录");
        if (J.blank(password) || password.length() < 6) throw refuse("密码长度不能少于6位");
        if (!password.equals(J.s(body, "confirm"))) throw refuse("两次输入的密码不一致");
        checkSms(phone, "registry", J.s(body, "sms_code"), true);
        Customer c = newCustomer(phone, password);
        for (JsonObject def : couponDefs.values()) if (J.b(def, "new_customer", false)) giveCoupon(c, def);
        Session s = newSession();
        s.customerId = c.id;
        return s.key;
    }

    JsonObject login(JsonObject body, Session s) {
        String name = J.s(body, "login_name"), key = J.s(body, "login_key"), type = J.s(body, "login_type", "password");
        if (J.blank(name) || J.blank(key)) throw refuse("请输入手机号和密码");
        Customer c = byPhone(name.trim());
        if ("sms".equals(type)) {
            if (c == null) throw refuse("该手机号尚未注册");
            checkSms(c.phone, "login", key, true);
        } else if ("password".equals(type)) {
            if (c == null || !c.password.equals(key)) throw refuse("手机号或密码错误");
        } else {
            throw refuse("不支持的登录方式");
        }
        s.customerId = c.id;
        return accountJson(c, s.key);
    }

    void updateAccount(Customer c, JsonObject body) {
        String email = J.s(body, "email");
        if (!J.blank(email) && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw refuse("请输入正确的邮箱地址");
        if (J.has(body, "fullname")) c.fullname = J.s(body, "fullname").trim();
        if (email != null) c.email = email.trim();
        if (J.has(body, "sex")) c.sex = J.s(body, "sex");
        if (J.has(body, "birthday")) c.birthday = J.s(body, "birthday");
        if (J.has(body, "customer_icon")) c.icon = J.s(body, "customer_icon");
        if (J.has(body, "newsletter")) c.newsletter = J.i(body, "newsletter", 0);
    }

    void changePassword(Customer c, JsonObject body) {
        String p = J.s(body, "password");
        if (J.blank(p) || p.length() < 6) throw refuse("密码长度不能少于6位");
        if (!p.equals(J.s(body, "confirm"))) throw refuse("两次输入的密码不一致");
        c.password = p;
    }

    void setPayPassword(Customer c, JsonObject body) {
        String tel = J.s(body, "telephone", c.phone), p = J.s(body, "password");
        if (!c.phone.equals(tel)) throw refuse("手机号与当前账号不符");
        if (p == null || !p.matches("\\d{6}")) throw refuse("支付密码须为6位数字");
        if (!p.equals(J.s(body, "confirm"))) throw refuse("两次输入的密码不一致");
        checkSms(c.phone, "set_pay_password", J.s(body, "sms_code"), true);
        c.payPassword = p;
    }

    void confirmPayPassword(Customer c, String password) {
        if (c.payPassword == null) throw refuse("请先设置支付密码");
        if (!c.payPassword.equals(password)) throw refuse("支付密码错误");
    }

    // ---------------------------------------------------------------- addresses and areas

    JsonObject zone(long zoneId) {
        for (JsonElement e : J.a(data, "zones")) if (J.l(e.getAsJsonObject(), "zone_id", 0) == zoneId) return e.getAsJsonObject();
        return null;
    }

    JsonArray zones() {
        JsonArray a = new JsonArray();
        for (JsonElement e : J.a(data, "zones")) {
            JsonObject z = e.getAsJsonObject();
            a.add(J.obj("zone_id", J.l(z, "zone_id", 0), "name", J.s(z, "name"), "country_id", J.i(z, "country_id", 44)));
        }
        return a;
    }

    JsonArray cities(long zoneId) {
        JsonArray a = new JsonArray();
        for (JsonElement e : J.a(zone(zoneId), "citys")) a.add(J.obj("cid", J.s(e.getAsJsonObject(), "cid"), "name", J.s(e.getAsJsonObject(), "name")));
        return a;
    }

    JsonObject city(long zoneId, String cid) {
        for (JsonElement e : J.a(zone(zoneId), "citys")) if (J.s(e.getAsJsonObject(), "cid").equals(cid)) return e.getAsJsonObject();
        return null;
    }

    JsonArray regions(long zoneId, String cid) {
        JsonArray a = new JsonArray();
        for (JsonElement e : J.a(city(zoneId, cid), "regions")) a.add(J.obj("rid", J.l(e.getAsJsonObject(), "rid", 0), "name", J.s(e.getAsJsonObject(), "name")));
        return a;
    }

    JsonObject address(Customer c, long id) {
        for (JsonObject a : c.addresses) if (J.l(a, "address_id", 0) == id) return a;
        throw refuse("收货地址不存在");
    }

    /** Adds (id < 0) or replaces an address after checking it; names come from the area ids. */
    JsonObject saveAddress(Customer c, JsonObject body, long id) {
        String name = J.s(body, "fullname"), tel = J.s(body, "shipping_telephone"), street = J.s(body, "address");
        if (J.blank(name)) throw refuse("请填写收货人姓名");
        if (tel == null || !tel.trim().matches("[0-9+\\- ]{7,20}")) throw refuse("请填写正确的联系电话");
        if (J.blank(street)) throw refuse("请填写详细地址");
        long zoneId = J.l(body, "zone_id", 0);
        String cid = J.s(body, "city_id", "");
        long rid = J.l(body, "region_id", 0);
        JsonObject z = zone(zoneId), city = z == null ? null : city(zoneId, cid), region = null;
        for (JsonElement e : J.a(city, "regions")) if (J.l(e.getAsJsonObject(), "rid", 0) == rid) region = e.getAsJsonObject();
        if (region == null) throw refuse("请选择所在地区");
        JsonObject a = J.obj("address_id", id < 0 ? nextAddressId++ : id, "fullname", name.trim(), "shipping_telephone", tel.trim(),
                "address", street.trim(), "street", J.s(body, "street", ""), "postcode", J.s(body, "postcode", ""),
                "city", J.s(city, "name"), "city_id", cid, "region", J.s(region, "name"), "region_id", rid,
                "zone", J.s(z, "name"), "zone_id", zoneId, "country", "中国", "country_id", 44,
                "default", J.b(body, "default", false) || c.addresses.isEmpty() || (id >= 0 && J.b(address(c, id), "default", false)));
        if (J.b(a, "default", false)) for (JsonObject o : c.addresses) o.addProperty("default", false);
        if (id < 0) {
            c.addresses.add(a);
        } else {
            c.addresses.set(c.addresses.indexOf(address(c, id)), a);
            ensureDefault(c);
        }
        return a;
    }

    void deleteAddress(Customer c, long id) {
        c.addresses.remove(address(c, id));
        ensureDefault(c);
    }

    private void ensureDefault(Customer c) {
        for (JsonObject a : c.addresses) if (J.b(a, "default", false)) return;
        if (!c.addresses.isEmpty()) c.addresses.get(0).addProperty("default", true);
    }

    // ---------------------------------------------------------------- coupons and gift cards

    void giveCoupon(Customer c, JsonObject def) {
        if (def == null) return;
        String start = J.s(def, "date_start", J.day(new Date()));
        String end = J.has(def, "valid_days")
                ? J.day(new Date(System.currentTimeMillis() + J.l(def, "valid_days", 30) * 86_400_000L)) : J.s(def, "date_end");
        c.coupons.add(J.obj("coupon_id", J.l(def, "coupon_id", 0), "code", J.s(def, "code"), "name", J.s(def, "name"),
                "type", J.s(def, "type"), "discount", J.d(def, "discount", 0), "total", J.d(def, "total", 0),
                "date_start", start, "date_end", end, "warehouse_id", J.l(def, "warehouse_id", 0), "coupon_status", "0"));
    }

    static boolean expired(JsonObject coupon) {
        return J.s(coupon, "date_end", "9999").compareTo(J.day(new Date())) < 0;
    }

    JsonObject customerCoupons(Customer c) {
        JsonArray unused = new JsonArray(), used = new JsonArray(), expired = new JsonArray();
        for (JsonObject k : c.coupons) {
            if ("1".equals(J.s(k, "coupon_status"))) used.add(k);
            else if (expired(k)) expired.add(k);
            else unused.add(k);
        }
        return J.obj("unused", unused, "used", used, "expired", expired);
    }

    JsonArray couponsFor(Customer c, long warehouseId) {
        JsonArray a = new JsonArray();
        for (JsonObject k : c.coupons) if (usable(k, warehouseId)) a.add(k);
        return a;
    }

    static boolean usable(JsonObject k, long warehouseId) {
        long w = J.l(k, "warehouse_id", 0);
        return "0".equals(J.s(k, "coupon_status")) && !expired(k) && (w == 0 || w == warehouseId);
    }

    /** The customer's unused coupon with this code; a public code is claimed on first use. */
    JsonObject couponForUse(Customer c, String code, long warehouseId) {
        if (J.blank(code)) throw refuse("请输入优惠码");
        for (JsonObject k : c.coupons) if (J.s(k, "code").equalsIgnoreCase(code.trim()) && usable(k, warehouseId)) return k;
        JsonObject def = couponDefs.get(code.trim().toUpperCase());
        boolean had = false;
        for (JsonObject k : c.coupons) had |= J.s(k, "code").equalsIgnoreCase(code.trim());
        if (def == null || !J.b(def, "public", false) || had) throw refuse("优惠券无效或已使用");
        giveCoupon(c, def);
        JsonObject k = c.coupons.get(c.coupons.size() - 1);
        if (!usable(k, warehouseId)) {
            c.coupons.remove(k);
            throw refuse(expired(k) ? "优惠券已过期" : "该优惠券不适用于此仓库");
        }
        return k;
    }

    JsonObject giftCard(String code) {
        return code == null ? null : giftCards.get(code.trim().toUpperCase());
    }

    void bindGiftCard(Customer c, String code) {
        JsonObject g = giftCard(code);
        if (g == null) throw refuse("礼品卡卡密错误");
        if (J.l(g, "customer_id", -1) == c.id) throw refuse("该礼品卡已绑定到您的账号");
        if (J.l(g, "customer_id", -1) >= 0) throw refuse("该礼品卡已被绑定");
        if (J.s(g, "expired_date", "9999").compareTo(J.day(new Date())) < 0) throw refuse("该礼品卡已过期");
        g.addProperty("customer_id", c.id);
    }

    static JsonObject voucherJson(JsonObject g) {
        return J.obj("code", J.s(g, "code"), "balance", J.round2(J.d(g, "balance", 0)), "amount", J.plain(J.d(g, "amount", 0)),
                "active_date", J.s(g, "active_date", ""), "expired_date", J.s(g, "expired_date", ""));
    }

    JsonObject vouchers(Customer c) {
        JsonArray have = new JsonArray(), none = new JsonArray();
        for (JsonObject g : giftCards.values()) {
            if (J.l(g, "customer_id", -1) != c.id) continue;
            (J.d(g, "balance", 0) > 0 ? have : none).add(voucherJson(g));
        }
        return J.obj("have_balance", have, "no_balance", none);
    }
}
