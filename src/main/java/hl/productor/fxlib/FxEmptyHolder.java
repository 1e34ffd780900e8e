/*
 * Declares an empty public class with no fields or methods.
 */
package hl.productor.fxlib;

public class FxEmptyHolder {
}
