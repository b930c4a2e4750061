import javax.microedition.midlet.MIDlet;

/**
 * Hands a request (a URL) to the platform on its own thread, so the caller is not held up while
 * the phone opens it.
 */
public final class BackgroundTask extends Thread
{
    private MIDlet midlet;
    private String url;

    public BackgroundTask(MIDlet midlet, String url)
    {
        this.midlet = midlet;
        this.url = url;
    }

    public void run()
    {
        try
        {
            // Runs on this thread so a slow request does not stall the caller.
            midlet.platformRequest(url);
        }
        catch (Exception e)
        {
            // A failed request is only printed; the caller is never told.
            e.printStackTrace();
        }
    }
}
