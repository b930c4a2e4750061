/**
 * Drains the ResourceCache queue while a worker thread is registered, writing and saving each
 * entry and then dropping its payload. It stops when the queue is empty or an exception occurs,
 * then clears the worker and empties the fetch queue.
 */
final class QueueWorker  implements Runnable {

    public final void run() {
        try {

            while (ResourceCache.getWorkerThread() != null) {
                DataRecord entry;
                if ((entry = 
                        ResourceCache.nextQueuedEntry()) == null)
                
                    break;
                
               ResourceCache.writeQueuedEntry(entry);
                ResourceCache.saveRecord(entry);
                entry.payload = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ResourceCache.clearWorker(null);
        ResourceCache.getFetchQueue().removeAllElements();
    }
}
