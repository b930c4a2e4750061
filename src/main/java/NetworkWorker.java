/*
 * Runs HTTP exchanges for a GameScreen on one background thread that sleeps on this object's
 * monitor. submit records the request type and notifies the thread. Each wake-up sends the bytes
 * from the session's out writer, passes the reply to GameScreen.onPacket, and reports failure
 * through session fields and screens. When needsBinding is set, a wake-up makes two exchanges: a
 * GET whose reply may set GameConfig.userName, then the usual POST. stop clears running and
 * notifies, so the loop ends after its current wait.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

public final class NetworkWorker implements Runnable {

    private Thread thread;
    private boolean running;
    /**
     * Type byte sent before each request body; 0 means nothing has been submitted yet.
     */
    private byte requestType;
    private HttpConnection connection;
    private DataInputStream input;
    private DataOutputStream output;    
    private GameScreen session;

    public NetworkWorker(GameScreen session) {
        this.session = session;
        this.running = true;
        this.requestType = 0;
        this.connection = null;
        this.input = null;
        this.output = null;
    }    

    public final void start() {
        if (this.thread == null)
            this.thread = new Thread(this);
        this.thread.start();        
    }

    public final void stop() {
        this.running = false;
        synchronized(this) {
            notify();
        }
    }

    public final void run() {

        // A notify sent before this thread held the monitor would be lost, so the first wait is
        // skipped when a request is already pending.
        synchronized (this) {
            try {
                if (this.requestType == 0) // no request submitted before this thread got here
                    wait();
            } catch(InterruptedException e) {}
        }

        while (this.running) {
            synchronized (this) {
                if (this.session.needsBinding) {
                    // Step 0 calls exchange with loginInProgress set, which takes the GET path,
                    // and step 1 takes the POST path. A failure at either step shows screen (1, 9)
                    // and ends binding; success at step 1 shows the same screen.
                    for (byte step = 0; step < 2; step++) {
                        if (step == 0)
                            this.session.loginInProgress = true;
                            else {
                                this.session.loginInProgress = false; // step 1 posts the request
                                this.session.needsBinding = false;
                        }
                        if (!exchange(GameScreen.getOutWriter(this.session).toByteArray())) {
                            this.session.setScreen((byte)1, (byte)9);
                            this.session.needsBinding = false;
                            break;
                        } 
                        if (step == 1)
                            this.session.setScreen((byte)1, (byte)9);
                    }
                } else {
                    // Ordinary requests report a failed exchange by setting loginResult to 11;
                    // submit resets it to 0 beforehand.
                    if (!exchange(GameScreen.getOutWriter(this.session).toByteArray()))
                        this.session.loginResult = 11;
                } 
                try {
                    // Waiting releases the monitor so submit and stop can notify; on waking, the
                    // loop checks running before handling the next request.
                    wait();
                } catch(InterruptedException e) {}
            }
        }
    }

    public final void submit(byte type) {
        // Reset before each request so a failure code from an earlier exchange does not remain.
        this.session.loginResult = 0;
        this.requestType = type;
        synchronized(this) {
            notify();
        }
    }

    /**
     * Synchronized on the same monitor run already holds, so the call re-enters it. idleTicks
     * restarts at 0 for every exchange and is set to -1 during the GET step.
     */
    private synchronized boolean exchange(byte[] data) {
        this.session.idleTicks = 0;
        boolean success = false;
        // result used when closing the streams fails: only a completed POST stays successful
        boolean successIfCloseFails = false;
        try {
            if (this.session.loginInProgress) {
                this.session.loginInProgress = false;
                this.session.idleTicks = -1;
                // The GET is made only while loginState is 0; otherwise this step simply counts as
                // successful.
                if (GameConfig.loginState == 0) {
                    this.connection = (HttpConnection)Connector.open(
                        new StringBuffer(String.valueOf(GameConfig.protocolPrefix))
                            .append("10.0.0.172:80")
                            .append(GameConfig.reportPath)
                                .toString(), 
                                    Connector.READ_WRITE);
                    this.connection.setRequestProperty("X-Online-Host", 
                        GameConfig.paymentHost);
                    this.connection.setRequestProperty("Accept", "*/*");
                    this.connection.setRequestMethod("GET");
                    this.connection.getResponseCode();
                    this.input = ((InputConnection)
                        this.connection).openDataInputStream();
                    int c;
                    StringBuffer buffer = new StringBuffer();
                    // The whole reply is read byte by byte, each byte taken as one char, until the
                    // end of the stream.
                    while (((c = this.input.read()) != -1)) 
                        buffer.append((char)c);
                        
                    String token;
                    if (buffer.toString().length() > 0) {
                        int mark, end;
                        // userName becomes the 11 characters after "mid:", or, when "86" occurs
                        // after that marker, the 11 characters after "86". A reply with "null"
                        // after the marker leaves userName unchanged; e.g. "mid:ABCDEFGHIJK"
                        // yields "ABCDEFGHIJK".
                        if (
                        (mark = (token = 
                        buffer.toString()).indexOf("mid:")) != -1
                            && token.indexOf("null", mark) == -1)
                                if ((end = token.indexOf("86", mark)) == -1) {
                                    GameConfig.userName = token.substring(mark + 4, mark + 15);
                                } else {
                                    GameConfig.userName = token.substring(end + 2, end + 13);
                            }
                    }
                }
                success = true;
            } else {
                // With loginState 0 the POST goes to the fixed host in the URL and names loginHost
                // in the X-Online-Host header; otherwise it connects to loginHost directly.
                if (GameConfig.loginState == 0) {
                    this.connection = 
                        (HttpConnection)Connector.open(
                            new StringBuffer(String.valueOf(GameConfig.protocolPrefix))
                                .append("10.0.0.172:80")
                                .append(GameConfig.servletPath)
                                    .toString(), 
                                        Connector.READ_WRITE);
                    this.connection.setRequestProperty("X-Online-Host", 
                        GameConfig.loginHost);
                    this.connection.setRequestProperty("Accept", "*/*");
                } else {
                    this.connection = 
                        (HttpConnection)Connector.open(
                            new StringBuffer(String.valueOf(GameConfig.protocolPrefix))
                                .append(GameConfig.loginHost)
                                .append(GameConfig.servletPath)
                                    .toString(), 
                                        Connector.READ_WRITE);
                }
                this.connection.setRequestMethod("POST");
                this.output = ((OutputConnection)
                    this.connection).openDataOutputStream();

                try {
                    // The length prefix counts the type byte plus the data; e.g. 5 data bytes give
                    // 6.
                    this.output.writeShort((short)(data.length + 1));
                    this.output.writeByte(this.requestType);
                    this.output.write(data);
                    this.input = ((InputConnection)this.connection).
                                openDataInputStream();
                                
                    short len;
                    // The reply is a 2-byte length followed by that many bytes. A stream that ends
                    // early or a negative length throws, and either exception leaves success
                    // false.
                    byte[] response = new byte[len = this.input.readShort()];
                    this.input.readFully(response, 0, len);
                    GameScreen.onPacket(this.session, response);
                    success = true;
                    successIfCloseFails = true;
                    if (GameConfig.debugMode)
                        GameConfig.debugMode = false;
                } catch(IOException e) {}

            }
        } catch (Exception e) {
        } finally {
            try {
                // The streams and the connection are closed on every path, including after an
                // exception.
                if (this.input != null )
                    this.input.close();

                if (this.output != null)
                    this.output.close();
                if (this.connection != null)
                    this.connection.close();
            } catch(IOException e) {
                success = successIfCloseFails;
            }
        }
        return success;
    }
}
