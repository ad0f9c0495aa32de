/*
 * The public calls come in pairs: GetStatus with ParseStatus, UploadConfig with ParseUploadStatus
 * and InstallPlugin with ParseInstallStatus, where each Parse turns the first call's result into
 * log text. Uploads and installs share postFile. It reads the file, POSTs it and returns the HTTP
 * code, or a negative constant when it fails before any response. openConnection builds the URL
 * and sets the timeouts and the Basic auth header for every request.
 */
package torlano.cardutils.DeviceConfig;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.ricoh.ridp.util.remote.cardreader.RemoteCardReaderStatus;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.function.Consumer;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Calls to the CIS plugin of an MFP: the card reader's status, the upload of a configuration or
 * firmware file, and the install of the plugin package. Each call logs in with HTTP Basic auth
 * over HTTPS (http when useHttps is false) on the device's default port, and says through its
 * listener why it failed.
 */
public class DeviceConfiguration {

    /** Code of UploadConfig and InstallPlugin when the device could not be reached. */
    public static final int NOT_CONNECTED = -1;
    /** Code of UploadConfig and InstallPlugin when the file to send could not be read. */
    public static final int FILE_NOT_READ = -2;

    private static final String STATUS_PATH = "/cis/cardreader/status";
    private static final String CONFIG_PATH = "/cis/cardreader/config";
    private static final String PLUGIN_PATH = "/cis/plugin";

    /**
     * One Gson instance serves every status call; Gson instances can be shared between threads.
     */
    private static final Gson GSON = new Gson();
    /**
     * Built on the first HTTPS request and reused by every later one.
     */
    private static SSLSocketFactory deviceSocketFactory;

