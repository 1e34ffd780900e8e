/*
 * Runs a bottom-sliding picker with a Music tab and a Sound tab, and returns the chosen music,
 * sound or transition to its caller as an activity result. Picks made in child activities come
 * back through five result launchers, which copy the extras into MusicPickerViewModel or
 * SoundPickerViewModel. Picks made on in-activity screens go straight into the same view models or
 * TransitionPickerViewModel. The composition watches each view model's selection flow, and as soon
 * as one is non-null it writes the matching companion keys into the result and finishes. For
 * music, the trim values must reach the view model before the item does, because the observer
 * reads them when it builds the result.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.FilmixTheme

class MusicPickerActivity : ComponentActivity() {

    /**
     * The four view models are scoped to this activity, so the launcher callbacks and the
     * composition share the same selection and trim state.
     */
    private val musicViewModel: MusicPickerViewModel by viewModels()
    private val soundViewModel: SoundPickerViewModel by viewModels()
    private val transitionViewModel: TransitionPickerViewModel by viewModels()
    private val localMusicViewModel: LocalMusicViewModel by viewModels()

    private val localMusicLauncher = registerForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            // A RESULT_OK with no data Intent is ignored, and the current selection stays as it
            // was.
            val data = result.data ?: return@registerForActivityResult
            // These literal keys are not among the companion constants, so the sender must put
            // exactly these strings. A missing path means nothing is picked, and no view model is
            // touched.
            val path = data.getStringExtra("selected_local_music_path")
            if (path != null) {
                val name = data.getStringExtra("selected_local_music_name") ?: "Local Music"
                // Duration arrives in milliseconds
                val duration = data.getLongExtra("selected_local_music_duration", 0L)
                // Both trim extras default to 0 when the child leaves them out.
                val trimIn = data.getFloatExtra("selected_local_music_trim_in", 0f)
                val trimOut = data.getFloatExtra("selected_local_music_trim_out", 0f)
                
                // The trims are applied only when trimOut is positive. A missing or zero trim-out,
                // as in trimIn = 5 with trimOut = 0, leaves the view model's previous trim range
                // unchanged.
                if (trimOut > 0) {
                    musicViewModel.updateTrimLeft(trimIn)
                    musicViewModel.updateTrimRight(trimOut)
                }

                // The id comes from the path's hash, so picking the same file again gives the same
                // id, while two different paths could share one. Duration is converted from ms to
                // seconds with integer division first: 125500 ms gives 125, then 125.0f.
                val localMusic = MusicItem(
                    id = path.hashCode(),
                    name = name,
                    coverUrl = "",
                    downloadUrl = path,
                    duration = (duration / 1000).toFloat()
                )
                // Once selectedMusic holds this item, the observer in setContent looks up a
                // downloaded copy, returns the data and finishes.
                musicViewModel.selectMusic(localMusic)
            }
        }
    }

    /**
     * History results carry their own id and a duration already in float form, so no unit
     * conversion is done. A missing id becomes 0.
     */
    private val historyMusicLauncher = registerForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            val data = result.data ?: return@registerForActivityResult
            val id = data.getIntExtra("selected_history_music_id", 0)
            val name = data.getStringExtra("selected_history_music_name") ?: ""
            val path = data.getStringExtra("selected_history_music_path")
            if (path != null) {
                val duration = data.getFloatExtra("selected_history_music_duration", 0f)
                val trimIn = data.getFloatExtra("selected_history_music_trim_in", 0f)
                val trimOut = data.getFloatExtra("selected_history_music_trim_out", 0f)
                
                // The same positive trim-out rule applies as for local music, so a history item
                // without trim extras keeps the prior trim range.
                if (trimOut > 0) {
                    musicViewModel.updateTrimLeft(trimIn)
                    musicViewModel.updateTrimRight(trimOut)
                }

                val musicItem = MusicItem(
                    id = id,
                    name = name,
                    coverUrl = "",
                    downloadUrl = path,
                    duration = duration
                )
                musicViewModel.selectMusic(musicItem)
            }
        }
    }

    /**
     * Handles a track picked from MusicListActivity, which uses the companion keys that this
     * activity also writes into its own result.
     */
    private val musicListLauncher = registerForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            val data = result.data ?: return@registerForActivityResult
            val id = data.getIntExtra(KEY_SELECTED_MUSIC_ID, 0)
            val name = data.getStringExtra(KEY_SELECTED_MUSIC_NAME) ?: ""
            val path = data.getStringExtra(KEY_SELECTED_MUSIC_PATH)
            if (path != null) {
                val duration = data.getFloatExtra(KEY_SELECTED_MUSIC_DURATION, 0f)
                val trimIn = data.getFloatExtra(KEY_SELECTED_MUSIC_TRIM_IN, 0f)
                // Trim-out defaults to the full duration, and both trims are applied
                // unconditionally. With duration 30f and no trim extras, the range becomes 0 to
                // 30.
                val trimOut = data.getFloatExtra(KEY_SELECTED_MUSIC_TRIM_OUT, duration)
                
                // Left is set before right, and both are set before selectMusic, so the observer
                // never reads a stale trim pair.
                musicViewModel.updateTrimLeft(trimIn)
                musicViewModel.updateTrimRight(trimOut)

                val musicItem = MusicItem(
                    id = id,
                    name = name,
                    coverUrl = "",
                    downloadUrl = path,
                    duration = duration
                )
                musicViewModel.selectMusic(musicItem)
            }
        }
    }

    /**
     * Sound picks carry no trim data. Only the id, name, path and duration pass through to
     * soundViewModel.
     */
    private val soundHistoryLauncher = registerForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            val data = result.data ?: return@registerForActivityResult
            val id = data.getIntExtra(KEY_SELECTED_SOUND_ID, 0)
            val name = data.getStringExtra(KEY_SELECTED_SOUND_NAME) ?: ""
            val path = data.getStringExtra(KEY_SELECTED_SOUND_PATH)
            // A missing path drops the result, and the current sound selection is unchanged.
            if (path != null) {
                val duration = data.getFloatExtra(KEY_SELECTED_SOUND_DURATION, 0f)

                val soundItem = SoundItem(
                    id = id,
                    name = name,
                    downloadUrl = path,
                    duration = duration
                )
                soundViewModel.selectSound(soundItem)
            }
        }
    }

    /**
     * Handles a sound picked from SoundListActivity. It reads the same companion keys as the
     * history launcher and ends in the same selectSound call.
     */
    private val soundListLauncher = registerForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            val data = result.data ?: return@registerForActivityResult
            val id = data.getIntExtra(KEY_SELECTED_SOUND_ID, 0)
            val name = data.getStringExtra(KEY_SELECTED_SOUND_NAME) ?: ""
            val path = data.getStringExtra(KEY_SELECTED_SOUND_PATH)
            if (path != null) {
                val duration = data.getFloatExtra(KEY_SELECTED_SOUND_DURATION, 0f)

                val soundItem = SoundItem(
                    id = id,
                    name = name,
                    downloadUrl = path,
                    duration = duration
                )
                soundViewModel.selectSound(soundItem)
            }
        }
    }

    /**
     * The KEY_ constants are the extras contract for both directions, the result this activity
     * returns and the results it reads from some children. The TAB_ values are accepted by
     * createIntent, and the ROUTE_ values name NavHost destinations.
     */
    companion object {
        const val KEY_SELECTED_MUSIC_ID = "selected_music_id"
        const val KEY_SELECTED_MUSIC_NAME = "selected_music_name"
        const val KEY_SELECTED_MUSIC_PATH = "selected_music_path"
        const val KEY_SELECTED_MUSIC_DURATION = "selected_music_duration"
        const val KEY_SELECTED_MUSIC_TRIM_IN = "selected_music_trim_in"
        const val KEY_SELECTED_MUSIC_TRIM_OUT = "selected_music_trim_out"
        
        const val KEY_SELECTED_SOUND_ID = "selected_sound_id"
        const val KEY_SELECTED_SOUND_NAME = "selected_sound_name"
        const val KEY_SELECTED_SOUND_PATH = "selected_sound_path"
        const val KEY_SELECTED_SOUND_DURATION = "selected_sound_duration"
        
        const val KEY_SELECTED_TRANSITION_ID = "selected_transition_id"
        const val KEY_SELECTED_TRANSITION_NAME = "selected_transition_name"
        const val KEY_SELECTED_TRANSITION_PATH = "selected_transition_path"
        
        /**
         * Holds one of TAB_MUSIC, TAB_SOUND or TAB_TRANSITION. Any other or missing value falls
         * back to the music tab.
         */
        const val KEY_INITIAL_TAB = "initial_tab"
        
        const val TAB_MUSIC = "tab_music"
        const val TAB_SOUND = "tab_sound"
        const val TAB_TRANSITION = "tab_transition"

        private const val ROUTE_CATEGORY = "music_category"
        private const val ROUTE_MUSIC_LIST = "music_list"
        private const val ROUTE_LOCAL = "music_local"
        private const val ROUTE_HISTORY = "music_history"
        
        private const val ROUTE_SOUND_CATEGORY = "sound_category"
        private const val ROUTE_TRANSITION_CATEGORY = "transition_category"
        private const val ROUTE_TRANSITION_LIST = "transition_list"

        /**
         * Callers should launch this Intent for a result and read the returned extras with the
         * KEY_ constants.
         */
        fun createIntent(context: Context, initialTab: String = TAB_MUSIC): Intent {
            val intent = Intent(context, MusicPickerActivity::class.java)
            intent.putExtra(KEY_INITIAL_TAB, initialTab)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Pairs with the slide-out set in finish, so the picker enters and leaves from the bottom.
        overridePendingTransition(R.anim.slide_in_bottom, 0)
        val initialTab = intent.getStringExtra(KEY_INITIAL_TAB) ?: TAB_MUSIC
        // The status bar is transparent because content is drawn edge to edge. The Column below
        // therefore pads for the navigation bar.
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(android.graphics.Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(android.graphics.Color.BLACK)
        )
        setContent {
            FilmixTheme {
                // TAB_TRANSITION also opens the Sound tab, because the transition screens are
                // destinations of the sound NavHost rather than a tab of their own.
                var activeTab by remember { 
                    mutableStateOf(if (initialTab == TAB_SOUND || initialTab == TAB_TRANSITION) MusicTab.SOUND else MusicTab.MUSIC) 
                }
                
                // This runs during composition. Any non-null emission, whether from a launcher
                // callback or a category screen, immediately sets the result and closes the
                // activity.
                val selectedMusic by musicViewModel.selectedMusic.collectAsState()
                selectedMusic?.let { music ->
                    val musicDownloader = MusicDownloader.getInstance()
                    // Checks for a downloaded copy keyed by id and URL.
                    val file = musicDownloader.getMusicFile(this, MusicDownloadTask(music.id, music.downloadUrl, "music"))
                    // Prefer the downloaded copy, fall back to the remote URL
                    val filePath = if (file.exists()) file.absolutePath else music.downloadUrl
                    
                    setResult(RESULT_OK, Intent().apply {
                        putExtra(KEY_SELECTED_MUSIC_ID, music.id)
                        putExtra(KEY_SELECTED_MUSIC_NAME, music.name)
                        putExtra(KEY_SELECTED_MUSIC_PATH, filePath)
                        putExtra(KEY_SELECTED_MUSIC_DURATION, music.duration)
                        // Trims are sent as Float, which matches the getFloatExtra reads used for
                        // these keys in this file.
                        putExtra(KEY_SELECTED_MUSIC_TRIM_IN, musicViewModel.trimLeft.value.toFloat())
                        putExtra(KEY_SELECTED_MUSIC_TRIM_OUT, musicViewModel.trimRight.value.toFloat())
                    })
                    finish()
                }
                
                val selectedSound by soundViewModel.selectedSound.collectAsState()
                selectedSound?.let { sound ->
                    val musicDownloader = MusicDownloader.getInstance()
                    // A null from getExtractedSoundFile means no extracted copy exists, so the
                    // sound's original URL is returned instead.
                    val file = musicDownloader.getExtractedSoundFile(this, sound.id)
                    val filePath = file?.absolutePath ?: sound.downloadUrl
                    
                    setResult(RESULT_OK, Intent().apply {
                        putExtra(KEY_SELECTED_SOUND_ID, sound.id)
                        putExtra(KEY_SELECTED_SOUND_NAME, sound.name)
                        putExtra(KEY_SELECTED_SOUND_PATH, filePath)
                        putExtra(KEY_SELECTED_SOUND_DURATION, sound.duration)
                    })
                    finish()
                }
                
                // Set through LocalMusicScreen's onSelectMusic. This result has no trim extras, so
                // a caller reading them gets its own defaults.
                val selectedLocalMusic by musicViewModel.selectedLocalMusic.collectAsState()
                selectedLocalMusic?.let { local ->
                    setResult(RESULT_OK, Intent().apply {
                        putExtra(KEY_SELECTED_MUSIC_ID, local.id.toInt())
                        putExtra(KEY_SELECTED_MUSIC_NAME, local.title)
                        putExtra(KEY_SELECTED_MUSIC_PATH, local.filePath)
                        // Divides by 1000f, so milliseconds become fractional seconds: 125500
                        // gives 125.5f. The local launcher above truncates to whole seconds
                        // instead.
                        putExtra(KEY_SELECTED_MUSIC_DURATION, local.duration / 1000f)
                    })
                    finish()
                }
                
                // Transitions are returned with their downloadUrl as the path, and no local file
                // lookup is done.
                val selectedTransition by transitionViewModel.selectedTransition.collectAsState()
                selectedTransition?.let { transition ->
                    setResult(RESULT_OK, Intent().apply {
                        putExtra(KEY_SELECTED_TRANSITION_ID, transition.id)
                        putExtra(KEY_SELECTED_TRANSITION_NAME, transition.name)
                        putExtra(KEY_SELECTED_TRANSITION_PATH, transition.downloadUrl)
                    })
                    finish()
                }
                
                // Both controllers are remembered above the tab switch, so each tab keeps its own
                // controller no matter which NavHost is shown.
                val musicNavController = rememberNavController()
                val soundNavController = rememberNavController()
                
                // The route check follows the visible tab's controller, because only that tab's
                // NavHost is composed.
                val currentNavController = if (activeTab == MusicTab.MUSIC) musicNavController else soundNavController
                val navBackStackEntry by currentNavController.currentBackStackEntryAsState()
                val currentRoute = navBackStackEntry?.destination?.route
                
                // Nav bar and tabs are shown only on the top-level category screens
                val isCategoryScreen = currentRoute == null || 
                    currentRoute == ROUTE_CATEGORY || 
                    currentRoute == ROUTE_SOUND_CATEGORY
                
                // fillMaxSize plus the weight(1f) on each NavHost lets the active tab's screens
                // take all height left below the bars.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .navigationBarsPadding(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // On the transition screens, which are not category screens, both bars are
                    // hidden and TransitionCategoryScreen's own back action is the only exit.
                    if (isCategoryScreen) {
                        // Both callbacks close the picker. onAction first clears the active tab's
                        // selection, so the observers above do not turn it into a result.
                        MusicNavBar(
                            onClose = {
                                finish()
                            },
                            onAction = {
                                when (activeTab) {
                                    // The clear goes to the active tab's view model only. The
                                    // other tab's selection and the transition selection are left
                                    // alone.
                                    MusicTab.MUSIC -> musicViewModel.clearSelection()
                                    MusicTab.SOUND -> soundViewModel.clearSelection()
                                }
                                finish()
                            }
                        )
                        
                        MusicSoundTabBar(
                            activeTab = activeTab,
                            onTabChange = { tab ->
                                activeTab = tab
                            }
                        )
                    }
                    
                    // Only one NavHost is composed at a time. Switching tabs swaps which graph and
                    // controller drive the screen and the isCategoryScreen check.
                    when (activeTab) {
                        MusicTab.MUSIC -> {
                            NavHost(
                                navController = musicNavController,
                                startDestination = ROUTE_CATEGORY,
                                modifier = Modifier.weight(1f)
                            ) {
                                // Each category-screen action opens a child activity, and its
                                // result lands in the launcher of the same name declared above.
                                composable(ROUTE_CATEGORY) {
                                    MusicCategoryScreen(
                                        model = musicViewModel,
                                        onLocalMusic = {
                                            localMusicLauncher.launch(LocalMusicActivity.createIntent(this@MusicPickerActivity))
                                        },
                                        onHistoryMusic = {
                                            historyMusicLauncher.launch(MusicHistoryActivity.createIntent(this@MusicPickerActivity))
                                        },
                                        onCategoryClick = { category ->
                                            musicListLauncher.launch(
                                                MusicListActivity.createIntent(
                                                    this@MusicPickerActivity,
                                                    category.id,
                                                    category.name
                                                )
                                            )
                                        }
                                    )
                                }
                                
                            // On this screen, picking a row goes through selectLocalMusic and the
                            // observer at selectedLocalMusic. "Add" instead sets the result
                            // directly, with path, name and trims but no id or duration.
                            composable(ROUTE_LOCAL) {
                                    LocalMusicScreen(
                                    viewModel = localMusicViewModel,
                                    onBack = {
                                        musicNavController.popBackStack()
                                    },
                                    onSelectMusic = { musicItem ->
                                        musicViewModel.selectLocalMusic(musicItem)
                                    },
                                    onAddMusic = { filePath, trimIn, trimOut, musicName ->
                                        setResult(RESULT_OK, Intent().apply {
                                            putExtra(KEY_SELECTED_MUSIC_PATH, filePath)
                                            putExtra(KEY_SELECTED_MUSIC_NAME, musicName)
                                            putExtra(KEY_SELECTED_MUSIC_TRIM_IN, trimIn)
                                            putExtra(KEY_SELECTED_MUSIC_TRIM_OUT, trimOut)
                                        })
                                        finish()
                                    }
                                )
                            }
                            
                            }
                        }
                        
                        MusicTab.SOUND -> {
                            // When started with TAB_TRANSITION, the sound graph starts at the
                            // transition category, so it becomes the root of soundNavController's
                            // back stack.
                            NavHost(
                                navController = soundNavController,
                                startDestination = if (initialTab == TAB_TRANSITION) ROUTE_TRANSITION_CATEGORY else ROUTE_SOUND_CATEGORY,
                                modifier = Modifier.weight(1f)
                            ) {
                                composable(ROUTE_SOUND_CATEGORY) {
                                    SoundCategoryScreen(
                                        viewModel = soundViewModel,
                                        onHistoryClick = {
                                            soundHistoryLauncher.launch(SoundHistoryActivity.createIntent(this@MusicPickerActivity))
                                        },
                                        onCategoryClick = { category ->
                                            soundListLauncher.launch(
                                                SoundListActivity.createIntent(
                                                    this@MusicPickerActivity,
                                                    category.id,
                                                    category.name
                                                )
                                            )
                                        }
                                    )
                                }
                                
                                // The transition category is either the root of the sound graph or
                                // a screen pushed on top, and the back handler tells the two
                                // apart.
                                composable(ROUTE_TRANSITION_CATEGORY) {
                                    TransitionCategoryScreen(
                                        viewModel = transitionViewModel,
                                        onBackClick = {
                                            if (soundNavController.previousBackStackEntry == null) {
                                                finish()
                                            } else {
                                                soundNavController.popBackStack()
                                            }
                                        },
                                        onCategoryClick = { category ->
                                            soundNavController.navigate("$ROUTE_TRANSITION_LIST/${category.id}/${Uri.encode(category.name)}")
                                        }
                                    )
                                }
                                
                                // This pattern must match the string built in onCategoryClick: the
                                // list route, then id, then name.
                                composable("$ROUTE_TRANSITION_LIST/{categoryId}/{categoryName}") { backStackEntry ->
                                    val categoryId = backStackEntry.arguments?.getString("categoryId")?.toIntOrNull() ?: 0
                                    val categoryName = backStackEntry.arguments?.getString("categoryName") ?: ""
                                    TransitionListScreen(
                                        categoryId = categoryId,
                                        categoryName = categoryName,
                                        viewModel = transitionViewModel,
                                        onBackClick = {
                                            soundNavController.popBackStack()
                                        },
                                        onTransitionClick = { transition ->
                                            transitionViewModel.selectTransition(transition)
                                        }
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Every exit path goes through here, including observer results, close, action and the
     * transition back handler, so each one plays the slide-out animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.slide_out_bottom)
    }
}
