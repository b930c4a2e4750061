/*
 * Sends each text or binary message as one HTTP POST body to a local port and fails unless the
 * reply is status 200.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

/**
 * Working replacement of MicroEmulator's empty sms connection (microemu-jsr-120 returns null from
 * open and newMessage and drops what is sent). MicroEmulator's Connector opens it for "sms://"
 * URLs; this copy must come ahead of the jsr-120 jar on the class path. send() hands the message
 * text to the stand-in server (stubs/StandInServer) as an HTTP POST to
 * http://127.0.0.1:&lt;standin.port&gt;/sms?to=&lt;address&gt; (system property standin.port,
 * default 8080), which prints and keeps it. Receiving is not supported.
 */
public class Connection implements MessageConnection, ClosedConnection {

    private String address;

    public javax.microedition.io.Connection open(String name) throws IOException {
        Connection connection = new Connection();
        connection.address = name;
        return connection;
    }

    public Message newMessage(String type) {
        return newMessage(type, address);
    }

    /**
     * Any type but binary yields a text message here, where JSR-120 throws
     * IllegalArgumentException for an unknown type.
     */
    public Message newMessage(String type, String address) {
        return BINARY_MESSAGE.equals(type) ? new Binary(address) : new Text(address);
    }

    /**
     * Always 1 here, whatever the payload size; JSR-120 counts the segments needed, with 0 if the
     * message cannot be sent.
     */
    public int numberOfSegments(Message message) {
        return 1;
    }

    public Message receive() throws IOException {
        throw new IOException("receiving SMS is not supported");
    }

    public void send(Message message) throws IOException {
        byte[] body = message instanceof TextMessage
                ? String.valueOf(((TextMessage) message).getPayloadText()).getBytes(StandardCharsets.UTF_8)
                : ((BinaryMessage) message).getPayloadData();
        String to = message.getAddress() == null ? "" : message.getAddress();
        URL url = URI.create("http://127.0.0.1:" + System.getProperty("standin.port", "8080") + "/sms?to="
                + URLEncoder.encode(to, "UTF-8")).toURL();
        HttpURLConnection http = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        OutputStream out = http.getOutputStream();
        out.write(body);
        out.close();
        int code = http.getResponseCode();
        http.disconnect();
        if (code != 200)
            throw new IOException("SMS not accepted: HTTP " + code);
    }

    /**
     * Ignores the listener, so it is never called.
     */
    public void setMessageListener(MessageListener listener) throws IOException {
    }

    public void close() throws IOException {
    }

    private static class Base implements Message {
        private String address;
        private final Date timestamp = new Date();

        Base(String address) {
            this.address = address;
        }

        public String getAddress() {
            return address;
        }

        public Date getTimestamp() {
            return timestamp;
        }

        public void setAddress(String address) {
            this.address = address;
        }
    }

    private static final class Text extends Base implements TextMessage {
        private String text;

        Text(String address) {
            super(address);
        }

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }
    }

    private static final class Binary extends Base implements BinaryMessage {
        private byte[] data = new byte[0];

        Binary(String address) {
            super(address);
        }

        public byte[] getPayloadData() {
            return data;
        }

        public void setPayloadData(byte[] data) {
            this.data = data;
        }
    }
}
