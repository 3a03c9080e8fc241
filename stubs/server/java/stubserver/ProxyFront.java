/* Part of the stand-in for the app's backend servers (stubs/server): one loopback port that serves as
 * both http and https proxy. "CONNECT host:443" is answered 200 and tunnelled to the local HttpsServer;
 * any other request (absolute-URI GET/POST) is piped to the local HttpServer. */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

final class ProxyFront {
    interface IoRunnable { void run() throws IOException; }

    private final ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));

    ProxyFront(int httpPort, int tlsPort) throws IOException {
        daemon(() -> {
            while (true) {
                Socket client = server.accept();
                daemon(() -> handle(client, httpPort, tlsPort));
            }
        });
    }

    int port() { return server.getLocalPort(); }

    private static void handle(Socket client, int httpPort, int tlsPort) throws IOException {
        try {
            InputStream in = client.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            for (int b; !head.toString("ISO-8859-1").endsWith("\r\n\r\n"); head.write(b)) {
                if ((b = in.read()) < 0) { client.close(); return; }
            }
            boolean connect = head.toString("ISO-8859-1").startsWith("CONNECT ");
            if (connect && tlsPort <= 0) { client.close(); return; }
            Socket upstream = new Socket("127.0.0.1", connect ? tlsPort : httpPort);
            if (connect) {
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            } else {
                head.writeTo(upstream.getOutputStream());   // replay the request line and headers
            }
            daemon(() -> pipe(upstream.getInputStream(), client));
            pipe(in, upstream);
        } catch (IOException e) {
            client.close();
        }
    }

    private static void pipe(InputStream in, Socket to) throws IOException {
        try {
            OutputStream out = to.getOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) >= 0; out.flush()) out.write(buf, 0, n);
            to.shutdownOutput();
        } catch (IOException e) {
            to.close();   // make the other side fail fast instead of hanging
        }
    }

    private static void daemon(IoRunnable body) {
        Thread t = new Thread(() -> {
            try { body.run(); } catch (IOException closed) { /* socket closed: done */ }
        }, "proxy-front");
        t.setDaemon(true);
        t.start();
    }
}
