package com.pelvitec.stubs.update;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

/**
 * Stand-in for the update server both updaters talk to (R.string.installer_upgrade_url). It holds
 * the app builds it serves as files VERSION.apk in a folder; a VERSION.properties beside one may
 * give its releaseNote and forceUpdate=true (a build every older client must install).
 * <ul>
 * <li>POST /update with the client's profile JSON (its "version" among the fields): the newer
 * updater, which sends application/json, gets APKUpdateInfo JSON: the newest build if it is newer
 * than the client's version (forced if any newer build is), else the client's own version. The
 * older updater, sending plain text, gets the newest build's bytes, or an empty body for no
 * update.</li>
 * <li>GET /builds/VERSION.apk: the build.</li>
 * </ul>
 * Run alone: {@code UpdateServer FOLDER [PORT]} (port 18089, as the resource names).
 */
public class UpdateServer {

    private final File builds;
    private final HttpServer server;

    public UpdateServer(File builds, int port) throws IOException {
        this.builds = builds;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/update", this::update);
        server.createContext("/builds/", this::download);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        new UpdateServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 18089);
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/update";
    }

    public void stop() {
        server.stop(0);
    }

    private void update(HttpExchange exchange) throws IOException {
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        String client = new JsonParser().parse(body).getAsJsonObject().get("version").getAsString();
        String newest = client;
        boolean forced = false;
        for (String version : versions()) {
            if (compare(version, client) > 0) {
                forced |= Boolean.parseBoolean(properties(version).getProperty("forceUpdate"));
                newest = compare(version, newest) > 0 ? version : newest;
            }
        }
        boolean update = !newest.equals(client);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/json")) {
            JsonObject data = new JsonObject();
            data.addProperty("forceUpdate", forced);
            data.addProperty("version", newest);
            data.addProperty("releaseNote", update ? properties(newest).getProperty("releaseNote", "") : "");
            data.addProperty("downloadURL", update ? "http://" + exchange.getRequestHeaders().getFirst("Host")
                    + "/builds/" + newest + ".apk" : "");
            JsonObject info = new JsonObject();
            info.addProperty("code", 0);
            info.addProperty("msg", update ? "update" : "no update");
            info.add("data", data);
            send(exchange, 200, "application/json", info.toString().getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, "application/vnd.android.package-archive",
                    update ? Files.readAllBytes(new File(builds, newest + ".apk").toPath()) : new byte[0]);
        }
    }

    private void download(HttpExchange exchange) throws IOException {
        readAll(exchange.getRequestBody());
        File build = new File(builds, new File(exchange.getRequestURI().getPath()).getName());
        if (build.isFile()) {
            send(exchange, 200, "application/vnd.android.package-archive", Files.readAllBytes(build.toPath()));
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private String[] versions() {
        String[] names = builds.list((dir, name) -> name.endsWith(".apk"));
        String[] versions = new String[names == null ? 0 : names.length];
        for (int i = 0; i < versions.length; i++) {
            versions[i] = names[i].substring(0, names[i].length() - ".apk".length());
        }
        return versions;
    }

    private Properties properties(String version) throws IOException {
        Properties properties = new Properties();
        File file = new File(builds, version + ".properties");
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            }
        }
        return properties;
    }

    /** Compares dotted versions part by part, numerically ("3.10" is newer than "3.9"). */
    static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Long.compare(i < x.length ? number(x[i]) : 0, i < y.length ? number(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static long number(String part) {
        String digits = part.replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
