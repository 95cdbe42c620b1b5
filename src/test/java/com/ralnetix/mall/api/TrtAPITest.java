package com.ralnetix.mall.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ralnetix.mall.MallTestCase;
import com.ralnetix.mall.app.TrtApp;
import com.ralnetix.mall.model.Account;
import com.ralnetix.mall.model.Cart;
import com.ralnetix.mall.model.CartTotalsItem;
import com.ralnetix.mall.model.LoginType;
import com.ralnetix.mall.model.Product;
import com.ralnetix.mall.tasks.GetAndSaveSessionTask;
import com.ralnetix.mall.utils.AccountPrefsUtils;
import com.ralnetix.mall.utils.JsonUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The app's API layer against the stand-in server: session, login, cart. */
public class TrtAPITest extends MallTestCase {

    @Test
    public void getAndSaveSessionTaskStoresANewSession() {
        assertFalse(TrtApp.isSession());
        new GetAndSaveSessionTask(RuntimeEnvironment.getApplication()).execute();
        waitUntil("a session", TrtApp::isSession);
        assertEquals(TrtApp.getSession(), AccountPrefsUtils.getSession());
    }

    @Test
    public void loginRefusesAWrongPasswordAndReturnsTheAccountForTheRightOne() {
        JsonObject refused = JsonUtils.getJsonObject(
                TrtApp.api().login("13800000000", "wrong", LoginType.password).getBody());
        assertFalse(JsonUtils.getBoolean(refused, "success", true));
        assertNotNull(JsonUtils.getString(refused, "error", null));

        JsonObject accepted = JsonUtils.getJsonObject(
                TrtApp.api().login("13800000000", "123456", LoginType.password).getBody());
        assertTrue(JsonUtils.getBoolean(accepted, "success", false));
        Account account = TrtApp.json().deserialize(
                JsonUtils.getJSONObject(accepted, "data"), Account.class);
        assertEquals("13800000000", account.getTelephone());
        assertTrue(account.getCustomerId() >= 0);
    }

    @Test
    public void cartRoundTripAddsChangesQuantityAndTotals() {
        assertTrue(ok(TrtApp.api().addCart(101, new HashMap<String, String>(), 2, 0)));
        Product line = carts().get(0).getProducts().get(0);
        assertEquals(101, line.getProductId());
        assertEquals(2, line.getQuantity());

        assertTrue(ok(TrtApp.api().changeCartQuantity(line.getKey(), 3)));
        Cart cart = carts().get(0);
        assertEquals(3, cart.getProducts().get(0).getQuantity());
        assertEquals(3 * 109f, total(cart, "sub_total"), 0.01f);
        // A tax under the 50 yuan limit is waived.
        assertTrue(cart.getTotalTaxes() > 0 && cart.getTotalTaxes() < 50);
        assertEquals(3 * 109f, total(cart, "total"), 0.01f);
    }

    private static boolean ok(Response response) {
        return JsonUtils.getBoolean(JsonUtils.getJsonObject(response.getBody()), "success", false);
    }

    private static ArrayList<Cart> carts() {
        JsonArray data = JsonUtils.getJsonArray(JsonUtils.getJsonObject(TrtApp.api().getCarts().getBody()), "data");
        return TrtApp.json().deserialize(data, new TypeToken<ArrayList<Cart>>() {}.getType());
    }

    private static float total(Cart cart, String code) {
        for (CartTotalsItem item : cart.getTotals()) {
            if (code.equals(item.getCode())) {
                return item.getPrice();
            }
        }
        return 0;
    }
}
