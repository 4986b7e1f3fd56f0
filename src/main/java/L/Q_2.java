/*
 * Views that the system-bar code keeps state for, keyed weakly so a dropped view is forgotten.
 */
package L;

import java.util.WeakHashMap;

public final class Q_2 {
    public static final WeakHashMap a = new WeakHashMap();
}
