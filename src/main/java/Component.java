/**
 * Abstract base whose instances chain through next, carry a layer byte and implement reset.
 */
public abstract class Component
{
    public Component next = null;
    public byte layer = 0;

    public abstract void reset();
}
