/*
 * Part of the stand-in for the app's servers (see StubServer): what an HTTPS proxy does for the app's https:// URLs.
 * StubServer.start() points https.proxyHost/https.proxyPort here. The tunnel answers CONNECT, ends TLS with a
 * self-signed certificate that the JDK's keytool makes at start into a temp keystore (it names the app's https hosts,
 * for the JDK's host name check; the app's xUtils requests trust any certificate, and the JVM's default TLS trusts it
 * for the image loader, as a device trusts an installed CA), and relays the decrypted requests to the plain stand-in
 * server, so the same handlers answer them.
 */
package stubserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

final class HttpsTunnel {

    /** The hosts the app calls over https. */
    private static final String HOSTS = "dns:api.bids.example,dns:api.callforbids.example,dns:api.example,dns:bids-server.example,dns:bids.example,dns:images.example,dns:server.example,dns:service.example,dns:tender-api.example,dns:tender.example,dns:zb.example";
    private static final char[] PASS = "stubserver".toCharArray();

    private final ServerSocket server;
    private final SSLContext tls;
    private final int target;

    /** Makes the certificate and starts listening; decrypted requests go to 127.0.0.1:target. */
    HttpsTunnel(int target) throws IOException {
        this.target = target;
        try {
            File dir = Files.createTempDirectory("stubserver-tls").toFile();
            File store = new File(dir, "stub.p12");
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin"
                    + File.separator + "keytool", "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048",
                    "-validity", "3650", "-dname", "CN=api.bids.example", "-ext", "SAN=" + HOSTS, "-storetype", "PKCS12",
                    "-keystore", store.getPath(), "-storepass", new String(PASS), "-keypass", new String(PASS))
                    .redirectErrorStream(true).start();
            String out = new String(StubServer.readAll(keytool.getInputStream()), StandardCharsets.UTF_8);
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed: " + out);
            }
            KeyStore ks = KeyStore.getInstance("PKCS12", "SUN");
            try (InputStream in = new FileInputStream(store)) {
                ks.load(in, PASS);
            }
            store.delete();
            dir.delete();
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, PASS);
            // the first provider's TLS (under Robolectric that is Conscrypt, which the JDK's own TLS does not start beside)
            tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(ks);
            SSLContext trust = SSLContext.getInstance("TLS");
            trust.init(null, tmf.getTrustManagers(), null);
            HttpsURLConnection.setDefaultSSLSocketFactory(trust.getSocketFactory());
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("no TLS for the stand-in server", e);
        }
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(this::accept, "stubserver-https");
        accept.setDaemon(true);
        accept.start();
    }

    int port() {
        return server.getLocalPort();
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket c = server.accept();
                Thread t = new Thread(() -> tunnel(c), "stubserver-https-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** CONNECT host:port, then TLS, then both ways to the plain server until either side closes. */
    private void tunnel(Socket c) {
        try (Socket client = c) {
            InputStream in = client.getInputStream();
            String head = readHead(in);
            OutputStream out = client.getOutputStream();
            // A plain proxy request gets 405 here, where an HTTP proxy would forward it; only
            // CONNECT is served.
            if (!head.startsWith("CONNECT ")) {
                out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(client, "127.0.0.1", client.getPort(), true);
            secure.setUseClientMode(false);
            try (Socket plain = new Socket("127.0.0.1", target)) {
                Thread up = new Thread(() -> pump(secure, plain), "stubserver-https-up");
                up.setDaemon(true);
                up.start();
                pump(plain, secure);
            } finally {
                secure.close();
            }
        } catch (IOException e) {
            // the app or the server closed the connection
        }
    }

    /** Copies from one socket to the other; at the end the other side's output is closed. */
    private static void pump(Socket from, Socket to) {
        byte[] buf = new byte[8192];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException | UnsupportedOperationException e) {
            try {
                to.close();
            } catch (IOException ignored) {
                // closed already
            }
        }
    }

    /** The request line and headers, read byte by byte so that nothing of the TLS handshake is taken. */
    private static String readHead(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int b;
        while ((b = in.read()) >= 0) {
            sb.append((char) b);
            if (sb.length() >= 4 && sb.substring(sb.length() - 4).equals("\r\n\r\n")) {
                break;
            }
        }
        return sb.toString();
    }
}
