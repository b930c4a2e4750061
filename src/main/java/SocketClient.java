/*
 * Keeps one socket connection to the game server. The constructor opens it when autoConnect is set
 * and creates an UpdateThread for it, and send writes framed packets. receivePacket reads one
 * frame, stores the server id and session key it carries in GameConfig, and appends its payload to
 * a growing buffer. flushBuffer hands the gathered bytes to the owner's reader and empties the
 * buffer; the two buffer methods are synchronized against each other. The streams are static, so
 * every instance shares them, and close on any instance makes send fail for all.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.io.SocketConnection;

public final class SocketClient
{
    public static boolean enabled = true;
    /**
     * Stays true unless the open succeeds, and close sets it again. volatile makes the change
     * visible to other threads.
     */
    private volatile boolean closing;
    public static boolean autoConnect = true;
    /**
     * Last outcome: CONNECTED after a good open, OPEN_ERROR or SEND_ERROR after a failure. It
     * stays CLOSED when autoConnect is off.
     */
    public byte status;
    public static byte STATE_CLOSED = 0;
    private static byte STATE_SEND_ERROR = 1;
    public static byte STATE_READY = 2;
    private static byte STATE_OPEN_ERROR = 3;
    public static byte STATE_CONNECTED = 4;
    /**
     * Received payloads, concatenated until flushBuffer hands them on; grows in 3072-byte steps.
     */
    private byte[] buffer;
    private int bufferLength;
    private byte[] readBuffer;
    private SocketConnection socket;
    private static DataInputStream inputStream;
    private static DataOutputStream outputStream;
    private static InputStream rawInput;
    private static OutputStream rawOutput;
    public static String serverUrl = "socket://203.0.113.10:1888";
    private final GameSession owner;
    private int packetLength;

    public SocketClient(GameSession owner)
    {
        closing = false;
        status = 0;
        buffer = new byte[3072];
        bufferLength = 0;
        this.owner = owner;
        closing = true;
        if(autoConnect)
        try
        {
            socket = (SocketConnection)Connector.open(serverUrl, Connector.READ_WRITE, false);
            socket.setSocketOption(SocketConnection.KEEPALIVE, 0);
            socket.setSocketOption(SocketConnection.DELAY, 0);
            socket.setSocketOption(SocketConnection.LINGER, 5);
            inputStream = ((InputConnection) socket).openDataInputStream();
            outputStream = ((OutputConnection) socket).openDataOutputStream();
            new UpdateThread(this);
            closing = false;
            status = STATE_CONNECTED;
        }
        catch(Exception e)
        {
            // close releases whatever was opened before the failure.
            close();
            status = STATE_OPEN_ERROR;
            e.printStackTrace();
        }
    }

    public final void close()
    {
        // Each close is tried on its own, so one failure does not stop the rest. Nulling the
        // streams makes send return false afterwards.
        closing = true;
        if(inputStream != null)
        {
            try
            {
                inputStream.close();
            }
            catch(IOException ioexception) { }
        }
        if(outputStream != null)
        {
            try
            {
                outputStream.close();
            }
            catch(IOException ioexception1) { }
        }
        if(socket != null)
        {
            try
            {
                socket.close();
            }
            catch(IOException ioexception2) { }
        }
        rawInput = null;
        inputStream = null;
        rawOutput = null;
        outputStream = null;
        socket = null;
    }

    private synchronized void appendToBuffer()
    {
        try
        {
            // Grows until the payload fits: 3000 buffered bytes plus a 200-byte packet exceed
            // 3072, so the buffer grows to 6144.
            while((bufferLength + packetLength) > buffer.length)
            {
                byte[] newBuffer = new byte[buffer.length + 3072];
                System.arraycopy(buffer, 0, newBuffer, 0, buffer.length);
                buffer = newBuffer;
            }
            System.arraycopy(readBuffer, 0, buffer, bufferLength, packetLength);
            bufferLength += packetLength;
        }
        catch(ArrayIndexOutOfBoundsException e)
        {
            System.err.println((new StringBuffer()).append("==").append(e.getMessage()).toString());
        }
    }

    public final synchronized void flushBuffer()
    {
        // Being synchronized with appendToBuffer, no packet can land between the hand-off and the
        // length reset, where it would be lost.
        if(bufferLength > 0)
        {
            owner.reader.wrap(buffer, bufferLength);
            bufferLength = 0;
        }
    }

    public final boolean send(int packetType, byte[] data)
    {
        if(!enabled)
            return false;
        if(outputStream == null)
            return false;
        // Any packet type outside this list is recorded in lastRequestType.
        if(packetType != 1 && packetType != 143 && packetType != 133 && packetType != 136 && packetType != 11 && packetType != 160 && packetType != 288)
            owner.lastRequestType = packetType;
        try
        {
            // Every frame starts with this 16-bit marker, which receivePacket scans for. A 10-byte
            // payload gives a length field of 19 and a 21-byte frame.
            outputStream.writeShort(9253);
            // The length counts the 9 bytes after it: server id 1, session key 4, type 2 and 2 more, plus
            // the payload.
            outputStream.writeShort(data.length + 9);
            // Sends the server id and session key that receivePacket last stored in GameConfig.
            outputStream.writeByte(GameConfig.serverId);
            outputStream.writeInt(GameConfig.sessionKey);
            outputStream.writeShort(packetType);
            // data must not be null, since only IOException is caught here.
            outputStream.write(data);
            outputStream.flush();
            return true;
        }
        catch(IOException e)
        {
            status = STATE_SEND_ERROR;
            e.printStackTrace();
        }
        return false;
    }

    static void receivePacket(SocketClient client)
    {
        try
        {
            while(inputStream.readShort() != 9253) ;
            // Reached once the marker is found by reading and discarding two bytes at a time. A
            // length field of 19 gives 17 here and 12 payload bytes after the 5 below.
            client.packetLength = inputStream.readShort() - 2;
            // Each frame overwrites the shared server id and session key that send uses next.
            GameConfig.serverId = inputStream.readByte();
            GameConfig.sessionKey = inputStream.readInt();
            // Subtracts the server id byte and the session key int; what is left is the payload length.
            client.packetLength -= 5;
            if(client.packetLength < 0)
                throw new IOException("Invalid packet length");
            // A zero-length payload gives an empty array and still counts as a received packet.
            client.readBuffer = new byte[client.packetLength];
            int length = client.packetLength;
            if(length > 0)
            {
                int readed = 0;
                int count = 0;
                // If the stream ends, read returns -1 and the loop exits; the packet is not whole.
                while(readed != length && count != -1)
                {
                    count = inputStream.read(client.readBuffer, readed, length - readed);
                    readed += count;
                }
                if(count == -1)
                    throw new IOException("Stream ended in a packet");
            }

            client.appendToBuffer();
            GameConfig.receivedPackets++;
            // Any received frame turns sending back on.
            if(!enabled)
                enabled = true;
        }
        catch(Throwable thrown)
        {
            // A failed frame is not appended, and the error leaves unchecked, so callers get the
            // original exception with no throws clause.
            throw sneakyThrow(thrown);
        }
    }

    static GameSession getOwner(SocketClient client)
    {
        return client.owner;
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The cast to T is erased, so nothing is checked at run time and the original throwable
        // propagates as it is.
        throw (T) thrown;
    }

}
