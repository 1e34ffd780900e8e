package com.jalvomex.editor.slideshow.songs.record.album.ui.signin

/**
 * Page that opened the sign-in
 */
enum class SignInComInType {
    /**
     * Names travel as strings in an intent extra, and unknown names fall back to HOME.
     */
    HOME,
    TASK_LIST
}
