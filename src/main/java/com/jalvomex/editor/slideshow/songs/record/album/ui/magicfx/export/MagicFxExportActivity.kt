/*
 * Shows the MagicFx export screen: it reads a MagicFxItemModel from the launching intent, hands it
 * to the view model, and renders MagicFxExportScreen in Compose. The page closes in two ways:
 * through the view model's backEvent stream, which may show a Toast first, or through the screen's
 * callbacks for an error close and for a background export. For as long as the activity exists, it
 * keeps a shared flag set on AiVideoNotificationManager.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.export

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.component.AiVideoNotificationManager
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.model.MagicFxItemModel
import com.jalvomex.editor.slideshow.songs.record.album.ui.share.VideoShareActivity
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.FilmixTheme
import kotlinx.coroutines.launch

class MagicFxExportActivity : ComponentActivity() {

    companion object {
        const val KEY_MODEL = "key_model"
        /** 用户点了「后台导出」时返回的 result code。 */
        const val RESULT_GO_BACKGROUND = RESULT_FIRST_USER + 1

        /**
         * A caller must start this intent for a result to receive RESULT_GO_BACKGROUND; the
         * startActivity helper below uses a plain start, so the code passed to setResult reaches
         * no caller on that path.
         */
        fun newIntent(context: Context, model: MagicFxItemModel): Intent =
            Intent(context, MagicFxExportActivity::class.java).apply { putExtra(KEY_MODEL, model) }

        fun startActivity(context: Context, model: MagicFxItemModel) {
            context.startActivity(newIntent(context, model))
        }
    }

    private val viewModel: MagicFxExportViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 暗色 status bar + 暗色 nav bar
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(android.graphics.Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(android.graphics.Color.parseColor("#0A0A0A")))

        // 标记当前处于导出页
        AiVideoNotificationManager.isOnExportPage = true

        // A missing extra falls back to a default MagicFxItemModel instead of failing, so init
        // always gets a model.
        val model = intent.getParcelableExtra<MagicFxItemModel>(KEY_MODEL) ?: MagicFxItemModel()
        viewModel.init(model)

        // viewModel 决定该不该关闭页面；提示资源 id 非 0 时先弹 Toast
        lifecycleScope.launch {
            // The collector runs in lifecycleScope, so it stops when the activity is destroyed;
            // every emission ends in finish(), and an id of 0 means close without a message.
            viewModel.backEvent.collect { hintResId ->
                if (hintResId != 0) {
                    Toast.makeText(this@MagicFxExportActivity, getString(hintResId), Toast.LENGTH_SHORT).show()
                }
                finish()
            }
        }

        setContent {
            FilmixTheme {
                // onShare reads videoWHRate from uiState when it is clicked, so it uses the
                // current value rather than the value at composition.
                MagicFxExportScreen(
                    viewModel = viewModel,
                    onCloseFromError = {
                        viewModel.analyticsBack()
                        finish()
                    },
                    onGoBackground = {
                        // 用户点「后台导出」：带上结果立刻关闭
                        viewModel.analyticsGoBackground()
                        setResult(RESULT_GO_BACKGROUND)
                        finish()
                    },
                    onShare = { path ->
                        VideoShareActivity.startActivity(
                            this@MagicFxExportActivity,
                            path,
                            viewModel.uiState.value.videoWHRate,
                        )
                    },
                )
            }
        }
    }

    /**
     * Paired with isOnExportPage = true in onCreate, so a recreated activity sets the flag and
     * clears it again.
     */
    override fun onDestroy() {
        super.onDestroy()
        // 退出导出页：清除标记
        AiVideoNotificationManager.isOnExportPage = false
    }
}
