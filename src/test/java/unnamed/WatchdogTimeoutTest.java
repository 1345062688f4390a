package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Timeouts enforced by the watchdog thread that WatchdogTimeout starts.
 */
public class WatchdogTimeoutTest {
    @Test
    public void watchdogClosesSocketWhoseReadBlocks() throws Exception {
        // Port 0 takes any free port on the loopback address.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket socket = new Socket(server.getInetAddress(), server.getLocalPort());
             Socket peer = server.accept()) {
            // The timeout is tied to the socket, which it closes when the watchdog fires.
            AsyncTimeout timeout = new AsyncTimeout(socket);
            timeout.timeout(300, TimeUnit.MILLISECONDS);
            // Reads pass through the timeout, so a read blocked longer than 300 ms is one the
            // watchdog ends.
            RealBufferedSource source = new RealBufferedSource(new SourceWrapper(timeout, new SourceWrapper(socket.getInputStream(), timeout, 1), 0));

            // A byte that arrives in time is read normally.
            OutputStream peerOut = peer.getOutputStream();
            peerOut.write(7);
            peerOut.flush();
            assertEquals(7, source.readByte());

            // Nothing more comes: the watchdog fires, closes the socket, and the read fails
            // with a timeout that carries the socket's own failure.
            long start = System.nanoTime();
            try {
                source.readByte();
                fail();
            } catch (Exception expected) {
                assertTrue(expected instanceof SocketTimeoutException);
                assertEquals("timeout", expected.getMessage());
                assertNotNull(expected.getCause());
            }
            long elapsedMillis = (System.nanoTime() - start) / 1000000L;
            // The lower bound allows 50 ms of timer slack under 300 ms. The upper bound catches a
            // watchdog that never fires.
            assertTrue("elapsed " + elapsedMillis, elapsedMillis >= 250 && elapsedMillis < 5000);
            assertTrue(socket.isClosed());
        }
    }

    @Test
    public void passedDeadlineStopsStreamRead() throws Exception {
        // The deadline is 1 ns past, so the read fails even though the stream holds ten bytes.
        Timeout timeout = new Timeout().deadlineNanoTime(System.nanoTime() - 1);
        SourceWrapper source = new SourceWrapper(new java.io.ByteArrayInputStream(new byte[10]), timeout, 1);
        try {
            source.read(10L, new Buffer());
            fail();
        } catch (Exception e) {
            assertTrue(e instanceof InterruptedIOException);
            assertEquals("deadline reached", e.getMessage());
        }
    }
}
