/*
 * Robolectric tests for MyOrderOActivity's three tabs (MerchantFragment, OrderFragment and
 * EvaluationFragment), the EvaluationActivity order detail and the evaluation screens. twoOrders
 * seeds the server with a paid order and a newer unpaid one; order then reads a record back from
 * the server's user state, so deletions and evaluation marks are checked where they are stored.
 * list waits until a tab's ListView holds an exact number of rows and lays them out, so getChildAt
 * works; rowItems turns a row into a comparable string. Intents captured from the shadow are
 * checked for their extras or replayed to build the next screen.
 */
package pep.com.pepep;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import pep.com.pepep.activity.PayActivity;
import pep.com.pepep.activity.wode.EvaluationActivity;
import pep.com.pepep.activity.wode.MyOrderOActivity;
import pep.com.pepep.activity.wode.ToEvaluationActivity;
import pep.com.pepep.activity.wode.TooutEvaluationActivity;
import pep.com.pepep.fragment.EvaluationFragment;
import pep.com.pepep.fragment.MerchantFragment;
import pep.com.pepep.fragment.OrderFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My orders (MyOrderOActivity's tabs, order detail) and evaluating. */
public class OrderTest extends AppTest {
    /**
     * The same user as CartTest, so both suites read the same server-side account.
     */
    private static final String ME = CartTest.ME;
    /**
     * Filled by twoOrders, which each test that uses them calls first.
     */
    private String paid, unpaid;

    /** A paid free order (1002 and package 2002 = 1003, 1005), then a newer unpaid one of two goods (1001, 1003). */
    private void twoOrders() {
        loginAs(ME);
        paid = server.createOrder(ME, "1002", "2002");
        // Paying only the first order leaves the later one as the single unpaid order, so it is
        // listed first.
        server.payFreeOrder(ME, paid);
        unpaid = server.createOrder(ME, "1001", "1003");
    }

    private Map<?, ?> order(String id) {
        // A linear scan over the user's orders by their "id" field; a missing order gives null,
        // which the tests use to detect a deletion.
        for (Object o : (List<?>) server.userState(ME).get("orders")) if (id.equals(((Map<?, ?>) o).get("id"))) return (Map<?, ?>) o;
        return null;
    }

    private static ListView list(MyOrderOActivity a, Class<?> tab, int id, int rows) {
        // Takes the first fragment of the tab's class; get() throws if no such fragment has been
        // added, so the tab must exist before this call.
        Fragment f = a.getSupportFragmentManager().getFragments().stream().filter(tab::isInstance).findFirst().get();
        ListView lv = f.getView().findViewById(id);
        // Waits for an exact count, so a list that is still loading or has grown fails the wait
        // instead of being read half-filled.
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == rows);
        // Laying the items out creates the child views that getChildAt returns.
        shadowOf(lv).populateItems();
        return lv;
    }

    private static View item(Adapter items, int i) {
        // Renders position i with no parent, which is enough to read the texts of an item.
        return items.getView(i, null, null);
    }

    /** A row's 共N件商品, then its item grid's names (the middle part of a name with '#'). */
    private static String rowItems(View row, int grid) {
        Adapter items = ((GridView) row.findViewById(grid)).getAdapter();
        StringBuilder s = new StringBuilder(text(row, R.id.tv_type));
        for (int i = 0; i < items.getCount(); i++) {
            String[] name = text(item(items, i), R.id.tv_taocan_goodsName).split("\n");
            // Keeps the middle line of a multi-line name: a three-line name yields line index 1, a
            // single-line name index 0.
            s.append(", ").append(name[name.length / 2]);
        }
        return s.toString();
    }

    @Test
    public void tabsListTheOrdersEachRowWithItsOwnItems() {
        twoOrders();
        // A third, unpaid order with package 2001 and good 1008; it is the newest, so it becomes
        // row 0 of the all tab.
        String withPkg = server.createOrder(ME, "2001", "1008");
        MyOrderOActivity a = Robolectric.buildActivity(MyOrderOActivity.class).setup().get();

        ListView all = list(a, MerchantFragment.class, R.id.gridview_dingdan_quanbu, 3);
        View newest = all.getChildAt(0);
        assertEquals("共3件商品, 初中物理八年级上册点读, 英语 三年级 上册, 英语 三年级 下册", rowItems(newest, R.id.gv_quanbu_item));
        assertEquals("共2件商品, 英语 三年级 上册, 数学 四年级 上册", rowItems(all.getChildAt(1), R.id.gv_quanbu_item));
        assertEquals("共3件商品, 语文 三年级 上册, 数学 四年级 上册, 数学 四年级 上册", rowItems(all.getChildAt(2), R.id.gv_quanbu_item));
        assertEquals("实付款:￥50.00", text(newest, R.id.tv_PayAmount));
        assertEquals("去支付", text(newest, R.id.but_topay_danpin));
        // The first item of the newest row must show ￥22.00.
        assertEquals("￥22.00", text(item(((GridView) newest.findViewById(R.id.gv_quanbu_item)).getAdapter(), 0), R.id.tv_taocan_amount));
        Button payLater = all.getChildAt(2).findViewById(R.id.but_topay_danpin);
        assertEquals("去评价", payLater.getText().toString());
        // The paid order's button reads 去评价 but is disabled in the all tab.
        assertFalse(payLater.isEnabled());
        newest.findViewById(R.id.but_topay_danpin).performClick();
        Intent pay = shadowOf(a).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(withPkg, pay.getStringExtra("orderid"));
        // The result extra carries the server's orderId field, while orderid carries the order's
        // own id.
        assertEquals(order(withPkg).get("orderId"), pay.getStringExtra("result"));
        // The total is sent as a string and must parse to 50.0 exactly.
        assertEquals(50.0, Double.parseDouble(pay.getStringExtra("zongjiage")), 0);

        // The evaluation tab lists the paid order's goods one per line, the package 2002 split
        // into its members, giving three lines.
        ListView toEval = list(a, EvaluationFragment.class, R.id.gridview_dingdan_daipingjia, 3);
        View pkgLine = toEval.getAdapter().getView(1, null, toEval);
        assertTrue(text(pkgLine, R.id.tv_goodsName).contains("数学"));
        pkgLine.findViewById(R.id.btn_amount).performClick();
        Intent eval = shadowOf(a).getNextStartedActivity();
        assertEquals(ToEvaluationActivity.class.getName(), eval.getComponent().getClassName());
        assertEquals("1003", eval.getStringExtra("id"));
        assertEquals("2002", eval.getStringExtra("pkgId"));

        // Only the two unpaid orders, newest first.
        ListView toPay = list(a, OrderFragment.class, R.id.gridview_dingdan_daizhifu, 2);
        assertEquals("共3件商品, 初中物理八年级上册点读, 英语 三年级 上册, 英语 三年级 下册", rowItems(toPay.getChildAt(0), R.id.gv_item));
        assertEquals("共2件商品, 英语 三年级 上册, 数学 四年级 上册", rowItems(toPay.getChildAt(1), R.id.gv_item));
        toPay.getChildAt(0).findViewById(R.id.but_delete_danpin).performClick();
        waitFor(() -> "订单删除成功！".equals(ShadowToast.getTextOfLatestToast()));
        // After the success toast, the server no longer holds the order and the tab has dropped
        // its row.
        assertEquals(null, order(withPkg));
        assertEquals(1, toPay.getAdapter().getCount());
    }

    @Test
    public void detailOfAnOrderPaysItOrLeadsToItsEvaluation() {
        twoOrders();
        MyOrderOActivity a = Robolectric.buildActivity(MyOrderOActivity.class).setup().get();
        ListView toPay = list(a, OrderFragment.class, R.id.gridview_dingdan_daizhifu, 1);
        GridView lines = toPay.getChildAt(0).findViewById(R.id.gv_item);
        // Clicking with a null view works only because the tap reads the position alone.
        lines.performItemClick(null, 0, 0);
        EvaluationActivity detail = Robolectric.buildActivity(EvaluationActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        ListView detailLines = detail.findViewById(R.id.gridview_dingdan_xiangqing);
        waitFor(() -> detailLines.getAdapter() != null);
        assertEquals(2, detailLines.getAdapter().getCount());
        // The detail formats the amount as ￥45.0, unlike the list's two decimals.
        assertEquals("￥45.0", text(detail.getWindow().getDecorView(), R.id.actualPayAmonut));
        assertEquals(order(unpaid).get("orderId"), text(detail.getWindow().getDecorView(), R.id.orderId));
        detail.findViewById(R.id.but_to_evaluate).performClick();
        Intent pay = shadowOf(detail).getNextStartedActivity();
        assertEquals(unpaid, pay.getStringExtra("orderid"));
        assertEquals(order(unpaid).get("orderId"), pay.getStringExtra("result"));

        Intent paidDetail = new Intent().putExtra("id", paid).putExtra("type", "2"); // as MerchantFragment's item tap
        EvaluationActivity done = Robolectric.buildActivity(EvaluationActivity.class, paidDetail).setup().get();
        waitFor(() -> ((ListView) done.findViewById(R.id.gridview_dingdan_xiangqing)).getAdapter() != null);
        // A paid order's detail labels its button 去评价 and leads to TooutEvaluationActivity rather
        // than payment.
        assertEquals("去评价", text(done.getWindow().getDecorView(), R.id.but_to_evaluate));
        done.findViewById(R.id.but_to_evaluate).performClick();
        Intent toout = shadowOf(done).getNextStartedActivity();
        assertEquals(TooutEvaluationActivity.class.getName(), toout.getComponent().getClassName());
        assertEquals(paid, toout.getStringExtra("id"));
    }

    @Test
    public void payInTheDetailBeforeItHasLoadedDoesNothing() {
        twoOrders();
        Intent unpaidDetail = new Intent().putExtra("id", unpaid).putExtra("type", "1"); // as OrderFragment's item tap
        // Only create() is run, so the order/get reply has not been handled when the button is
        // clicked.
        EvaluationActivity detail = Robolectric.buildActivity(EvaluationActivity.class, unpaidDetail).create().get();
        detail.findViewById(R.id.but_to_evaluate).performClick(); // order/get has not answered yet
        assertNull(shadowOf(detail).getNextStartedActivity());
        // After the reply arrives the same button starts the payment with the order's id.
        waitFor(() -> ((ListView) detail.findViewById(R.id.gridview_dingdan_xiangqing)).getAdapter() != null);
        detail.findViewById(R.id.but_to_evaluate).performClick();
        assertEquals(unpaid, shadowOf(detail).getNextStartedActivity().getStringExtra("orderid"));
    }

    @Test
    public void detailOfAnOrderDeletedInAnotherTabSaysItFailed() {
        twoOrders();
        MyOrderOActivity a = Robolectric.buildActivity(MyOrderOActivity.class).setup().get();
        ListView all = list(a, MerchantFragment.class, R.id.gridview_dingdan_quanbu, 2);
        ListView toPay = list(a, OrderFragment.class, R.id.gridview_dingdan_daizhifu, 1);
        toPay.getChildAt(0).findViewById(R.id.but_delete_danpin).performClick();
        // The server must have dropped the order before the all tab's stale row is opened.
        waitFor(() -> order(unpaid) == null);
        ((GridView) all.getChildAt(0).findViewById(R.id.gv_quanbu_item)).performItemClick(null, 0, 0); // the all tab still shows it
        EvaluationActivity detail = Robolectric.buildActivity(EvaluationActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        // The detail of an order that no longer exists shows this failure dialog, and its button
        // then starts nothing.
        waitFor(() -> "订单详情获取失败".equals(dialogText()));
        detail.findViewById(R.id.but_to_evaluate).performClick();
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void pullToRefreshKeepsEachTabsRowsUntilTheNewOnesArrive() throws InterruptedException {
        twoOrders();
        MyOrderOActivity a = Robolectric.buildActivity(MyOrderOActivity.class).setup().get();
        ListView all = list(a, MerchantFragment.class, R.id.gridview_dingdan_quanbu, 2);
        ListView toPay = list(a, OrderFragment.class, R.id.gridview_dingdan_daizhifu, 1);
        // Waiting for the evaluation tab too keeps its first load from running alongside the
        // refreshes below.
        list(a, EvaluationFragment.class, R.id.gridview_dingdan_daipingjia, 3); // its own refresh is done
        for (ListView lv : new ListView[]{all, toPay}) {
            ((BGARefreshLayout) lv.getParent()).beginRefreshing();
        }
        Thread.sleep(3000); // the refreshes reload one after the other on a background thread, each after 1 s; their answers wait for the main looper
        // Both tabs must still hold their rows once the refreshed answers have been applied.
        assertEquals(2, all.getAdapter().getCount());
        assertEquals(1, toPay.getAdapter().getCount());
    }

    @Test
    public void evaluatingAnOrderLineNeedsTextAndMarksTheLine() {
        twoOrders();
        TooutEvaluationActivity lines = Robolectric.buildActivity(TooutEvaluationActivity.class,
                new Intent().putExtra("id", paid)).setup().get();
        ListView lv = lines.findViewById(R.id.listview);
        waitFor(() -> lv.getAdapter() != null);
        // The paid order has three lines: 1002 and the two members of package 2002.
        assertEquals(3, lv.getAdapter().getCount());
        View line = lv.getAdapter().getView(1, null, lv);
        assertEquals("￥30元", text(line, R.id.tv_amount));
        line.findViewById(R.id.but_qu).performClick();
        Intent i = shadowOf(lines).getNextStartedActivity();
        assertEquals("1003", i.getStringExtra("id"));

        ToEvaluationActivity e = Robolectric.buildActivity(ToEvaluationActivity.class, i).setup().get();
        e.findViewById(R.id.bar_close).performClick();
        // Submitting with no text shows this toast and keeps the screen open.
        assertEquals("没有写评论", ShadowToast.getTextOfLatestToast());
        assertFalse(e.isFinishing());
        ((EditText) e.findViewById(R.id.et_feedback)).setText("讲解清楚");
        e.findViewById(R.id.bar_close).performClick();
        // With text the submit finishes the activity once the server has answered.
        waitFor(e::isFinishing);
        Map<?, ?> view = (Map<?, ?>) order(paid).get("lines");
        // The first package in lines holds its own pkgList of members, where each member keeps its
        // own iseval flag.
        List<?> members = (List<?>) ((Map<?, ?>) ((List<?>) view.get("pkgList")).get(0)).get("pkgList");
        assertEquals("T", ((Map<?, ?>) members.get(0)).get("iseval"));
        assertEquals("F", ((Map<?, ?>) members.get(1)).get("iseval"));
        // Only member 1003 is marked T; the order-level flag stays F while other lines are still
        // unevaluated.
        assertEquals("F", view.get("iseval"));
    }
}
