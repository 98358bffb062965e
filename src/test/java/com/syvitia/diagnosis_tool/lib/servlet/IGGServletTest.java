/*
 * Runs the four network diagnostics, ping, DNS lookup, traceroute and port reachability (chosen by
 * types 1 to 4), against loopback, a closed port and a name that cannot resolve, and checks the
 * results they report. servlet builds each diagnostic from the shared factory with a listener that
 * records every result and counts down a new latch. run starts the diagnostic and waits up to 30
 * seconds on that latch. Finish reasons are compared as numbers; the tests expect 3 after stop and
 * 2 after a timeout. The last test checks how setTimeout clamps its value between the minimum and
 * maximum.
 */
package com.syvitia.diagnosis_tool.lib.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syvitia.diagnosis_tool.lib.servlet.bean.*;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class IGGServletTest {

    /**
     * The .invalid top-level domain is reserved and never resolves, so every lookup of this name
     * fails.
     */
    private static final String UNKNOWN = "no-such-host.invalid";

    /**
     * Results may arrive on other threads; a copy-on-write list can be read safely while they are
     * being added.
     */
    private final List<IGGIServletResult> heard = new CopyOnWriteArrayList<>();
    /**
     * Replaced on every call to servlet. The listener reads this field when it runs, so it counts
     * down whichever latch is current at that moment.
     */
    private CountDownLatch latch;

    private <T> IGGIServlet<T> servlet(int type, T configure) {
        latch = new CountDownLatch(1);
        return IGGServletFactory.shareInstance(RuntimeEnvironment.getApplication())
                .getServlet(new IGGServletConfigure<>(type, configure), result -> {
                    heard.add(result);
                    latch.countDown();
                });
    }

    /**
     * Fails the test if no result arrives within 30 seconds; otherwise returns the newest entry in
     * heard.
     */
    private IGGIServletResult run(int type, Object configure) throws Exception {
        servlet(type, configure).start();
        assertTrue(latch.await(30, TimeUnit.SECONDS));
        return heard.get(heard.size() - 1);
    }

    @Test
    public void pingAndNSLookupLoopback() throws Exception {
        IGGIServletResult ping = run(1, new IGGPingConfigure("127.0.0.1"));
        assertEquals("ping 127.0.0.1", ping.getSubject());
        assertTrue(ping.isSuccess());
        assertEquals(1, ping.getFinishReason());
        // The ping is expected to send three probes, so its output must report "3 received".
        assertTrue(ping.getOutput(), ping.getOutput().contains("3 received"));

        // Type 2 is expected to return the lookup result subtype, which carries the resolved
        // addresses.
        IGGNSLookupResult lookup = (IGGNSLookupResult) run(2, new IGGNSLookupConfigure("localhost"));
        assertTrue(lookup.isSuccess());
        assertTrue(lookup.getAddresses().toString(), lookup.getAddresses().contains("127.0.0.1"));
        assertTrue(lookup.getOutput().contains("Address: 127.0.0.1"));
    }

    @Test
    public void traceRouteLoopback() throws Exception {
        IGGTracerouteResult result = (IGGTracerouteResult) run(3, new IGGTraceRouteConfigure("127.0.0.1", 0));
        assertTrue(result.getOutput(), result.isSuccess());
        assertEquals(1, result.getFinishReason());
        // To loopback, the route is expected to have a single hop, the target itself.
        assertEquals(1, result.getRoutes().size());
        assertTrue(result.getRoutes().get(0).contains("(127.0.0.1)"));
    }

    @Test
    public void portReachableAnswersAndClosedPort() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            // The peer reads up to four bytes from the diagnostic and answers "pong\n". The output
            // is expected to echo this as "didReadData:pong".
            new Thread(() -> {
                try (Socket socket = server.accept()) {
                    socket.getInputStream().read(new byte[4]);
                    socket.getOutputStream().write("pong\n".getBytes());
                } catch (Exception ignored) {
                }
            }).start();
            IGGIServletResult result = run(4, new IGGPortReachableConfigure("127.0.0.1", server.getLocalPort()));
            assertEquals("Test connectivity of 127.0.0.1:" + server.getLocalPort(), result.getSubject());
            assertTrue(result.getOutput(), result.isSuccess());
            assertTrue(result.getOutput().contains("didReadData:pong"));
            assertTrue(result.getResult().toString().startsWith("{\"seconds_elapsed\":{\"connecting\":"));
        }
        int closed;
        // Binding a server socket and closing it again leaves a port that was free a moment ago,
        // so a connection to it is expected to be refused.
        try (ServerSocket server = new ServerSocket(0)) {
            closed = server.getLocalPort();
        }
        IGGIServletResult result = run(4, new IGGPortReachableConfigure("127.0.0.1", closed));
        assertEquals(4, result.getFinishReason());
        assertTrue(result.getOutput(), result.getOutput().contains("ConnectException"));
    }

    @Test
    public void unknownHost() throws Exception {
        // Lookup, traceroute and port check are expected to fail with 4 on an unknown host. Ping
        // is instead expected to finish with 1 and report no success.
        assertEquals(4, run(2, new IGGNSLookupConfigure(UNKNOWN)).getFinishReason());
        assertEquals(4, run(3, new IGGTraceRouteConfigure(UNKNOWN, 0)).getFinishReason());
        assertEquals(4, run(4, new IGGPortReachableConfigure(UNKNOWN, 80)).getFinishReason());
        IGGIServletResult ping = run(1, new IGGPingConfigure(UNKNOWN));
        assertEquals(1, ping.getFinishReason());
        assertFalse(ping.isSuccess());
    }

    @Test
    public void stopAndTimeoutAreHeardOnce() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            // This server never writes anything, so the check stays connected until it is stopped.
            IGGIServlet<IGGPortReachableConfigure> servlet = servlet(4, new IGGPortReachableConfigure("127.0.0.1", server.getLocalPort()));
            servlet.start();
            // accept returns once the diagnostic has connected, so the stop below hits a run that
            // is in progress.
            Socket peer = server.accept();
            servlet.stop();
            // heard is read right away without waiting on the latch, so stop must deliver its
            // result before it returns.
            assertEquals(3, heard.get(0).getFinishReason());
            peer.close();
            // run ends on the closed peer and must not call the listener again
            String done = "PORTREACHABLE(127.0.0.1," + server.getLocalPort() + ") complete";
            // Polls up to 500 times with 10 ms sleeps, about five seconds, for the run's
            // completion log under the "timeout" tag. Only then does it check that no second
            // result was heard.
            for (int i = 0; i < 500 && ShadowLog.getLogsForTag("timeout").stream().noneMatch(l -> l.msg.equals(done)); i++) {
                Thread.sleep(10);
            }
            assertEquals(1, heard.size());
        }
        // ping -c 3 takes two seconds
        IGGIServlet<IGGPingConfigure> ping = servlet(1, new IGGPingConfigure("127.0.0.1"));
        // The minimum is lowered first; with the default minimum of 20 seconds, setTimeout(100)
        // would be raised to 20000.
        ping.setMinTimeout(100);
        ping.setTimeout(100);
        ping.start();
        assertTrue(latch.await(5, TimeUnit.SECONDS));
        // The ping's result is the second entry, after the stopped port check, and is expected to
        // report 2.
        assertEquals(2, heard.get(1).getFinishReason());
    }

    @Test
    public void setTimeoutKeepsBetweenMinAndMax() {
        Object[] configures = {new IGGPingConfigure("localhost"), new IGGNSLookupConfigure("localhost"),
                new IGGTraceRouteConfigure("localhost", 0), new IGGPortReachableConfigure("localhost", 80)};
        // Type t uses configures[t - 1], so each of the four diagnostic kinds goes through the
        // same clamping checks.
        for (int type = 1; type <= 4; type++) {
            IGGIServlet<Object> servlet = servlet(type, configures[type - 1]);
            // With the default bounds, 1 ms is raised to the 20-second minimum.
            servlet.setTimeout(1);
            assertEquals(20 * 1000, servlet.getTimeout());
            servlet.setMinTimeout(1000);
            servlet.setMaxTimeout(5000);
            // A value of 3000, which lies within 1000..5000, is kept as it is; the 90000 below is
            // cut to the 5000 maximum.
            servlet.setTimeout(3000);
            assertEquals(3000, servlet.getTimeout());
            servlet.setTimeout(90 * 1000);
            assertEquals(5000, servlet.getTimeout());
        }
    }
}
