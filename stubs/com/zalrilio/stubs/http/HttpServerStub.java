/*
 * Stand-in for the web server behind the client: the announcement page and the update codebase.
 * Built on the JDK's com.sun.net.httpserver. It serves
 *  - announcement/announcement.asp: the announcement of a small data file (id and an HTML page per
 *    language) with its AnnouncementID header; when the client's sLastID is already that id, an
 *    empty page without the header;
 *  - every other path: the file of that name in the codebase folder, honouring "Range: bytes=N-".
 */
package com.zalrilio.stubs.http;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;

public class HttpServerStub {
    public static final int DEFAULT_PORT = 7980;

    private final int port;
    private final File codebase;
    private final File announcementFile;
    private HttpServer server;

    public HttpServerStub(int port, File codebase, File announcementFile) {
        this.port = port;
        this.codebase = codebase;
        this.announcementFile = announcementFile;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "http-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/announcement/announcement.asp", this::announcement);
        server.createContext("/", this::file);
        server.start();
    }

    public void stop() {
        if (server != null)
            server.stop(0);
    }

    public int getPort() {
        return server == null ? port : server.getAddress().getPort();
    }

    private void announcement(HttpExchange ex) throws IOException {
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        Properties data = new Properties();
        try (FileInputStream in = new FileInputStream(announcementFile)) {
            data.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
        }
        String id = data.getProperty("id", "");
        String page = "<html><body></body></html>";
        if (!id.equals(query.get("sLastID"))) {
            String lang = query.getOrDefault("lang", "en");
            page = data.getProperty("page." + lang, data.getProperty("page.en", ""));
            ex.getResponseHeaders().add("AnnouncementID", id);
        }
        ex.getResponseHeaders().add("Content-Type", "text/html; charset=UTF-8");
        send(ex, 200, page.getBytes(StandardCharsets.UTF_8));
    }

    private void file(HttpExchange ex) throws IOException {
        String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), "UTF-8");
        File f = new File(codebase, path);
        if (path.contains("..") || !f.isFile()) {
            send(ex, 404, new byte[0]);
            return;
        }
        long start = 0;
        String range = ex.getRequestHeaders().getFirst("Range");
        // Only the open-ended form bytes=N- is honoured. Any other Range value is ignored, and the
        // whole file goes out with 200, which HTTP permits.
        if (range != null && range.startsWith("bytes=") && range.endsWith("-"))
            start = Long.parseLong(range.substring(6, range.length() - 1));
        // A start at or past the file's end falls back to the whole file with status 200. HTTP
        // answers such an unsatisfiable range with 416 instead.
        if (start >= f.length())
            start = 0;
        byte[] body = new byte[(int) (f.length() - start)];
        try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
            in.seek(start);
            in.readFully(body);
        }
        if (start > 0)
            ex.getResponseHeaders().add("Content-Range", "bytes " + start + "-" + (f.length() - 1) + "/" + f.length());
        send(ex, start > 0 ? 206 : 200, body);
    }

    private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw != null)
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        return map;
    }

    public static void main(String[] args) throws IOException {
        new HttpServerStub(DEFAULT_PORT, new File("stubs/data/codebase"), new File("stubs/data/announcement.properties")).start();
    }
}
