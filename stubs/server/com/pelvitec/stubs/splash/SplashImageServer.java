package com.pelvitec.stubs.splash;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the splash image server GetSplashImageService talks to
 * (R.string.query_splash_image_url, R.string.get_splash_image_root_url). It serves the images of a
 * folder, each named WIDTHxHEIGHT_EFFECTIVE_EXPIRE.EXT (times in epoch milliseconds).
 * GET /splash/query?width=&amp;height= answers
 * {"errorCode":0,"message":{"effectiveTime":..,"expireTime":..,"url":"images/NAME"}} for the image
 * in effect now whose size is nearest to the screen's, or {"errorCode":1} when none is;
 * GET /splash/images/NAME sends the image. Run alone: {@code SplashImageServer FOLDER [PORT]}
 * (port 8092, as the resources name; the folder images/ beside this file holds a sample).
 */
public class SplashImageServer {

    private static final Pattern NAME = Pattern.compile("(\\d+)x(\\d+)_(\\d+)_(\\d+)\\.\\w+");

    private final File folder;
    private final HttpServer server;
    public final AtomicInteger queries = new AtomicInteger();
    public final AtomicInteger downloads = new AtomicInteger();

    public SplashImageServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/splash/query", this::query);
        server.createContext("/splash/images/", this::image);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        SplashImageServer server = new SplashImageServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8092);
        System.out.println("Splash image server for " + args[0] + " on port " + server.server.getAddress().getPort());
    }

    public void stop() {
        server.stop(0);
    }

    private void query(HttpExchange exchange) throws IOException {
        queries.incrementAndGet();
        int width = 0;
        int height = 0;
        String raw = exchange.getRequestURI().getRawQuery();
        for (String param : raw == null ? new String[0] : raw.split("&")) {
            if (param.startsWith("width=")) {
                width = Integer.parseInt(param.substring(6));
            } else if (param.startsWith("height=")) {
                height = Integer.parseInt(param.substring(7));
            }
        }
        long now = System.currentTimeMillis();
        String best = null;
        long bestDistance = Long.MAX_VALUE;
        Matcher chosen = null;
        String[] names = folder.list();
        for (String name : names == null ? new String[0] : names) {
            Matcher m = NAME.matcher(name);
            if (!m.matches() || Long.parseLong(m.group(3)) > now || Long.parseLong(m.group(4)) <= now) {
                continue;
            }
            long distance = Math.abs(Long.parseLong(m.group(1)) - width) + Math.abs(Long.parseLong(m.group(2)) - height);
            if (distance < bestDistance) {
                best = name;
                bestDistance = distance;
                chosen = m;
            }
        }
        JsonObject answer = new JsonObject();
        if (best == null) {
            answer.addProperty("errorCode", 1);
        } else {
            JsonObject message = new JsonObject();
            message.addProperty("effectiveTime", Long.parseLong(chosen.group(3)));
            message.addProperty("expireTime", Long.parseLong(chosen.group(4)));
            message.addProperty("url", "images/" + best);
            answer.addProperty("errorCode", 0);
            answer.add("message", message);
        }
        send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void image(HttpExchange exchange) throws IOException {
        downloads.incrementAndGet();
        File file = new File(folder, new File(exchange.getRequestURI().getPath()).getName());
        if (!file.isFile()) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
