/*
 * Stand-in for the store's price server, which the app asks in online mode (Settings.Mode 2) and
 * which is not part of this code. It answers each POST of the app's request JSON, such as
 * {"barcode":"4600000000012"} or {"scales":"00123"}, by taking the request's first key as the
 * column of a products table read from a CSV file (its header names the columns) and its value as
 * the value: {"result":0,"message":"","product":{…}} for a match, result 1 otherwise. With a login
 * given, other Basic credentials get HTTP 401.
 * Run: java stubs/java/com/torbevia/pricechecker/PriceServer.java PORT PRODUCTS.csv [LOGIN PASSWORD]
 */
package com.torbevia.pricechecker;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PriceServer {
    private static final Pattern FIRST_KEY = Pattern.compile("\"([^\"]*)\"\\s*:\\s*\"?([^\",}]*)");

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), Path.of(args[1]), args.length > 3 ? args[2] : null, args.length > 3 ? args[3] : null);
        System.out.println("Price server on http://127.0.0.1:" + args[0] + "/");
    }

    public static HttpServer start(int port, Path csv, String login, String password) throws IOException {
        List<String> lines = Files.readAllLines(csv, StandardCharsets.UTF_8);
        String[] columns = lines.get(0).split(",", -1);
        List<String[]> rows = new ArrayList<>();
        for (String line : lines.subList(1, lines.size()))
            if (!line.isBlank()) rows.add(line.split(",", -1));
        String auth = login == null ? null
            : "Basic " + Base64.getEncoder().encodeToString((login + ":" + password).getBytes(StandardCharsets.UTF_8));

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            if (auth != null && !auth.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                reply(exchange, 401, "Unauthorized");
                return;
            }
            Matcher request = FIRST_KEY.matcher(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            int column = request.find() ? List.of(columns).indexOf(request.group(1)) : -1;
            if (column >= 0)
                for (String[] row : rows)
                    if (row[column].equals(request.group(2))) {
                        StringBuilder product = new StringBuilder();
                        for (int i = 0; i < columns.length; i++)
                            product.append(i == 0 ? "" : ",").append(quote(columns[i])).append(':').append(quote(i < row.length ? row[i] : ""));
                        reply(exchange, 200, "{\"result\":0,\"message\":\"\",\"product\":{" + product + "}}");
                        return;
                    }
            reply(exchange, 200, "{\"result\":1,\"message\":\"Product not found\"}");
        });
        server.start();
        return server;
    }

    private static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
