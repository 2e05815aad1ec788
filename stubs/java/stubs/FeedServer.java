package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the station feed's host, storage.example: an HTTPS server on 127.0.0.1:443 that
 * serves the files of stubs/feed, with the key pair that the build makes in target/feed.p12. The
 * JVM reaches it through jdk.net.hosts.file and javax.net.ssl.trustStore (see pom.xml).
 */
public class FeedServer {

    private static HttpsServer server;

    public static synchronized void start() throws Exception {

        if (server != null) return;

        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");

        try (InputStream input = new FileInputStream("target/feed.p12")) {
            keys.load(input, password);
        }

        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);

        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        try {
            server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        } catch (BindException e) {
            // Another test sandbox of this JVM already serves the feed.
            return;
        }

        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {

                File file = new File("stubs/feed", exchange.getRequestURI().getPath());

                if (file.isFile()) {
                    byte[] body = Files.readAllBytes(file.toPath());
                    exchange.sendResponseHeaders(200, body.length);
                    OutputStream output = exchange.getResponseBody();
                    output.write(body);
                    output.close();
                } else {
                    exchange.sendResponseHeaders(404, -1);
                }

                exchange.close();
            }
        });
        server.start();
    }
}
