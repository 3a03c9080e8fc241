/*
 * Covers the coupon tabs of CouponsActivity and the points mall of InteGrActivity. Each tab is a
 * fragment whose ListView fills from a server reply, so the list helper first waits for the
 * fragment to be attached, then for its adapter to hold the expected row count, and then populates
 * the children that text reads. One coupon is spent by posting directly to the server's
 * createOrder endpoint with the stored session. server.userState then reports the points and
 * coupons the server holds.
 */
package pep.com.pepep;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import pep.com.pepep.activity.MainActivity;
import pep.com.pepep.activity.wode.CouponsActivity;
import pep.com.pepep.activity.wode.InteGrActivity;
import pep.com.pepep.fragment.BeenFragment;
import pep.com.pepep.fragment.FailureFragment;
import pep.com.pepep.fragment.JifenshangchengFragment;
import pep.com.pepep.fragment.UsedFragment;
import pep.com.pepep.fragment.WodeduihuanFragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The coupon tabs (CouponsActivity) and points (InteGrActivity). */
public class CouponTest extends AppTest {
    private static final String ME = CartTest.ME;

    private static ListView list(FragmentActivity a, Class<?> tab, int id, int rows) {
        // A tab's fragment is added only after switching tabs, so the fragment itself may not
        // exist yet.
        waitFor(() -> a.getSupportFragmentManager().getFragments().stream().anyMatch(tab::isInstance));
        Fragment f = a.getSupportFragmentManager().getFragments().stream().filter(tab::isInstance).findFirst().get();
        ListView lv = f.getView().findViewById(id);
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == rows);
        // Builds the child rows so that getChildAt works both in text and in the click calls.
        shadowOf(lv).populateItems();
        return lv;
    }

    private static String text(ListView lv, int row, int id) {
        return ((TextView) lv.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** Uses coupon 5001 on an order of 1001 through the server's createOrder, as the cart would. */
    private static void useCoupon5001() throws Exception {
        SharedPreferences p = RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // The utoken fields come from the userInfo preferences written by loginAs, so the request
        // carries the same session as the app; it orders one good, 1001, with coupon 5001.
        String body = "{\"utoken\":{\"identity\":\"" + p.getString("identity", "") + "\",\"primary\":\"" + p.getString("primary", "")
                + "\",\"token\":\"" + p.getString("token", "") + "\"},\"params\":{\"couponId\":\"5001\",\"ids\":\"\","
                + "\"goodArrays\":[{\"goodsId\":\"1001\",\"codeStr\":\"noactive\",\"goodsType\":\"0\"}]}}";
        // Only the response code is checked here; the effect of the order is read back through the
        // tabs.
        HttpURLConnection c = (HttpURLConnection) new URL("http://203.0.113.10:8080/pep_settlement/pep/api/order/createOrder").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
    }

    @Test
    public void tabsListUsableUsedAndExpiredCoupons() throws Exception {
        loginAs(ME);
        server.addCoupon(ME, "7002");
        server.addCoupon(ME, "7003");
        server.addCoupon(ME, "7001");
        useCoupon5001();
        Intent fromMyTab = new Intent().putExtra("type", "2"); // as Fragment_MyInfo's ll_coupons
        CouponsActivity a = Robolectric.buildActivity(CouponsActivity.class, fromMyTab).setup().get();

        // The usable tab lists two coupons.
        ListView usable = list(a, UsedFragment.class, R.id.lv_coupon, 2);
        assertEquals("5", text(usable, 0, R.id.tv_couponAmount));
        assertEquals("20", text(usable, 1, R.id.tv_couponAmount));
        assertEquals("至2099-12-31", text(usable, 1, R.id.tv_zhi));
        // Opened with type "2", using a coupon leads to MainActivity, whereas the cart's coupon
        // entry leads back to ShoppingActivity.
        usable.getChildAt(1).findViewById(R.id.iv_qushiyong).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        a.findViewById(R.id.rb_been).performClick();
        // The used tab lists the one coupon spent by useCoupon5001.
        ListView used = list(a, BeenFragment.class, R.id.lv_coupon, 1);
        assertEquals("5", text(used, 0, R.id.tv_yi_couponAmount));

        a.findViewById(R.id.rb_failure).performClick();
        // The expired tab lists two coupons.
        ListView expired = list(a, FailureFragment.class, R.id.lv_coupon, 2);
        assertEquals("至2018-12-31", text(expired, 1, R.id.tv_qi_shixiao));
    }

    @Test
    public void pointsBuyACouponUntilTheyRunShort() {
        loginAs(ME);
        InteGrActivity a = Robolectric.buildActivity(InteGrActivity.class).setup().get();
        TextView points = a.findViewById(R.id.tv_jifen_obj);
        // The balance label shows 100 once the server answers.
        waitFor(() -> "100".equals(points.getText().toString()));
        ListView mall = list(a, JifenshangchengFragment.class, R.id.lv_jifen, 3);
        assertEquals("20元券", text(mall, 1, R.id.tv_name));
        assertEquals("150", text(mall, 1, R.id.tv_jifen));

        // Redeeming row 0 takes the balance from 100 to 50, so that coupon costs 50, and the
        // server adds it to the user's coupons.
        mall.getChildAt(0).findViewById(R.id.but_duihuan).performClick();
        waitFor(() -> "兑换成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("50", points.getText().toString());
        Map<String, Object> state = server.userState(ME);
        assertEquals(50, state.get("points"));
        assertEquals(3, ((List<?>) state.get("coupons")).size());

        // Row 1 costs 150, more than the remaining 50, so the server refuses it and the balance
        // stays at 50 both on screen and on the server.
        mall.getChildAt(1).findViewById(R.id.but_duihuan).performClick();
        waitFor(() -> "积分不足".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("50", points.getText().toString());
        assertEquals(50, server.userState(ME).get("points"));

        a.findViewById(R.id.rb_duihuan).performClick();
        // The exchanged tab lists two coupons, and their use button is shown.
        ListView mine = list(a, WodeduihuanFragment.class, R.id.lv_coupon, 2);
        assertEquals(View.VISIBLE, mine.getChildAt(0).findViewById(R.id.iv_qushiyong).getVisibility());
    }
}
