/**
 * Calls SocketClient.receivePacket on its own thread, stamps lastPacketTime on getOwner(owner)
 * after each call, and waits up to 100 ms between calls. An exception sets STATE_READY, ends the
 * loop and closes the client.
 */
final class UpdateThread implements Runnable {

    private Thread thread;
    private SocketClient owner;

    public UpdateThread(SocketClient socketClient) {
        owner = socketClient;
        thread = new Thread(this);
        thread.start();
    }

    @Override
    public final void run() {
        Thread current = Thread.currentThread();

        // The loop runs only while thread still names this thread; the catch clears it to stop.
        while (current == thread) {
            try {
                System.currentTimeMillis();

                SocketClient.receivePacket(owner);
                SocketClient.getOwner(owner).lastPacketTime = System.currentTimeMillis();

                synchronized (this) {
                    wait(100L);
                }

                Thread.yield();
            } catch (Exception ex) {
                ex.printStackTrace();
                owner.status = SocketClient.STATE_READY;
                thread = null;
                owner.close();
            }
        }
    }
}
