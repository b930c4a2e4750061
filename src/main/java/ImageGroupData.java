/*
 * Reads a group of images from one stream. load parses the group header and a table of per-image
 * byte lengths, plus a shared header for format 0. Images are then pulled out by numeric id,
 * either all at once with loadImages or one per call through setRequest followed by loadNextImage.
 * Ids map to table slots by subtracting the key times 1000. The stream only moves forward, so ids
 * must come in the order their data is stored. For format 0 each image is rebuilt into a full PNG
 * around its stored data chunk; otherwise the stored bytes are decoded as they are.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class ImageGroupData extends ItemEntry
{
    /**
     * Group format read first by load; only format 0 carries a shared header and a palette flag.
     */
    private byte format;
    private byte[] header;
    private short count;
    private short[] lengths;
    private int[] offsets;
    /**
     * Bytes the group header took: 3 for format and count, plus the header bytes and one more for
     * format 0, plus 2 per table entry.
     */
    private short headerSize = 0;
    private boolean hasPalette = false;
    private InputStream stream;
    byte mode;
    /**
     * Progress of the request made by setRequest; equal values mean nothing is left to load.
     */
    int currentIndex;
    int itemTotal;
    private short[] requestedIds;
    /**
     * Where the stream stands during a request, counted from the first image's data.
     */
    private int streamOffset;

    public ImageGroupData()
    {
        mode = 0;
        currentIndex = 0;
        itemTotal = 0;
        requestedIds = null;
        streamOffset = 0;
        type = ResourceCache.TYPE_PGG;
        layer = 9;
    }

    public final void reset()
    {
        super.reset();
        mode = 0;
        currentIndex = 0;
        itemTotal = 0;
        requestedIds = null;
        streamOffset = 0;
        header = null;
        lengths = null;
        offsets = null;
        // Close errors are ignored so that reset still finishes clearing the stream.
        try
        {
            if(stream != null)
                stream.close();
            stream = null;
        }
        catch(Exception exception) { }
    }

    public final boolean load(InputStream in)
    	throws IOException
    {
        // The stream stays open after load, and later image reads continue from where the length
        // table ends.
        stream = in;
        format = (byte)in.read();
        count = SpriteRenderer.readShort(in);
        headerSize = 3;
        // An empty group makes load return false before any table is read.
        if(count == 0)
            return false;
        if(format == 0)
        {
            hasPalette = SpriteRenderer.readBoolean(in);
            int length = SpriteRenderer.readLength(in);
            header = new byte[length];
            new DataInputStream(in).readFully(header);
            headerSize += length + 1;
        }
        lengths = new short[count];
        offsets = new int[count];
        // Offsets are running sums of the lengths, relative to the first image: lengths 100, 50,
        // 70 give offsets 0, 100, 150.
        int cursor = 0;
        for(int i = 0; i < count; i++)
        {
            lengths[i] = SpriteRenderer.readShort(in);
            offsets[i] = cursor;
            cursor += lengths[i];
        }

        headerSize += count << 1;
        return true;
    }

    public final Hashtable loadImages(short[] ids, Hashtable table)
    {
        if(stream == null)
            return null;
        if(ids == null)
        {
            ResourceCache.releaseCached(type, key);
            return null;
        }
        if(table == null)
            table = new Hashtable();
        try
        {
            int cursor = 0;
            // Ids are global: with key "3" the base is 3000, so id 3005 maps to slot 5. A key that
            // is not a number throws into the catch.
            int base = Integer.parseInt(key) * 1000;
            for(int i = 0; i < ids.length; i++)
            {
                short id = ids[i];
                int offset1 = id - base;
                if(offset1 < 0 || offset1 >= count)
                    continue;
                int imgLen = lengths[offset1];
                // cursor is where the stream now stands in the image data. A negative skip means
                // the id lies behind it, a repeated id included, and the stream cannot go back, so
                // the loop stops.
                int skip = offsets[offset1] - cursor;
                if(skip < 0)
                    break;
                if(skip > 0)
                    stream.skip(skip);
                Image img = readImage(imgLen);
                // An id already in the table keeps its first image, though the bytes were still
                // read to move the stream on.
                if(!table.containsKey(String.valueOf(ids[i])))
                    table.put(String.valueOf(ids[i]), img);
                cursor = offsets[offset1] + imgLen;
            }

        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        // Also reached after an error, so the cache entry is released and the images loaded so far
        // are returned.
        ResourceCache.releaseCached(type, key);
        return table;
    }

    // Rebuilds a complete PNG from the shared header, the group header and the image data chunk
    private Image readImage(int length)
        throws IOException
    {
        if(header == null)
        {
            // A group of another format keeps no shared header: each image is stored as a whole PNG.
            byte[] png = new byte[length];
            new DataInputStream(stream).readFully(png);
            return Image.createImage(png, 0, length);
        }
        // The 4 + 4 are the data chunk's length field and its four type bytes; pngExtraSize has to
        // leave room for the fixed header, the optional palette chunk and the trailer.
        int totalLen = SpriteRenderer.pngExtraSize + length + 4 + 4 + header.length;
        byte[] pngData = new byte[totalLen];
        int dest = 0;
        int len = SpriteRenderer.pngHeader.length;
        System.arraycopy(SpriteRenderer.pngHeader, 0, pngData, dest, len);
        dest += len;
        len = header.length;
        System.arraycopy(header, 0, pngData, dest, len);
        dest += len;
        if(hasPalette)
        {
            len = SpriteRenderer.paletteChunk.length;
            System.arraycopy(SpriteRenderer.paletteChunk, 0, pngData, dest, len);
            dest += len;
        }
        // The stored chunk is the data plus 4 bytes that follow it, so the length field is length
        // - 4: 200 stored bytes give a field of 196.
        SpriteRenderer.writeInt(pngData, dest, length - 4);
        dest += 4;
        pngData[dest++] = 73;
        pngData[dest++] = 68;
        pngData[dest++] = 65;
        pngData[dest++] = 84;
        // Reading straight into place moves the stream past exactly this image's bytes, which the
        // callers' cursor arithmetic relies on.
        new DataInputStream(stream).readFully(pngData, dest, length);
        dest += length;
        len = SpriteRenderer.pngTrailer.length;
        System.arraycopy(SpriteRenderer.pngTrailer, 0, pngData, dest, len);
        dest += len;
        return Image.createImage(pngData, 0, pngData.length);
    }

    public final void setRequest(short[] ids, byte mode)
    {
        this.mode = mode;
        if(stream == null)
        {
            currentIndex = itemTotal;
            return;
        }
        if(ids == null)
        {
            ResourceCache.releaseCached(type, key);
            currentIndex = itemTotal;
            return;
        }
        // Offsets restart from 0, so a request assumes the stream still stands at the first image,
        // as it does right after load.
        requestedIds = ids;
        itemTotal = ids.length;
        currentIndex = 0;
        streamOffset = 0;
    }

    /**
     * Loads one image per call; a call returns the map unchanged and skips the id when it is out of
     * range or lies behind the stream position, and ends the request when loading fails.
     */
    public final Hashtable loadNextImage(Hashtable map)
    {
        if(stream == null)
            return null;
        // Null marks the end of the request, and the cache entry is released at that point.
        if(currentIndex == itemTotal)
        {
            ResourceCache.releaseCached(type, key);
            return null;
        }
        if(map == null)
            map = new Hashtable();
        try
        {
            int base = Integer.parseInt(key) * 1000;
            int rel = requestedIds[currentIndex] - base;
            if(rel < 0 || rel >= count)
            {
                currentIndex++;
                return map;
            }
            int len = lengths[rel];
            int skip = offsets[rel] - streamOffset;
            if(skip < 0)
            {
                currentIndex++;
                return map;
            }
            if(skip > 0)
                stream.skip(skip);
            Image img = readImage(len);
            if(!map.containsKey(String.valueOf(requestedIds[currentIndex])))
            {
                map.put(String.valueOf(requestedIds[currentIndex]), img);
                System.out.println((new StringBuffer()).append("GPNGGroupData.getImageMap:index=").append(requestedIds[currentIndex]).append(",image=").append(img).toString());
            }
            streamOffset = offsets[rel] + len;
            currentIndex++;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            // Making currentIndex equal itemTotal makes the next call release the cache and return
            // null.
            currentIndex = itemTotal;
        }
        return map;
    }
}
