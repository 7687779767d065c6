/*
 * Starts an `HttpResourceServer` on a port that was free a moment before, with a file provider
 * that serves the "site" folder under the prefix "demo". The test retries until the server's
 * thread accepts connections. It then checks a page's status, content type and body, a 404 for a
 * missing name, and a 404 for a path that climbs out of the folder. After `stop`, it retries until
 * the port can be bound again.
 */
package com.ibm.designer.domino.xsp.editor.localhttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Preview: the designer's local HTTP server serves the files of an application folder by name,
 * with their content type, and nothing outside that folder.
 */
public class HttpResourceServerTest {

    private static HttpURLConnection get(int port, String path) throws Exception {
        // Loopback only, with a 10 s read timeout so that a response that never comes fails the
        // test instead of hanging it.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        c.setReadTimeout(10000);
        return c;
    }

    @Test
    public void servesPageOfApplicationFolderOnly() throws Exception {
        File dir = Files.createTempDirectory("preview").toFile();
        File app = new File(dir, "site");
        app.mkdir();
        Files.write(new File(app, "page.html").toPath(), "<html><body>Hello</body></html>".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "secret.txt").toPath(), "no".getBytes(StandardCharsets.UTF_8));
        int port;
        // Binding port 0 gets a free port from the system. The socket is closed so the server can
        // bind that port, though it is free only at that moment.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        HttpResourceServer server = new HttpResourceServer(port);
        server.addProvider(new HttpResourceServer.FileResourceProvider(app, "demo"));
        server.start();
        HttpURLConnection page = null;
        // Up to 50 tries 100 ms apart, about 5 s. `getResponseCode` makes the connection, and a
        // ConnectException means the server is not yet listening.
        for (int i = 0; i < 50 && page == null; i++) { // the server thread opens its socket
            try {
                page = get(port, "/demo/page.html");
                page.getResponseCode();
            } catch (java.net.ConnectException e) {
                page = null;
                Thread.sleep(100);
            }
        }
        assertEquals(HttpResourceServer.HTTP_OK, page.getResponseCode());
        assertTrue(page.getContentType(), page.getContentType().startsWith("text/html"));
        try (InputStream in = page.getInputStream()) {
            assertEquals("<html><body>Hello</body></html>", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        assertEquals(HttpResourceServer.HTTP_NOT_FOUND, get(port, "/demo/missing.html").getResponseCode());
        // secret.txt lies one level above the provider's folder, so this path reaches outside
        // "site" and must be answered with 404.
        assertEquals(HttpResourceServer.HTTP_NOT_FOUND, get(port, "/demo/../secret.txt").getResponseCode());
        server.stop();
        // Rebinding is tried up to 51 times, 100 ms apart. After the 50th retry the last
        // BindException is thrown.
        for (int i = 0;; i++) { // the stopped server frees its port
            try {
                new ServerSocket(port).close();
                break;
            } catch (java.net.BindException e) {
                if (i == 50) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }
}
