package com.ralnetix.mall;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralnetix.mall.activities.MyOrdersActivity;
import com.ralnetix.mall.adapters.ProductsAdapter;
import com.ralnetix.mall.api.Response;
import com.ralnetix.mall.app.TrtApp;
import com.ralnetix.mall.fragments.OrderListWaitPayFragment;
import com.ralnetix.mall.model.Account;
import com.ralnetix.mall.model.LoginType;
import com.ralnetix.mall.utils.AccountPrefsUtils;
import com.ralnetix.mall.utils.JsonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import mallserver.MallServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: one stand-in server per test JVM, started before any app class reads
 * the base URL, and set back to its data file before each test, as is the app's own state.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MallTestCase {

    protected static final MallServer server = startServer();

    private static MallServer startServer() {
        try {
            MallServer started = new MallServer(0);
            System.setProperty("mall.base.url", started.baseUrl());
            return started;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The app keeps its preferences and session in static fields, which outlive one test. */
    @Before
    public void resetServerAndApp() {
        server.reset();
        TrtApp.clearData();
        TrtApp.setCartCount(0);
    }

    /** The app's background work of a test ends within it, so that none of it reaches the next test. */
    @After
    public void finishTasks() {
        waitForTasks();
    }

    /** Runs the main looper, while the app's background work goes on, until the condition holds. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Runs the main looper until no AsyncTask of the app is running or queued and nothing is left to deliver. */
    protected static void waitForTasks() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitUntil("the app's background tasks", () -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
                && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Starts, as the system would, the activity that the given one started last; checks its class. */
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** Logs the data file's customer in (13800000000 / 123456) and saves the account, as LoginActivity does. */
    protected static Account logInSampleCustomer() {
        Response response = TrtApp.api().login("13800000000", "123456", LoginType.password);
        Account account = TrtApp.json().deserialize(
                JsonUtils.getJSONObject(JsonUtils.getJsonObject(response.getBody()), "data"), Account.class);
        AccountPrefsUtils.saveAccount(account);
        return account;
    }

    /** Orders one of each product from warehouse 1 to address 1 with the first shipping method; returns its id. */
    protected static String placeOrder(long... productIds) {
        for (long id : productIds) {
            TrtApp.api().addCart(id, new HashMap<String, String>(), 1, 0);
        }
        TrtApp.api().postShippingAddress(1);
        JsonObject methods = data(TrtApp.api().getShippingMethods().getBody()).getAsJsonObject("shipping_methods");
        JsonObject quote = first(first(methods).getAsJsonObject("quote"));
        TrtApp.api().postShippingMethod(quote.get("code").getAsString());
        return data(TrtApp.api().postConfirm(1).getBody()).get("order_id").getAsString();
    }

    private static JsonObject data(String body) {
        return JsonUtils.getJSONObject(JsonUtils.getJsonObject(body), "data");
    }

    private static JsonObject first(JsonObject map) {
        return map.entrySet().iterator().next().getValue().getAsJsonObject();
    }

    /** The first view, depth first from root, that is a TextView showing exactly the text; null when none. */
    protected static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The non-empty texts of the visible TextViews under the view, in tree order, each followed by " | ". */
    protected static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** The order list of the given status tab of the orders screen. */
    protected static RecyclerView orderList(MyOrdersActivity orders, int status) {
        for (Fragment f : orders.getSupportFragmentManager().getFragments()) {
            if (f instanceof OrderListWaitPayFragment && f.getArguments().getInt("status") == status) {
                return (RecyclerView) f.getView().findViewById(R.id.recyclerView_mine_order_wait_pay);
            }
        }
        throw new AssertionError("no tab of status " + status);
    }

    /** The names of the products that a product list shows, headers left out. */
    protected static List<String> productNames(RecyclerView list) {
        ProductsAdapter adapter = (ProductsAdapter) list.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (!adapter.isHeader(i)) {
                names.add(adapter.getItem(i).getName());
            }
        }
        return names;
    }
}
