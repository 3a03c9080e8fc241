/*
 * Drives the customer service screen and the feedback form through Robolectric. Rows and buttons
 * are clicked, and the main looper is idled so dialogs and toasts appear. Each outcome is read
 * from the intent that was started, the latest dialog or toast, or the test server's per-user
 * state. The dial test confirms both service numbers and cancels the first one once before
 * confirming it. The feedback test walks the refusals in the order the form checks them, type
 * first and then length, before a valid submission is stored.
 */
package pep.com.pepep;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.hhl.library.FlowTagLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import pep.com.pepep.activity.CustomerServiceActivity;
import pep.com.pepep.activity.FeedbackActivity;
import pep.com.pepep.http.Urls;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Customer service (feedback, problems page, call dialog) and feedback. */
public class CustomerServiceTest extends AppTest {

    /** Both service numbers ask first, then open the dialer with that number; problems opens ABOUT5, titled as its row. */
    @Test
    public void serviceScreenDialsAndOpensProblems() throws Exception {
        CustomerServiceActivity cs = Robolectric.buildActivity(CustomerServiceActivity.class).setup().get();
        cs.findViewById(R.id.rl_problems).performClick();
        // The problems row starts its web page activity straight from the click, so the next
        // started intent is read without idling the looper.
        assertEquals(Urls.ABOUT5, MyInfoTest.loadedUrl(shadowOf(cs).getNextStartedActivity()));
        MyInfoTest.assertTitledAsItsRow(cs.findViewById(R.id.rl_problems), Urls.ABOUT5);

        int[] buttons = {R.id.but_service, R.id.but_service2};
        String[] numbers = {"010-00000001", "010-00000002"};
        // Index i pairs each button with the number its dialog must show. Only the first button, i
        // == 0, also goes through the cancel path.
        for (int i = 0; i < 2; i++) {
            cs.findViewById(buttons[i]).performClick();
            // Idling lets the dialog be shown before ShadowDialog.getLatestDialog reads it.
            // Without this, the previous dialog or null could come back.
            shadowOf(getMainLooper()).idle();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(numbers[i], dialogText());
            if (i == 0) {
                // Cancelling must start nothing, which is checked next. The dialog is then opened
                // again so the positive button is pressed on a fresh dialog.
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
                shadowOf(getMainLooper()).idle();
                assertNull(shadowOf(cs).getNextStartedActivity());
                cs.findViewById(buttons[i]).performClick();
                shadowOf(getMainLooper()).idle();
                dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            }
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(getMainLooper()).idle();
            Intent dial = shadowOf(cs).getNextStartedActivity();
            // Confirming opens the dialer with the number filled in rather than calling it. For i
            // = 0 the data is "tel:010-00000001".
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertEquals("tel:" + numbers[i], dial.getData().toString());
        }
    }

    /** Feedback from the service screen: no type or text under 5 characters is refused; then it is saved. */
    @Test
    public void feedbackNeedsTypeAndFiveCharacters() {
        loginAs("13800000000");
        CustomerServiceActivity cs = Robolectric.buildActivity(CustomerServiceActivity.class).setup().get();
        cs.findViewById(R.id.rl_feedback).performClick();
        FeedbackActivity fb = ProfileTest.open(shadowOf(cs).getNextStartedActivity());
        FlowTagLayout tags = fb.findViewById(R.id.color_flow_layout);
        assertEquals(3, tags.getChildCount());
        EditText text = fb.findViewById(R.id.et_feedback);
        // "页面打不开了" has six characters, already more than five. The toast seen next can therefore
        // come only from the missing type.
        text.setText("页面打不开了");
        fb.findViewById(R.id.bar_close).performClick();
        assertEquals("请选择反馈类型", ShadowToast.getTextOfLatestToast());

        // Two tags are tapped in a row, and the saved fbType below is "1". So after tapping tags 0
        // and 1, the later tap is the one that counts.
        tags.getChildAt(0).performClick();
        tags.getChildAt(1).performClick();
        // "太慢了" has three characters. With a type now chosen, the length check is the one that
        // fails.
        text.setText("太慢了");
        fb.findViewById(R.id.bar_close).performClick();
        assertEquals("反馈内容必须大于5个字符!", ShadowToast.getTextOfLatestToast());
        // Idles so that any request already sent would have reached the server before its feedback
        // list is checked empty and the screen is checked still open.
        shadowOf(getMainLooper()).idle();
        assertTrue(((List<?>) server.userState("13800000000").get("feedback")).isEmpty());
        assertFalse(fb.isFinishing());

        // "视频播放太慢了" has seven characters, so it passes. A successful submit finishes the activity,
        // and waitFor polls until it does.
        text.setText("视频播放太慢了");
        fb.findViewById(R.id.bar_close).performClick();
        waitFor(fb::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        Map<?, ?> saved = (Map<?, ?>) ((List<?>) server.userState("13800000000").get("feedback")).get(0);
        assertEquals("1", saved.get("fbType"));
        assertEquals("视频播放太慢了", saved.get("fbCont"));

        // a tapped tag tapped again leaves no type
        FeedbackActivity again = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // A newly built FeedbackActivity starts with no tag selected, so nothing carries over from
        // the screen above.
        FlowTagLayout tags2 = again.findViewById(R.id.color_flow_layout);
        tags2.getChildAt(2).performClick();
        tags2.getChildAt(2).performClick();
        ((EditText) again.findViewById(R.id.et_feedback)).setText("视频播放太慢了");
        again.findViewById(R.id.bar_close).performClick();
        assertEquals("请选择反馈类型", ShadowToast.getTextOfLatestToast());
    }
}
