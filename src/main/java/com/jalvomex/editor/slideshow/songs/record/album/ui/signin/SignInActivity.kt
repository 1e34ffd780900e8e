package com.jalvomex.editor.slideshow.songs.record.album.ui.signin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.FilmixTheme

/**
 * Sign-in Activity
 * Hosts the sign-in Dialog
 */
class SignInActivity : ComponentActivity() {
    
    // Handle UI interaction and data status through SignInViewModel
    private val viewModel: SignInViewModel by viewModels()
    
    // Page that opened the sign-in, HOME when missing or unknown
    private val comInType: SignInComInType by lazy {
        // An unrecognised name makes valueOf throw IllegalArgumentException, which is caught so an
        // unknown extra opens as HOME.
        intent.getStringExtra(EXTRA_COM_IN_TYPE)?.let {
            try {
                SignInComInType.valueOf(it)
            } catch (_: Exception) {
                SignInComInType.HOME
            }
        } ?: SignInComInType.HOME
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if(Build.VERSION.SDK_INT != Build.VERSION_CODES.O){
            // Lock portrait, except on Android 8.0
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        // Dark styles give light bar icons over the dark content drawn behind the transparent
        // bars.
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(Color.TRANSPARENT)
        )


        setContent {
            FilmixTheme(
                darkTheme = true,  // The sign-in page uses a dark theme
                dynamicColor = false  // Disable dynamic color to use the fixed theme color
            ) {
                SignInDialog(
                    type = comInType,
                    onDismiss = { finish() },
                    model = viewModel
                )
            }
        }
    }
    
    override fun finish() {
        // overridePendingTransition only takes effect right after finish, so it must follow
        // super.finish().
        super.finish()
        // Disable default closing animation
        overridePendingTransition(0, 0)
    }

    companion object {
        /**
         * startActivity writes this key and comInType reads it.
         */
        private const val EXTRA_COM_IN_TYPE = "extra_com_in_type"
        
        /**
         * Start the sign-in interface activity (externally)
         */
        fun startActivity(context: Context, comInType: SignInComInType = SignInComInType.HOME) {
            val intent = Intent(context, SignInActivity::class.java).apply {
                // The enum name is sent so valueOf can read it back. Renaming a constant changes
                // this value.
                putExtra(EXTRA_COM_IN_TYPE, comInType.name)
            }
            context.startActivity(intent)
            if(context is Activity){
                // This must follow startActivity directly to apply. Only an Activity has this
                // call, so other contexts get the default animation.
                context.overridePendingTransition(R.anim.slide_in_bottom, 0)
            }
        }
        
        /**
         * Determine if the sign-in pop-up window needs to be displayed
         * Logic: If it has not been shown today, the today's popup record is marked and the pop-up window is displayed
         * @return true Indicates that it was popped; false indicates that it was not
         */
        fun showEveryDay(context: Context): Boolean {
            // Check if the sign-in pop-up window has been shown today
            if (!SignInViewModel.shouldShowSignInToday()) {
                return false
            }
            
            // Mark as shown today
            SignInViewModel.markSignInShownToday()
            
            // Start sign-in Activity from home
            startActivity(context,SignInComInType.HOME)
            return true
        }
    }
}
