package com.pelvitec.stubs.easylist;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the filter list server that EasyListSyncService talks to, on this machine. It
 * serves the lists it holds in a folder, one sub-folder per list type (the "type" the app asks
 * for: "Easylist", "Privacy"), each with a lists.cfg (a JSON array of {id, name, desc, locales,
 * isDefault, fileName}) and the list files <fileName>.esy. To the app's POST <base>?type=T it
 * answers the list config {status, easylists} with each list's version and lastUpdateTime (its
 * file's modification time), MD5 and download address (GET <base>/files/T/<fileName>.esy).
 * Run on its own: java com.pelvitec.stubs.easylist.EasyListServer [port] folder (port 8090 matches the app's
 * R.string.easylist_server_url).
 */
public class EasyListServer {
    private final File folder;
    private HttpServer server;
    public final AtomicInteger configRequests = new AtomicInteger();
    public final AtomicInteger downloads = new AtomicInteger();
    public volatile String lastRequestBody;
    /** Files (type/fileName.esy) whose downloads arrive damaged, one byte more than listed. */
    public final java.util.Set<String> damagedDownloads = java.util.Collections.synchronizedSet(new java.util.HashSet<String>());

    public EasyListServer(File folder) {
        this.folder = folder;
    }

    public EasyListServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/easylist", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    String path = exchange.getRequestURI().getPath();
                    if (path.startsWith("/easylist/files/")) {
                        serveFile(exchange, path.substring("/easylist/files/".length()));
                    } else {
                        serveConfig(exchange);
                    }
                } catch (Exception e) {
                    send(exchange, 500, e.toString().getBytes("UTF-8"), "text/plain");
                }
            }
        });
        server.start();
        return this;
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/easylist";
    }

    public void stop() {
        server.stop(0);
    }

    private void serveConfig(HttpExchange exchange) throws Exception {
        configRequests.incrementAndGet();
        lastRequestBody = new String(readAll(exchange.getRequestBody()), "UTF-8");
        String type = "";
        String query = exchange.getRequestURI().getQuery();
        if (query != null) {
            for (String param : query.split("&")) {
                if (param.startsWith("type=")) {
                    type = param.substring("type=".length());
                }
            }
        }
        File dir = new File(folder, type);
        List<Map<String, Object>> lists = new ArrayList<Map<String, Object>>();
        File index = new File(dir, "lists.cfg");
        if (!type.isEmpty() && index.isFile()) {
            Reader reader = new FileReader(index);
            List<Map<String, Object>> entries;
            try {
                entries = new Gson().fromJson(reader, new TypeToken<List<Map<String, Object>>>() {}.getType());
            } finally {
                reader.close();
            }
            for (Map<String, Object> entry : entries) {
                File list = new File(dir, entry.get("fileName") + ".esy");
                if (!list.isFile()) {
                    continue;
                }
                Map<String, Object> item = new LinkedHashMap<String, Object>(entry);
                item.put("version", String.valueOf(list.lastModified()));
                item.put("lastUpdateTime", list.lastModified());
                item.put("md5", md5(list));
                item.put("url", "/easylist/files/" + type + "/" + list.getName());
                lists.add(item);
            }
        }
        Map<String, Object> config = new LinkedHashMap<String, Object>();
        config.put("status", 0);
        config.put("easylists", lists);
        send(exchange, 200, new Gson().toJson(config).getBytes("UTF-8"), "application/json");
    }

    private void serveFile(HttpExchange exchange, String relative) throws Exception {
        File file = new File(folder, relative);
        if (relative.contains("..") || !file.isFile()) {
            send(exchange, 404, new byte[0], "text/plain");
            return;
        }
        downloads.incrementAndGet();
        InputStream in = new FileInputStream(file);
        try {
            byte[] body = readAll(in);
            if (damagedDownloads.contains(relative)) {
                body = java.util.Arrays.copyOf(body, body.length + 1);
            }
            send(exchange, 200, body, "text/plain");
        } finally {
            in.close();
        }
    }

    private static void send(HttpExchange exchange, int code, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String md5(File file) throws Exception {
        InputStream in = new FileInputStream(file);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(readAll(in));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } finally {
            in.close();
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 1 ? Integer.parseInt(args[0]) : 8090;
        File folder = new File(args[args.length - 1]);
        EasyListServer server = new EasyListServer(folder).start(port);
        System.out.println("Easylist server for " + folder + " at " + server.url());
    }
}
