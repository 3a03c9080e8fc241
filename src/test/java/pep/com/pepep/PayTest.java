/*
 * Drives PayActivity and WXPayEntryActivity under Robolectric and checks each outcome in three
 * places: the server's order map for the user (payStatus), the goodsInfo table of the local
 * pep.db, and the shared preferences the activities write. The helpers build a PayActivity the way
 * the order screen does, find an order by its local id, and read goodsIds in sorted order so
 * assertions can compare fixed lists. The free test gets its order intent from ShoppingActivity.
 * The other two tests create orders directly on the server. WeChat results are fed in by calling
 * onResp with a PayResp whose errCode is set by hand.
 */
package pep.com.pepep;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import pep.com.pepep.activity.MainActivity;
import pep.com.pepep.activity.PayActivity;
import pep.com.pepep.activity.wode.DownLoadActivity;
import pep.com.pepep.activity.wode.ShoppingActivity;
import pep.com.pepep.sqlite.MySQL;
import pep.com.pepep.wxapi.WXPayEntryActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** PayActivity: the free path, Alipay and WeChat (both end unpaid), and WXPayEntryActivity's results. */
public class PayTest extends AppTest {
    /**
     * Uses CartTest's account, so CartTest's helpers (openCart, row, total) act on this user's
     * cart.
     */
    private static final String ME = CartTest.ME;

    /**
     * Each order map carries both a local "id", which is matched here, and an "orderId" order
     * number, which travels as the "result" extra.
     */
    private Map<?, ?> order(String id) {
        // A linear scan that returns null when no order matches, so callers pass only ids that
        // came from createOrder or from a started intent.
        for (Object o : (List<?>) server.userState(ME).get("orders")) if (id.equals(((Map<?, ?>) o).get("id"))) return (Map<?, ?>) o;
        return null;
    }

    /** PayActivity as OrderFragment's 去支付 opens it for this order. */
    private PayActivity pay(String id, String total) {
        // "result" carries the server's orderId. The free-path test shows this same value stored
        // in skuOrder against the SKU.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PayActivity.class)
                .putExtra("zongjiage", total).putExtra("orderid", id).putExtra("result", (String) order(id).get("orderId"));
        // setup() runs create, start and resume, so the views exist and are laid out before any
        // click.
        return Robolectric.buildActivity(PayActivity.class, i).setup().get();
    }

    private List<String> goodsInfo() {
        // goodsInfo rows are keyed by the user's "identity" from the server state, not by the
        // mobile number.
        String uid = (String) server.userState(ME).get("identity");
        List<String> ids = new ArrayList<>();
        // Opens the app's database through MySQL as pep.db version 1. try-with-resources closes
        // both the cursor and the database, and ordering by goodsId makes the result independent
        // of insertion order.
        try (SQLiteDatabase db = new MySQL(RuntimeEnvironment.getApplication(), "pep.db", null, 1).getReadableDatabase();
             Cursor c = db.rawQuery("select goodsId from goodsInfo where uid=? order by goodsId", new String[]{uid})) {
            while (c.moveToNext()) ids.add(c.getString(0));
        }
        return ids;
    }

    private static boolean logged(String prefix) {
        // Reads Robolectric's captured log for tag "pepep". The WeChat success callback on a
        // priced order leaves no UI change, so the log is the only way to see that it ran.
        return ShadowLog.getLogsForTag("pepep").stream().anyMatch(l -> l.msg.startsWith(prefix));
    }

