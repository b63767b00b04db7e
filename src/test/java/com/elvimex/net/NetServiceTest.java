package com.elvimex.net;

import android.app.Application;
import android.content.Intent;

import com.elvimex.R;
import com.elvimex.gcm.GCMIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.lanbebex.utils.net.ServiceException;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;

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
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        baseUrl = app.getString(R.string.api_base_url);
        server = PaletteServer.start(new URL(baseUrl).getPort(), tmp.newFolder("server"));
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

    @Test(expected = ServiceException.class)
    public void getContestOfAnUnknownIdFails() throws Exception {
        NetService.getInstance().getContest(42);
    }
}
