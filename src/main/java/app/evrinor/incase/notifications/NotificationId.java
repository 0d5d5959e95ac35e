/*
 * Returns increasing notification ids starting at 1, from one atomic counter shared by all
 * threads.
 */
package app.evrinor.incase.notifications;

import java.util.concurrent.atomic.AtomicInteger;

public class NotificationId {
    private final static AtomicInteger idCounter = new AtomicInteger(0);
    public static int getID() {
        return idCounter.incrementAndGet();
    }
}