    @Test
    public void freeCartOrderIsPaidStoredAndOffersTheDownload() {
        loginAs(ME);
        server.addToCart(ME, "1002");
        server.addToCart(ME, "2002");
        // The cart is expected to show two rows.
        ShoppingActivity cart = CartTest.openCart(new Intent(), 2);
        // 1002 and 2002 together total zero, which sends PayActivity down the free path. The
        // expected text includes a leading space.
        assertEquals(" 0.00元", CartTest.total(cart));
        CartTest.row(cart, 0); // laid out, as on screen
        cart.findViewById(R.id.btn_order).performClick();
        // Order creation is asynchronous. Peeking leaves the intent queued for the next line to
        // take.
        waitFor(() -> shadowOf(cart).peekNextStartedActivity() != null);
        Intent i = shadowOf(cart).getNextStartedActivity();
        String id = i.getStringExtra("orderid");

        // The intent the cart started feeds PayActivity directly, so the extras are the cart's
        // own.
        PayActivity a = Robolectric.buildActivity(PayActivity.class, i).setup().get();
        assertEquals("0.00", ((TextView) a.findViewById(R.id.tv_money)).getText().toString());
        a.findViewById(R.id.but_pay).performClick();
        waitFor(() -> "支付成功，是否立即去下载？".equals(dialogText()));
        assertEquals(1, order(id).get("payStatus"));
        // The cart held 1002 and 2002, yet goodsInfo gets 1002, 1003 and 1005: the bundle 2002 is
        // stored as its parts 1003 and 1005.
        assertEquals(Arrays.asList("1002", "1003", "1005"), goodsInfo());
        SharedPreferences skuOrder = a.getSharedPreferences("skuOrder", Context.MODE_PRIVATE);
        assertEquals(i.getStringExtra("result"), skuOrder.getString("SKU1003", null));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        // The dialog's positive button opens DownLoadActivity and finishes PayActivity.
        assertEquals(DownLoadActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void unpaidOutcomesShowTheirMessageAndLetTheUserRetry() {
        loginAs(ME);
        // A priced order, paid with the total "45.0".
        String id = server.createOrder(ME, "1001", "1003");
        PayActivity a = pay(id, "45.0");
        a.findViewById(R.id.but_pay).performClick(); // Alipay is checked by default
        // The pay button stays disabled while the request runs and is re-enabled only after the
        // failure toast.
        assertFalse(a.findViewById(R.id.but_pay).isEnabled());
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(a.findViewById(R.id.but_pay).isEnabled());
        a.findViewById(R.id.but_pay).performClick();
        // A retry gives a second toast. The test waits for both the toast count and the re-enabled
        // button.
        waitFor(() -> ShadowToast.shownToastCount() == 2 && a.findViewById(R.id.but_pay).isEnabled());
        assertEquals(0, order(id).get("payStatus"));

        // a total the client saw as 0 for a priced order: the server refuses to mark it paid
        PayActivity free = pay(id, "0");
        free.findViewById(R.id.but_pay).performClick();
        waitFor(() -> "购买失败，请稍后再试！".equals(dialogText()));
        assertTrue(free.findViewById(R.id.but_pay).isEnabled());
        assertEquals(0, order(id).get("payStatus"));
        assertTrue(goodsInfo().isEmpty());

        // an order the server does not know
        Intent unknown = new Intent().putExtra("zongjiage", "15").putExtra("orderid", "0").putExtra("result", "NO0");
        PayActivity gone = Robolectric.buildActivity(PayActivity.class, unknown).setup().get();
        gone.findViewById(R.id.but_pay).performClick();
        waitFor(() -> "调用支付宝异常，请稍后再试！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(gone.findViewById(R.id.but_pay).isEnabled());
    }

    @Test
    public void weChatStartsWithoutAppAndTheEntryHandlesItsResults() {
        loginAs(ME);
        String id = server.createOrder(ME, "1003");
        PayActivity a = pay(id, "30.0");
        // rl_2 selects WeChat in place of the default Alipay.
        a.findViewById(R.id.rl_2).performClick();
        a.findViewById(R.id.but_pay).performClick();
        SharedPreferences wx = a.getSharedPreferences("wxOrder", Context.MODE_PRIVATE);
        // The wxOrder file holds the order number under "wxOrder" and the local id under
        // "wxOrderId"; WXPayEntryActivity later reads them.
        waitFor(() -> wx.getString("wxOrder", null) != null);
        assertEquals(id, wx.getString("wxOrderId", null));

        WXPayEntryActivity cancel = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        // errCode -2 means cancel and -1 means failure. Each shows its toast and finishes the
        // entry activity.
        cancel.onResp(resp(-2));
        assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
        assertTrue(cancel.isFinishing());
        WXPayEntryActivity failed = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        failed.onResp(resp(-1));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertTrue(failed.isFinishing());

        // a success WeChat never sends here: the server still refuses to mark the priced order paid
        WXPayEntryActivity ok = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        // errCode 0 starts the business callback, which the log shows. The priced order stays
        // unpaid and the activity stays open.
        ok.onResp(resp(0));
        waitFor(() -> logged("业务回调支付"));
        assertEquals(0, order(id).get("payStatus"));
        assertTrue(goodsInfo().isEmpty());
        assertFalse(ok.isFinishing());

        // the same success for a free order's numbers stores its goods and goes home
        String free = server.createOrder(ME, "1002");
        // Pointing wxOrder at a free order's numbers turns the same success into a real payment.
        // commit() writes synchronously, so the new activity reads the new values.
        wx.edit().putString("wxOrder", (String) order(free).get("orderId")).putString("wxOrderId", free).commit();
        WXPayEntryActivity paid = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        paid.onResp(resp(0));
        waitFor(paid::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(paid).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, order(free).get("payStatus"));
        assertEquals(Arrays.asList("1002"), goodsInfo());
    }

    /**
     * Only errCode is set. The entry activity's branches shown here depend only on it.
     */
    private static PayResp resp(int errCode) {
        PayResp r = new PayResp();
        r.errCode = errCode;
        return r;
    }
}
