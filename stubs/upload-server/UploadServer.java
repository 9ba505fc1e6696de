// Stand-in for the upload server that POIListActivity posts to, which is not part of the project.
// It does that server's work on this machine: keeps the POI records it receives (in memory) and
// answers with the ids of the new ones, '|' between them; a record identical to one already
// received is a duplicate and is not accepted.
// Start it from the project root (port 443, so as root): java stubs/upload-server/UploadServer.java
// The app reaches it through the hosts file and keystore beside this file (see pom.xml's argLine).
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashSet;
import java.util.Set;
import java.util.StringJoiner;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class UploadServer {
    public static void main(String[] args) throws Exception {
        char[] password = "streetstorm".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/upload-server/keystore.p12")) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagerFactory.init(keyStore, password);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagerFactory.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        Set<String> received = new HashSet<String>();
        server.createContext("/StreetStormGeoSpot/PoiUpload.act.php", exchange -> {
            if (!exchange.getRequestMethod().equals("POST")) {
                exchange.sendResponseHeaders(405, -1);
                exchange.close();
                return;
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            StringJoiner accepted = new StringJoiner("|");
            for (String field : body.split("&")) {
                if (field.startsWith("param=")) {
                    // Records: $id|type|lat|lon|heading|registerSpeed|speedLimit|user|userPhone|memo
                    for (String record : URLDecoder.decode(field.substring(6), StandardCharsets.UTF_8).split("\\$")) {
                        if (!record.isEmpty() && received.add(record)) {
                            accepted.add(record.split("\\|")[0]);
                        }
                    }
                }
            }
            byte[] reply = accepted.toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length == 0 ? -1 : reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        System.out.println("Upload server stand-in on https://www.upload-server.example (127.0.0.1:443)");
    }
}
