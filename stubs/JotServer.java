/*
 * Stand-in for the jot server (http://jotter.example/ in Jotter), which can't be had here.
 * It takes Jotter's form post (to, message, body, key), works the key out the way Jotter
 * makes it and answers 0 for an empty address or a wrong key; else it delivers the jot
 * (prints it as a mail and keeps it in delivered) and answers 1.
 * Run it on its own with: java stubs/JotServer.java PORT
 */
package stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpServer;

public class JotServer {
    private static final String SALT = "HASH_SALT_PLACEHOLDER";

    public final List<Map<String, String>> delivered = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer server;

    public JotServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            // Jotter's form entity is sent in ISO-8859-1
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            byte[] answer = (deliver(parse(form)) ? "1" : "0").getBytes(StandardCharsets.US_ASCII);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : form.split("&")) {
            String[] nameValue = (pair + "=").split("=", 3);
            fields.put(URLDecoder.decode(nameValue[0], StandardCharsets.ISO_8859_1),
                    URLDecoder.decode(nameValue[1], StandardCharsets.ISO_8859_1));
        }
        return fields;
    }

    private boolean deliver(Map<String, String> jot) {
        String to = jot.getOrDefault("to", "");
        String message = jot.getOrDefault("message", "");
        if (to.isEmpty() || !key(to, message).equals(jot.get("key"))) {
            return false;
        }
        System.out.println("To: " + to + "\nSubject: " + message + "\n\n" + jot.get("body") + "\n");
        delivered.add(jot);
        return true;
    }

    // MD5 hex of address + subject + salt, padded to 32 characters
    private static String key(String to, String message) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] hash = md.digest((to + message + SALT).getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, hash));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Jot server on port " + new JotServer(Integer.parseInt(args[0])).port());
    }
}
