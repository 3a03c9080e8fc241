/*
 * Drives the cart screen under Robolectric against the fake backend. Each test logs a user in,
 * fills that user's server-side cart, opens ShoppingActivity and then taps its rows, its
 * select-all box and its delete and order buttons. Helpers read rows by first populating the
 * ListView, pick whichever checkbox a row carries and read the total label, while server.userState
 * reports the cart, orders and coupons the server holds afterwards. Server replies arrive off the
 * main thread, so every step that depends on the network goes through waitFor, which idles the
 * main looper until the expected rows, totals or started activity appear.
 */
package pep.com.pepep;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import pep.com.pepep.activity.PayActivity;
import pep.com.pepep.activity.wode.CouponsActivity;
import pep.com.pepep.activity.wode.ShoppingActivity;
import pep.com.pepep.fragment.UsedFragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cart (ShoppingActivity) and the way back from CouponsActivity into it. */
public class CartTest extends AppTest {
    /**
     * Mobile number used as the account id for loginAs and for every server call in these tests;
     * CouponTest reuses it.
     */
    static final String ME = "13800000000";

    /** Opens the cart as Fragment_MyInfo's ll_gouwuche does (or with the given intent) and waits for its rows. */
    static ShoppingActivity openCart(Intent intent, int rows) {
        // setup() takes the activity through create, start and resume, but its adapter only
        // appears once the cart reply has been handled on the main looper, which is why openCart
        // waits for the row count.
        ShoppingActivity a = Robolectric.buildActivity(ShoppingActivity.class, intent).setup().get();
        ListView lv = a.findViewById(R.id.gridview_shoupping);
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == rows);
        return a;
    }

    static View row(ShoppingActivity a, int i) {
        ListView lv = a.findViewById(R.id.gridview_shoupping);
        // Under Robolectric the ListView has no child views until populateItems builds them from
        // the adapter, so without this step getChildAt returns null.
        shadowOf(lv).populateItems();
        return lv.getChildAt(i);
    }

    static CheckBox check(ShoppingActivity a, int i) {
        View r = row(a, i);
        // A row holds either a cb_dan or a cb_tao box, and the helper returns whichever one the
        // row contains.
        return r.findViewById(R.id.cb_dan) != null ? r.findViewById(R.id.cb_dan) : r.findViewById(R.id.cb_tao);
    }

    static String total(ShoppingActivity a) {
        return ((TextView) a.findViewById(R.id.tv_shopTotalPrice)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private List<String> cart() {
        // userState returns plain objects, so the cart entry is cast to the list of goods ids the
        // server still holds.
        return (List<String>) server.userState(ME).get("cart");
    }

    private static void confirm(String message) {
        // The dialog text is asserted before the positive button is pressed, so a wrong dialog
        // fails the test instead of being accepted.
        assertEquals(message, dialogText());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void totalFollowsTheSelectionAndDeleteRemovesTheCheckedRows() {
        loginAs(ME);
        for (String id : new String[]{"1001", "1003", "2001"}) server.addToCart(ME, id);
        // Every row starts checked, so the total is 30 + 30 + (20 - 5) = 75.
        ShoppingActivity a = openCart(new Intent(), 3); // newest first: 2001 (30), 1003 (30), 1001 (20-5)
        CheckBox all = a.findViewById(R.id.checkbox_all);
        assertEquals(" 75.00元", total(a));
        // Row 2 is item 1001: its price label shows the reduced 15 and its amount label shows the
        // 20 it came from.
        assertEquals("￥15.00", ((TextView) row(a, 2).findViewById(R.id.tv_danpin_price)).getText().toString());
        assertEquals("￥20.00", ((TextView) row(a, 2).findViewById(R.id.tv_danpin_amount2)).getText().toString());

        // Unchecking 1003 leaves 75 - 30 = 45; row 0 stays checked, and the select-all box clears
        // because not every row is checked any more.
        check(a, 1).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(" 45.00元", total(a));
        assertFalse(check(a, 1).isChecked());
        assertTrue(check(a, 0).isChecked());
        assertFalse(all.isChecked());

        // The first click on select-all checks every row again, giving 75; the second click clears
        // them all, giving 0.
        all.performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(" 75.00元", total(a));
        assertTrue(check(a, 1).isChecked());
        all.performClick();
        assertEquals(" 0.00元", total(a));
        // With no row checked, delete shows a toast instead of a confirm dialog, which is why the
        // latest dialog is still null.
        a.findViewById(R.id.tv_determine).performClick();
        assertEquals("购物车里面已经没有商品了", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // Checking 2001 and 1001 again gives 30 + 15 = 45, and delete then asks to confirm 2
        // items.
        check(a, 0).performClick();
        check(a, 2).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(" 45.00元", total(a));
        a.findViewById(R.id.tv_determine).performClick();
        confirm("您确定删除这2件商品吗？");
        // The server cart has to shrink to just 1003 before the list reloads to one row totalling
        // 30.
        waitFor(() -> cart().equals(Collections.singletonList("1003")));
        ListView lv = a.findViewById(R.id.gridview_shoupping);
        waitFor(() -> lv.getAdapter().getCount() == 1 && total(a).equals(" 30.00元"));

        a.findViewById(R.id.tv_determine).performClick();
        confirm("您确定删除这1件商品吗？");
        // Once nothing is left, the total label uses a different number format, and the delete
        // button is hidden afterwards.
        waitFor(() -> cart().isEmpty() && total(a).equals("￥0.0元"));
        waitFor(() -> a.findViewById(R.id.tv_determine).getVisibility() == View.GONE);
    }

    @Test
    public void selectAllAndOrderWithNothingToOrderSayTheCartIsEmpty() {
        loginAs(ME);
        // This activity is used before its cart request has answered, so select-all and order both
        // act on an empty list.
        ShoppingActivity early = Robolectric.buildActivity(ShoppingActivity.class, new Intent()).setup().get();
        ((CheckBox) early.findViewById(R.id.checkbox_all)).performClick(); // before the list has loaded
        early.findViewById(R.id.btn_order).performClick(); // the cart is empty
        assertEquals("购物车里面已经没有商品了", ShadowToast.getTextOfLatestToast());

        server.addToCart(ME, "1001");
        ShoppingActivity a = openCart(new Intent(), 1);
        check(a, 0).performClick();
        shadowOf(getMainLooper()).idle();
        // Clears the toast left over from the first activity, so the next assertion only sees the
        // toast from ordering with nothing checked.
        ShadowToast.reset();
        a.findViewById(R.id.btn_order).performClick(); // nothing selected
        assertEquals("购物车里面已经没有商品了", ShadowToast.getTextOfLatestToast());
        // Ordering with nothing selected must not create any order on the server.
        assertTrue(((List<?>) server.userState(ME).get("orders")).isEmpty());
    }

    @Test
    public void pullToRefreshKeepsTheShownRowsUntilTheNewOnesArrive() throws InterruptedException {
        loginAs(ME);
        server.addToCart(ME, "1001");
        server.addToCart(ME, "1003");
        ShoppingActivity a = openCart(new Intent(), 2);
        // While the reload runs, the old adapter has to keep its two rows; once the looper is
        // idled, the new answer replaces them with the same total of 15 + 30 = 45.
        ListView lv = a.findViewById(R.id.gridview_shoupping);
        ((BGARefreshLayout) a.findViewById(R.id.rl_modulename_refresh)).beginRefreshing();
        Thread.sleep(2000); // the refresh reloads on a background thread after 1 s; its answer waits for the main looper
        assertEquals(2, lv.getAdapter().getCount());
        waitFor(() -> lv.getAdapter().getCount() == 2 && total(a).equals(" 45.00元"));
    }

    @Test
    public void couponChosenFromTheCartLowersTheOrderHandedToPay() {
        loginAs(ME);
        server.addToCart(ME, "1001");
        server.addToCart(ME, "1003");
        ShoppingActivity cart = openCart(new Intent(), 2);
        assertEquals(" 45.00元", total(cart));

        // The coupon entry starts CouponsActivity, and the test builds that activity from the
        // recorded intent because Robolectric does not launch it.
        cart.findViewById(R.id.ll_youhuiquan).performClick();
        Intent toCoupons = shadowOf(cart).getNextStartedActivity();
        assertEquals(CouponsActivity.class.getName(), toCoupons.getComponent().getClassName());
        CouponsActivity coupons = Robolectric.buildActivity(CouponsActivity.class, toCoupons).setup().get();
        Fragment used = coupons.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof UsedFragment).findFirst().get();
        ListView lv = used.getView().findViewById(R.id.lv_coupon);
        waitFor(() -> lv.getAdapter() != null);
        shadowOf(lv).populateItems();
        assertEquals("5", ((TextView) lv.getChildAt(0).findViewById(R.id.tv_couponAmount)).getText().toString());
        // Using the first coupon, worth 5, sends an intent back to ShoppingActivity that carries
        // the choice.
        lv.getChildAt(0).findViewById(R.id.iv_qushiyong).performClick();
        Intent back = shadowOf(coupons).getNextStartedActivity();
        assertEquals(ShoppingActivity.class.getName(), back.getComponent().getClassName());

        ShoppingActivity a = openCart(back, 2);
        // Reopened with that intent, the cart applies the coupon: 45 - 5 = 40.
        waitFor(() -> total(a).equals(" 40.00元"));
        assertEquals("- 5元", ((TextView) a.findViewById(R.id.couponvalue)).getText().toString());
        a.findViewById(R.id.btn_order).performClick();
        // The order is created by a server call, so the pay activity only starts once that reply
        // has been handled.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent pay = shadowOf(a).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        // The pay screen receives the reduced 40 as a string extra.
        assertEquals(40.0, Double.parseDouble(pay.getStringExtra("zongjiage")), 0);
        assertTrue(a.findViewById(R.id.btn_order).isEnabled());

        Map<String, Object> state = server.userState(ME);
        Map<?, ?> order = (Map<?, ?>) ((List<?>) state.get("orders")).get(0);
        // The pay intent's orderid and result must match the id and orderId of the order the
        // server stored; the server then marks the coupon with status 1 and empties the cart.
        assertEquals(pay.getStringExtra("orderid"), order.get("id"));
        assertEquals(pay.getStringExtra("result"), order.get("orderId"));
        assertEquals(40.0, (Double) order.get("actualPayAmount"), 0);
        assertEquals(1, ((Map<?, ?>) ((List<?>) state.get("coupons")).get(0)).get("status"));
        assertTrue(((List<?>) state.get("cart")).isEmpty());
    }

    @Test
    public void activationCodeIsRefusedAndNothingIsOrdered() {
        loginAs(ME);
        server.addToCart(ME, "1001");
        ShoppingActivity a = openCart(new Intent(), 1);
        ((EditText) row(a, 0).findViewById(R.id.et_name_danpin)).setText("PEP1-2345");
        a.findViewById(R.id.btn_order).performClick();
        waitFor(() -> "激活码无效".equals(dialogText()));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(((List<?>) server.userState(ME).get("orders")).isEmpty());
        assertEquals(Arrays.asList("1001"), cart());
    }
}
