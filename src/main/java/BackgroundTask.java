import javax.microedition.midlet.MIDlet;

/**
 * Hands a request (a URL) to the platform on its own thread, so the caller is not held up while
 * the phone opens it.
 */
public final class BackgroundTask extends Thread
{
    private MIDlet midlet;
    private String taskName;

    public BackgroundTask(MIDlet midlet, String taskName)
    {
        this.midlet = midlet;
        this.taskName = taskName;
    }

    public void run()
    {
        try
        {
            midlet.platformRequest(taskName);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
