/*
 * Runs as a JUnit test but serves as a start command. It starts FakeServer, finds the app's
 * launcher activity through the package manager, starts it under Robolectric, prints every visible
 * text and writes a PNG screenshot. start drives the flow, and printTexts walks the view tree
 * recursively.
 */
package pep.com.pepep;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import stubserver.FakeServer;

/**
 * The start command (README): starts the backend replacement, opens the launcher that the manifest
 * declares, prints the texts its first screen shows and saves a screenshot to target/launcher.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("backend replacement on proxy port " + FakeServer.start().port());
        // Restricting the query to this package keeps other launcher entries out. The first match
        // is taken, so if several launcher activities exist, the package manager's order decides.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(found.get(0).activityInfo.name);
        Activity activity = Robolectric.buildActivity(cls).setup().get();
        View root = activity.getWindow().getDecorView();
        System.out.println("launcher: " + cls.getName());
        printTexts(root);
        // The decor view is measured and laid out at exactly 720x1280 before drawing, so its size
        // matches the bitmap. NATIVE graphics mode lets the drawing produce real pixels.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The screenshot system property, when set, replaces the default output path.
        File png = new File(System.getProperty("screenshot", "target/launcher.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // Only TextViews that are shown are printed, including subclasses such as Button or
        // EditText. An empty text falls back to the hint, printed as "[hint] null" when no hint is
        // set.
        if (view instanceof TextView && view.isShown()) {
            TextView text = (TextView) view;
            System.out.println("  " + text.getClass().getSimpleName() + ": "
                    + (text.getText().length() > 0 ? text.getText() : "[hint] " + text.getHint()));
        }
        if (view instanceof ViewGroup) {
            // Children are visited in index order, depth first, so texts print in layout-tree
            // order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
