/*
 * Replacement for the SDK's push-register server, which can't be had here. It accepts the device
 * report that ISGCMRegistration posts to /deviceinfo_PushRegister.html over HTTPS (a URL-encoded
 * form) and keeps each device record it gets, with its fields platform, push_id and phone_number.
 */
package com.zallavio.sdk.server;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PushRegisterServer {
    /** The device records received, oldest first. */
    public final List<Map<String, String>> devices = new CopyOnWriteArrayList<>();
    private final HttpsServer server;

    /** Listens on port with the key and certificate of a PKCS12 key store. */
    public PushRegisterServer(int port, String keyStorePath, char[] password) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStorePath)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/deviceinfo_PushRegister.html", exchange -> {
            String answer;
            int code;
            if ("POST".equals(exchange.getRequestMethod())) {
                Map<String, String> device = new HashMap<>();
                String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                for (String pair : form.split("&")) {
                    String[] kv = pair.split("=", 2);
                    device.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
                }
                devices.add(device);
                code = 200;
                answer = "{\"result\":\"ok\"}";
            } else {
                code = 405;
                answer = "{\"result\":\"POST only\"}";
            }
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(code, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }
}
