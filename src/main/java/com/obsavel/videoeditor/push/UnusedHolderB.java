/*
 * Declares an empty public class in the push package with no members.
 */
package com.obsavel.videoeditor.push;

public class UnusedHolderB {
}
