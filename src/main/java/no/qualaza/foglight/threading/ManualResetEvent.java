/*
 * Lets threads block until a flag is raised: set() raises it and wakes all waiters under the
 * monitor, waitOne() sleeps until it is raised, and reset() lowers it again.
 */
package no.qualaza.foglight.threading;

public class ManualResetEvent {
    private final Object monitorObject = new Object();
    private volatile boolean set = false;

    public void set() {
        set = true;
        synchronized (monitorObject) {
            monitorObject.notifyAll();
        }
    }

    public void reset() {
        set = false;
    }

    public boolean isSet() {
        return set;
    }

    public void waitOne() throws InterruptedException {
        synchronized (monitorObject) {
            while (!set) {
                monitorObject.wait();
            }
        }
    }
}
