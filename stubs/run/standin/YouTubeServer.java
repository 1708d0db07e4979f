// Stand-in for YouTube's upload API (videos.insert over the resumable upload that the
// google-api-client MediaHttpUploader speaks), served on 127.0.0.1 for runs here.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

/**
 * POST {root}upload/youtube/v3/videos?uploadType=resumable&part=... with the video's JSON starts
 * an upload and answers 200 with its Location; PUTs to that Location carry the bytes (a
 * Content-Range per chunk) and are answered 308 with the Range received until the last byte, then
 * 200 with the video JSON and its new id. A request without a bearer token gets 401.
 */
public class YouTubeServer {

    public static class Video {
        public String id;
        public String title;
        public String description;
        public List<String> tags = new ArrayList<String>();
        public String privacy;
        public JsonObject json;
        public final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    }

    /** Every uploaded video, by its id. */
    public final Map<String, Video> videos = new ConcurrentHashMap<String, Video>();
    private final Map<String, Video> uploads = new ConcurrentHashMap<String, Video>();
    private final HttpServer server;
    private int next = 1;

    public YouTubeServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/upload/youtube/v3/videos", this::handle);
        server.start();
    }

    /** The root URL to set as the client's root (the "YouTubeUrl" setting). */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            // Any non-empty bearer token is accepted here, whereas YouTube checks the token and
            // answers 401 to an invalid or expired one.
            if (auth == null || !auth.startsWith("Bearer ") || auth.length() <= 7) {
                send(ex, 401, "{\"error\":{\"code\":401,\"message\":\"Login Required\"}}");
                return;
            }
            String query = ex.getRequestURI().getRawQuery();
            query = query == null ? "" : query;
            byte[] body = read(ex);
            // The part parameter is neither checked nor used here, unlike YouTube, which requires
            // it and answers 400 when it is missing.
            if ("POST".equals(ex.getRequestMethod()) && query.contains("uploadType=resumable")) {
                Video video = new Video();
                video.json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                JsonObject snippet = video.json.getAsJsonObject("snippet");
                if (snippet != null) {
                    video.title = text(snippet.get("title"));
                    video.description = text(snippet.get("description"));
                    if (snippet.has("tags"))
                        for (JsonElement tag : snippet.getAsJsonArray("tags"))
                            video.tags.add(tag.getAsString());
                }
                JsonObject status = video.json.getAsJsonObject("status");
                if (status != null)
                    video.privacy = text(status.get("privacyStatus"));
                String uploadId = "upload" + next++;
                uploads.put(uploadId, video);
                ex.getResponseHeaders().set("Location", url() + "upload/youtube/v3/videos?uploadType=resumable&upload_id=" + uploadId);
                send(ex, 200, null);
                return;
            }
            Video video = "PUT".equals(ex.getRequestMethod()) ? uploads.get(param(query, "upload_id")) : null;
            if (video == null) {
                send(ex, 404, "{\"error\":{\"code\":404,\"message\":\"Not Found\"}}");
                return;
            }
            video.bytes.write(body);
            // "bytes first-last/total", "bytes first-last/*" or "bytes */total".
            String range = ex.getRequestHeaders().getFirst("Content-Range");
            String total = range == null ? String.valueOf(video.bytes.size()) : range.substring(range.indexOf('/') + 1);
            if (total.equals("*") || Long.parseLong(total) > video.bytes.size()) {
                if (video.bytes.size() > 0)
                    ex.getResponseHeaders().set("Range", "bytes=0-" + (video.bytes.size() - 1));
                send(ex, 308, null);
                return;
            }
            uploads.values().remove(video);
            // Ids here run StandIn0001, StandIn0002 and so on, counted from the videos already
            // stored, unlike the 11-character ids YouTube assigns.
            video.id = String.format("StandIn%04d", videos.size() + 1);
            videos.put(video.id, video);
            // The answer is only the submitted JSON plus kind and id, without fields YouTube adds
            // such as snippet.publishedAt, snippet.channelId or status.uploadStatus.
            video.json.addProperty("kind", "youtube#video");
            video.json.addProperty("id", video.id);
            send(ex, 200, video.json.toString());
        } catch (RuntimeException e) {
            send(ex, 400, "{\"error\":{\"code\":400,\"message\":\"Bad Request\"}}");
        }
    }

    private static String text(JsonElement e) {
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String param(String query, String name) {
        for (String pair : query.split("&"))
            if (pair.startsWith(name + "="))
                return pair.substring(name.length() + 1);
        return null;
    }

    private static byte[] read(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding")))
            in = new GZIPInputStream(in);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; )
            out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String json) throws IOException {
        byte[] out = json == null ? new byte[0] : json.getBytes(StandardCharsets.UTF_8);
        if (json != null)
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }
}
