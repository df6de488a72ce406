/*
 * Runs the widget list's factory against a local HTTP server whose reply body each test sets, then
 * checks the rendered rows. It covers ranking in served order, a full replacement when the data
 * changes, and the single "No internet" row when the reply isn't JSON, the server is gone, or it
 * never answers.
 */
package com.jalbetor.aichallenge;

import static com.jalbetor.aichallenge.HomeScreen.bindList;
import static com.jalbetor.aichallenge.HomeScreen.rows;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.RemoteViewsService.RemoteViewsFactory;
import com.sun.net.httpserver.HttpServer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListViewRemoteViewsFactoryTest {
    /**
     * The only row expected when nothing could be loaded, as rows() joins name and score with a
     * tab; its score cell is blank.
     */
    private static final List<String> NO_INTERNET = List.of("  No internet\t ");

    private HttpServer server;
    /**
     * Read on each request, not at startup, so a test can change it between binds and the next
     * fetch serves the new value.
     */
    private String body;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free loopback port, which is read back through
        // getAddress() below.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/leaderboard", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        pointAt(server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    static void pointAt(int port) {
        // Each bind in these tests happens after this property is set, so changing it per test
        // sends that test's fetches to the given port.
        System.setProperty("leaderboard.url", "http://127.0.0.1:" + port + "/api/leaderboard");
    }

    @Test
    public void rowsAreRankedInServedOrderAndMalformedEntriesKeepTheirSlot() {
        body = "[{\"username\": \"carol\", \"elo\": 1720}, {\"name\": \"x\"}, {\"username\": \"bob\", \"elo\": \"new\"}]";
        // The middle entry has neither username nor elo and renders as Unknown with a dash, yet
        // bob is still ranked 3; a non-numeric elo is shown as served.
        assertEquals(List.of("  1. carol\t1720", "Unknown\t-", "  3. bob\tnew"), rows(bindList(new Intent())));
    }

    @Test
    public void dataSetChangedReplacesTheWholeList() {
        body = "[{\"username\": \"carol\", \"elo\": 1720}, {\"username\": \"bob\", \"elo\": 1385}]";
        RemoteViewsFactory list = bindList(new Intent());
        // Changed after the first bind, so only the reload below can pick it up.
        body = "[{\"username\": \"dave\", \"elo\": 1604}]";
        list.onDataSetChanged();
        assertEquals(List.of("  1. dave\t1604"), rows(list));
    }

    @Test
    public void noServerOrNoJsonShowsNoInternet() {
        body = "<html>offline</html>";
        assertEquals(NO_INTERNET, rows(bindList(new Intent())));
        // With the server stopped, the second bind fails to connect instead of getting a non-JSON
        // reply.
        server.stop(0);
        assertEquals(NO_INTERNET, rows(bindList(new Intent())));
    }

    @Test
    public void noAnswerWithinFiveSecondsShowsNoInternet() throws Exception {
        // Takes the connection but never answers.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // This socket takes connections into its backlog but never reads or writes, so the
            // request hangs until the list stops waiting.
            pointAt(silent.getLocalPort());
            assertEquals(NO_INTERNET, rows(bindList(new Intent())));
        }
    }
}
