/*
 * Checks purchase handling in the free build: the lock on the caricature grid's first effect, the
 * badges on group rows, the thank-you and cancel toasts, and the notice for a pending request.
 * Each test turns FeatureFlags.proVersion off and builds A_GroupsList, and the saved flag is put
 * back afterwards. Purchases are simulated by reading, through reflection, the object a screen
 * keeps in a field, checking that it is in ResponseHandler's static observers set, and calling it
 * directly. Pending requests are written as a small XML file in app storage before the list is
 * sent to the caricature group.
 */
package vsin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.android.vending.billing.ResponseHandler;
import com.android.vending.billing.e;
import com.android.vending.billing.j;
import com.quweizhaopian.R;

import common.vsin.entity.groups.GroupType;
import common.vsin.managers.EffectGroupManager;
import common.vsin.status.holder.ErrorCode;

import java.io.FileOutputStream;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import vsin.billing.ProductId;
import vsin.settings.FeatureFlags;
import vsin.utils.helpers.EffectGroupFlags;

/** Purchases in the free build. */
@RunWith(RobolectricTestRunner.class)
public class PurchasesTest {

    /**
     * This item id is used both in the simulated purchase replies and in the pending-request file.
     */
    private static final String CARICATURES = "com.vicman.photolab.groupcartoon";
    private boolean proVersion;
    private ActivityController<A_GroupsList> listController;
    private A_GroupsList list;

    @Before
    public void freeBuild() {
        // The current value is saved so that restore puts back whatever it was, not a fixed value.
        proVersion = FeatureFlags.proVersion;
        FeatureFlags.proVersion = false;
        listController = Robolectric.buildActivity(A_GroupsList.class).setup();
        list = listController.get();
    }

