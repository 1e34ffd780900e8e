/*
 * Hosts the points rules screen in a dark, edge-to-edge Compose theme, and finishes the activity
 * when the screen asks to go back.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.pointstask

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.FilmixTheme

class PointsRulesActivity : ComponentActivity() {

    companion object {
        private const val TAG = "PointsRulesActivity"

        fun startActivity(context: Context) {
            val intent = Intent(context, PointsRulesActivity::class.java)
            // Android requires a new task when the activity is launched from a non-Activity
            // context such as the application.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    /**
     * Scoped to this activity, so it survives configuration changes.
     */
    private val viewModel: PointsRulesViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Uses a transparent status bar and a near-black navigation bar, and content draws behind
        // both.
        enableEdgeToEdge(SystemBarStyle.dark(Color.TRANSPARENT), SystemBarStyle.dark(Color.parseColor("#0A0A0A")))
        setContent {
            // Forces the dark theme and turns off dynamic color, so system settings do not change
            // the screen's colors.
            FilmixTheme(
                darkTheme = true,
                dynamicColor = false,
            ) {
              PointsRulesScreen(
                  viewModel = viewModel,
                  onBack = { finish() },
              )
            }
        }
    }
}
