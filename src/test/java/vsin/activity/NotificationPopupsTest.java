/*
 * Opens A_GroupsList with a notification id extra, as a tapped notification would, against local
 * stub servers for configuration and notifications, and checks the popup the list shows for that
 * id. openFromNotification waits for the version load task to finish and only then passes the
 * licence check. waitForPopup waits until popupDialog is set and showing. The servers start before
 * each test and stop after it, and NotificationsServer.served is cleared so each test sees only
 * its own requests.
 */
package vsin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static vsin.activity.ChoosePhotoCropTest.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quweizhaopian.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ConfigServer;
import server.NotificationsServer;
import server.StubServer;
import vsin.StartApp;

/** A notification opens the groups list, which shows its popup once the groups load. */
@RunWith(RobolectricTestRunner.class)
public class NotificationPopupsTest {

    @Before
    public void startServers() throws Exception {
        ConfigServer.start();
        NotificationsServer.start();
        NotificationsServer.served.clear();
        StartApp.licensingService(new Binder()); // never answers: only the test's allow() passes the licence
    }

    @After
    public void stopServers() throws Exception {
        ChoosePhotoCropTest.finishLoads();
        StubServer.stop();
    }

    /** Opens the list as the notification would, waits for the version load, then passes the licence. */
    private static A_GroupsList openFromNotification(String id) throws Exception {
        Intent intent = new Intent().putExtra("extras_notification_id", id);
        A_GroupsList list = Robolectric.buildActivity(A_GroupsList.class, intent).setup().get();
        // The licence is passed only after the version task reports FINISHED, so these two steps
        // always reach the list in this order.
        idleUntil(() -> list.versionLoadTask.getStatus() == AsyncTask.Status.FINISHED);
        new LicenseCallback(list).allow();
        return list;
    }

    private static AlertDialog waitForPopup(A_GroupsList list) throws Exception {
        // popupDialog is read on every check because the list sets it only once the popup has been
        // built.
        idleUntil(() -> list.popupDialog != null && list.popupDialog.isShowing());
        return list.popupDialog;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void templatesNotificationShowsFourEffectsThatOpenTheEffect() throws Exception {
        A_GroupsList list = openFromNotification(NotificationsServer.TEMPLATES_ID);
        AlertDialog popup = waitForPopup(list);

        assertEquals("New effects", shadowOf(popup).getTitle().toString());
        assertEquals("Try the effects we added this week", text(popup.getWindow().getDecorView(), R.id.titleText));
        // The templates popup fills all four slots with these effects, in this order.
        int[] slots = {R.id.eff_1, R.id.eff_2, R.id.eff_3, R.id.eff_4};
        String[] names = {"Pencil Sketch", "Oil Painting", "Big Eyes", "Old Photo"};
        for (int i = 0; i < 4; i++) {
            View slot = popup.findViewById(slots[i]);
            assertEquals(View.VISIBLE, slot.getVisibility());
            assertEquals(names[i], text(slot, R.id.textView1));
        }
        // By the time the popup shows, the wait dialog has already been closed.
        assertFalse(list.waitDialog.isShowing());

        // Clicking the image in the third slot starts A_ChoosePhoto with that effect's id,
        // big_eyes.
        popup.findViewById(R.id.eff_3).findViewById(R.id.staticImage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(A_ChoosePhoto.class.getName(), started.getComponent().getClassName());
        assertEquals("big_eyes", started.getStringExtra("effectName"));

        // The positive button dismisses the popup.
        popup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(popup.isShowing());
    }

    @Test
    public void holidayNotificationShowsTwoImagesWithCaptions() throws Exception {
        A_GroupsList list = openFromNotification(NotificationsServer.HOLIDAY_ID);
        AlertDialog popup = waitForPopup(list);

        assertEquals("Happy holidays", shadowOf(popup).getTitle().toString());
        assertEquals("Send your friends a holiday card", text(popup.getWindow().getDecorView(), R.id.textView1));
        View first = popup.findViewById(R.id.ni1);
        View second = popup.findViewById(R.id.ni2);
        assertEquals("Snowy tree", text(first, R.id.ni_tv1));
        assertEquals("Gift box", text(second, R.id.ni_tv1));
        // The captions are present as soon as the popup shows, but the images may not be, so the
        // test waits until both bitmaps exist with widths 6 and 4.
        idleUntil(() -> width(first) == 6 && width(second) == 4);
    }

    /**
     * Returns -1 until the image view holds a bitmap, which keeps the wait above looping while the
     * images load.
     */
    private static int width(View namedImage) {
        ImageView image = (ImageView) namedImage.findViewById(R.id.ni_iv1);
        return image.getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() : -1;
    }

    @Test
    public void unknownIdShowsNoPopupAndClosesTheWaitDialog() throws Exception {
        A_GroupsList list = openFromNotification("no_such_notification");
        // A non-empty served list shows that the lookup reached the server; with no match, the
        // wait dialog closes and popupDialog stays null.
        idleUntil(() -> !NotificationsServer.served.isEmpty() && !list.waitDialog.isShowing());
        assertNull(list.popupDialog);
    }
}
