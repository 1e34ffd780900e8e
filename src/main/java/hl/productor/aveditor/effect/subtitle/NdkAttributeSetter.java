/*
 * Every callback is a no-op by default. A subclass overrides only the value types it handles, and
 * values for other codes are dropped silently.
 */
package hl.productor.aveditor.effect.subtitle;

/**
 * Receives attribute values from the native side by code; subclasses keep the ones they know.
 */
public abstract class NdkAttributeSetter {
    protected void onResetAttr(int code) {
    }

    protected void onSetStringAttr(int code, String value) {
    }

    protected void onSetFloatAttr(int code, double value) {
    }

    protected void onSetIntAttr(int code, long value) {
    }

    protected void onSetVec2Attr(int code, double x, double y) {
    }

    protected void onSetVec4Attr(int code, double x, double y, double z, double w) {
    }
}
