package tv.milevex.youiengine.network;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;

/**
 * Class which sets up threads and socket server to listen for incoming connections
 * and handle them by deferring to native code.
 */
public class CYISocketServer extends ServerSocket
{
    /** Pointer to native owner */
    private long m_pNativePointer;

    /** Queue which receives connections from the client */
    private SynchronousQueue<Socket> mSocketQueue = new SynchronousQueue<Socket>();
    public SynchronousQueue<Socket> getSocketQueue() { return mSocketQueue; }

    /**
     * Only an unbound server socket is created here; binding to the cached port waits until
     * _start.
     */
    public CYISocketServer( long pNativePointer, int nPort ) throws IOException
    {
        super();
        m_nPort = nPort;
        m_pNativePointer = pNativePointer;
    }

    /**
     * Called once per line read from a connection. An empty line, or any line after the server
     * stopped, closes the connection instead of reaching native code.
     */
    public void handleRequest( Socket connection, String request )
    {
        if ( !isRunning() || request.isEmpty() ) {
            try { connection.close(); } catch (IOException ignored) {}
        }
        else {
            nativeHandleRequest( m_pNativePointer, connection, request );
        }
    }
    public native void nativeHandleRequest(long pNativePointer, Object connection, String request );

    /** Public call for checking if this socket server is running or not */
    public boolean isRunning() { return mProducer != null && mConsumer != null; }

    // Generic class for running a background thread to handle the accepting or receiving of
    // requests from the client.
    private abstract class SocketServerThread extends Thread
    {
        // Boolean indicating if this server should keep listening indefinetly or stop.
        private boolean m_bRunning = true;

        protected CYISocketServer mServer;
        public SocketServerThread( CYISocketServer server ) {
            mServer = server;
        }
    }

    // Form a thread which will just accept connections from the client. Each accepted connection
    // is handed to the request handling thread through the queue, then new connections are listened for.
    private class ConnectionProducerThread extends SocketServerThread
    {
        ConnectionProducerThread( CYISocketServer server ) {
            super(server);
        }

        // Call out to the socket server and listen to the given port indefinitely waiting for a connection to be established.
        private Socket getConnection() {
            // accept blocks until a client connects. When _stop closes the server socket, a
            // blocked accept throws, and null is returned so the run loop can see the server has
            // stopped.
            Socket connection = null;
            try {
                connection = mServer.accept();
            } catch ( IOException ignored ) {
                // TODO: Fine if we are shutting down, otherwise this indicates only a problem locally (debug assert).
            }
            return connection;
        }

        // Now that a connection has been made try to store it on the queue so the request handling thread can
        // pick up the new associated connection, work is now done.
        private void putConnectionInQueue( Socket connection ) {
            // put on a SynchronousQueue blocks until the consumer takes the connection, so only
            // one connection is handed over at a time. An interrupt retries the put while the
            // server is still running.
            boolean bConnectionInQueue = false;
            // While the connection has not been added to the queue try to keep adding it.
            while ( !bConnectionInQueue && mServer.isRunning() ) {
                try {
                    mServer.getSocketQueue().put( connection );
                    bConnectionInQueue = true;
                } catch (InterruptedException ignored) {
                }
            }
            // Could have been sitting for a while, wake up and shutdown the connection if needed.
            if ( !mServer.isRunning() ) {
                try { connection.close(); } catch (IOException ignored) {}
            }
        }

        /**
         * Loops until _stop clears the thread fields, which makes isRunning false.
         */
        public void run()
        {
            // While we are able to keep listening to keep listening for connections to be made.
            while ( mServer.isRunning() ) {
                Socket connection = getConnection();
                if ( connection != null ) {
                    putConnectionInQueue( connection );
                }
            }
        }
    }

    // Form a thread which will pull connections off the request queue on by one and listen for incoming requests.
    private class ConnectionConsumerThread extends SocketServerThread
    {
        ConnectionConsumerThread( CYISocketServer server ) {
            super(server);
        }

        // Wait up to a minute for a connection to come in, return a null reference if none arrived
        // or the server stopped, else a valid reference to work with.
        private Socket getConnection() {
            Socket connection = null;
            try {
                // The one-minute timeout makes this thread recheck isRunning after a stop even
                // when no connection ever arrives. poll returns null on timeout.
                connection = mServer.getSocketQueue().poll(1, TimeUnit.MINUTES);
            } catch (InterruptedException ignored) { }
            // A connection that is taken after the server stopped is closed rather than served.
            if ( !mServer.isRunning() && connection != null ) {
                try { connection.close(); } catch (IOException ignored) {}
                connection = null;
            }
            return connection;
        }

        // Handle all the requests coming in from a specifific connection until it is told to stop.
        private void handleRequests( Socket connection ) {
            BufferedReader br = null;
            try {
                // Lines are read as UTF-8 until readLine returns null because the peer closed, or
                // until an IOException. The producer stays blocked on put meanwhile.
                br = new BufferedReader( new InputStreamReader(connection.getInputStream(), "UTF-8"));
                String request;
                do {
                    request = br.readLine();
                    if( request != null ) mServer.handleRequest( connection, request );
                } while( request != null );
            } catch ( IOException ignored ) { }
            // Closing the reader closes the socket's input stream, which also closes the socket.
            if ( br != null ) { try { br.close(); } catch (IOException ignored) {} }
        }

        public void run()
        {
            Socket connection = null;
            while( mServer.isRunning() ) {
                connection = getConnection();
                if ( connection != null ) { handleRequests(connection); }
            }
            if ( connection != null ) { try { connection.close(); } catch (IOException ignored) {} }
        }
    }
    /**
     * isRunning needs both fields set; _stop clears both to end both loops. Volatile, so the
     * worker threads see the stop.
     */
    private volatile ConnectionProducerThread mProducer = null;
    private volatile ConnectionConsumerThread mConsumer = null;

    // If server starts up we need to kick off the two main threads
    // necessary to handle socket requests.
    public void _start() throws IOException
    {
        // Setup the port to listen on.
        setReuseAddress( true );
        // Reuse must be enabled before bind to take effect. A port of 0 binds an ephemeral port.
        bind( new InetSocketAddress(m_nPort) );
        // If there is missing threads, create the new ones.
        if ( !isRunning() ) {
            mProducer = new ConnectionProducerThread(this);
            mConsumer = new ConnectionConsumerThread(this);
            mProducer.start();
            mConsumer.start();
        }
    }

    // If server stops shutdown all socket request handling.
    public void _stop()
    {
        // Set the server thread to turn off thus breaking the listening loop.
        if ( isRunning() ) {
            ConnectionProducerThread producer = mProducer;
            // Set the threads to null.
            mProducer = null;
            // With both fields cleared, isRunning is false. The close below then breaks a blocked
            // accept in the producer, and the interrupt a put that no consumer will take.
            mConsumer = null;
            producer.interrupt();
        }
        // Cleanup the socket stuff.
        try { close(); } catch (IOException ignored) { }
    }

    // Cached version of the port to attach to when listening for connections.
    private int m_nPort = 0;
    /**
     * The connection is left open, so several responses can go out on it. Write errors reach the
     * caller.
     */
    public void _sendResponse( Socket connection, byte[] bytes ) throws IOException
    {
        OutputStream out = connection.getOutputStream();
        out.write(bytes);
        out.flush();
    }
    public void _sendResponse( Socket connection, String response ) throws IOException
    {
        // The text is encoded as US-ASCII, so it should hold only ASCII characters.
        _sendResponse( connection, response.getBytes( "US-ASCII" ) );
    }
}
