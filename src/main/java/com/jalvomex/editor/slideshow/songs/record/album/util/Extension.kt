/*
 * Turns a string resource id into its text using the app context unless one is passed, applying
 * format arguments only when some are given.
 */
package com.jalvomex.editor.slideshow.songs.record.album.util

import android.content.Context
import androidx.annotation.StringRes
import com.jalvomex.editor.slideshow.songs.record.album.App

fun Int.resToString(formatObject:Array<String> = emptyArray(),context: Context= App.get()):String{
    try {
        return if (formatObject.isEmpty()){
            context.getString(this)
        }else{
            context.getString(this,*formatObject)
        }
    }catch (e:Exception){
        // If formatting throws, the unformatted string is returned; an exception here propagates.
        return context.getString(this)
    }
}

/** Call form resToString(R.string.x) of the editor screens. */
fun resToString(@StringRes id: Int, formatObject: Array<String> = emptyArray()): String = id.resToString(formatObject)
