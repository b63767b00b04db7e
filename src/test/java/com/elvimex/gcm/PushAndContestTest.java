/*
 * Tests the push path and the contest feature against a local HttpServer from PaletteServer, bound
 * to the port of the app's api_base_url and keeping its files in a per-test temporary folder.
 * setUp drains the main looper to capture the registration service start queued at launch. push
 * broadcasts a message, pops the GCMIntentService start it causes, runs onHandleIntent directly on
 * the test thread and then drains again. Screens are built afresh after pushes so they read what
 * the handler stored, and await drains the main looper while polling for work that finishes
 * asynchronously.
 */
package com.elvimex.gcm;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import com.elvimex.R;
import com.elvimex.net.NetService;
import com.elvimex.net.SubmitContestService;
import com.elvimex.provider.DatabaseHandler;
import com.elvimex.ui.activity.*;
import com.google.android.gcm.GCMRegistrar;
import com.lanbebex.utils.misc.StorageHelper;
import com.lanbebex.utils.net.ServiceException;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.map.ObjectMapper;
import org.joda.time.LocalDate;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.*;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import server.PaletteServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

// Registration at start, push messages as the push service delivers them, the contest they announce, and the contest form,
// against the replacement server started on the port of api_base_url.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushAndContestTest {
    /**
     * A new folder for each test, handed to the server for its stored files; the last test reads
     * the uploaded photo back from it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final ObjectMapper mapper = new ObjectMapper();
    private Application app;
    private String baseUrl;
    private HttpServer server;
    /**
     * The service start captured in setUp; only the registration test inspects it.
     */
    private Intent registration;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        baseUrl = app.getString(R.string.api_base_url);
        // The server takes the port the app is configured to call, so the app's own request URLs
        // reach it unchanged.
        server = PaletteServer.start(new URL(baseUrl).getPort(), tmp.getRoot());
        // MacawApplication asked for a registration at start; the push service's answer reaches
        // the receiver, which starts GCMIntentService with it, before any message.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedService removes the oldest recorded start, so the registration start is
        // consumed here and each later push finds only the start it caused.
        registration = shadowOf(app).getNextStartedService();
    }

    @After
    public void tearDown() {
        // A delay of 0 closes the listener at once, which frees the port for the next test's
        // server.
        server.stop(0);
    }

    @Test
    public void registeringAtStartStoresTheIdAtTheServer() throws Exception {
        // Robolectric only records service starts, so the test checks the target and then runs
        // onHandleIntent itself, which makes the server call finish before the asserts.
        assertEquals(GCMIntentService.class.getName(), registration.getComponent().getClassName());
        Robolectric.buildService(GCMIntentService.class, registration).create().get().onHandleIntent(registration);

        // The server lists stored ids as a JSON array; exactly one entry, equal to the locally
        // stored id, shows that the id reached it once.
        assertEquals("[\"" + GCMRegistrar.getRegistrationId(app) + "\"]",
                mapper.readTree(new URL(baseUrl + "gcm/registrations")).toString());
        assertTrue(GCMRegistrar.isRegisteredOnServer(app));
    }

    @Test(expected = ServiceException.class)
    public void getContestOfAnUnknownIdFails() throws Exception {
        // The fresh server holds no contests, so id 42 is unknown and the call has to end in
        // ServiceException.
        NetService.getInstance().getContest(42);
    }

    /** Runs posted work until the condition holds, for at most 20 s. */
    private static void await(Callable<Boolean> condition) throws Exception {
        // The deadline is checked before each drain, so a condition that never holds fails with
        // "timed out" after about 20 s instead of hanging; the 20 ms sleep gives background
        // threads time between checks.
        for (long end = System.currentTimeMillis() + 20000; !condition.call(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs whatever background threads have posted to the main thread so far, which the
            // condition may depend on.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Broadcasts a push message as the push service would and runs the GCMIntentService it starts. */
    private void push(String... extras) {
        // Uses the action and package category of a push delivery; setPackage keeps the broadcast
        // inside the app.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .addCategory(app.getPackageName());
        // Extras come as key, value pairs, e.g. push("a", "1", "b", "2") puts a=1 and b=2; an odd
        // count throws ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < extras.length; i += 2) message.putExtra(extras[i], extras[i + 1]);
        app.sendBroadcast(message);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
        // onHandleIntent runs synchronously here, so anything it stores or fetches is done before
        // push returns.
        Robolectric.buildService(GCMIntentService.class, started).create().get().onHandleIntent(started);
        // Drains again so that anything the handler posted to the main thread, such as a broadcast
        // a visible screen reacts to, is delivered.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A palette "Sea" (rule 0) of a real photo on the app's storage. */
    private Uri savePalette() throws Exception {
        // A flat 64x48 bitmap saved as a JPEG at the app's photo path, so screens that load the
        // palette's photo find a real image.
        Bitmap bmp = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xFF1E78C8);
        File photo = StorageHelper.getFile("pics/photo1.jpg");
        OutputStream out = new FileOutputStream(photo);
        bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // Five colors as h, s, v triples, 15 floats in the layout saveColorScheme takes.
        float[] hsv = {210, 0.85f, 0.78f, 30, 0.85f, 0.78f, 90, 0.5f, 0.5f, 150, 0.5f, 0.5f, 270, 0.5f, 0.5f};
        // Rule 0, group 1 and active, with the photo path plus .g as the graph path; returns the
        // content Uri of the new row.
        return DatabaseHandler.saveColorScheme(app, "Sea", photo.getPath(), photo.getPath() + ".g", 0, hsv, 1, true);
    }

    /** The palette screen's action-bar items that offer the contest entry. */
    private static ArrayList<View> contestItems(Activity screen) {
        ArrayList<View> found = new ArrayList<View>();
        // Matches on content description, so an empty list means the screen offers no contest
        // entry.
        screen.getWindow().getDecorView().findViewsWithText(found, screen.getString(R.string.contest_submission),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found;
    }

    @Test
    public void basicAndNewVersionMessagesShowTheInAppNotificationInTheList() {
        // Type 1 carries its own text, button text and link; it is pushed before the list exists,
        // so the list must read it from what the handler stored.
        push("gcm_message_type", "1", "message", "Summer palettes", "action_btn_text", "Look",
                "action_btn_click", "http://palettes.example/summer");
        Activity list = Robolectric.buildActivity(ColorSchemesActivity.class).setup().get();
        assertEquals(View.VISIBLE, list.findViewById(R.id.notif).getVisibility());
        assertEquals("Summer palettes", ((TextView) list.findViewById(R.id.notif_message)).getText().toString());
        assertEquals("Look", ((TextView) list.findViewById(R.id.notif_action)).getText().toString());

        // While the list is on screen, the message's broadcast refreshes the notification.
        push("gcm_message_type", "2", "new_version_code", "2");
        // Type 2 replaces the text and button with the app's own new-version strings; the version
        // code extra itself is not shown.
        assertEquals(View.VISIBLE, list.findViewById(R.id.notif).getVisibility());
        assertEquals(app.getString(R.string.new_version_available),
                ((TextView) list.findViewById(R.id.notif_message)).getText().toString());
        assertEquals(app.getString(R.string.update), ((TextView) list.findViewById(R.id.notif_action)).getText().toString());
    }

    @Test
    public void basicMessageWithoutALinkShowsNoActionAndCloseDismissesIt() {
        // There is no action_btn_text or action_btn_click, so the action view must be GONE rather
        // than empty.
        push("gcm_message_type", "1", "message", "Thanks for trying");
        Activity list = Robolectric.buildActivity(ColorSchemesActivity.class).setup().get();
        assertEquals(View.GONE, list.findViewById(R.id.notif_action).getVisibility());
        // Closing has to persist: a brand-new list built afterwards still hides the notification.
        list.findViewById(R.id.notif_close).performClick();
        assertEquals(View.GONE, Robolectric.buildActivity(ColorSchemesActivity.class).setup().get()
                .findViewById(R.id.notif).getVisibility());
    }

    @Test
    public void contestMessageFetchesTheContestForTheBannerAndThePaletteMenu() throws Exception {
        // Creates the contest directly on the server, running from yesterday to tomorrow so it is
        // current whatever day the test runs; LocalDate prints as yyyy-MM-dd.
        HttpURLConnection conn = (HttpURLConnection) new URL(baseUrl + "contests").openConnection();
        conn.setDoOutput(true);
        conn.getOutputStream().write(("{\"short_description\":\"Sea\",\"start_date\":\"" + LocalDate.now().minusDays(1)
                + "\",\"end_date\":\"" + LocalDate.now().plusDays(1) + "\"}").getBytes("UTF-8"));
        // 201 means created; the body carries the new contest's id, which the push below
        // announces.
        assertEquals(201, conn.getResponseCode());
        long id = mapper.readTree(conn.getInputStream()).get("id").getLongValue();
        Uri palette = savePalette();

        Activity list = Robolectric.buildActivity(ColorSchemesActivity.class).setup().get();
        final ListView rows = (ListView) list.findViewById(android.R.id.list);
        // The list fills its adapter asynchronously, so the test waits until the one saved palette
        // is there.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return rows.getAdapter() != null && rows.getAdapter().getCount() == 1;
            }
        });
        // Row 0 is clicked with its own view and id, as a touch would deliver it.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, rows.getAdapter().getItemId(0));
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(palette, open.getData());
        // getBooleanExtra defaults to true here, so the check also fails if the extra is missing.
        assertFalse(open.getBooleanExtra("generate_color_scheme", true));
        // Before the message: no banner, no contest item.
        assertEquals(View.GONE, list.findViewById(R.id.contest).getVisibility());
        // The palette screen is built from the Intent the list produced, so it shows the clicked
        // palette.
        assertTrue(contestItems(Robolectric.buildActivity(ColorSchemeActivity.class, open).setup().get()).isEmpty());

        // Type 3 carries only the contest id, so the handler has to fetch the contest from the
        // server.
        push("gcm_message_type", "3", "contest_id", "" + id);
        list = Robolectric.buildActivity(ColorSchemesActivity.class).setup().get();
        assertEquals(View.VISIBLE, list.findViewById(R.id.contest).getVisibility());
        Activity screen = Robolectric.buildActivity(ColorSchemeActivity.class, open).setup().get();
        ArrayList<View> items = contestItems(screen);
        assertEquals(1, items.size());
        items.get(0).performClick();
        Intent form = shadowOf(screen).getNextStartedActivity();
        assertEquals(SubmitActivity.class.getName(), form.getComponent().getClassName());
        assertEquals(palette, form.getData());
    }

    @Test
    public void contestFormRefusesEmptyFieldsAndSendsTheFilledInEntryWithItsPhoto() throws Exception {
        Uri palette = savePalette();
        final Activity form = Robolectric.buildActivity(SubmitActivity.class, new Intent().setData(palette)).setup().get();
        // The palette's photo is loaded asynchronously; waiting for it means the form has finished
        // loading before anything is clicked.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ((ImageView) form.findViewById(R.id.photo)).getDrawable() != null;
            }
        });
        EditText[] fields = {(EditText) form.findViewById(R.id.palette_name), (EditText) form.findViewById(R.id.name),
                (EditText) form.findViewById(R.id.email)};
        // The palette name starts as the stored name; clearing it leaves all three fields empty.
        assertEquals("Sea", fields[0].getText().toString());
        fields[0].setText("");
        // With empty fields, submit must flag each field with the required error, keep the form
        // open and start no service.
        form.findViewById(R.id.submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (EditText field : fields) assertEquals(form.getString(R.string.required), String.valueOf(field.getError()));
        assertFalse(form.isFinishing());
        assertNull(shadowOf(app).getNextStartedService());

        fields[0].setText("Deep sea");
        fields[1].setText("Ann");
        fields[2].setText("ann@example.com");
        form.findViewById(R.id.submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A complete entry closes the form and hands the upload to SubmitContestService.
        assertTrue(form.isFinishing());
        Intent send = shadowOf(app).getNextStartedService();
        assertEquals(SubmitContestService.class.getName(), send.getComponent().getClassName());
        // startCommand(flags 0, startId 1) goes through the service's normal start path instead of
        // calling onHandleIntent inline, so the upload finishes later and the server is polled.
        Robolectric.buildService(SubmitContestService.class, send).create().startCommand(0, 1);
        final URL entries = new URL(baseUrl + "contest_entries");
        await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return mapper.readTree(entries).size() > 0;
            }
        });
        // The server numbers the entry 1 and stores the upload as photos/1.jpg; the palette's rule
        // 0 is sent by its name.
        assertEquals(mapper.readTree("[{\"id\":1,\"name\":\"Ann\",\"email\":\"ann@example.com\",\"palette_name\":\"Deep sea\","
                + "\"palette_rule\":\"Real colors\",\"photo_file\":\"photos/1.jpg\"}]"), mapper.readTree(entries));
        // The photo sent is the one the form rendered for this palette.
        File rendered = StorageHelper.getFile("pics/realcolors_palette_contest" + palette.getLastPathSegment() + ".jpg");
        // The rendered file is named after the rule and the palette's row id, the last Uri
        // segment; the upload must match it byte for byte.
        assertArrayEquals(Files.readAllBytes(rendered.toPath()), Files.readAllBytes(new File(tmp.getRoot(), "photos/1.jpg").toPath()));
    }
}
