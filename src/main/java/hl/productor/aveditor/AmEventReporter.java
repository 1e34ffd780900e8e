/*
 * Defines two listener shapes for engine events: one with a string id and info text, and Callback,
 * which adds a numeric event with a value and a total.
 */
package hl.productor.aveditor;

/**
 * Callbacks through which the native side reports events; it holds them by weak reference.
 */
public class AmEventReporter {
    public interface DefaultCallback {
        void onAmEvent(String id, String info);
    }

    public interface Callback extends DefaultCallback {
        void onAmTwoArgEvent(int what, long value, long total);
    }
}
