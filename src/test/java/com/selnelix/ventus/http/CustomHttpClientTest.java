/*
 * Checks the four static HTTP helpers of CustomHttpClient against a com.sun.net.httpserver server.
 * The server is started on a free loopback port before each test and stopped after it. The first
 * test compares what each helper returns for /echo, which shows how each one rebuilds the body's
 * line breaks. The second shows that two helpers give null on a 404 while the form POST returns
 * the 404 body, and that all four give null once the server is gone.
 */
package com.selnelix.ventus.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The helpers against a server on this machine: "/echo" answers with the method and the request
 * body on two lines, "/missing" with 404.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomHttpClientTest {
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back into base below. Backlog 0
        // takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] answer = (exchange.getRequestMethod() + "\n" + body).getBytes(StandardCharsets.UTF_8);
            // The length given must equal the bytes written, so the client receives a fixed-length
            // body.
            exchange.sendResponseHeaders(200, answer.length);
            // Closing the response stream completes the exchange, as HttpExchange requires.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.createContext("/missing", exchange -> {
            byte[] answer = "not here".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(404, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void eachHelperReturnsTheBody() {
        ArrayList<NameValuePair> form = new ArrayList<>();
        form.add(new BasicNameValuePair("unit", "C"));
        form.add(new BasicNameValuePair("name", "Kitchen"));
        // The form pairs arrive URL-encoded in list order, joined by &.
        assertEquals("POST\nunit=C&name=Kitchen", CustomHttpClient.executeHttpPost(base + "/echo", form));
        // The expected text has no newline after POST, so this helper joins the answer's lines
        // with nothing between them.
        assertEquals("POSTtemperature=23.1", CustomHttpClient.excuteHttpPost(base + "/echo", "temperature=23.1"));
        // The trailing newline of the "GET\n" answer is dropped here as well.
        assertEquals("GET", CustomHttpClient.executeHttpGet(base + "/echo"));
        String nl = System.getProperty("line.separator");
        // executeHttpGetold ends each line it reads with the platform line separator, so "GET\n"
        // comes back as GET plus that separator.
        assertEquals("GET" + nl, CustomHttpClient.executeHttpGetold(base + "/echo"));
    }

    @Test
    public void theUrlConnectionHelpersReturnNullUnlessOkAndAllReturnNullWithoutAServer() {
        assertNull(CustomHttpClient.excuteHttpPost(base + "/missing", "x=1"));
        assertNull(CustomHttpClient.executeHttpGet(base + "/missing"));
        // Unlike the two helpers above, the form POST returns the 404 body unchanged.
        assertEquals("not here", CustomHttpClient.executeHttpPost(base + "/missing", new ArrayList<>()));
        // With the server stopped, each connection fails, and every helper returns null rather
        // than throwing.
        server.stop(0);
        assertNull(CustomHttpClient.executeHttpPost(base + "/echo", new ArrayList<>()));
        assertNull(CustomHttpClient.excuteHttpPost(base + "/echo", "x=1"));
        assertNull(CustomHttpClient.executeHttpGet(base + "/echo"));
        assertNull(CustomHttpClient.executeHttpGetold(base + "/echo"));
    }
}
