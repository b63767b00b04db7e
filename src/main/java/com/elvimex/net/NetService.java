/*
 * Every server call goes through one blocking helper, request, which joins api_base_url and a
 * path, writes an optional Map body as JSON and parses a 2xx answer into a JsonNode. The public
 * methods build such a Map or read fields from the returned tree. Every failure reaches the caller
 * as a ServiceException. One lazily created instance and its ObjectMapper serve all callers.
 */
package com.elvimex.net;

import android.content.Context;
import android.util.Base64;

import com.google.android.gcm.GCMRegistrar;
import com.lanbebex.utils.misc.LogUtils;
import com.lanbebex.utils.misc.StreamUtils;
import com.lanbebex.utils.net.ServiceException;
import com.lanbebex.utils.ui.BasicApplication;
import com.elvimex.R;
import com.elvimex.model.Contest;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.joda.time.LocalDate;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Talks to the app's server: push registrations, contests and contest entries. Calls block, so
 * they run off the UI thread (GCMIntentService, SubmitContestService). The server's address is the
 * string resource api_base_url; requests and answers are JSON.
 */
public class NetService {

    private static final String TAG = LogUtils.makeLogTag(NetService.class.getSimpleName());
    private static final int TIMEOUT_MILLIS = 20000;

    /**
     * Set once by getInstance and never cleared.
     */
    private static NetService sInstance;

    private final ObjectMapper mMapper = new ObjectMapper();

    private NetService() {
    }

    /**
     * synchronized so that two threads calling it first at the same time cannot each create an
     * instance.
     */
    public static synchronized NetService getInstance() {
        if (sInstance == null) {
            sInstance = new NetService();
        }
        return sInstance;
    }

    /**
     * Records the push registration id at the server, then marks the device registered there.
     */
    public void registerGcmOnOurServer(String regId) throws ServiceException {
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("reg_id", regId);
        request("POST", "gcm/register", body);
        // Runs only when request returned without throwing, so a failed POST leaves the
        // registered-on-server flag as it was.
        GCMRegistrar.setRegisteredOnServer(getContext(), true);
    }

    /**
     * Removes the push registration id from the server, then marks the device not registered there.
     */
    public void unregisterGcmFromOurServer(String regId) throws ServiceException {
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("reg_id", regId);
        request("POST", "gcm/unregister", body);
        GCMRegistrar.setRegisteredOnServer(getContext(), false);
    }

    /**
     * The contest with this id; an unknown id is a ServiceException.
     */
    public Contest getContest(long id) throws ServiceException {
        // request throws for any non-2xx status, so parsing only ever sees a successful answer.
        JsonNode node = request("GET", "contests/" + id, null);
        try {
            Contest contest = new Contest();
            // A missing field makes get return null and the chained call throw
            // NullPointerException, and a malformed date makes LocalDate.parse throw
            // IllegalArgumentException; the catch turns both into a ServiceException that carries
            // the whole node.
            contest.id = node.get("id").getLongValue();
            contest.shortDescription = node.get("short_description").getTextValue();
            contest.startDate = LocalDate.parse(node.get("start_date").getTextValue());
            contest.endDate = LocalDate.parse(node.get("end_date").getTextValue());
            return contest;
        } catch (RuntimeException e) {
            throw new ServiceException("Bad contest from the server: " + node, e);
        }
    }

    /**
     * Sends a contest entry: its fields and the JPEG in photo.
     */
    public void submitContestEntry(String name, String email, String paletteName, String paletteRule, File photo)
            throws ServiceException {
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("name", name);
        body.put("email", email);
        body.put("palette_name", paletteName);
        body.put("palette_rule", paletteRule);
        // The whole photo is read into memory and Base64-encoded without line breaks, so the JSON
        // string is about four thirds of the file's size.
        body.put("photo", Base64.encodeToString(readFile(photo), Base64.NO_WRAP));
        request("POST", "contest_entries", body);
    }

    private byte[] readFile(File file) throws ServiceException {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            return StreamUtils.readBytes(in);
        } catch (IOException e) {
            // A missing or unreadable file becomes a ServiceException, just like a network
            // failure.
            throw new ServiceException("Cannot read " + file, e);
        } finally {
            StreamUtils.closeStream(in);
        }
    }

    /**
     * Sends body (when not null) as JSON and returns the JSON answer. An answer other than 2xx, or
     * no answer, is a ServiceException.
     */
    private JsonNode request(String method, String path, Map<String, Object> body) throws ServiceException {
        // path is appended as is, so api_base_url must end with a slash for paths such as
        // contests/ plus an id.
        String url = getContext().getString(R.string.api_base_url) + path;
        LogUtils.d(TAG, method + " " + url);
        HttpURLConnection conn = null;
        int status;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MILLIS);
            conn.setReadTimeout(TIMEOUT_MILLIS);
            conn.setRequestMethod(method);
            conn.setRequestProperty("Accept", "application/json");
            // GET calls pass null and send no body.
            if (body != null) {
                byte[] data = mMapper.writeValueAsBytes(body);
                conn.setDoOutput(true);
                // Serializing first gives the exact length, which fixed-length streaming sends as
                // Content-Length without buffering the body.
                conn.setFixedLengthStreamingMode(data.length);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(data);
                } finally {
                    StreamUtils.closeStream(out);
                }
            }
            status = conn.getResponseCode();
            // Any status from 200 to 299 counts as success; other statuses leave the try without
            // returning and reach the throw at the end.
            if (status / 100 == 2) {
                InputStream in = conn.getInputStream();
                try {
                    return mMapper.readTree(in);
                } finally {
                    StreamUtils.closeStream(in);
                }
            }
        } catch (IOException e) {
            // Timeouts, connection errors and Jackson's parse exceptions, which extend
            // IOException, all end up here.
            throw new ServiceException(method + " " + url + " failed", e);
        } finally {
            // Runs on every path, including the successful return.
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Reached only for a non-2xx status, so status has always been assigned here.
        throw new ServiceException(method + " " + url + " answered " + status);
    }

    private static Context getContext() {
        return BasicApplication.getContext();
    }
}
