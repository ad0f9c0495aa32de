/*
 * Stand-in for one MFP that runs the CIS plugin with a card reader plugged in. It is not the
 * device: it answers the requests of DeviceConfiguration (reader status, file upload, plugin
 * install) over HTTPS on ADDRESS:443, with a self-signed key made at start by the JDK's keytool.
 * JDK only; 127.0.0.1, 127.0.0.2 ... are all this machine, so a fleet runs side by side.
 *
 *   java stubs/device/DeviceStandIn.java ADDRESS [--user NAME] [--password PASSWORD] [--detached] [--folder DIR]
 *
 * The reader starts attached and ONLINE. A detached one shows DETACHED and FAILED; one pulled out
 * while it flashes (unplug()) shows DETACHED and stays CONFIGURING. Uploads are refused with 409
 * while it is detached or flashing. A wrong login gets 401; an empty file, or an upload not
 * named .hwg+, .ini or .hex, gets 400. An accepted .hex keeps the reader CONFIGURING for 8
 * seconds, then ONLINE when every non-empty line is an Intel-HEX record (starts with ':'), else
 * FAILED. Each accepted file is kept in the folder, and each request is printed.
 */
package device;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Base64;
import java.util.Locale;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class DeviceStandIn {
    static final long FLASH_MILLIS = 8000;
    private static final char[] STORE_PASSWORD = "stand-in".toCharArray();

    private final String address;
    private final String expectedLogin;
    private volatile boolean detached;
    private final Path folder;
    private final HttpsServer server;
    private volatile String readerStatus;

    private DeviceStandIn(String address, String user, String password, boolean detached, Path folder) throws Exception {
        this.address = address;
        this.expectedLogin = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
        this.detached = detached;
        this.readerStatus = detached ? "FAILED" : "ONLINE";
        this.folder = Files.createDirectories(folder);
        server = HttpsServer.create(new InetSocketAddress(address, 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(selfSignedContext(address)));
        server.createContext("/cis/cardreader/status", this::status);
        server.createContext("/cis/cardreader/config", exchange -> receiveFile(exchange, true));
        server.createContext("/cis/plugin", exchange -> receiveFile(exchange, false));
        server.start();
    }

    /** Starts a device on address:443 that accepts this login and keeps its files in folder. */
    public static DeviceStandIn start(String address, String user, String password, boolean detached, Path folder) throws Exception {
        return new DeviceStandIn(address, user, password, detached, folder);
    }

    /** Pulls the reader out; a flash under way then never ends. */
    public void unplug() {
        detached = true;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.err.println("usage: java stubs/device/DeviceStandIn.java ADDRESS [--user NAME] [--password PASSWORD] [--detached] [--folder DIR]");
            System.exit(2);
        }
        String user = "admin";
        String password = "";
        boolean detached = false;
        Path folder = null;
        for (int i = 1; i < args.length; i++) {
            switch (args[i]) {
                case "--user" -> user = args[++i];
                case "--password" -> password = args[++i];
                case "--detached" -> detached = true;
                case "--folder" -> folder = Path.of(args[++i]);
                default -> throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        if (folder == null) {
            folder = Files.createTempDirectory("device-" + args[0] + "-");
        }
        start(args[0], user, password, detached, folder);
        System.out.println("Device stand-in on https://" + args[0] + " (user " + user + (detached ? ", reader detached" : "")
                + "), files kept in " + folder);
    }

    private void status(HttpExchange exchange) throws IOException {
        exchange.getRequestBody().readAllBytes();
        if (!isLoggedIn(exchange)) {
            respond(exchange, 401, "");
            return;
        }
        String state = detached ? "DETACHED" : "ATTACHED";
        respond(exchange, 200, "{\"state\":\"" + state + "\",\"cardReaderStatus\":\"" + readerStatus + "\"}");
    }

    /** A reader configuration or firmware file (toReader), or else the plugin package. */
    private void receiveFile(HttpExchange exchange, boolean toReader) throws IOException {
        byte[] content = exchange.getRequestBody().readAllBytes();
        String query = exchange.getRequestURI().getRawQuery();
        String name = query != null && query.startsWith("name=") ? URLDecoder.decode(query.substring(5), StandardCharsets.UTF_8) : "";
        name = name.isEmpty() ? "" : Path.of(name).getFileName().toString();
        String lowerName = name.toLowerCase(Locale.ROOT);
        boolean isFirmware = lowerName.endsWith(".hex");

        if (!"POST".equals(exchange.getRequestMethod())) {
            respond(exchange, 405, "");
        } else if (!isLoggedIn(exchange)) {
            respond(exchange, 401, "");
        } else if (toReader && (detached || "CONFIGURING".equals(readerStatus))) {
            respond(exchange, 409, "");
        } else if (content.length == 0 || name.isEmpty()
                || (toReader && !(lowerName.endsWith(".hwg+") || lowerName.endsWith(".ini") || isFirmware))) {
            respond(exchange, 400, "");
        } else {
            Files.write(folder.resolve(name), content);
            if (toReader && isFirmware) {
                flash(new String(content, StandardCharsets.ISO_8859_1));
            }
            respond(exchange, 201, "");
        }
    }

    private void flash(String firmware) {
        readerStatus = "CONFIGURING";
        boolean isIntelHex = firmware.lines().filter(line -> !line.isBlank()).allMatch(line -> line.strip().startsWith(":"));
        Thread flashing = new Thread(() -> {
            try {
                Thread.sleep(FLASH_MILLIS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (!detached) {
                readerStatus = isIntelHex ? "ONLINE" : "FAILED";
            }
        });
        flashing.setDaemon(true);
        flashing.start();
    }

    private boolean isLoggedIn(HttpExchange exchange) {
        return expectedLogin.equals(exchange.getRequestHeaders().getFirst("Authorization"));
    }

    private void respond(HttpExchange exchange, int code, String json) throws IOException {
        System.out.println(address + ": " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + code);
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        if (code == 401) {
            exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"device\"");
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    private static SSLContext selfSignedContext(String address) throws Exception {
        Path keyStore = Files.createTempDirectory("device-key-").resolve("device.p12");
        String keytool = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "device", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "30", "-dname", "CN=" + address, "-ext", "SAN=ip:" + address, "-storetype", "PKCS12",
                "-keystore", keyStore.toString(), "-storepass", new String(STORE_PASSWORD))
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        if (process.waitFor() != 0) {
            throw new IOException("keytool could not make the device's key");
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore.toFile())) {
            store.load(in, STORE_PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(store, STORE_PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }
}