    @After
    public void restore() throws Exception {
        ChoosePhotoCropTest.finishLoads();
        FeatureFlags.proVersion = proVersion;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The grid A_GroupsList opens when the caricature row is clicked. */
    private ActivityController<A_EffectsGrid> openCaricatures() {
        ListView lv = list.findViewById(R.id._main_group_list_0);
        // The row is clicked by the index the manager gives for the group's name, not by the row's
        // visible text.
        int row = rowOf("group_caricature");
        lv.performItemClick(lv.getChildAt(row), row, row);
        return Robolectric.buildActivity(A_EffectsGrid.class, shadowOf(list).getNextStartedActivity()).setup();
    }

    private static int rowOf(String group) {
        int row = 0;
        // The group must exist in ALL_GROUPS, because the loop has no other stopping condition.
        while (!group.equals(EffectGroupManager.getGroupAt(GroupType.ALL_GROUPS, row).groupName))
            row++;
        return row;
    }

    private int badge(String group) {
        ListView lv = list.findViewById(R.id._main_group_list_0);
        // A fresh row view is inflated so the badge reflects the current purchase state.
        return lv.getAdapter().getView(rowOf(group), null, lv).findViewById(R.id.imageView1).getVisibility();
    }

    /** Lock overlay of the grid's first effect, as the grid shows it now. */
    private static int lock(A_EffectsGrid grid) {
        // Posted refreshes are drained first; the grid is then measured and laid out at 480 by 800
        // so that child 0 exists to be read.
        idle();
        GridView gv = grid.findViewById(R.id._egv_gridview);
        gv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        gv.layout(0, 0, 480, 800);
        return gv.getChildAt(0).findViewById(R.id.relativeLayout1).getVisibility();
    }

    /** The observer the screen keeps in its field, checked to be the registered one. */
    private static j registered(Activity screen, String field) {
        // The field is read by reflection and must be a member of the static observers set, so a
        // call on it reaches the same object the billing code would notify.
        j observer = ReflectionHelpers.getField(screen, field);
        assertTrue(observers().contains(observer));
        return observer;
    }

    private static Set<j> observers() {
        return ReflectionHelpers.getStaticField(ResponseHandler.class, "observers");
    }

    @Test
    public void nothingBoughtShowsLocksAndBadges() {
        A_EffectsGrid grid = openCaricatures().get();
        // Before any purchase, the first caricature effect shows its lock, and both the new and
        // the caricature rows show a badge.
        assertEquals(View.VISIBLE, lock(grid));
        assertEquals(View.VISIBLE, badge("group_new"));
        assertEquals(View.VISIBLE, badge("group_caricature"));
        // The flags are loaded before the query, so the answer comes from the stored state.
        EffectGroupFlags.load();
        assertFalse(EffectGroupFlags.isPurchased(list, ProductId.F_GROUP_CARICATURE));
    }

    @Test
    public void purchasedUnlocksRefreshesAndThanksOnce() {
        ActivityController<A_EffectsGrid> controller = openCaricatures();
        A_EffectsGrid grid = controller.get();
        j observer = registered(grid, "billingHelper");
        // A PURCHASED reply for the caricature item hides the lock and shows the thank-you toast.
        observer.a(e.PURCHASED, CARICATURES, 1, System.currentTimeMillis(), null);
        idle();
        assertEquals(View.INVISIBLE, lock(grid));
        assertEquals("Thank you! Caricatures unlocked.", ShadowToast.getTextOfLatestToast());
        // A repeated reply for the same item must not thank the user again, so the toast count
        // stays at 1.
        observer.a(e.PURCHASED, CARICATURES, 1, System.currentTimeMillis(), null);
        idle();
        assertEquals(1, ShadowToast.shownToastCount());

        // the record survives a restart of both screens
        controller.pause().stop().destroy();
        // After release, the new screens must read the purchase back: the caricature badge is gone
        // and the grid stays unlocked.
        EffectGroupFlags.release();
        list = Robolectric.buildActivity(A_GroupsList.class).setup().get();
        assertEquals(View.GONE, badge("group_caricature"));
        // Only the caricature badge disappears; the new group keeps its badge.
        assertEquals(View.VISIBLE, badge("group_new"));
        assertEquals(View.INVISIBLE, lock(openCaricatures().get()));
    }

    @Test
    public void cancelledChangesNoFlag() {
        A_EffectsGrid grid = openCaricatures().get();
        // A CANCELED reply shows a toast and leaves both the lock and the stored flag unchanged.
        registered(grid, "billingHelper").a(e.CANCELED, CARICATURES, 1, System.currentTimeMillis(), null);
        idle();
        assertEquals("Purchase cancelled", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, lock(grid));
        EffectGroupFlags.load();
        assertFalse(EffectGroupFlags.isPurchased(grid, ProductId.F_GROUP_CARICATURE));
    }

    @Test
    public void pendingRequestIsToldUnlessExpired() throws Exception {
        // Three days in milliseconds is 3 * 24 * 3600 * 1000 = 259,200,000; the 1000L factor makes
        // the result a long.
        long threeDaysAgo = System.currentTimeMillis() - 3 * 24 * 3600 * 1000L;
        writeRequest(threeDaysAgo);
        goToCaricatures();
        // A request this old counts as expired: no pending toast is shown, and the file is
        // rewritten with started="0".
        assertFalse(ShadowToast.showedToast("Your purchase is pending"));
        assertTrue(readRequests().contains("started=\"0\""));

        // A request stamped with the current time is still pending, so reaching the group shows
        // the toast.
        writeRequest(System.currentTimeMillis());
        goToCaricatures();
        assertEquals("Your purchase is pending", ShadowToast.getTextOfLatestToast());
    }

    /** As after a result screen asked for the caricature group. */
    private void goToCaricatures() {
        // A GOTO_CARICATURE_GROUP result makes the list open the grid with needToOpenPayDialog
        // set; building that grid and idling runs its pending check.
        Intent result = new Intent().putExtra("res", ErrorCode.GOTO_CARICATURE_GROUP);
        list.onActivityResult(0, Activity.RESULT_OK, result);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertTrue(open.getBooleanExtra("needToOpenPayDialog", false));
        Robolectric.buildActivity(A_EffectsGrid.class, open).setup();
        idle();
    }

    private void writeRequest(long time) throws Exception {
        FileOutputStream out = list.openFileOutput("photolab_billing_requests.xml", Context.MODE_PRIVATE);
        // The file holds one record, with the item, started 1, opened 0 and the given time, which
        // is the shape the pending check reads.
        out.write(("<s><r item=\"" + CARICATURES + "\" started=\"1\" opened=\"0\" time=\"" + time + "\"/></s>").getBytes());
        out.close();
    }

    private String readRequests() throws Exception {
        java.io.FileInputStream in = list.openFileInput("photolab_billing_requests.xml");
        String text = new String(in.readAllBytes());
        in.close();
        return text;
    }

    @Test
    public void groupsListHearsPurchasesWhileStarted() {
        // The list keeps its own registered object in purchaseObserver, and a purchase passed to
        // it hides the caricature badge right away.
        j observer = registered(list, "purchaseObserver");
        observer.a(e.PURCHASED, CARICATURES, 1, System.currentTimeMillis(), null);
        idle();
        assertEquals(View.GONE, badge("group_caricature"));

        // Stopping the list removes its object from the static set, so the list hears purchases
        // only while it is started.
        listController.pause().stop();
        assertFalse(observers().contains(observer));
    }
}
