package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Starts the servers that the app reaches, for the tests (as surefire's JUnit listener) and for
 * the start: the menu service replacement and the licensing stand-in on https://127.0.0.2:443,
 * and the S3 replacement, the served org.gaul:s3proxy, as its own process on https://127.0.0.3:443.
 * stubs/hosts maps the app's host names to these addresses; the build makes the certificate.
 */
public class Stubs extends RunListener {
    private static boolean started;

    @Override
    public void testRunStarted(Description description) throws Exception {
        start();
    }

    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        started = true;
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("target/stubs/keystore.p12")) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        // Sets up the JDK's TLS tables before Robolectric adds Conscrypt as a provider, which cannot build them.
        ssl.createSSLEngine();

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.2", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/bridgeservices/On_TV/OnTVAPI.asmx/", new MenuService(new File(System.getProperty("stubs.data", "stubs/menu-data.xml"))));
        server.createContext("/bridgeservices/Common/LicencingAPI.asmx/", new LicensingService());
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();

        String classpath = new String(Files.readAllBytes(Paths.get("target/stubs/s3proxy.classpath")), StandardCharsets.UTF_8).trim();
        Process s3 = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", classpath,
                "org.gaul.s3proxy.Main", "--properties", "stubs/s3proxy.properties")
                .redirectErrorStream(true).redirectOutput(new File("target/stubs/s3proxy.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(s3::destroy));
        for (int i = 0; ; i++) {
            try (Socket socket = new Socket("127.0.0.3", 443)) {
                break;
            } catch (IOException notYet) {
                if (i == 600 || !s3.isAlive()) {
                    throw new IOException("s3proxy did not start, see target/stubs/s3proxy.log", notYet);
                }
                Thread.sleep(100);
            }
        }
    }

    static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
