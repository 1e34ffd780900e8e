/*
 * Lists the setting rows, each pairing a drawable icon and a string title resource with whether
 * the row shows a trailing arrow.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.setting

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.jalvomex.editor.slideshow.songs.record.album.R

enum class SettingItemType(
    @param:DrawableRes val iconRes: Int,
    @param:StringRes val titleRes: Int,
    val hasArrow: Boolean = true
) {
    /**
     * Declaration order sets each entry's ordinal and the order that values() returns.
     */
    RATE_US(R.drawable.setting_ic_rateus, R.string.p858),
    SHARE_APP(R.drawable.ic_rewardcenter_share, R.string.hp604),
    PRIVACY_POLICY(R.drawable.setting_ic_policy, R.string.privacy_policy),
    TERMS_OF_SERVICE(R.drawable.setting_ic_terms, R.string.terms_of_use),
    DISCLAIMERS(R.drawable.setting_ic_disclaimer, R.string.hp514),
    MEMBER_SUPPORT(R.drawable.setting_ic_member, R.string.p622),
    FOLLOW_US(R.drawable.setting_ic_followus, R.string.hp167, hasArrow = false),
    VERSION(R.drawable.setting_ic_version, R.string.p696, hasArrow = false),
    DEVICE_NUMBER(R.drawable.setting_ic_device, R.string.hp535, hasArrow = false),
}
