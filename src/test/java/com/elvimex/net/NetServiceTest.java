package com.elvimex.net;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.elvimex.R;
import com.elvimex.gcm.GCMIntentService;
import com.elvimex.model.Contest;
import com.google.android.gcm.GCMRegistrar;
import com.lanbebex.utils.misc.StorageHelper;
import com.lanbebex.utils.net.ServiceException;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.joda.time.LocalDate;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.*;

import server.PaletteServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

// NetService against the replacement server, started on the port of api_base_url.
@RunWith(RobolectricTestRunner.class)
public class NetServiceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final ObjectMapper mapper = new ObjectMapper();
    private Application app;
    private String baseUrl;
    private File dataDir;
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        baseUrl = app.getString(R.string.api_base_url);
        dataDir = tmp.newFolder("server");
        server = PaletteServer.start(new URL(baseUrl).getPort(), dataDir);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void registeringAtStartStoresTheIdAtTheServer() throws Exception {
        // MacawApplication asked for a registration at start; the push service's answer reaches
        // the receiver, which starts GCMIntentService with it.
        shadowOf(app.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(GCMIntentService.class, started).create().get().onHandleIntent(started);

        String regId = GCMRegistrar.getRegistrationId(app);
        JsonNode registrations = mapper.readTree(new URL(baseUrl + "gcm/registrations"));
        assertEquals(1, registrations.size());
        assertEquals(regId, registrations.get(0).getTextValue());
        assertTrue(GCMRegistrar.isRegisteredOnServer(app));
    }

    @Test
    public void getContestReturnsThePostedContest() throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(baseUrl + "contests").openConnection();
        conn.setDoOutput(true);
        conn.getOutputStream().write("{\"short_description\":\"Autumn\",\"start_date\":\"2024-10-01\",\"end_date\":\"2024-10-31\"}".getBytes("UTF-8"));
        assertEquals(201, conn.getResponseCode());
        long id = mapper.readTree(conn.getInputStream()).get("id").getLongValue();

        Contest contest = NetService.getInstance().getContest(id);
        assertEquals(id, contest.id);
        assertEquals("Autumn", contest.shortDescription);
        assertEquals(new LocalDate(2024, 10, 1), contest.startDate);
        assertEquals(new LocalDate(2024, 10, 31), contest.endDate);
    }

    @Test(expected = ServiceException.class)
    public void getContestOfAnUnknownIdFails() throws Exception {
        NetService.getInstance().getContest(42);
    }

    @Test
    public void submitContestServiceStoresTheEntryAndItsPhotoAtTheServer() throws Exception {
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        Files.write(StorageHelper.getFile("pics/realcolors_palette_contest7.jpg").toPath(), jpeg);
        final BlockingQueue<Integer> codes = new ArrayBlockingQueue<Integer>(4);
        Intent intent = new Intent(app, SubmitContestService.class).putExtra("info",
                new SubmitContestInfo("Ann", "ann@example.com", "Sea", "pics/realcolors_palette_contest7.jpg", "Real"));
        intent.putExtra("status_receiver", new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                codes.add(resultCode);
            }
        });
        Robolectric.buildService(SubmitContestService.class, intent).create().startCommand(0, 1);
        assertEquals(Integer.valueOf(1), codes.poll(20, TimeUnit.SECONDS));
        assertEquals(Integer.valueOf(4), codes.poll(20, TimeUnit.SECONDS));

        assertEquals(mapper.readTree("[{\"id\":1,\"name\":\"Ann\",\"email\":\"ann@example.com\",\"palette_name\":\"Sea\","
                + "\"palette_rule\":\"Real\",\"photo_file\":\"photos/1.jpg\"}]"), mapper.readTree(new URL(baseUrl + "contest_entries")));
        assertArrayEquals(jpeg, Files.readAllBytes(new File(dataDir, "photos/1.jpg").toPath()));
    }
}
