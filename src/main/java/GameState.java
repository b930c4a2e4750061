import java.io.DataInputStream;
import java.io.IOException;

/**
 * Effect script played by an Emitter: per frame a flag byte (bit 0 signals the owning actor) and
 * the particle records spawned on that frame. Stored inside "obj" resources:
 * byte frameCount; per frame: byte flags, byte particleCount; per particle: byte len, len bytes.
 */
public final class GameState
{
    public int frameCount;
    public byte[][][] frames;
    public byte[] frameFlags;

    public static GameState read(DataInputStream in) throws IOException
    {
        GameState s = new GameState();
        // One unsigned byte, so 0..255 frames; a count of 0 leaves both arrays empty and reads
        // nothing more.
        s.frameCount = in.readUnsignedByte();
        s.frames = new byte[s.frameCount][][];
        s.frameFlags = new byte[s.frameCount];
        for (int f = 0; f < s.frameCount; f++)
        {
            s.frameFlags[f] = in.readByte();
            byte[][] particles = new byte[in.readUnsignedByte()][];
            for (int p = 0; p < particles.length; p++)
            {
                // The length byte comes before the bytes, so a zero length gives an empty record;
                // a stream that ends early throws EOFException here.
                particles[p] = new byte[in.readUnsignedByte()];
                in.readFully(particles[p]);
            }
            s.frames[f] = particles;
        }
        return s;
    }
}
