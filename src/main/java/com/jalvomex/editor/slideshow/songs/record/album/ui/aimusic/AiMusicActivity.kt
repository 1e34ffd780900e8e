/*
 * Opens an AI music screen whose entry context comes from intent extras. Callers start it through
 * the companion helpers, which set an entry type and optionally an entity id. onCreate copies
 * these into the view model before the UI is built, then starts collecting the view model's
 * purchase and subscribe events in lifecycleScope. Each collected event launches the matching
 * purchase activity. The Compose screen shares the same view model, and its callbacks close this
 * activity or open the export activity.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.aimusic

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.jalvomex.editor.slideshow.songs.record.album.ui.pointstask.PointsPurchaseActivity
import com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe.AppPurchaseMode
import com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe.SubscribeActivity
import com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe.VipViewStyle
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.FilmixTheme
import kotlinx.coroutines.launch

class AiMusicActivity : ComponentActivity() {

    companion object {
        const val ENTER_TYPE_HOME = 0
        const val ENTER_TYPE_TIMELINE = 1
        const val ENTER_TYPE_MUSIC_LIST = 2
        const val ENTER_TYPE_NOTIFICATION = 3
        const val ENTER_TYPE_STUDIO = 4

        const val KEY_ENTER_TYPE = "key_enter_type"
        const val KEY_ENTITY_ID = "key_entity_id"

        /**
         * No entity id is put here, so onCreate reads -1 and skips the re-edit load.
         */
        fun startActivity(context: Context, enterType: Int = ENTER_TYPE_HOME) {
            val intent = Intent(context, AiMusicActivity::class.java).apply {
                putExtra(KEY_ENTER_TYPE, enterType)
            }
            context.startActivity(intent)
        }

        /**
         * Only an entityId above zero makes onCreate load that entity for re-editing. Zero or
         * negative ids open the screen as if none were given.
         */
        fun startActivity(context: Context, enterType: Int, entityId: Long) {
            val intent = Intent(context, AiMusicActivity::class.java).apply {
                putExtra(KEY_ENTER_TYPE, enterType)
                putExtra(KEY_ENTITY_ID, entityId)
            }
            context.startActivity(intent)
        }
    }

    /**
     * Scoped to this activity, so the screen below and the event collectors use one instance.
     */
    private val viewModel: AiMusicViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(Color.parseColor("#0A0A0A"))
        )

        // A missing extra falls back to the home entry type.
        val enterType = intent.getIntExtra(KEY_ENTER_TYPE, ENTER_TYPE_HOME)
        val entityId = intent.getLongExtra(KEY_ENTITY_ID, -1L)
        viewModel.enterType = enterType
        if (entityId > 0) {
            viewModel.loadEntityForReEdit(entityId)
        }

        // This collector is cancelled when lifecycleScope ends. Each emitted event starts one
        // purchase activity.
        lifecycleScope.launch {
            viewModel.openPointsPurchaseEvent.collect {
                PointsPurchaseActivity.startActivity(this@AiMusicActivity)
            }
        }

        lifecycleScope.launch {
            viewModel.openSubscribeEvent.collect {
                SubscribeActivity.startActivity(
                    this@AiMusicActivity,
                    AppPurchaseMode.FUNCTION,
                    VipViewStyle.SUBSCRIPTION
                )
            }
        }
        setContent {
            FilmixTheme {
                // Both onBack and onOpenListTab just finish this activity.
                AiMusicScreen(
                    viewModel = viewModel,
                    onBack = { finish() },
                    onOpenExport = { req -> AiMusicExportActivity.startActivity(this@AiMusicActivity, req) },
                    onOpenListTab = { finish() }
                )
            }
        }
    }
}
