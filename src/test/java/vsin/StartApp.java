/*
 * Starts the config, notifications and processing servers from the test sources and binds the
 * licensing service, then launches whatever activity the package's launch intent names under
 * Robolectric. It pumps the main looper until the loads settle, then prints the title, each row of
 * the groups list and every showing dialog. It also paints the window, with the dialogs centred on
 * top, into a PNG in the build folder. StubServer.stop runs in the finally block, so the servers
 * close even when a step throws. Other tests call licensingService to bind a binder of their own.
 */
package vsin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quweizhaopian.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import server.ConfigServer;
import server.LicensingService;
import server.NotificationsServer;
import server.ProcessingServer;
import server.StubServer;

/**
 * The README's start command (not a test: its name does not end in Test):
 *   mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 * Starts the stand-ins (stubs/), launches the app's launcher activity under Robolectric, lets its
 * loads run, prints what the screen shows and writes a PNG of it to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    /** Makes the licensing stand-in (or a test's binder) the service LicenseChecker binds. */
    public static void licensingService(IBinder service) {
        // Robolectric returns this binder to any bindService whose intent matches this action and
        // package, so the licence check connects without an installed service; the component it
        // reports is the LicensingService class.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(LicensingService.ACTION).setPackage(LicensingService.PACKAGE),
                new ComponentName(LicensingService.PACKAGE, LicensingService.class.getName()), service);
    }

    @Test
    public void start() throws Exception {
        ConfigServer.start();
        NotificationsServer.start();
        ProcessingServer.start();
        licensingService(new LicensingService());
        try {
            Context app = RuntimeEnvironment.getApplication();
            // The launch intent comes from the manifest, so the screen started is whichever
            // activity is declared as launcher; if none is declared this is null and the next line
            // throws.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            // setup runs create, start, resume and visible, so the loads that onCreate starts are
            // already under way when this returns.
            Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();

            // let the loads run until a dialog other than the wait dialog shows, or none does
            for (int t = 0; t < 300 && !settled(); t++) {
                // Each round runs queued main-thread work such as posted load results, then sleeps
                // so background threads can post more; 300 rounds of 50 ms cap the wait at about
                // 15 seconds.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            // A last pause and idle deliver anything posted just after the screen settled, before
            // it is printed.
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();

            print(screen);
            File png = new File(buildDir(), "start-screen.png");
            draw(screen, png);
            System.out.println("Picture of the screen: " + png);
        } finally {
            // Runs even when launching, printing or drawing throws, so the server ports are
            // released.
            StubServer.stop();
        }
    }

    /**
     * ShadowDialog keeps dialogs that were shown earlier and since dismissed, so only those still
     * showing are returned.
     */
    private static List<Dialog> showing() {
        List<Dialog> shown = new ArrayList<Dialog>();
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing())
                shown.add(d);
        return shown;
    }

    /**
     * One non-progress dialog showing means the loads have reached a result or an error; a
     * progress dialog alone means loading goes on. Example: only a ProgressDialog showing gives no
     * early return and a non-empty list, so not settled.
     */
    private static boolean settled() {
        for (Dialog d : showing())
            if (!(d instanceof android.app.ProgressDialog))
                return true;
        // Reached only when each showing dialog is a ProgressDialog, so this is true only when
        // none are showing.
        return showing().isEmpty();
    }

    private static void print(Activity screen) {
        // The custom title bar lives in the window decor; when it is absent the activity's own
        // title is printed instead.
        TextView title = screen.getWindow().getDecorView().findViewById(R.id.title_text);
        System.out.println("Screen " + screen.getClass().getName() + ": \"" + (title == null ? screen.getTitle() : title.getText()) + "\"");
        // Assumes the launched screen holds the groups list; without that view this throws before
        // any row is printed.
        ListView list = screen.findViewById(R.id._main_group_list_0);
        ListAdapter adapter = list.getAdapter();
        System.out.println("Rows (" + adapter.getCount() + "):");
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh with no recycled view, so it reflects only the adapter's
            // data for that position.
            View row = adapter.getView(i, null, list);
            ImageView icon = row.findViewById(R.id.staticImage);
            // The shadow remembers which resource a drawable came from; 0 covers both no drawable
            // and an unknown source, printed as "none".
            int iconId = icon.getDrawable() == null ? 0 : shadowOf(icon.getDrawable()).getCreatedFromResId();
            StringBuilder line = new StringBuilder("  " + ((TextView) row.findViewById(R.id._gli_TextView01)).getText());
            line.append("  [icon ").append(iconId == 0 ? "none" : screen.getResources().getResourceEntryName(iconId)).append("]");
            // The two texts and the NEW marker are printed only while their views are visible, so
            // hidden parts of a row leave no trace.
            if (row.findViewById(R.id.LinearLayout02).getVisibility() == View.VISIBLE)
                line.append("  ").append(((TextView) row.findViewById(R.id.TextView01)).getText())
                        .append(((TextView) row.findViewById(R.id.TextView02)).getText());
            if (row.findViewById(R.id.imageView1).getVisibility() == View.VISIBLE)
                line.append("  NEW");
            System.out.println(line);
        }
        for (Dialog d : showing()) {
            StringBuilder line = new StringBuilder("Dialog");
            if (d instanceof AlertDialog) {
                // The shadow gives back the title and message the builder set; empty or null ones
                // are left out of the line.
                CharSequence dialogTitle = shadowOf((AlertDialog) d).getTitle();
                CharSequence message = shadowOf((AlertDialog) d).getMessage();
                if (dialogTitle != null && dialogTitle.length() > 0) line.append(" \"").append(dialogTitle).append("\"");
                if (message != null && message.length() > 0) line.append(": ").append(message);
                View custom = shadowOf((AlertDialog) d).getView();
                if (custom != null) texts(custom, line);
                // Buttons are listed in positive, neutral, negative order, and only visible ones;
                // getButton yields null for a button the dialog never set.
                for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE}) {
                    TextView button = ((AlertDialog) d).getButton(which);
                    if (button != null && button.getVisibility() == View.VISIBLE)
                        line.append(" [").append(button.getText()).append("]");
                }
            } else {
                // Other dialogs, such as a ProgressDialog, have no shadow getters, so all visible
                // text in their window is gathered.
                texts(d.getWindow().getDecorView(), line);
            }
            System.out.println(line);
        }
    }

    /**
     * Depth-first walk appending " | text" for each visible non-empty TextView; the visibility
     * return comes before the children, so a hidden group hides its whole subtree.
     */
    private static void texts(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            out.append(" | ").append(((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                texts(((ViewGroup) v).getChildAt(i), out);
    }

    private static void draw(Activity screen, File png) throws Exception {
        View decor = screen.getWindow().getDecorView();
        int w = screen.getResources().getDisplayMetrics().widthPixels;
        int h = screen.getResources().getDisplayMetrics().heightPixels;
        // Exact specs force the decor to the display size and layout places it at the origin, so
        // it has a size to paint even if the window was never laid out.
        decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        // Each showing dialog dims everything painted before it, so with two dialogs the first is
        // dimmed once more under the second.
        for (Dialog d : showing()) {
            // a dialog sits on a dimmed screen, in the middle
            canvas.drawARGB(0x99, 0, 0, 0);
            View dv = d.getWindow().getDecorView();
            // Dialog width is fixed at nine tenths of the screen and its height capped at the
            // screen; a 400 px screen gives a 360 px dialog with 20 px on each side.
            dv.measure(View.MeasureSpec.makeMeasureSpec(w * 9 / 10, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
            dv.layout(0, 0, dv.getMeasuredWidth(), dv.getMeasuredHeight());
            // save and restore keep the translate to this dialog, so the next one is centred from
            // the origin again.
            canvas.save();
            canvas.translate((w - dv.getMeasuredWidth()) / 2f, (h - dv.getMeasuredHeight()) / 2f);
            dv.draw(canvas);
            canvas.restore();
        }
        FileOutputStream out = new FileOutputStream(png);
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /** The build folder (target/ unless -DbuildDir says otherwise): the parent of test-classes. */
    private static File buildDir() throws Exception {
        // robolectric.properties is found in test-classes, so two getParentFile steps lead from
        // the file to test-classes and then to its parent; building a File this way needs a file:
        // URI, not one inside a jar.
        return new File(StartApp.class.getClassLoader().getResource("robolectric.properties").toURI()).getParentFile().getParentFile();
    }
}
