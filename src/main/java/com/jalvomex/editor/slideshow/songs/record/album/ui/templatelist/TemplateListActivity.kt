/*
 * Shows a template list screen built from a TemplateListData that arrives as JSON in an intent
 * extra, and connects the screen's actions to other activities. Both startActivity overloads fill
 * the same extra: one serializes the object with Gson, and the other passes JSON the caller
 * already has. onCreate parses that extra once, before composition. It then hands the result, a
 * back handler and the item-click path to TemplateListScreen. Item clicks reach the view model
 * together with both launch handlers, one for text-to-video and one for MagicFx upload.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.templatelist

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.compose.runtime.remember
import androidx.core.view.WindowCompat
import com.google.gson.Gson
import com.jalvomex.editor.slideshow.songs.record.album.data.ToolConfigRepository
import com.jalvomex.editor.slideshow.songs.record.album.ui.ailab.TextToVideoActivity
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.upload.MagicFxUploadActivity
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.FilmixTheme

/**
 * Template List Screen - Displays list of templates
 */
class TemplateListActivity : ComponentActivity() {

    companion object {
        private const val KEY_TEMPLATE_DATA = "key_template_data"

        fun startActivity(context: Context, data: TemplateListData) {
            val intent = Intent(context, TemplateListActivity::class.java).apply {
                // The whole object travels as one string under KEY_TEMPLATE_DATA, and onCreate
                // reads it back with the same Gson class type.
                putExtra(KEY_TEMPLATE_DATA, Gson().toJson(data))
            }
            context.startActivity(intent)
        }

        /**
         * Nothing checks the JSON here. Text that is malformed or shaped differently from
         * TemplateListData only shows up in onCreate, where it becomes null data.
         */
        fun startActivity(context: Context, dataJson: String) {
            val intent = Intent(context, TemplateListActivity::class.java).apply {
                putExtra(KEY_TEMPLATE_DATA, dataJson)
            }
            context.startActivity(intent)
        }
    }

    private val viewModel: TemplateListViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(
                android.graphics.Color.TRANSPARENT
            ),
            navigationBarStyle = SystemBarStyle.dark(
                android.graphics.Color.BLACK
            )
        )
        WindowCompat.setDecorFitsSystemWindows(window, false)

        val dataJson = intent.getStringExtra(KEY_TEMPLATE_DATA)
        // A missing extra and a parse failure both leave parsedData null, so the screen gets no
        // initial data instead of crashing.
        val parsedData = dataJson?.let {
            try { Gson().fromJson(it, TemplateListData::class.java) } catch (_: Exception) { null }
        }

        setContent {
            FilmixTheme {
                // Keying remember on the activity keeps the same lambda instances across
                // recompositions.
                val onBack = remember(this) {
                    {
                        finish()
                    }
                }
                val onItemClick = remember(this) {
                    { item: MaterialItem ->
                        val magicFxItemModel = ToolConfigRepository.getMagicFxItemModel("texttovideo")
                        // When a "texttovideo" model is configured, its material, category and
                        // platform ids are sent along with the template id. Otherwise only the
                        // template id is passed.
                        magicFxItemModel?.let {
                            TextToVideoActivity.startActivityWithMaterial(
                                this,
                                item.materialId.toString(),
                                it.materialId,
                                it.categoryId,
                                it.platformId,
                            )
                        } ?: run {
                            TextToVideoActivity.startActivityWithMaterial(this, item.materialId.toString())
                        }
                    }
                }
                val onUpload = remember(this) {
                    { item: MaterialItem ->
                        MagicFxUploadActivity.startActivity(
                            this@TemplateListActivity,
                            item.toMagicFxItemModel()
                        )
                    }
                }
                TemplateListScreen(
                    viewModel = viewModel,
                    initialData = parsedData,
                    onBack = onBack,
                    // The view model routes by the template's function: text-to-video or MagicFx.
                    onItemClick = { item -> viewModel.onMaterialClick(item, onItemClick, onUpload) }
                )
            }
        }
    }
}
