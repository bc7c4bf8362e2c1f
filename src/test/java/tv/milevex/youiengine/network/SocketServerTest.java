/*
 * Drives CYISocketServer over loopback TCP with the engine started by EngineRun. The tests check
 * that a newline-ended request line reaches nativeHandleRequest with the server's pointer, that
 * _sendResponse writes back on the connection the handler was given, and that _stop closes a
 * client still waiting its turn. Each test subclasses the server so that what the handler receives
 * on the server's own thread lands in a blocking queue, which the test thread waits on with a
 * timeout. tearDown calls EngineRun.finish after every test, pairing each launch.
 */
package tv.milevex.youiengine.network;

import static org.junit.Assert.*;
import static tv.milevex.youiengine.EngineRun.calls;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.robolectric.util.ReflectionHelpers;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import tv.milevex.youiengine.EngineRun;

@RunWith(RobolectricTestRunner.class)
public class SocketServerTest
{
    @After
    public void tearDown()
    {
        EngineRun.finish();
    }

    @Test(timeout = 30000)
    public void aLineReachesTheEngineAndItsAnswerGoesBack() throws Exception
    {
        EngineRun.launch();
        // The engine keeps each connection it is handed, to answer on it later.
        final LinkedBlockingQueue<Socket> handed = new LinkedBlockingQueue<Socket>();
        // The 5 reappears as the first argument of the recorded native call below. The client does
        // not use a fixed port: it reads the port back with getLocalPort after _start.
        CYISocketServer server = new CYISocketServer(5L, 0) {
            @Override
            public void nativeHandleRequest(long pNativePointer, Object connection, String request)
            {
                // super runs before the socket is queued, so by the time the test thread takes the
                // socket the call is already recorded and calls() can see it.
                super.nativeHandleRequest(pNativePointer, connection, request);
                handed.add((Socket) connection);
            }
        };
        server._start();
        assertTrue(server.isRunning());

        Socket client = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
        OutputStream out = client.getOutputStream();
        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "US-ASCII"));
        out.write("GET /status\n".getBytes("UTF-8"));
        out.flush();
        // Blocks for up to 10 s until the server thread has handed over the connection. This also
        // orders the recorded-call check after the handler has run.
        Socket connection = handed.poll(10, TimeUnit.SECONDS);
        assertEquals(1, calls("CYISocketServer.nativeHandleRequest(5, object, GET /status)").size());
        server._sendResponse(connection, "OK /status\n");
        // readLine strips the trailing "\n", and it returns only once that newline arrives, which
        // is why the response text ends with one.
        assertEquals("OK /status", in.readLine());

        // An empty line ends the connection without reaching the engine.
        out.write("\n".getBytes("UTF-8"));
        out.flush();
        // A null from readLine means end of stream: the server closed the connection after the
        // empty line. The count staying at 1 shows the empty line was never forwarded.
        assertNull(in.readLine());
        assertEquals(1, calls("CYISocketServer.nativeHandleRequest").size());
        client.close();

        server._stop();
        assertFalse(server.isRunning());
        assertTrue(server.isClosed());
    }

    @Test(timeout = 30000)
    public void aStopWhileAConnectionIsServedClosesTheNextOne() throws Exception
    {
        EngineRun.launch();
        final LinkedBlockingQueue<String> requests = new LinkedBlockingQueue<String>();
        CYISocketServer server = new CYISocketServer(5L, 0) {
            @Override
            public void nativeHandleRequest(long pNativePointer, Object connection, String request)
            {
                requests.add(request);
            }
        };
        server._start();
        Socket served = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
        served.getOutputStream().write("GET /a\n".getBytes("UTF-8"));
        assertEquals("GET /a", requests.poll(10, TimeUnit.SECONDS));
        // A second client connects while the first is served: it is accepted and waits its turn.
        Socket waiting = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
        // Polls the server's private producer thread until it parks in WAITING. This makes the
        // stop land while the second client is queued, not while the thread is still getting to
        // it.
        Thread producer = ReflectionHelpers.getField(server, "mProducer");
        while (producer.getState() != Thread.State.WAITING)
            Thread.sleep(10);

        server._stop();
        waiting.setSoTimeout(10000);
        // Without the socket timeout, a read that never ends would run until the 30 s test
        // timeout; with it, the read fails after 10 s. A -1 means the server closed the waiting
        // client without sending anything.
        assertEquals(-1, waiting.getInputStream().read());
        // join waits at most 10 s, so isAlive is checked whether or not the producer ended in
        // time.
        producer.join(10000);
        assertFalse(producer.isAlive());
        served.close();
    }
}
