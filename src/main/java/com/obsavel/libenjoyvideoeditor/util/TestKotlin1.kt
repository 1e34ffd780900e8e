/*
 * Declares an empty class with no members, constructor parameters or behavior of its own.
 */
package com.obsavel.libenjoyvideoeditor.util

class TestKotlin1
