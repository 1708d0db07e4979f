// Stand-in for the logger server (the site behind the app's "ServerUrl" setting: Login,
// GetLocations, TransferLog), served on 127.0.0.1 for runs here. Its users and tracks come from
// users.json and tracks.json beside this file.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * POST {url}Login {userName, password} answers {"userId": id}; POST {url}GetLocations {userId}
 * answers the tracks, each with that user's Best lap among the logs received for it (without a
 * userId, the tracks alone); POST
 * {url}TransferLog {log info, optional "data": [samples]} appends the samples to that user's log
 * and answers {"Stored": samples in this call, "logId": the log's id}. A wrong login gets 401, an
 * unknown user 403, bad JSON 400, an unknown method 404.
 */
public class LoggerServer {

    /** A log as received: its samples in order, plus what Best is made from. */
    public static class Log {
        public final long logId;
        public final List<JSONObject> samples = new ArrayList<JSONObject>();
        public String locationId;
        public long bestLap;

        Log(long logId) {
            this.logId = logId;
        }
    }

    private final JSONArray users;
    private final JSONArray tracks;
    /** Logs by userId + "/" + logNumber. */
    private final Map<String, Log> logs = new HashMap<String, Log>();
    private final HttpServer server;
    private long nextLogId = 5001;

    /** Starts serving on a free port of 127.0.0.1. */
    public LoggerServer() throws IOException {
        try {
            users = new JSONArray(resource("users.json"));
            tracks = new JSONArray(resource("tracks.json"));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base URL to set as the app's "ServerUrl" setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The log a user sent under logNumber, or null when none was received. */
    public synchronized Log log(String userId, long logNumber) {
        return logs.get(userId + "/" + logNumber);
    }

    private static String resource(String name) throws IOException {
        InputStream in = LoggerServer.class.getResourceAsStream("/standin/" + name);
        if (in == null)
            throw new IOException("missing /standin/" + name);
        return new String(readAll(in), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1)
            out.write(buffer, 0, n);
        in.close();
        return out.toByteArray();
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String reply;
        try {
            JSONObject request = new JSONObject(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            String method = exchange.getRequestURI().getPath().substring(1);
            switch (method) {
                case "Login":
                    reply = login(request);
                    break;
                case "GetLocations":
                    reply = getLocations(request);
                    break;
                case "TransferLog":
                    reply = transferLog(request);
                    break;
                default:
                    status = 404;
                    reply = "{\"error\":\"unknown method\"}";
            }
            if (reply == null) {
                status = method.equals("Login") ? 401 : 403;
                reply = "{\"error\":\"" + (status == 401 ? "wrong user name or password" : "unknown user") + "\"}";
            }
        } catch (JSONException e) {
            status = 400;
            reply = "{\"error\":\"bad JSON\"}";
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** The user whose userId reads as the request's, or null. */
    private JSONObject user(JSONObject request) throws JSONException {
        String userId = request.optString("userId", null);
        for (int i = 0; userId != null && i < users.length(); i++) {
            if (users.getJSONObject(i).getString("userId").equals(userId))
                return users.getJSONObject(i);
        }
        return null;
    }

    private String login(JSONObject request) throws JSONException {
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.getJSONObject(i);
            if (u.getString("userName").equals(request.optString("userName"))
                    && u.getString("password").equals(request.optString("password")))
                return new JSONObject().put("userId", u.getLong("userId")).toString();
        }
        return null;
    }

    private synchronized String getLocations(JSONObject request) throws JSONException {
        JSONObject user = user(request);
        if (user == null && request.has("userId"))
            return null;
        String prefix = user == null ? null : user.getString("userId") + "/";
        JSONArray result = new JSONArray();
        for (int i = 0; i < tracks.length(); i++) {
            JSONObject track = new JSONObject(tracks.getJSONObject(i).toString());
            long best = 0;
            for (Map.Entry<String, Log> e : logs.entrySet()) {
                Log log = e.getValue();
                if (prefix != null && e.getKey().startsWith(prefix) && track.getString("LocationId").equals(log.locationId)
                        && log.bestLap > 0 && (best == 0 || log.bestLap < best))
                    best = log.bestLap;
            }
            if (best > 0)
                track.put("Best", best);
            result.put(track);
        }
        return result.toString();
    }

    private synchronized String transferLog(JSONObject request) throws JSONException {
        JSONObject user = user(request);
        if (user == null)
            return null;
        String key = user.getString("userId") + "/" + request.getLong("logNumber");
        Log log = logs.get(key);
        if (log == null) {
            log = new Log(nextLogId++);
            logs.put(key, log);
        }
        if (request.has("locationId") && !request.getString("locationId").isEmpty())
            log.locationId = request.getString("locationId");
        if (request.has("BestLap"))
            log.bestLap = request.getLong("BestLap");
        JSONArray data = request.optJSONArray("data");
        int stored = 0;
        if (data != null) {
            for (; stored < data.length(); stored++)
                log.samples.add(data.getJSONObject(stored));
        }
        return new JSONObject().put("Stored", stored).put("logId", log.logId).toString();
    }
}
