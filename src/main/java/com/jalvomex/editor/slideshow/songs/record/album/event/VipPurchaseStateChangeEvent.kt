/*
 * Empty event; when posted on EventBus, SdkAIService re-reads App.isVip().
 */
package com.jalvomex.editor.slideshow.songs.record.album.event

class VipPurchaseStateChangeEvent
