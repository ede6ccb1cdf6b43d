package com.pelvitec.stubs.faq;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the FAQ server RetrofitService talks to (R.string.faq_server_url, or the
 * "faq_server_url" preference). It holds the FAQ of each language as a file LANG.json in a folder:
 * a JSON array of categories {id, categoryName, questions: [{id, question, answer, link,
 * linkTitle}]}. GET /api/faq/LANG?sdk=&amp;carrier=&amp;device=&amp;build=&amp;flavor= answers the FAQ of
 * that language, or of English when it holds none for it, for the device the query names, to be
 * kept for a week (lifetimeMillis). Run alone: {@code FAQServer FOLDER [PORT]} (port 8091, as the
 * resource names; the folder data/ beside this file holds a sample).
 */
public class FAQServer {

    static final String DEFAULT_LANGUAGE = "en";
    static final long LIFETIME_MILLIS = TimeUnit.DAYS.toMillis(7);

    private final File folder;
    private final HttpServer server;
    public final AtomicInteger requests = new AtomicInteger();

    public FAQServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/faq/", this::faq);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        FAQServer server = new FAQServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8091);
        System.out.println("FAQ server for " + args[0] + " at " + server.url());
    }

    /** The base URL the app's setting takes. */
    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void faq(HttpExchange exchange) throws IOException {
        requests.incrementAndGet();
        String language = new File(exchange.getRequestURI().getPath()).getName();
        File file = new File(folder, language + ".json");
        if (!file.isFile()) {
            file = new File(folder, DEFAULT_LANGUAGE + ".json");
        }
        if (!"GET".equals(exchange.getRequestMethod()) || !file.isFile()) {
            send(exchange, 404, new byte[0]);
            return;
        }
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        JsonObject faq = new JsonObject();
        faq.add("categories", new JsonParser().parse(new String(Files.readAllBytes(file.toPath()),
                StandardCharsets.UTF_8)).getAsJsonArray());
        faq.addProperty("platform", "android");
        faq.addProperty("androidVersion", number(query.get("sdk")));
        faq.addProperty("carrier", query.containsKey("carrier") ? query.get("carrier") : "");
        faq.addProperty("device", query.containsKey("device") ? query.get("device") : "");
        faq.addProperty("appVersion", number(query.get("build")));
        faq.addProperty("lifetimeMillis", LIFETIME_MILLIS);
        send(exchange, 200, faq.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        if (raw != null) {
            for (String param : raw.split("&")) {
                int eq = param.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(param.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(param.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }

    private static int number(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
