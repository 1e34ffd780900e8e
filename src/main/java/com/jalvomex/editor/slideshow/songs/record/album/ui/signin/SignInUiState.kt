package com.jalvomex.editor.slideshow.songs.record.album.ui.signin

/**
 * UI state of the sign-in page
 */
data class SignInUiState(
    // Initial loading
    val isLoading: Boolean = true,
    // List of sign-in items
    val signInItems: List<SignInEntity> = emptyList(),
    // Whether signed in today
    val todayIsSigned: Boolean = false,
    // Whether a sign-in is in progress
    val isSigning: Boolean = false,
    // Points attainable for sign-in today
    val todaySignPointNum: Int = 0,
    // Validity period of today's points
    val todaySignPointExpiresNum: Int = 0,
    // Total user points
    val totalPoints: Int = 0,
    // Hours until the next sign-in
    val hoursUntilNextSign: Int = 0,
    // Sign in operation results
    val signInSuccess: Boolean = false,
    val signInFailedMessage: String? = null,
    // Index of the item being signed, -1 means not signing
    val signingIndex: Int = -1
)
