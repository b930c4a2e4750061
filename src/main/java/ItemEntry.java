import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Cached, reference-counted resource of one of the stores (img, obj, scn, pgg, wmp). The key is the
 * decimal resource id; type is the store index; lifetime 0 frees the entry when its last reference
 * is released, 1 keeps it, 3 marks it for removeTemporary.
 */
public abstract class ItemEntry extends Component
{
    public String key;
    /**
     * Stays -1 until an id is assigned; reset restores -1.
     */
    public short numericId = -1;
    public byte type;
    public byte lifetime = 0;
    public int refCount = 0;
    /**
     * 0 means not loaded and 1 means loaded; only a load that returns true sets 1.
     */
    public byte loadState = 0;

    public short getId()
    {
        return numericId;
    }

    public boolean isLoaded()
    {
        return loadState == 1;
    }

    /** Parses a body read from the record store. */
    public void setData(byte[] data)
    {
        try
        {
            // An IOException leaves loadState at 0, so the entry stays unloaded instead of failing
            // the caller.
            if (load(new ByteArrayInputStream(data)))
                loadState = 1;
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /** Loads the body shipped in the jar, from the path ResourceCache.loadRecordEntry probed. */
    public void loadFromJar()
    {
        String folder = ResourceCache.storeNames[type];
        // With folder "obj", key "7" and basePath "/", this opens "/obj/7.obj".
        InputStream in = getClass().getResourceAsStream(SpriteRenderer.basePath + folder + "/" + key + "." + folder);
        // A missing resource leaves loadState at 0 without reporting anything.
        if (in == null)
            return;
        try
        {
            if (load(in))
                loadState = 1;
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /** Parses the body; the stream is left open (ImageGroupData keeps reading it). */
    public abstract boolean load(InputStream in) throws IOException;

    /**
     * type is not cleared because subclasses set it in their constructor.
     */
    public void reset()
    {
        key = null;
        numericId = -1;
        lifetime = 0;
        refCount = 0;
        loadState = 0;
    }
}
