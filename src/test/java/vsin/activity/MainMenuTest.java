/*
 * Covers the options menu of A_GroupsList, the Settings, FAQ and About screens it leads to, and
 * the list's error dialogs. Menu picks go through clickMenu, which fills a RoboMenu from the
 * screen's own onCreateOptionsMenu, selects an item by its translated title and then drains the
 * main looper so posted work runs before the asserts. Several tests change static values such as
 * FeatureFlags.proVersion, LocaleSettings.language and VersionUtils.versionName. restoreFlags
 * resets the first two after each test, so the other tests see a pro build in English.
 */
package vsin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.quweizhaopian.R;

import common.vsin.LocaleSettings;
import common.vsin.VersionUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import vsin.loader.VersionLoader;
import vsin.settings.FeatureFlags;

/** The base screen's main menu and error dialogs, Settings, FAQ, About. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    @After
    public void restoreFlags() throws Exception {
        ChoosePhotoCropTest.finishLoads();
        FeatureFlags.proVersion = true;
        LocaleSettings.language = "en";
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the options menu item with this title, as the user does. */
    private static void clickMenu(Activity screen, int titleId) {
        // onCreateOptionsMenu must return true, because a false result means the menu is not
        // shown; the assert fails early instead of searching a menu the user would never see.
        RoboMenu menu = new RoboMenu(screen);
        assertTrue(screen.onCreateOptionsMenu(menu));
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(screen.getString(titleId))) {
                screen.onOptionsItemSelected(menu.getItem(i));
                idle();
                return;
            }
        }
        // Reaching this line means no item had that title, so the test fails and names the missing
        // label.
        throw new AssertionError("no menu item " + screen.getString(titleId));
    }

    private static String title(Activity screen) {
        // The text is read from the decor view, where the custom title bar sits, rather than from
        // the content layout.
        return ((TextView) screen.getWindow().getDecorView().findViewById(R.id.title_text)).getText().toString();
    }

    @Test
    public void reloadFromTheMenuClosesDialogsAndLoadsAgain() {
        A_GroupsList list = Robolectric.buildActivity(A_GroupsList.class).setup().get();
        // The dialog is assigned to popupDialog by hand so that the reload has one of the list's
        // own dialogs to dismiss.
        AlertDialog popup = new AlertDialog.Builder(list).setMessage("popup").show();
        list.popupDialog = popup;
        // The old task is kept so the test can prove that reload creates a new VersionLoader
        // rather than leaving the existing one in place.
        VersionLoader versionTask = list.versionLoadTask;

        clickMenu(list, R.string.menu_reload);

        assertFalse(popup.isShowing());
        assertNull(list.popupDialog);
        assertNotNull(list.versionLoadTask);
        assertNotSame(versionTask, list.versionLoadTask);
    }

    @Test
    public void menuOpensSettingsFaqAndAbout() {
        A_GroupsList list = Robolectric.buildActivity(A_GroupsList.class).setup().get();
        // getNextStartedActivity removes the intent it returns, so each assert sees only the
        // intent started by the item just clicked.
        clickMenu(list, R.string.menu_settings);
        assertEquals(A_Settings.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        clickMenu(list, R.string.menu_faq);
        assertEquals(A_FAQ.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        clickMenu(list, R.string.menu_about);
        assertEquals(A_About.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsShowSavedChoicesAndSaveAChange() {
        // A stored edge size of 2 must come back as that spinner's selection. The mobile and wifi
        // keys are not set here, so their spinners show their defaults, 1 and 2.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("dialogsettings__edge", 2).commit();
        A_Settings screen = Robolectric.buildActivity(A_Settings.class).setup().get();
        assertEquals("Settings", title(screen));
        Spinner edge = screen.findViewById(R.id.Spinner01);
        Spinner mobile = screen.findViewById(R.id.Spinner02);
        Spinner wifi = screen.findViewById(R.id.Spinner03);
        assertEquals(screen.getResources().getStringArray(R.array.image_size_params_1).length, edge.getCount());
        assertEquals("Small", edge.getItemAtPosition(0).toString());
        assertEquals(2, edge.getSelectedItemPosition());
        assertEquals(1, mobile.getSelectedItemPosition());
        assertEquals(2, wifi.getSelectedItemPosition());

        // The choices are saved on back, not on selection: after onBackPressed, all three keys
        // hold values, with mobile still at its default of 1.
        edge.setSelection(0);
        wifi.setSelection(1);
        screen.onBackPressed();

        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(screen);
        assertEquals(0, prefs.getInt("dialogsettings__edge", -1));
        assertEquals(1, prefs.getInt("dialogsettings__3g", -1));
        assertEquals(1, prefs.getInt("dialogsettings__wifi", -1));
    }

    @Test
    public void freeSettingsUntickAndTickSendUnregisterAndRegisterOnce() {
        // In the free build the notification box is visible and starts ticked.
        FeatureFlags.proVersion = false;
        ActivityController<A_Settings> controller = Robolectric.buildActivity(A_Settings.class).setup();
        A_Settings screen = controller.get();
        CheckBox box = screen.findViewById(R.id.checkBox1);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.relativeLayout_notif).getVisibility());
        assertTrue(box.isChecked());
        // Unticking the box and leaving the screen sends exactly one UNREGISTER service intent to
        // the named package; the null check after it proves that no second intent went out.
        box.setChecked(false);
        screen.onBackPressed();
        // The screen goes through its full teardown before the started services are read.
        controller.pause().stop().destroy();
        Intent sent = shadowOf(screen).getNextStartedService();
        assertEquals("com.google.android.c2dm.intent.UNREGISTER", sent.getAction());
        assertEquals("com.google.android.gsf", sent.getPackage());
        assertNull(shadowOf(screen).getNextStartedService());

        // A fresh screen reads the unticked state back, and ticking the box sends one REGISTER
        // intent that carries a sender extra.
        controller = Robolectric.buildActivity(A_Settings.class).setup();
        screen = controller.get();
        box = screen.findViewById(R.id.checkBox1);
        assertFalse(box.isChecked());
        box.setChecked(true);
        screen.onBackPressed();
        controller.pause().stop().destroy();
        sent = shadowOf(screen).getNextStartedService();
        assertEquals("com.google.android.c2dm.intent.REGISTER", sent.getAction());
        assertNotNull(sent.getStringExtra("sender"));
        assertNull(shadowOf(screen).getNextStartedService());
    }

    @Test
    public void proSettingsHideTheNotificationsBox() {
        A_Settings screen = Robolectric.buildActivity(A_Settings.class).setup().get();
        // In the pro build the box and its text are both gone, and a changed box sends no service
        // intent on back.
        assertEquals(View.GONE, screen.findViewById(R.id.relativeLayout_notif).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.textView_1).getVisibility());
        ((CheckBox) screen.findViewById(R.id.checkBox1)).setChecked(false);
        screen.onBackPressed();
        assertNull(shadowOf(screen).getNextStartedService());
    }

    @Test
    public void faqShowsTheBoldPageAndThePlainOneForAsianLanguages() {
        A_FAQ screen = Robolectric.buildActivity(A_FAQ.class).setup().get();
        assertEquals("FAQ", title(screen));
        // Entry 2 of FAQ_array serves as a sample question; the default page wraps each question
        // in bold tags.
        String question = screen.getResources().getStringArray(R.array.FAQ_array)[2];
        String page = shadowOf((WebView) screen.findViewById(R.id.webView1)).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("<b>" + question + "</b>"));

        // With language ja the page gets an html element tagged ja, and the question is set off by
        // line breaks instead of bold.
        LocaleSettings.language = "ja";
        screen = Robolectric.buildActivity(A_FAQ.class).setup().get();
        page = shadowOf((WebView) screen.findViewById(R.id.webView1)).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.startsWith("<html lang=\"ja\">"));
        assertTrue(page, page.contains("<br><br>" + question + "<br>"));
    }

    @Test
    public void aboutShowsTheVersionAndOpensEachLink() {
        // Fixing the version name makes the expected text exact: the pro label followed by the
        // version in parentheses.
        VersionUtils.versionName = "1.0";
        A_About screen = Robolectric.buildActivity(A_About.class).setup().get();
        assertEquals("About", title(screen));
        assertEquals(screen.getString(R.string.dialog_about_version_pro) + " (1.0)",
                ((TextView) screen.findViewById(R.id.TextView01)).getText().toString());
        int[] icons = {R.id.ImageView04, R.id.imageView1, R.id.imageView2, R.id.imageView3};
        for (int id : icons) {
            screen.findViewById(id).performClick();
            Intent view = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertTrue(view.getData().toString().startsWith("http://"));
        }

        // The free build replaces the pro label with the plain version label.
        FeatureFlags.proVersion = false;
        screen = Robolectric.buildActivity(A_About.class).setup().get();
        assertEquals(screen.getString(R.string.dialog_about_version) + " (1.0)",
                ((TextView) screen.findViewById(R.id.TextView01)).getText().toString());
    }

    @Test
    public void errorDialogsStayCloseTheScreenOrRetry() {
        A_GroupsList list = Robolectric.buildActivity(A_GroupsList.class).setup().get();

        // With arguments true, false, the dialog closes on OK and the list stays open.
        list.showErrorDialog("stays", true, false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("stays", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(list.isFinishing());

        // The connection dialog with false, true cannot be cancelled, and its OK still leaves the
        // list open.
        list.showConnectionErrorDialog("retry", false, true);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(list.isFinishing());

        // showErrorDialog with false, true also cannot be cancelled, but here OK finishes the
        // list.
        list.showErrorDialog("closes", false, true);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(list.isFinishing());
    }
}