    public static RemoteCardReaderStatus GetStatus(String ip, String user, String password, boolean useHttps, Consumer<String> listener) {
        try {
            HttpURLConnection connection = openConnection(ip, STATUS_PATH, user, password, useHttps);
            // Reading the response code sends the request; an unreachable device throws here and
            // lands in the catch below.
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                listener.accept("Device@IP Address=" + ip + " refused the status request: "
                        + (code == HttpURLConnection.HTTP_UNAUTHORIZED ? "login refused (HTTP 401)." : "HTTP " + code + ".") + "\n");
                return null;
            }
            // The body is parsed as UTF-8 JSON, and the stream is closed after parsing.
            try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                return GSON.fromJson(reader, RemoteCardReaderStatus.class);
            }
        } catch (IOException | JsonParseException | GeneralSecurityException e) {
            listener.accept("Could not connect to device@IP Address=" + ip + ": " + e.getMessage() + "\n");
            return null;
        }
    }

    public static String ParseStatus(RemoteCardReaderStatus status, String ip) {
        // Null is what GetStatus returns on every failure, so this one message covers all of them.
        if (status == null) {
            return "The status of rf IDEAS reader could not be read from IP Address = " + ip + ".\n";
        }
        return "rf IDEAS reader@IP Address = " + ip + "\nReader state: " + status.getStateCode()
                + "\nReader status: " + status.getCardReaderStatus() + "\n";
    }

    public static Integer UploadConfig(String ip, String user, String password, boolean useHttps, String filePath, Consumer<String> listener) {
        // Returns the device's HTTP code, or NOT_CONNECTED or FILE_NOT_READ.
        return postFile(ip, CONFIG_PATH, user, password, useHttps, filePath, listener);
    }

    public static String ParseUploadStatus(int code, String ip) {
        // The negative constants cannot clash with HTTP codes, which are positive. Any unlisted
        // code falls to default, for example 500 gives "failed with HTTP code 500".
        return switch (code) {
            case HttpURLConnection.HTTP_CREATED -> "The configuration file was accepted by rf IDEAS reader@IP Address = " + ip + ".";
            case HttpURLConnection.HTTP_BAD_REQUEST -> "The device@IP Address = " + ip + " refused the file (HTTP 400): it is empty or not a .HWG+, .INI or .HEX file.";
            case HttpURLConnection.HTTP_UNAUTHORIZED -> "The device@IP Address = " + ip + " refused the login (HTTP 401): check the administrator username and password.";
            case HttpURLConnection.HTTP_CONFLICT -> "The reader@IP Address = " + ip + " is not ready (HTTP 409): it is detached or still being configured.";
            case NOT_CONNECTED -> "Could not connect to the device@IP Address = " + ip + ".";
            case FILE_NOT_READ -> "The file could not be read, nothing was sent to IP Address = " + ip + ".";
            default -> "The upload to IP Address = " + ip + " failed with HTTP code " + code + ".";
        };
    }

    /** Sends the CIS plugin package to the device; the code is read by ParseInstallStatus. */
    public static Integer InstallPlugin(String ip, String user, String password, boolean useHttps, String filePath, Consumer<String> listener) {
        return postFile(ip, PLUGIN_PATH, user, password, useHttps, filePath, listener);
    }

    public static String ParseInstallStatus(int code, String ip) {
        // Has fewer cases than the upload table, so 400 and 409 fall to the default text here.
        return switch (code) {
            case HttpURLConnection.HTTP_CREATED -> "CIS plugin installed on device@IP Address = " + ip + ".";
            case HttpURLConnection.HTTP_UNAUTHORIZED -> "The device@IP Address = " + ip + " refused the login (HTTP 401).";
            case NOT_CONNECTED -> "The device@IP Address = " + ip + " was not reached.";
            case FILE_NOT_READ -> "The plugin package could not be read, nothing was sent to IP Address = " + ip + ".";
            default -> "The install on device@IP Address = " + ip + " failed with HTTP code " + code + ".";
        };
    }

    private static int postFile(String ip, String path, String user, String password, boolean useHttps, String filePath, Consumer<String> listener) {
        byte[] content;
        try {
            // The file is read before any connection is opened, so an unreadable file contacts no
            // device; the whole file is held in memory.
            content = Files.readAllBytes(Path.of(filePath));
        } catch (IOException | RuntimeException e) {
            listener.accept("Could not read the file " + filePath + ".\n");
            return FILE_NOT_READ;
        }
        try {
            // Only the file name is sent, URL-encoded: "my plugin.zip" becomes "my+plugin.zip".
            String name = URLEncoder.encode(Path.of(filePath).getFileName().toString(), StandardCharsets.UTF_8);
            HttpURLConnection connection = openConnection(ip, path + "?name=" + name, user, password, useHttps);
            connection.setRequestMethod("POST");
            // Required before getOutputStream, or no request body can be written.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            // The stream is closed before the response code is read, so the body is complete when
            // the device answers.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(content);
            }
            // The code is returned unchanged, so a 201 reaches the Parse methods as success.
            return connection.getResponseCode();
        } catch (IOException | GeneralSecurityException e) {
            listener.accept("Could not connect to device@IP Address=" + ip + ": " + e.getMessage() + "\n");
            return NOT_CONNECTED;
        }
    }

    private static HttpURLConnection openConnection(String ip, String path, String user, String password, boolean useHttps)
            throws IOException, GeneralSecurityException {
        // The scheme follows useHttps; no port is set, so the scheme's default port is used.
        HttpURLConnection connection = (HttpURLConnection) URI.create((useHttps ? "https://" : "http://") + ip + path).toURL().openConnection();
        if (connection instanceof HttpsURLConnection https) {
            // MFPs carry self-signed certificates, issued to no host name that matches their IP.
            https.setSSLSocketFactory(getDeviceSocketFactory());
            https.setHostnameVerifier((host, session) -> true);
        }
        // A device that doesn't answer fails the connect after 5 s, and the client waits up to 30
        // s for a response.
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(30000);
        String login = user + ":" + password;
        // The header is "Basic " followed by the Base64 of "user:password" in UTF-8.
        connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(login.getBytes(StandardCharsets.UTF_8)));
        return connection;
    }

    /**
     * Synchronized so that concurrent first calls build only one factory.
     */
    private static synchronized SSLSocketFactory getDeviceSocketFactory() throws GeneralSecurityException {
        if (deviceSocketFactory == null) {
            TrustManager acceptDeviceCertificate = new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            };
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[] { acceptDeviceCertificate }, null);
            deviceSocketFactory = context.getSocketFactory();
        }
        return deviceSocketFactory;
    }
}
