/*
 * Drives the groups list and the effects grid it launches under Robolectric. It checks that a grid
 * opened before the templates load shows a progress dialog until the load ends, then fills with
 * effects and their type icons, and that a failed load closes the grid. The load state lives in
 * EffectGroupManager as static state, so each test resets it to START_LOAD first and ends with
 * ChoosePhotoCropTest.finishLoads. openGroup finds a row by its visible title, clicks it and
 * builds the grid from the intent the list queued, while icon inflates one grid cell to read its
 * image. The last test feeds a small XML document straight to TemplateListParser.
 */
package vsin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quweizhaopian.R;

import common.vsin.managers.EffectGroupManager;
import common.vsin.status.LoadStatus;
import common.vsin.utils.xml.templates.TemplateListParser;

import java.io.ByteArrayInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A group's effects grid, waiting for templates.xml behind a spinner. */
@RunWith(RobolectricTestRunner.class)
public class EffectsGridTest {

    @Before
    public void notLoadedYet() {
        // Without this reset, a finished or failed state left by an earlier test would carry over
        // into this one.
        EffectGroupManager.setLoadState(LoadStatus.START_LOAD); // the state is static: as before any load
    }

    @After
    public void tearDown() throws Exception {
        ChoosePhotoCropTest.finishLoads();
    }

    /**
     * Inflates each row in turn and compares its text with title, clicking only the first match.
     * If no row matches, nothing is clicked and the intent read below is whatever was already
     * queued.
     */
    private static A_EffectsGrid openGroup(A_GroupsList list, String title) {
        ListView lv = list.findViewById(R.id._main_group_list_0);
        ListAdapter adapter = lv.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView name = adapter.getView(i, null, lv).findViewById(R.id._gli_TextView01);
            if (title.equals(name.getText().toString())) {
                lv.performItemClick(null, i, i);
                break;
            }
        }
        // Under Robolectric the list only records the intent it started; building A_EffectsGrid
        // from it with setup() is what actually runs the grid through its lifecycle.
        Intent intent = shadowOf(list).getNextStartedActivity();
        return Robolectric.buildActivity(A_EffectsGrid.class, intent).setup().get();
    }

    private static ImageView icon(GridView gv, int position, int id) {
        return gv.getAdapter().getView(position, null, gv).findViewById(id);
    }

    @Test
    public void groupRowOpensItsGridWhichWaitsForTheLoadAndShowsEffectsWithIcons() throws Exception {
        A_GroupsList list = Robolectric.buildActivity(A_GroupsList.class).setup().get();
        A_EffectsGrid grid = openGroup(list, list.getString(R.string.group_effect));
        assertEquals("effect", grid.groupName);
        // reduce keeps the last ProgressDialog in shown order, and get() fails the test if none
        // was shown at all.
        Dialog spinner = ShadowDialog.getShownDialogs().stream() // the grid's, after the groups screen's
                .filter(d -> d instanceof ProgressDialog).reduce((first, last) -> last).get();
        assertTrue(spinner.isShowing());

        // Once allowed, the grid's spinner is dismissed; waiting for that keeps the asserts below
        // from reading an empty grid.
        new LicenseCallback(list).allow(); // past the licence check: templates.xml loads
        ChoosePhotoCropTest.idleUntil(() -> !spinner.isShowing());

        GridView gv = grid.findViewById(R.id._egv_gridview);
        // The animated first effect carries the animation icon, while the second effect has no
        // drawable set at all.
        assertEquals(2, gv.getAdapter().getCount()); // Snow Fall (animated), Old Photo
        assertEquals(R.drawable.icon_animation, shadowOf(icon(gv, 0, R.id.ImageView01).getDrawable()).getCreatedFromResId());
        assertNull(icon(gv, 1, R.id.ImageView01).getDrawable());

        // The other groups are opened after the load has finished, so their grids need no further
        // waiting before their first icons are checked.
        A_EffectsGrid friends = openGroup(list, list.getString(R.string.group_friends));
        GridView fgv = friends.findViewById(R.id._egv_gridview);
        assertEquals(R.drawable.icon_multiple_photos, shadowOf(icon(fgv, 0, R.id.ImageView01).getDrawable()).getCreatedFromResId());
        A_EffectsGrid face = openGroup(list, list.getString(R.string.group_face));
        GridView cgv = face.findViewById(R.id._egv_gridview);
        assertEquals(R.drawable.icon_face, shadowOf(icon(cgv, 0, R.id.ImageView01).getDrawable()).getCreatedFromResId());

        // Clicking the first friends effect starts A_ChoosePhoto with that effect's id in the
        // effectName extra.
        fgv.performItemClick(null, 0, 0);
        Intent choose = shadowOf(friends).getNextStartedActivity();
        assertEquals(A_ChoosePhoto.class.getName(), choose.getComponent().getClassName());
        assertEquals("best_friends", choose.getStringExtra("effectName"));
    }

    @Test
    public void failedLoadClosesTheWaitingGrid() {
        A_GroupsList list = Robolectric.buildActivity(A_GroupsList.class).setup().get();
        A_EffectsGrid grid = openGroup(list, list.getString(R.string.group_art));
        assertFalse(grid.isFinishing());

        // Switching the static state to a server error and draining the main looper is enough for
        // the waiting grid to finish itself.
        EffectGroupManager.setLoadState(LoadStatus.ER_SERVER_ERROR);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(grid.isFinishing());
    }

    @Test
    public void aTemplateWithoutTagsIsSkippedAndTheOthersStillLoad() throws Exception {
        // A template without a tags element is dropped without failing the parse, so only the
        // tagged template, in group effect, is left.
        TemplateListParser parser = new TemplateListParser(); // as XmlPatchesLoader reads templates.xml
        parser.parse(new ByteArrayInputStream(("<data><new_templates_start_date>2015-01-06 10:00:00</new_templates_start_date>"
                + "<templates><template><title>No Tags</title></template>"
                + "<template><title>Old Photo</title><tags>group:effect</tags></template></templates></data>").getBytes("UTF-8")));
        assertEquals(1, parser.size());
        assertEquals("effect", parser.getEffect(0).groupName);
    }
}
