/*
 * Runs a JDK HttpServer on localhost that sends every path to one handler, serve, which splits the
 * request path on slashes and picks a listing, a thumbnail or a zip. The listing's JSON is built
 * by hand, and its URLs are based on the request's Host header. Package files are sorted by name,
 * so the thumbnail is the alphabetically first file. An unmatched path, or a missing or empty
 * folder, gets a 404 with no body.
 */
package com.cydelor.shop.server;

import com.cydelor.template.CollageTemplateUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the shop server: a small HTTP server on this machine that serves the resource
 * packages found in its data folder (stubs/shop/&lt;category&gt;/&lt;name&gt;/, a few plain images each; a
 * file named "locked" there marks a package that must be unlocked, and is not served).
 * GET /packages?category=N lists a category as JSON, GET /thumb/N/name.png gives a package's first
 * image, GET /package/N/name.zip zips its folder. The app reaches it through
 * ShopResourceUtil.serverUrl.
 */
public class ShopServer {
    private final HttpServer server;
    private final File data;

    private ShopServer(File data, int port) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
    }

    /** Serves the data folder on the port (0 for any free one). */
    public static ShopServer start(File data, int port) throws IOException {
        return new ShopServer(data, port);
    }

    public String getUrl() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        byte[] body = null;
        String type = "application/octet-stream";
        if (parts.length == 2 && parts[1].equals("packages")) {
            String query = exchange.getRequestURI().getQuery();
            String category = query != null && query.startsWith("category=") ? query.substring(9) : "";
            body = list(category, exchange.getRequestHeaders().getFirst("Host")).getBytes(StandardCharsets.UTF_8);
            type = "application/json";
        } else if (parts.length == 4) {
            File dir = new File(new File(data, parts[2]), parts[3].replaceAll("\\.(png|zip)$", ""));
            File[] files = dir.isDirectory() ? dir.listFiles(file -> !file.getName().equals("locked")) : null;
            if (files != null && files.length > 0) {
                Arrays.sort(files);
                if (parts[1].equals("thumb")) {
                    body = Files.readAllBytes(files[0].toPath());
                    type = "image/png";
                } else if (parts[1].equals("package")) {
                    body = zip(files);
                }
            }
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The category's packages; a template's name c_N_k gives its cell count N. */
    private String list(String category, String host) {
        StringBuilder json = new StringBuilder("[");
        String[] names = new File(data, category).list();
        if (!category.matches("\\d+") || names == null) {
            names = new String[0];
        }
        Arrays.sort(names);
        for (String name : names) {
            String base = "http://" + host + "/";
            json.append(json.length() > 1 ? "," : "")
                    .append("{\"category\":").append(category)
                    .append(",\"name\":\"").append(name)
                    .append("\",\"title\":\"").append(name)
                    .append("\",\"cellcount\":").append(CollageTemplateUtil.getCellCount(name))
                    .append(",\"locked\":").append(new File(new File(new File(data, category), name), "locked").exists())
                    .append(",\"thumburl\":\"").append(base).append("thumb/").append(category).append('/').append(name).append(".png")
                    .append("\",\"packageurl\":\"").append(base).append("package/").append(category).append('/').append(name).append(".zip\"}");
        }
        return json.append(']').toString();
    }

    private static byte[] zip(File[] files) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (File file : files) {
                zip.putNextEntry(new ZipEntry(file.getName()));
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}
