package vsin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.loader.LoaderStarter;
import com.quweizhaopian.R;
import com.sdk.agent.SdkAgent;

import common.vsin.MapCache;
import common.vsin.VersionUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import server.ConfigServer;
import server.LicensingService;
import server.StubServer;
import vsin.StartApp;
import vsin.service.ResourcesWorkerService;
import vsin.settings.FeatureFlags;

/** The start of the launcher: settings, licence check, groups list, side jobs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Synchronized because the server thread adds while the test thread reads.
     */
    private final List<String> configRequests = Collections.synchronizedList(new ArrayList<String>());
    private final List<ActivityController<A_GroupsList>> started = new ArrayList<ActivityController<A_GroupsList>>();
    /**
     * ASCII only, so its character count equals its UTF-8 byte count, which the padding in BANNER
     * relies on.
     */
    private static final String SETTINGS_HEAD = "<data><min_version>1</min_version><enable_advertise>true</enable_advertise>"
            + "<check_license>false</check_license><processing_banner_titles><title lang=\"ru\">";
    /** A banner title whose first two-byte letter starts at byte 999 of the settings file. */
    private static final String BANNER = "x".repeat(999 - SETTINGS_HEAD.length()) + "Обработка";
    /** Whether the settings file served says check_license false. */
    private boolean checkLicenseOff;

    /** The licensing stand-in, counting the checks it answers. */
    static final class CountingLicensing extends LicensingService {
        int checks;

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only the check call is counted; other transactions pass through uncounted.
            if (code == FIRST_CALL_TRANSACTION) checks++;
            return super.onTransact(code, data, reply, flags);
        }
    }

    @Before
    public void configServer() throws Exception {
        FeatureFlags.proVersion = true;
        StubServer.host("config.example", ex -> {
            configRequests.add(ex.getRequestMethod() + " " + ex.getRequestURI().getPath());
            // Only a GET gets this file; a HEAD falls through to ConfigServer's handler.
            if (checkLicenseOff && ex.getRequestMethod().equals("GET")) {
                // The same Last-Modified as ConfigServer's, so the HEAD of a second start matches
                // and the cached copy is read.
                ex.getResponseHeaders().set("Last-Modified", ConfigServer.LAST_MODIFIED);
                StubServer.send(ex, 200, "text/xml", (SETTINGS_HEAD + BANNER + "</title></processing_banner_titles></data>").getBytes("UTF-8"));
            } else {
                ConfigServer.HANDLER.handle(ex);
            }
        });
    }

    @After
    public void stop() throws Exception {
        ChoosePhotoCropTest.finishLoads();
        StubServer.stop();
        // Pausing, stopping and destroying releases the bindings and listeners each screen made.
        for (ActivityController<A_GroupsList> c : started) c.pause().stop().destroy();
    }

    private A_GroupsList start() {
        ActivityController<A_GroupsList> c = Robolectric.buildActivity(A_GroupsList.class).setup();
        started.add(c);
        return c.get();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 50 ms, about 10 seconds, idling the main looper each round; the
        // assert then fails on timeout.
        for (int t = 0; t < 200 && !condition.getAsBoolean(); t++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Waits until an alert dialog other than the given ones shows, and returns it. */
    private static AlertDialog nextDialog(final AlertDialog... seen) throws InterruptedException {
        waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // A dialog not showing, or one of those passed in (compared by reference), does not
            // count as the next one.
            if (d == null || !d.isShowing()) return false;
            for (AlertDialog s : seen) if (d == s) return false;
            return true;
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void startFetchesSettingsChecksLicenceAndRefusalShowsAccessDenied() throws Exception {
        // the settings file says check_license false: the licence check runs all the same
        checkLicenseOff = true;
        CountingLicensing licensing = new CountingLicensing();
        StartApp.licensingService(licensing);
        A_GroupsList screen = start();
        // The wait dialog is up from the start until the checks end.
        assertTrue(ShadowDialog.getShownDialogs().contains(screen.waitDialog));

        AlertDialog denied = nextDialog(screen.waitDialog);
        assertFalse(screen.waitDialog.isShowing());
        assertEquals("Access denied", shadowOf(denied).getTitle().toString());
        assertEquals(screen.getString(R.string.err_network_or_licensing), ((TextView) denied.findViewById(R.id.textView1)).getText().toString());
        // One GET only: the first start fetches the whole settings file.
        assertEquals("[GET /settings/pro_android.xml]", configRequests.toString());
        // The banner must come back whole, including the two-byte letters from byte 999 on.
        assertEquals(BANNER, MapCache.cache.get("ru"));
        // One check, although the settings say check_license false.
        assertEquals(1, licensing.checks);
        // No groups load after a refusal.
        assertNull(screen.groupsLoadTask);

        // Retry checks again; back on the dialog closes the app
        denied.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AlertDialog again = nextDialog(screen.waitDialog, denied);
        // Retry runs a second licence check.
        assertEquals(2, licensing.checks);
        again.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());

        // a second start asks for the time of the settings only (HEAD) and reads the cached copy; Cancel closes the app
        A_GroupsList second = start();
        AlertDialog deniedAgain = nextDialog(second.waitDialog, denied, again);
        // The second start only asks for the modification time and reads the cached settings.
        assertEquals("[GET /settings/pro_android.xml, HEAD /settings/pro_android.xml]", configRequests.toString());
        deniedAgain.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(second.isFinishing());
    }

    @Test
    public void aCacheIndexWithALineBreakBeforeItsRecordStillServesTheCachedSettings() throws Exception {
        StartApp.licensingService(new LicensingService());
        A_GroupsList first = start();
        AlertDialog denied = nextDialog(first.waitDialog);
        File index = new File(first.getFilesDir(), "photolab_cache.xml");
        String xml = new String(Files.readAllBytes(index.toPath()), "UTF-8");
        // a line break before the record, as a hand-edited index has it
        Files.write(index.toPath(), xml.replace("<record ", "\n<record ").getBytes("UTF-8"));

        A_GroupsList second = start();
        assertEquals("Access denied", shadowOf(nextDialog(second.waitDialog, denied)).getTitle().toString());
        // The index with the extra line break still leads to the HEAD and the cached copy.
        assertEquals("[GET /settings/pro_android.xml, HEAD /settings/pro_android.xml]", configRequests.toString());
    }

    @Test
    public void whenTheLicenceAllowsTheGroupsShowWithIconsCountsAndNewBadges() throws Exception {
        // a licensing service that does not answer (yet): the test takes the allow path itself
        StartApp.licensingService(new Binder());
        A_GroupsList screen = start();
        // versionLoaded marks the settings as read.
        waitFor(() -> screen.versionLoaded);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.waitDialog.isShowing());

        new LicenseCallback(screen).allow();
        waitFor(() -> !screen.waitDialog.isShowing());

        ListView list = screen.findViewById(R.id._main_group_list_0);
        assertEquals(22, list.getAdapter().getCount());
        List<String> rows = new ArrayList<String>();
        List<String> newRows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            String name = ((TextView) row.findViewById(R.id._gli_TextView01)).getText().toString();
            ImageView icon = row.findViewById(R.id.staticImage);
            // The count is read only when its box is visible; otherwise the row records an empty
            // count.
            String count = row.findViewById(R.id.LinearLayout02).getVisibility() == View.VISIBLE
                    ? ((TextView) row.findViewById(R.id.TextView01)).getText().toString() : "";
            rows.add(name + ":" + screen.getResources().getResourceEntryName(shadowOf(icon.getDrawable()).getCreatedFromResId()) + ":" + count);
            if (row.findViewById(R.id.imageView1).getVisibility() == View.VISIBLE) newRows.add(name);
        }
        // Row 4 is Art, whose icon resource is group_art and whose count reads "2 effects".
        assertEquals("Art:group_art:2 effects", rows.get(4));
        assertEquals("[New, Stylized, Backgrounds, Animals, Caricatures]", newRows.toString());
    }

    @Test
    public void withoutTheConfigServerTheStartEndsInTheConnectionErrorWhoseRetryReloads() throws Exception {
        StubServer.stop();
        StartApp.licensingService(new LicensingService());
        A_GroupsList screen = start();

        AlertDialog error = nextDialog(screen.waitDialog);
        assertEquals(screen.getString(R.string.err_connection_fetfull), shadowOf(error).getMessage().toString());
        assertNull(screen.groupsLoadTask);

        // with the server back, Retry loads the settings again, which lead to the licence check and its refusal
        configServer();
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Access denied", shadowOf(nextDialog(screen.waitDialog, error)).getTitle().toString());
        assertEquals("[GET /settings/pro_android.xml]", configRequests.toString());
    }

    @Test
    public void startBindsTheResourcesServiceAndStartsAnalyticsSdkAndLoader() throws Exception {
        StartApp.licensingService(new LicensingService());
        FeatureFlags.analyticsEnabled = true;
        // These recorders are static and outlive a test, so they are cleared first.
        GoogleAnalyticsTracker.sent.clear();
        SdkAgent.initKeys.clear();
        A_GroupsList screen = start();

        Intent bound = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ResourcesWorkerService.class.getName(), bound.getComponent().getClassName());
        ResourcesWorkerService service = Robolectric.buildService(ResourcesWorkerService.class, bound).create().get();
        // Looks where the service writes: the external cache when present, else internal files.
        File root = service.getExternalCacheDir() != null ? service.getExternalCacheDir() : service.getFilesDir();
        // The .nomedia file shows that the service has done its start-up work.
        waitFor(() -> new File(root, "fet/.nomedia").isFile());

        assertEquals("[session YOUR_ANALYTICS_ID_PRO, page /index/v-" + VersionUtils.versionCode
                + ", event instalations/install/" + VersionUtils.versionCode + "/0]", GoogleAnalyticsTracker.sent.toString());
        assertTrue(SdkAgent.initKeys.contains("YOUR_APP_KEY"));
        assertTrue(LoaderStarter.started.contains(screen));

        // Removed from the list so @After does not destroy it twice; destroying unbinds the
        // connection and sends "stop".
        started.remove(0).pause().stop().destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().stream()
                .anyMatch(c -> c instanceof GroupsServiceConnection && ((GroupsServiceConnection) c).list == screen));
        assertEquals("stop", GoogleAnalyticsTracker.sent.get(GoogleAnalyticsTracker.sent.size() - 1));
    }

    @Test
    public void aLicensedAnswerWithoutTheAppsKeyIsRefused() throws Exception {
        // a forged service: answers LICENSED with data it signs with no key of the app's
        StartApp.licensingService(new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // Reads the arguments in the order the check writes them: interface token, nonce,
                // package, listener.
                data.enforceInterface(LicensingService.ACTION);
                long nonce = data.readLong();
                String pkg = data.readString();
                IBinder listener = data.readStrongBinder();
                Parcel answer = Parcel.obtain();
                answer.writeInterfaceToken("com.android.vending.licensing.ILicenseResultListener");
                answer.writeInt(0);
                // The answer echoes the nonce and package, so only the signature check can refuse
                // it.
                answer.writeString("0|" + nonce + "|" + pkg + "|1|0|0");
                answer.writeString("c2lnbmF0dXJl");
                // Listener calls are one-way, hence no reply parcel.
                listener.transact(FIRST_CALL_TRANSACTION, answer, null, FLAG_ONEWAY);
                return true;
            }
        });
        A_GroupsList screen = start();
        AlertDialog denied = nextDialog(screen.waitDialog);
        assertEquals("Access denied", shadowOf(denied).getTitle().toString());
        assertNull(screen.groupsLoadTask);
    }

    @Test
    public void settingsWithACdataValueAndACommentAreRead() throws Exception {
        // A value inside CDATA and a comment inside a value must still parse to 1 and true.
        StubServer.host("config.example", ex -> StubServer.send(ex, 200, "text/xml",
                "<data><min_version><![CDATA[1]]></min_version><enable_advertise><!-- on -->true</enable_advertise></data>".getBytes("UTF-8")));
        StartApp.licensingService(new Binder());
        A_GroupsList screen = start();
        // Passes only if the settings were read; the plain Binder keeps the licence check from
        // answering.
        waitFor(() -> screen.versionLoaded);
    }
}
