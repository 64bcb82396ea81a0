/*
 * Stand-in for the servers that the app talks to, as one small program that runs on this machine:
 * - Instagram's post pages and their media, built from a folder of media files. Each file of the
 *   folder is a post of one photo or video, each subfolder a carousel post of its files (in name
 *   order). GET /p/<name>/ answers the post page, whose script window._sharedData holds
 *   entry_data.PostPage[0].graphql.shortcode_media; GET /instagram/<name>[/<file>] answers a media
 *   file. The link of a post carries Instagram's address in its query, as the app asks of a link.
 * - the device-registration backend of service.APIService: POST /register records each registration
 *   (printed, and kept in registrations) and answers {"error": false}.
 * Run: java stubs/server/stubserver/StubServer.java <media folder> [port, 8090 by default]
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StubServer {
    private final HttpServer server;
    private final File mediaFolder;
    /** The registrations received, each as its form fields. */
    public final List<Map<String, String>> registrations = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    public StubServer(File mediaFolder, int port) throws IOException {
        this.mediaFolder = mediaFolder;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/p/", this::postPage);
        server.createContext("/instagram/", this::media);
        server.createContext("/register", this::register);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The link of a post as a user copies it. */
    public String postLink(String name) {
        // Points at this machine over plain http, where a real post link is on Instagram's own
        // host over https, so Instagram's address rides in the query instead.
        return "http://localhost:" + port() + "/p/" + encode(name) + "/?from=https://www.instagram.com";
    }

    public void stop() {
        server.stop(0);
    }

    private void postPage(HttpExchange exchange) throws IOException {
        String name = URLDecoder.decode(exchange.getRequestURI().getRawPath().split("/")[2], "UTF-8");
        File post = new File(mediaFolder, name);
        if (name.startsWith(".") || !post.exists()) {
            answer(exchange, 404, "text/plain", "No such post".getBytes(StandardCharsets.UTF_8));
            return;
        }
        // Media comes from this same host, whereas Instagram serves post media from separate
        // content hosts.
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/instagram/" + encode(name);
        String media;
        if (post.isDirectory()) {
            File[] files = post.listFiles();
            Arrays.sort(files);
            StringBuilder edges = new StringBuilder();
            for (File file : files) {
                edges.append(edges.length() == 0 ? "" : ",")
                        .append("{\"node\":").append(mediaJson(file, base + "/" + encode(file.getName()), "")).append("}");
            }
            media = mediaJson(files[0], base + "/" + encode(files[0].getName()),
                    ",\"edge_sidecar_to_children\":{\"edges\":[" + edges + "]}");
        } else {
            media = mediaJson(post, base, "");
        }
        String page = "<!DOCTYPE html><html><head><title>Instagram</title></head><body>"
                + "<script type=\"text/javascript\">window._sharedData = {\"entry_data\":{\"PostPage\":[{\"graphql\":"
                + "{\"shortcode_media\":" + media + "}}]}};</script></body></html>";
        answer(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    /** A media object: a video has no still of its own here, so its display_url is the video too. */
    private static String mediaJson(File file, String url, String more) {
        boolean video = file.getName().toLowerCase().matches(".*\\.(mp4|mov|webm|3gp)");
        return "{\"display_url\":\"" + url + "\",\"is_video\":" + video
                + (video ? ",\"video_url\":\"" + url + "\"" : "") + more + "}";
    }

    private void media(HttpExchange exchange) throws IOException {
        String path = URLDecoder.decode(exchange.getRequestURI().getRawPath().substring("/instagram/".length()), "UTF-8");
        File file = new File(mediaFolder, path);
        if (path.contains("..") || !file.isFile()) {
            answer(exchange, 404, "text/plain", "No such file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        answer(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
    }

    private void register(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] parts = pair.split("=", 2);
            fields.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
        }
        registrations.add(fields);
        System.out.println("Registered " + fields);
        answer(exchange, 200, "application/json", "{\"error\": false}".getBytes(StandardCharsets.UTF_8));
    }

    private static void answer(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String encode(String segment) {
        try {
            return URLEncoder.encode(segment, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        File folder = new File(args.length > 0 ? args[0] : ".");
        StubServer stub = new StubServer(folder, args.length > 1 ? Integer.parseInt(args[1]) : 8090);
        System.out.println("Registration backend: http://localhost:" + stub.port() + "/register");
        String[] names = folder.list();
        Arrays.sort(names);
        for (String name : names) {
            if (!name.startsWith(".")) {
                System.out.println("Post " + name + ": " + stub.postLink(name));
            }
        }
    }
}
