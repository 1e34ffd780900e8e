/*
 * Runs the screen where the user adds pixelation regions over the video, then places, resizes,
 * tracks and times them. onCreate takes the cover and append clips off the clip list and shifts
 * the start position to match. The first window focus builds the player and engine and turns each
 * stored mosaic into a puzzle-view token. From then on, the timeline callbacks, the cell touch
 * callbacks and the uiHandler messages keep several things in step: the player time, the timeline,
 * the tokens, currentMosaic and the three bound audio services. Message 34 re-applies the effects
 * to the render. saveAndExit puts the removed clips back, releases the player and services, and
 * hands the database back with result code 19.
 */
package com.obsavel.videoeditor.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.funcamerastudio.jalvomex.R;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.AppConfig;
import com.obsavel.videoeditor.EditorEngine;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.billing.PurchaseHelper;
import com.obsavel.videoeditor.entity.FxMediaClipEntity;
import com.obsavel.videoeditor.service.AudioClipService;
import com.obsavel.videoeditor.service.FxSoundService;
import com.obsavel.videoeditor.service.VoiceClipService;
import com.obsavel.videoeditor.subtitle.SubtitleManager;
import com.obsavel.videoeditor.tool.FreePuzzleView;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.MosaicEffect;
import com.obsavel.videoeditor.tool.MosaicTimelineView;
import com.obsavel.videoeditor.tool.ProFeatureGate;
import com.obsavel.videoeditor.tool.PuzzleToken;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.AnalyticsUtil;
import com.obsavel.videoeditor.util.DialogUtil;
import com.obsavel.videoeditor.util.MosaicCopyUtil;
import com.obsavel.videoeditor.util.analytics.EventLogger;

import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.FxMediaType;
import hl.productor.fxlib.FxPlaybackState;
import hl.productor.fxlib.HLRenderThread;
import hl.productor.player.FxPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.stagex.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.FxMoveDragEntity;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.VideoEditData;

/**
 * Gets timeline events through OnTimelineListener, cell gestures on the preview through
 * OnCellListener, and clicks on the preview, play, add and delete controls through
 * OnClickListener. Nearly every handler reads or replaces currentMosaic, so any change to how the
 * selection is chosen reaches all of them.
 */
public class ConfigMosaicActivity extends BaseActivity implements View.OnClickListener, FreePuzzleView.OnCellListener, MosaicTimelineView.OnTimelineListener {
    private MosaicTimelineView timelineView;

    private FxPlayer player;
    private EditorEngine editorEngine;

    private final String logTag = "ConfigStickerActivity";
    /**
     * Set by any mosaic edit: thumb release, matrix change, drag, delete or the duration dialog.
     * When it is set, onBackPressed asks before leaving; when it is clear, the copied mosaic list
     * is restored without asking.
     */
    private boolean isDirty;

    private FrameLayout previewContainer;
    private FrameLayout commonPreviewContainer;
    private Button previewButton;
    private TextView lengthText;
    private TextView seekText;

    private ImageButton addButton;
    private ImageButton deleteButton;
    private RelativeLayout renderContainer;
    public static boolean sEnabled = true;

    /**
     * These sizes are static, so every instance of the activity shares them. onCreate refreshes
     * them each time before initViews and initPlayer read them.
     */
    private static int glWidth;
    private static int screenWidth;
    private static int screenHeight;
    private static int glHeight;

    private MediaDatabase mediaDatabase;
    /**
     * Project length in seconds. The runnable posted by initPlayer fills it in once the engine has
     * render data. addMosaic falls back to the database total while it is still 0.
     */
    float totalDuration = 0;
    /**
     * Millisecond form of totalDuration. seekToFrame does nothing while it is 0, which blocks
     * scrubbing until the engine has reported a length.
     */
    private int totalDurationMsec;
    /**
     * A centre of (0,0) means "not set". addMosaicAtCenter then uses the middle of the GL view;
     * any other value is clamped into the view bounds first.
     */
    private float mosaicCenterX = 0;
    private float mosaicCenterY = 0;
    /**
     * onTouchCell sets this after the first tap that switches mosaics. After that, the extra
     * rescale pass for a mosaic saved at another view size is skipped.
     */
    private boolean hasCenteredMosaic;
    /**
     * Makes the player and engine get built only on the first window focus change, not on every
     * later focus gain.
     */
    boolean needsInit = true;

    /**
     * A copy of the mosaics taken in onCreate. saveAndExit(false) writes it back, so edits made on
     * this screen are dropped on discard.
     */
    private ArrayList<MosaicEffect> mosaicList = null;
    /**
     * The cover clip and the two append clips that onCreate takes off the clip list. The engine
     * never sees them here, and saveAndExit re-inserts them in their old places.
     */
    private MediaClip headCoverClip;
    private MediaClip headAppendClip;
    private MediaClip tailAppendClip;

    private FreePuzzleView puzzleView;
    /**
     * Every call to setTokenList uses this name, so the tokens added and restored here all go into
     * one named list.
     */
    private final String tokenListName = "FreePuzzleViewFxMosaic";

    private ConfigMosaicActivity activityContext;
    private MosaicEffect currentMosaic;
    float pendingTime = 0;
    private PuzzleToken currentToken;
    private Button durationButton;
    private Dialog pendingDialog;
    private Dialog successDialog;
    /**
     * The time span for a newly added mosaic. addMosaic sets it to the whole project, from 0 to
     * totalDuration in seconds.
     */
    private float stickerStartTime;
    private float stickerEndTime;
    /**
     * Message 8 only reloads the engine once this is true. onWindowFocusChanged sets it right
     * after initPlayer returns, which is before the queued message 8 is handled.
     */
    private boolean needsReset;

    /**
     * Holds the duration in ms of the leading append clip removed in onCreate. Together with
     * headCoverDuration it is added to player times when the audio services are synced, because
     * those lead clips are missing from the engine's timeline.
     */
    private int tailAppendDuration = 0;
    private int headCoverDuration = 0;

    private boolean showNextTickMenu = true;
    private Toolbar toolbar;
    float previewX = -1;
    float previewY = -1;
    /**
     * Render time, in seconds, where the current move-drag recording starts. onCellClickDown may
     * move it forward to the end of the last track entry it keeps.
     */
    private float moveDragDownTime;
    /**
     * The mosaic's end time saved when recording starts. onUpDateChanged uses it so the end never
     * falls below this value after recording ends.
     */
    private float moveDragEndTime;
    /**
     * The newest track segment built during a recording. It is kept apart so the end-of-playback
     * and finger-up paths can add it to the mosaic's list without adding it twice.
     */
    private FxMoveDragEntity pendingMoveDrag = null;
    /**
     * Segments recorded during the current drag. It is null outside a recording and is created
     * fresh in onCellClickDown.
     */
    private List<FxMoveDragEntity> moveDragBuffer = null;
    private String editorType;
    private int popupDelayTime = 0;
    /**
     * True from onCellClickDown until the finger lifts or playback ends. While it is true, move
     * events add timed segments instead of just moving the cell.
     */
    private boolean isMoveDragging;
    /**
     * The first call to findMosaicForTime handles the start position from the editor as a special
     * case; this flag then turns that handling off.
     */
    private boolean firstRenderLookup = true;
    /**
     * The start position handed over by the editor, in seconds, and the index of its clip.
     * onCreate shifts both to account for the removed lead clips.
     */
    private float editorRenderTime = 0;
    private int editorClipIndex = 0;
    /**
     * Records in onPause whether playback was running, so onResume knows to restart it.
     */
    boolean wasPlayingOnPause = false;

    /**
     * Set when the playhead is scrubbed outside the current mosaic's range, or after a delete.
     * While it is set, updateMosaicButtons keeps the duration button hidden.
     */
    private boolean isDragOutOfTimeline = false;
    private boolean showPopup = true;
    private boolean restarted;
    /**
     * The clip index at the last progress message. It only changes when the playhead crosses into
     * another clip.
     */
    int currentClipIndex = -1;
    int lastSelectedIndex = -1;
    private float lastTouchTime = 0;
    private int lastSeekMsec = 0;
    private int lastEndMsec = 0;
    private boolean isPaused = false;
    private String lastAction = null;
    private boolean isFirstResume = true;
    private boolean needsCenterInit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityContext = ConfigMosaicActivity.this;
        // Screen size is measured before the layout is set, because initViews sizes the preview
        // container from screenWidth.
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenWidth = metric.widthPixels;
        screenHeight = metric.heightPixels;
        setContentView(R.layout.activity_conf_mosaic);

        final Intent intent = getIntent();
        // Everything below relies on the database extra being present and on its clip list being
        // non-empty.
        mediaDatabase = (MediaDatabase) intent.getSerializableExtra("serializableImgData");
        editorType = intent.getStringExtra("editor_type");
        if (TextUtils.isEmpty(editorType)) {
            editorType = "editor_video";
        }
        // Arriving by the pixelate deep link records an analytics event before anything else is
        // set up.
        if (editorType.equals("PIXELATE")){
            EventLogger.logEventByType(0, "DEEPLINK_PIXELATE", null);
        }
        // Both GL defaults use screenWidth, so a caller that gives no size gets a square view as
        // wide as the screen.
        glWidth = intent.getIntExtra("glWidthEditor", screenWidth);
        glHeight = intent.getIntExtra("glHeightEditor", screenWidth);

        editorRenderTime = intent.getFloatExtra("editorRenderTime", 0);
        editorClipIndex = intent.getIntExtra("editorClipIndex", 0);

        // The append clip at the tail is checked first. If the last clip is not an append clip,
        // the reference is cleared so saveAndExit won't add it again.
        ArrayList<MediaClip> list = mediaDatabase.getClipArray();
        tailAppendClip = list.get(list.size() - 1);
        if (tailAppendClip.isAppendClip) {
            list.remove(list.size() - 1);
        } else {
            tailAppendClip = null;
        }

        // Taking off a leading cover clip shifts the start position back by the cover's length.
        // The division is integer seconds, so a 2500 ms cover takes 2 s off: render time 5.0 at
        // clip 4 becomes 3.0 at clip 3. A start inside the cover goes to 0 at clip 0.
        headCoverClip = list.get(0);
        if (headCoverClip.isAppendCover) {
            list.remove(0);
            headCoverDuration = headCoverClip.duration;

            if (editorRenderTime > (headCoverDuration / 1000)) {
                editorRenderTime -= (headCoverDuration / 1000);

                editorClipIndex--;
            } else {
                editorRenderTime = 0;
                editorClipIndex = 0;
            }
        } else {
            headCoverClip = null;
        }

        // After the cover is gone, the same check runs on the leading append clip, with the same
        // shift in whole seconds and the same reset to 0 when the start falls inside the removed
        // clip.
        headAppendClip = list.get(0);
        if (headAppendClip.isAppendClip) {
            list.remove(0);
            tailAppendDuration = headAppendClip.duration;

            if (editorRenderTime > (tailAppendDuration / 1000)) {
                editorRenderTime -= (tailAppendDuration / 1000);
                editorClipIndex--;
            } else {
                editorRenderTime = 0;
                editorClipIndex = 0;
            }
        } else {
            headAppendClip = null;
        }

        // When the shifted clip index runs past the remaining clips, it is pinned to the last
        // clip. The start is set 100 ms before the database's total, so a 30000 ms project starts
        // at 29.9 s.
        if (editorClipIndex >= list.size()) {
            editorClipIndex = list.size() - 1;
            editorRenderTime = (float) (mediaDatabase.getTotalDuration() - 100) / 1000;
        }

        LogUtil.info("Sticker", "onCreate editorRenderTime:" + editorRenderTime + " | editorClipIndex:" + editorClipIndex);

        // The mosaic list is deep-copied through a helper, so the copy restored on discard does
        // not see later edits.
        if (mediaDatabase.getMosaicList() != null) {
            mosaicList = MosaicCopyUtil.copyMosaicList(mediaDatabase.getMosaicList());
        }
        initViews();
        bindListeners();
        popupDelayTime = getResources().getInteger(R.integer.popup_delay_time);
        // The broadcast receiver is only registered for billing channel 0. onDestroy unregisters
        // it under the same test.
        if (AppConfig.getBillingChannel(activityContext) == 0) {
            registerActionReceiver();
        }
    }

    private void initViews() {
        previewContainer = (FrameLayout) findViewById(R.id.fl_preview_container_conf_sticker);
        // The preview container is full width (-1 is MATCH_PARENT) and as tall as the screen is
        // wide, which makes a square preview area.
        LinearLayout.LayoutParams fl_param = new LinearLayout.LayoutParams(-1, screenWidth);
        previewContainer.setLayoutParams(fl_param);
        previewButton = (Button) findViewById(R.id.btn_preview_conf_sticker);
        lengthText = (TextView) findViewById(R.id.tv_length_conf_sticker);
        seekText = (TextView) findViewById(R.id.tv_seek_conf_sticker);
        timelineView = (MosaicTimelineView) findViewById(R.id.timeline_view_conf_sticker);

        addButton = (ImageButton) findViewById(R.id.ib_add_sticker_conf_sticker);
        deleteButton = (ImageButton) findViewById(R.id.ib_del_sticker_conf_sticker);
        renderContainer = (RelativeLayout) findViewById(R.id.rl_fx_openglview_conf_sticker);
        commonPreviewContainer = (FrameLayout) findViewById(R.id.fl_preview_container_common);

        toolbar = (Toolbar) findViewById(com.facebook.ads.R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.pixelate));

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_cross_white);
        // Add and delete start disabled. updateMosaicButtons enables add, and the engine-ready
        // runnable in initPlayer enables delete.
        addButton.setEnabled(false);
        deleteButton.setEnabled(false);

        seekText.setText(SystemUtility.getTimeMinSecFormt(0) + "");
        LogUtil.debug("texSeek          ", seekText + "22222222222222texSeek");
        puzzleView = (FreePuzzleView) findViewById(R.id.freepuzzleview_sticker);
        durationButton = (Button) findViewById(R.id.bt_duration_selection);
    }

    private void bindListeners() {
        previewContainer.setOnClickListener(this);
        previewButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        addButton.setOnClickListener(this);

        timelineView.setOnTimelineListener(this);
        puzzleView.setOnCellListener(this);

        // The duration button opens the dialog for typing exact start and end times of the
        // selected mosaic.
        durationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFastSettingDialog();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_config_editor_activity, menu);
        return true;
    }

    /**
     * Home asks for confirmation or discards, through onBackPressed. The tick saves and runs the
     * purchase check in saveAndExit(true).
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.action_next_tick) {
            saveAndExit(true);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The tick item's visibility follows showNextTickMenu each time the menu is prepared.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (showNextTickMenu) {
            menu.findItem(R.id.action_next_tick).setVisible(true);
        } else {
            menu.findItem(R.id.action_next_tick).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Playback, rendering and the audio services are all paused together, so they stay aligned
     * when the screen comes back.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        if (player != null && player.isPlaying()) {
            wasPlayingOnPause = true;
            player.pause();
            player.pauseRender();
            pauseAllServices();
        } else {
            wasPlayingOnPause = false;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        restarted = true;
    }

    /**
     * Rendering is switched back on right away. Playback restarts only if it was running at pause
     * time, 800 ms later, which lets the surface come back first.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (player != null) {
            player.setRenderActive(true);
        }
        if (wasPlayingOnPause) {
            wasPlayingOnPause = false;
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    player.play();
                    bindAllServices();
                    previewButton.setVisibility(View.GONE);
                }
            }, 800);
        }
    }


    /**
     * Bound service that plays the background music and sound list in step with the player. It is
     * null until the connection callback runs and after an unbind.
     */
    private AudioClipService audioService = null;
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            audioService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {

            audioService = ((AudioClipService.LocalBinder) binder).getService();
            if (audioService != null) {
                audioService.initMusic(mediaDatabase.f_music, mediaDatabase.f_music);
                audioService.setSoundList(mediaDatabase.getSoundList());
                audioService.play();
                audioService.setPlayer(player);
            }
        }
    };

    private VoiceClipService voiceService = null;
    private ServiceConnection voiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            voiceService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {

            voiceService = ((VoiceClipService.LocalBinder) binder).getService();
            if (voiceService != null) {
                voiceService.initMusic(mediaDatabase.f_music, mediaDatabase.f_music);
                voiceService.setVoiceList(mediaDatabase.getVoiceList());
                voiceService.seekTo((int) (player.getRenderTime() * 1000) + headCoverDuration + tailAppendDuration, player.isPlaying());
                voiceService.play();
                voiceService.setPlayer(player);
            }
        }
    };

    private FxSoundService fxSoundService = null;
    private ServiceConnection fxSoundConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            fxSoundService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {

            fxSoundService = ((FxSoundService.LocalBinder) binder).getService();
            if (fxSoundService != null) {
                fxSoundService.setFxSoundList(mediaDatabase.getFxSoundEntityList());
                if (player != null) {
                    fxSoundService.syncTime((int) (player.getRenderTime() * 1000));
                }
                fxSoundService.play();
                fxSoundService.setPlayer(player);
            }
        }
    };

    /**
     * Handles the player and engine events posted to this thread. Message codes: 0 is end of
     * playback, 3 is progress, 8 reloads the engine, 20 redraws the timeline, 26 seeks after
     * prepare, 34 re-applies the effects. Most cases return early until both player and engine
     * exist.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    // playback reached the end
                    if (player == null || editorEngine == null) {
                        return;
                    }
                    // If playback ends during a recording, the recording is closed here: the open
                    // segment, or the whole buffer, goes onto the track; the mosaic runs to 10 ms
                    // before the end; and its token gets the new range.
                    if (isMoveDragging) {
                        isMoveDragging = false;
                        puzzleView.setVisibility(View.GONE);
                        // A track that already has entries gets only the pending segment, with a
                        // check against duplicates. An empty track takes every buffered segment at
                        // once.
                        if (currentMosaic.moveDragList.size() > 0) {
                            if (pendingMoveDrag != null && !currentMosaic.moveDragList.contains(pendingMoveDrag)) {
                                currentMosaic.moveDragList.add(pendingMoveDrag);
                            }
                        } else {
                            currentMosaic.moveDragList.addAll(moveDragBuffer);
                        }
                        currentMosaic.endTime = editorEngine.getRenderData().getTotalDuration() - 0.01f;
                        currentMosaic.gVideoEndTime = (int) (currentMosaic.endTime * 1000);
                        puzzleView.resetCell();
                        PuzzleToken token = puzzleView.getTokenList().getCurrentToken();
                        if (token != null) {
                            token.setTimeRange(currentMosaic.gVideoStartTime, currentMosaic.gVideoEndTime);
                        }
                        ToastUtil.show(R.string.move_drag_video_play_stop);
                        moveDragBuffer = null;
                        pendingMoveDrag = null;
                    }
                    // Each service is rewound to 0 without playing, and the player resets. Then
                    // whichever mosaic covers time 0 becomes the selection; if none does, all cell
                    // drawing is hidden.
                    if (audioService != null) {
                        audioService.seekTo(0, false);
                    }
                    if (voiceService != null) {
                        voiceService.seekTo(0, false);
                    }
                    if (fxSoundService != null) {
                        fxSoundService.seekTo(0, false);
                    }
                    player.resetPlayback();
                    puzzleView.setVisibility(View.VISIBLE);
                    currentMosaic = timelineView.getMosaicAtTime(0);
                    if (currentMosaic != null) {
                        puzzleView.getTokenList().selectToken(5, currentMosaic.id);
                        refreshMosaicPosition(true);
                        puzzleView.setIsDrawShow(true);
                    } else {
                        puzzleView.setIsDrawShowAll(false);
                    }
                    timelineView.mosaicTouched = false;
                    timelineView.setCurFxMosaic(currentMosaic);
                    updateMosaicButtons(currentMosaic);
                    break;
                }
                case 3: {
                    // playback progress
                    if (player == null || editorEngine == null) {
                        return;
                    }
                    Bundle data = msg.getData();
                    float curTime = data.getFloat("cur_time");
                    float totalTime = data.getFloat("total_time");
                    // The shown time is the current time, except when the current time is exactly
                    // 1 ms before the total. Then the full length is shown: total 10.0 s with cur
                    // 9.999 s shows 10000 ms.
                    int curTimeMsec = (int) (curTime * 1000);
                    int displayMsec = (int) (totalTime * 1000);
                    if (curTimeMsec != displayMsec - 1) {
                        displayMsec = curTimeMsec;
                    }
                    // The services are synced to the timeline's position plus the removed
                    // lead-clip lengths. The audio service also checks itself against the engine,
                    // using the shown time instead.
                    int msecForTimeline = timelineView.getMsecForTimeline();
                    if (audioService != null) {
                        audioService.syncTime(headCoverDuration + msecForTimeline + tailAppendDuration);
                        audioService.syncWithEngine(editorEngine, headCoverDuration + displayMsec + tailAppendDuration);
                    }
                    if (voiceService != null) {
                        voiceService.syncTime(headCoverDuration + msecForTimeline + tailAppendDuration);
                    }
                    if (fxSoundService != null) {
                        fxSoundService.syncTime(msecForTimeline + headCoverDuration + tailAppendDuration);
                    }
                    seekText.setText("" + SystemUtility.getTimeMinSecFormt(displayMsec));
                    LogUtil.debug(logTag, "================>" + curTime + "--->" + displayMsec);
                    // Time 0 means playback was reset or rewound. When paused there, the services
                    // are stopped, the timeline returns to the start, the play button shows
                    // according to the play state, and the video seek is redone through
                    // seekToRenderTime.
                    if (curTime == 0) {
                        if (!player.isPlaying()) {
                            if (voiceService != null) {
                                voiceService.stop();
                            }
                            if (audioService != null) {
                                audioService.stop();
                            }
                            if (fxSoundService != null) {
                                fxSoundService.stop();
                            }
                        }
                        timelineView.setTimelineByMsec(0, false);
                        seekText.setText(SystemUtility.getTimeMinSecFormt(0));
                        if (player.isPlaying()) {
                            previewButton.setVisibility(View.GONE);
                        } else {
                            previewButton.setVisibility(View.VISIBLE);
                        }
                        seekToRenderTime(curTime);
                    } else if (player.isPlaying()) {
                        // During a recording, once the playhead is within 250 ms of the mosaic's
                        // end or past it, the end is pinned to the playhead. With end 5000 and
                        // curTime 4.9, 5150 > 5000, so the end becomes 4900.
                        if (isMoveDragging && currentMosaic != null
                                && (0.25f + curTime) * 1000 > currentMosaic.gVideoEndTime) {
                            currentMosaic.gVideoEndTime = curTimeMsec;
                        }
                        timelineView.setTimelineByMsec(displayMsec, false);
                        seekText.setText("" + SystemUtility.getTimeMinSecFormt(displayMsec));
                    }
                    int clipIndex = editorEngine.getClipIndexByTime(curTime);
                    if (currentClipIndex != clipIndex) {
                        currentClipIndex = clipIndex;
                    }
                    break;
                }
                case 8:
                    if (player == null || editorEngine == null) {
                        return;
                    }
                    // Message 8 is sent by initPlayer before needsReset is set. By the time the
                    // queued message is handled, onWindowFocusChanged has set the flag, so the
                    // engine loads the database and prepares from time 0.
                    if (needsReset) {
                        editorEngine.loadDatabase(mediaDatabase);
                        editorEngine.prepare(true, 0);
                        player.setRenderState(1);
                    }
                    break;
                case 20:
                    timelineView.invalidate();
                    break;
                case 26:
                    if (player == null || editorEngine == null) {
                        return;
                    }
                    msg.getData().getBoolean("state");
                    seekToRenderTime(player.getRenderTime());
                    break;
                case 34:
                    // re-apply the mosaic effects to the render
                    if (player == null || editorEngine == null) {
                        return;
                    }
                    // The flag is set around the refresh so a refresh asked for while one is
                    // running is skipped instead of nested.
                    if (!isSeeking && editorEngine != null) {
                        isSeeking = true;
                        editorEngine.refreshEffects(mediaDatabase);
                        isSeeking = false;
                    }
                    break;
            }
        }
    };

    /**
     * A service that is already bound just resumes. An unbound one is bound, and its connection
     * callback starts playback.
     */
    private synchronized void bindAllServices() {
        if (audioService != null) {
            audioService.play();
        } else {
            bindAudioService();
        }
        if (voiceService != null) {
            voiceService.play();
        } else {
            bindVoiceService();
        }
        if (fxSoundService != null) {
            fxSoundService.play();
        } else {
            bindFxSoundService();
        }
    }

    private boolean isSeeking = false;

    /**
     * pos only picks the clip. The seek offset in the source video uses the player's own render
     * time: timeline time minus the clip's start plus its trim. A clip at 4.0 s trimmed from 1.5
     * s, at render 6.0, seeks to 3.5 s, plus 10 ms.
     */
    private void seekToRenderTime(float pos) {
        if (player == null || editorEngine == null) {
            return;
        }
        int clipIndex = editorEngine.getClipIndexByTime(pos);
        ArrayList<FxMediaClipEntity> clipList = editorEngine.getRenderData().getClipList();
        if (clipList == null) {
            return;
        }
        LogUtil.debug("ClearVideoPath", "EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:" + clipIndex);
        final FxMediaClipEntity clipBean = clipList.get(clipIndex);
        final float seekSeconds;
        // Image clips have no video to seek, so the method returns before startAfterPrepared is
        // posted.
        if (clipBean.type == FxMediaType.Image) {
            return;
        } else {
            seekSeconds = (player.getRenderTime() - clipBean.gVideoClipStartTime + clipBean.trimStartTime);
        }
        LogUtil.debug(logTag, "prepared===" + player.getRenderTime() + "===" + clipBean.gVideoClipStartTime + "===" + clipBean.trimStartTime);
        // Offsets of 0.1 s or less skip the seek and let the prepared video start from its current
        // position.
        if (seekSeconds > 0.1) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    final int delay = 10;
                    LogUtil.debug("Seek", "seekVideo EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED 2: ~");
                    player.seekVideo((int) (seekSeconds * 1000) + delay);
                }
            }, 0);
        }
        // Start is posted after the seek runnable, so on this thread it runs after the seek has
        // been issued.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (player == null) {
                    return;
                }
                player.startAfterPrepared();
            }
        }, 0);
    }

    @Override
    public void onTimelineScroll(float touchTime) {

        int msec = timelineView.getTimelineMsec(touchTime);
        LogUtil.debug(logTag, "================>" + msec);
        seekText.setText(SystemUtility.getTimeMinSecFormt(msec) + "");
        if (player != null) {
            player.setSeeking(true);
        }
        seekToFrame(msec);
        if (player.getRenderState() != -1) {
            player.setRenderState(-1);
        }
        if (timelineView.getMosaicAtTime(msec) == null) {
            isDragOutOfTimeline = true;
        }

        if (currentMosaic != null) {
            if (msec > currentMosaic.gVideoEndTime || msec < currentMosaic.gVideoStartTime) {
                isDragOutOfTimeline = true;
            }
        }

        LogUtil.debug("isDragOutTimenline", "================>" + isDragOutOfTimeline);
    }

    @Override
    public void onTouchTimeline(MosaicTimelineView view) {
        LogUtil.debug("onTouchTimeline", "   111111onTouchTimeline");
        if (player != null && player.isPlaying()) {
            player.pause();

            if (voiceService != null) {
                voiceService.pause();
            }
            if (audioService != null) {
                audioService.pause();
            }
            if (fxSoundService != null) {
                fxSoundService.pause();
            }

            previewButton.setVisibility(View.VISIBLE);
            puzzleView.setVisibility(View.VISIBLE);
        }

        if (puzzleView != null) {
            puzzleView.setIsDrawShowAll(false);
        }

        durationButton.setVisibility(View.GONE);
    }

    @Override
    public void onTouchTimelineUp(boolean isSelectScroll, float time) {
        LogUtil.debug("xxw2", "onTouchTimelineUp:" + isSelectScroll + " upRenderTime:" + time);
        if (player == null) {
            return;
        }
        // When a mosaic bar is under the finger, the playhead snaps 1 ms inside its nearer edge,
        // so the mosaic stays active. For start 2.0 and end 6.0, time 5 goes to 5.999 and time 3
        // goes to 2.001.
        if (isSelectScroll) {

            currentMosaic = findMosaicForTime(time);
            if (currentMosaic != null) {

                // The second-based times are rebuilt from the ms fields first, because thumb drags
                // may have left startTime and endTime off by a second.
                currentMosaic.startTime = currentMosaic.gVideoStartTime / 1000.0f;
                currentMosaic.endTime = currentMosaic.gVideoEndTime / 1000.0f;

                float activePosition = time >= (currentMosaic.startTime + currentMosaic.endTime) / 2 ? currentMosaic.endTime - 0.001f : currentMosaic.startTime + 0.001f;
                seekToTime(activePosition);
                timelineView.setTimelineByMsec((int) (activePosition * 1000), false);
                seekText.setText(SystemUtility.getTimeMinSecFormt((int) (activePosition * 1000)));
                currentToken = puzzleView.getTokenList().getTokenByTime(5, (int) (1000.0f * time));
            }
        } else {
            currentToken = null;

            // On a plain scroll, the selection becomes whichever mosaic the timeline reports at
            // the player's render time, which may be none.
            float renderTime = player.getRenderTime();

            currentMosaic = timelineView.getCurrentMosaic(renderTime);
        }
        if (currentMosaic != null) {
            puzzleView.getTokenList().selectToken(5, currentMosaic.id);
            refreshMosaicPosition(false);
            puzzleView.setIsDrawShow(true);

            Message msg = new Message();
            msg.what = 34;
            uiHandler.sendMessage(msg);
        }
        updateMosaicButtons(currentMosaic);

        if (isDragOutOfTimeline) {
            if (puzzleView != null) {
                PuzzleToken token = puzzleView.getTokenList().getCurrentToken();
                if (token != null) {
                    token.setDragging(true);
                }
                puzzleView.setTouchDrag(true);
            }
            timelineView.setLock(true);
            isDragOutOfTimeline = false;
            durationButton.setVisibility(View.GONE);
        }
        // After 200 ms the services are seeked to the settled render time and seeking is cleared.
        // This gives the seeks above time to land first.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (audioService != null) {
                    audioService.seekTo((int) (player.getRenderTime() * 1000), player.isPlaying());
                }
                if (voiceService != null) {
                    voiceService.seekTo((int) (player.getRenderTime() * 1000), player.isPlaying());
                }
                if (fxSoundService != null) {
                    fxSoundService.seekTo((int) (player.getRenderTime() * 1000), player.isPlaying());
                }
                player.setSeeking(false);
            }
        }, 200);
        // Whatever happened above, the cell and the timeline are unlocked and the duration button
        // is shown again before returning.
        if (puzzleView != null) {
            puzzleView.setTouchDrag(false);
            PuzzleToken token = puzzleView.getTokenList().getCurrentToken();
            if (token != null) {
                token.setDragging(false);
            }
        }
        timelineView.setLock(false);
        timelineView.invalidate();
        durationButton.setVisibility(View.VISIBLE);
        isDragOutOfTimeline = false;
    }

    /**
     * On the first call only, the mosaic is chosen with selectMosaicAt. If the editor's start time
     * lands exactly on that mosaic's end, it is moved 1 ms: forward, with a lookup at the new
     * time, when there is room before the total; otherwise back. Later calls look up by ms.
     */
    private MosaicEffect findMosaicForTime(float time) {
        LogUtil.debug(logTag, "====>findStickerEntityForRenderTime");
        if (firstRenderLookup) {
            firstRenderLookup = false;
            MosaicEffect result = timelineView.selectMosaicAt(true, time);
            if (result != null) {
                if (editorRenderTime == result.endTime) {
                    if (editorRenderTime < totalDuration) {
                        editorRenderTime += 0.001f;
                        player.setRenderTime(editorRenderTime);
                        LogUtil.debug(logTag, "editorRenderTime=" + editorRenderTime);

                        return timelineView.getMosaicAtTime((int) (editorRenderTime * 1000));
                    } else {

                        editorRenderTime -= 0.001f;
                        LogUtil.debug(logTag, "editorRenderTime=" + editorRenderTime);
                        player.setRenderTime(editorRenderTime);
                    }
                }
            }
            return result;
        } else {

            return timelineView.getMosaicAtTime((int) (time * 1000));
        }
    }


    @Override
    public void onTouchThumb(int action, MosaicEffect mosaicEffect) {
        float t;
        if (action == 0) {
            if (currentToken != null) {
                currentToken.setTimeRange(mosaicEffect.gVideoStartTime, mosaicEffect.gVideoEndTime);
            }
            seekText.setText(SystemUtility.getTimeMinSecFormt(mosaicEffect.gVideoStartTime));
            t = mosaicEffect.gVideoStartTime / 1000.0f;
            mosaicEffect.startTime = t - 1;
        } else {
            if (currentToken != null) {
                currentToken.setTimeRange(mosaicEffect.gVideoStartTime, mosaicEffect.gVideoEndTime);
            }

            seekText.setText(SystemUtility.getTimeMinSecFormt(mosaicEffect.gVideoEndTime));
            t = mosaicEffect.gVideoEndTime / 1000.0f;
            mosaicEffect.endTime = t + 1;
        }
        // The effect refresh is queued before the seek, so the preview shows the new range at the
        // thumb position.
        uiHandler.sendEmptyMessage(34);

        seekToTime(t);
    }

    @Override
    public void onTouchThumbUp(int action, MosaicEffect mosaicEffect) {
        float t;
        if (action == 0) {
            // For the start thumb over a video clip, the start is set to the decoded frame
            // position instead of the raw thumb time. When the clip is offset or trimmed, the
            // decoder time is mapped back to the timeline: 3200 ms decoded in a clip at 4.0 s
            // trimmed from 1.5 s gives 3200 + 2500 = 5700.
            int clipIndex = seekToTime(mosaicEffect.gVideoStartTime / 1000.0f);
            FxMediaClipEntity clipBean = editorEngine.getClipEntity(clipIndex);
            if (clipBean != null && clipBean.type == FxMediaType.Video) {
                int curPlayingTime = FxPlaybackState.getCurPlayingTime();
                LogUtil.debug("Sticker", "ConfigStickerActivity onTouchThumbUp curPlayingTime:" + curPlayingTime + " render_time:" + player.getRenderTime() * 1000);
                int render_time = (int) clipBean.gVideoClipStartTime;
                if (render_time != 0 || (int) clipBean.trimStartTime != 0) {
                    if (curPlayingTime == 0) {
                        render_time = (int) (player.getRenderTime() * 1000);
                    } else {
                        render_time = curPlayingTime + (int) ((clipBean.gVideoClipStartTime - clipBean.trimStartTime) * 1000);
                    }
                } else {
                    render_time = (int) (player.getRenderTime() * 1000);
                }

                LogUtil.debug("Sticker", "ConfigStickerActivity onTouchThumbUp render_time:" + render_time);
                // A start at or past the end is pulled back to 500 ms before the end. Starts of 20
                // ms or less snap to 0, so the mosaic covers the first frame.
                if (render_time >= mosaicEffect.gVideoEndTime) {
                    render_time = mosaicEffect.gVideoEndTime - 500;
                }
                if (render_time <= 20) {
                    render_time = 0;
                }
                seekToTime(render_time / 1000.0f);
                mosaicEffect.gVideoStartTime = render_time;
            }
            if (currentToken != null) {
                currentToken.setTimeRange(mosaicEffect.gVideoStartTime, mosaicEffect.gVideoEndTime);
            }

            mosaicEffect.startTime = mosaicEffect.gVideoStartTime / 1000.0f;
            puzzleView.getTokenList().selectToken(5, mosaicEffect.id);
            t = mosaicEffect.startTime;
        } else {
            // A mosaic with a move track may not end within 100 ms of the project end: with a
            // total of 12.0 s, its end is capped at 11900 ms.
            if (mosaicEffect.moveDragList.size() > 0 && editorEngine != null) {
                if (mosaicEffect.gVideoEndTime >= editorEngine.getRenderData().getTotalDuration() * 1000.0f - 100) {
                    mosaicEffect.gVideoEndTime = (int) (editorEngine.getRenderData().getTotalDuration() * 1000.0f - 100);
                }
            }
            if (currentToken != null) {
                currentToken.setTimeRange(mosaicEffect.gVideoStartTime, mosaicEffect.gVideoEndTime);
            }
            mosaicEffect.endTime = mosaicEffect.gVideoEndTime / 1000.0f;
            puzzleView.getTokenList().selectToken(5, mosaicEffect.id);
            // The end case seeks 1 ms before the end so the mosaic is still drawn on the shown
            // frame.
            t = mosaicEffect.endTime - 0.001f;
            seekToTime(t);
        }

        timelineView.setTimelineByMsec((int) (t * 1000), false);
        seekText.setText(SystemUtility.getTimeMinSecFormt((int) (t * 1000)));


        updateMosaicButtons(mosaicEffect);
        final PuzzleToken token = puzzleView.getTokenList().getCurrentToken();
        if (token != null) {
            token.setTimeRange(mosaicEffect.gVideoStartTime, mosaicEffect.gVideoEndTime);
        }
        if (mosaicEffect.moveDragList.size() > 0) {
            refreshMosaicPosition(false);
        }
        // After 50 ms, the cell is drawn only if the settled render time lies within the token's
        // range, where start counts as inside and end does not.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (player != null && token != null) {
                    int currentTime = (int) (player.getRenderTime() * 1000);
                    if (currentTime >= token.startTime && currentTime < token.endTime) {
                        puzzleView.setIsDrawShow(true);
                    } else {
                        puzzleView.setIsDrawShow(false);
                    }
                }
            }
        }, 50);
        isDirty = true;
        Message msg = new Message();
        msg.what = 34;
        uiHandler.sendMessage(msg);

    }

    /**
     * Without edits there is nothing to confirm, and the saved copy of the list is restored.
     */
    @Override
    public void onBackPressed() {
        if (isDirty) {
            confirmExit();
        } else {
            saveAndExit(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_preview_container_conf_sticker:
                if (player == null) {
                    return;
                }
                // Tapping the preview only matters during playback, where it pauses into edit
                // mode.
                if (player.isPlaying()) {
                    setPreviewMode(true);
                }
                break;
            case R.id.ib_add_sticker_conf_sticker:
                if (player == null) {
                    return;
                }
                // Adding needs the database to report free space at the current timeline position.
                // No more than 5 mosaics may overlap the current render time.
                if (!mediaDatabase.requestMultipleSpace(timelineView.getMsecForTimeline(), timelineView.getDurationMsec())) {
                    ToastUtil.show(R.string.timeline_not_space);
                    return;
                }
                int renderTimeMsec = (int) (player.getRenderTime() * 1000);
                int pixelateCount = timelineView.getMosaicCountAt(renderTimeMsec);
                if (pixelateCount >= 5) {
                    ToastUtil.show(R.string.mosaic_count_limit_info);
                    return;
                }
                player.pause();
                previewButton.setVisibility(View.VISIBLE);
                addMosaic();
                break;
            case R.id.btn_preview_conf_sticker:
                if (player == null) {
                    return;
                }
                if (!player.isPlaying()) {
                    // If the timeline is still fast-scrolling, it is stopped, and playback starts
                    // 500 ms later so the scroll settles first.
                    if (timelineView.getFastScrollMovingState()) {
                        timelineView.setFastScrollMoving(false);
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setPreviewMode(false);
                            }
                        }, 500);
                    } else {
                        setPreviewMode(false);
                    }
                }
                break;
        }
    }

    /**
     * true goes into edit mode: pause, show the cells, and select the mosaic under the playhead.
     * false goes into play mode: hide the cells and the duration button, resume the services,
     * play, and clear the timeline selection.
     */
    private void setPreviewMode(boolean isPlaying) {
        if (isPlaying) {
            previewButton.setVisibility(View.VISIBLE);
            puzzleView.setVisibility(View.VISIBLE);

            player.pause();
            pauseAllServices();


            float renderTime1 = player.getRenderTime();
            currentMosaic = timelineView.selectMosaicAt(true, renderTime1);
            if (currentMosaic != null) {
                puzzleView.getTokenList().selectToken(5, currentMosaic.id);
                refreshMosaicPosition(true);
                puzzleView.setIsDrawShow(true);

            }
            updateMosaicButtons(currentMosaic);
            LogUtil.debug("myView.getRenderTime()", player.getRenderTime() + "1111111myView.getRenderTime()");
        } else {
            previewButton.setVisibility(View.GONE);
            puzzleView.setVisibility(View.GONE);
            puzzleView.setIsDrawShowAll(false);
            durationButton.setVisibility(View.GONE);
            resumeAllServices();
            player.play();
            timelineView.clearSelection();
            if (player.getRenderState() != -1) {
                player.setRenderState(-1);
            }
            LogUtil.debug("myView.getRenderTime()", player.getRenderTime() + "222222myView.getRenderTime()");
        }
    }

    private void confirmExit() {
        // The positive action saves, with the purchase check. The negative action discards and
        // restores the copied list. Any key dismisses the dialog and stays on the screen.
        DialogUtil.showConfirmDialog(this, "", activityContext.getString(R.string.save_operation), false, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAndExit(true);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAndExit(false);
            }
        }, new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                dialog.dismiss();
                return false;
            }
        }, true);
    }

    /**
     * false writes the copy taken in onCreate back, dropping this screen's edits. true keeps the
     * edits but needs an entitlement when mosaics exist. Without one, the purchase flow starts for
     * whichever billing the app uses, and the method returns while the screen stays open.
     */
    private void saveAndExit(boolean newMediaDatabase) {
        if (!newMediaDatabase) {
            mediaDatabase.setMosaicList(mosaicList);
        } else {
            if (mediaDatabase.isHasMosaic()) {
                if (VideoEditorApplication.getInstance().useGoogleBilling()) {
                    if (AppConfig.isVip(activityContext) || ProFeatureGate.hasGooglePurchase(activityContext)) {
                    } else {
                        MobclickAgent.onEvent(activityContext, "SUB_PAGE_MOSAICS_CLICK");
                        PurchaseHelper.purchaseGoogle(activityContext, "mosaic", "google_play_inapp_single_1008");
                        return;
                    }
                } else if (VideoEditorApplication.getInstance().useLocalBilling()) {
                    if (AppConfig.isVip(activityContext) || ProFeatureGate.hasLocalPurchase(activityContext)) {
                    } else {
                        MobclickAgent.onEvent(activityContext, "SUB_PAGE_MOSAICS_CLICK");
                        PurchaseHelper.purchaseLocal(activityContext, "mosaic", "google_play_inapp_single_1008");
                        return;
                    }
                }
            }
        }
        // The head append clip is put back at 0 first and the cover after it, so the cover ends up
        // first again, as before onCreate. The tail clip goes at the end.
        if (headAppendClip != null) {
            mediaDatabase.getClipArray().add(0, headAppendClip);
        }
        if (headCoverClip != null) {
            mediaDatabase.getClipArray().add(0, headCoverClip);
        }
        if (tailAppendClip != null) {
            mediaDatabase.getClipArray().add(mediaDatabase.getClipArray().size(), tailAppendClip);
        }
        // The player and services are released before finishing, so nothing keeps rendering or
        // playing once the editor takes over.
        if (player != null) {
            player.stopRender();
            player.release();
        }
        renderContainer.removeAllViews();
        unbindFxSoundService();
        unbindAudioVoiceServices();
        Intent intent = new Intent(ConfigMosaicActivity.this, EditorActivity.class);
        intent.putExtra("serializableImgData", mediaDatabase);
        setResult(19, intent);
        finish();
    }

    @Override
    public void onDestroy() {
        if (timelineView != null) {
            timelineView.release();
        }
        if (puzzleView != null) {
            puzzleView.release();
        }
        // unregisterReceiver throws if the receiver is not registered, so the call is wrapped and
        // cannot stop teardown.
        if (AppConfig.getBillingChannel(activityContext) == 0) {
            try {
                activityContext.unregisterReceiver(actionReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    /**
     * A service that is already bound resumes and gets the current player again, since initPlayer
     * may have replaced it. Otherwise a bind is started, and the connection callback does the
     * first setup.
     */
    private synchronized void bindAudioService() {
        if (audioService != null) {
            audioService.play();
            audioService.setPlayer(player);
        } else {
            bindService(new Intent(activityContext, AudioClipService.class),
                    audioConnection, BIND_AUTO_CREATE);

        }
    }

    private synchronized void bindVoiceService() {
        if (voiceService != null) {
            voiceService.play();
            voiceService.setPlayer(player);
        } else {
            bindService(new Intent(activityContext, VoiceClipService.class),
                    voiceConnection, BIND_AUTO_CREATE);
        }
    }

    private synchronized void bindFxSoundService() {
        if (fxSoundService != null) {
            fxSoundService.play();
            fxSoundService.setPlayer(player);
        } else {
            bindService(new Intent(this, FxSoundService.class), fxSoundConnection, BIND_AUTO_CREATE);
        }
    }

    /**
     * Stops, unbinds and clears the reference. A null reference makes this do nothing, so calling
     * it twice is harmless.
     */
    private synchronized void unbindFxSoundService() {
        try {
            if (fxSoundService != null) {
                fxSoundService.stop();
                unbindService(fxSoundConnection);
                fxSoundService = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Each service has its own try block, so a failure on the audio service still lets the voice
     * service be unbound.
     */
    private synchronized void unbindAudioVoiceServices() {
        try {
            if (audioService != null) {
                audioService.stop();
                unbindService(audioConnection);
                audioService = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (voiceService != null) {
                voiceService.stop();
                unbindService(voiceConnection);
                voiceService = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resuming goes through the bind helpers, so a service that was never bound or was lost gets
     * bound here.
     */
    private synchronized void resumeAllServices() {
        bindAudioService();
        bindVoiceService();
        bindFxSoundService();
    }

    private synchronized void pauseAllServices() {

        if (audioService != null) {
            audioService.pause();
        }
        if (voiceService != null) {
            voiceService.pause();
        }
        if (fxSoundService != null) {
            fxSoundService.pause();
        }
    }

    /**
     * Scrubbing only moves the frame while paused. A time equal to the total is pulled 1 ms back
     * to stay on the last clip: 12000 becomes 11999, which is 11.999 s. Video clips seek the
     * decoder to the time inside the source; times before the clip's own start are ignored.
     */
    private void seekToFrame(int msec) {
        if (player == null || editorEngine == null) {
            return;
        }
        if (!player.isPlaying()) {
            if (totalDurationMsec == 0) {
                return;
            }
            if (msec == totalDurationMsec) {
                msec = msec - 1;
            }
            float pos = msec / 1000.0f;
            player.setRenderTime(pos);
            if (player.getRenderState() != -1) {
                player.setRenderState(-1);
            }

            ArrayList<FxMediaClipEntity> clipList = editorEngine.getRenderData().getClipList();
            if (clipList == null) {
                return;
            }
            final FxMediaClipEntity clipBean = clipList.get(editorEngine.getClipIndexByTime(pos));
            if (clipBean.type == FxMediaType.Video) {
                float seconds = (pos - clipBean.gVideoClipStartTime + clipBean.trimStartTime);
                if (seconds >= 0) {
                    player.seekVideo((int) (seconds * 1000));
                }
            }

        }
    }

    /**
     * The duration button shows only with a selection, and not while the timeline is locked or a
     * drag-out is pending. The add button is enabled on the first call and stays enabled.
     */
    private void updateMosaicButtons(MosaicEffect mosaicEntity) {
        if (mosaicEntity != null) {
            if (!isDragOutOfTimeline && !timelineView.getLock()) {
                durationButton.setVisibility(View.VISIBLE);
            }
        } else {
            durationButton.setVisibility(View.GONE);
        }
        if (!addButton.isEnabled()) {
            addButton.setEnabled(true);
        }
    }

    /**
     * Any old player is released and its view removed. Then a new player posts its events to
     * uiHandler and gets a view sized to the GL dimensions. The overlay container gets the same
     * size and is centred, so token coordinates line up with the rendered frame.
     */
    private void initPlayer() {
        if (player != null) {
            player.release();
            renderContainer.removeView(player.getView());
            player = null;
        }
        SubtitleManager.clear();
        editorEngine = null;
        player = new FxPlayer(ConfigMosaicActivity.this, uiHandler);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(glWidth, glHeight);
        player.getView().setLayoutParams(lp);
        SubtitleManager.setGlSize(glWidth, glHeight);
        player.getView().setVisibility(View.VISIBLE);
        renderContainer.removeAllViews();
        renderContainer.addView(player.getView());
        renderContainer.setVisibility(View.VISIBLE);
        puzzleView.setVisibility(View.VISIBLE);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(glWidth, glHeight, Gravity.CENTER);
        commonPreviewContainer.setLayoutParams(params);

        LogUtil.debug("StickerActivity", "StickerActivity: 1:" + commonPreviewContainer.getWidth() + "-" + commonPreviewContainer.getHeight());
        LogUtil.debug("StickerActivity", "StickerActivity: 2:" + renderContainer.getWidth() + "-" + renderContainer.getHeight()
        );
        LogUtil.debug("StickerActivity", "StickerActivity: 3:" + puzzleView.getWidth() + "-" + puzzleView.getHeight()
        );
        LogUtil.debug("OpenGL", "changeGlViewSizeDynamic width:" + glWidth + " height:" + glHeight);
        if (editorEngine == null) {
            // Render time and clip range are set before the engine is built, so preparation starts
            // at the editor's position.
            player.setRenderTime(editorRenderTime);
            player.setClipRange(editorClipIndex, editorClipIndex + 1);
            editorEngine = new EditorEngine(activityContext, player, uiHandler);

            // Message 8 and the runnable below are queued in that order. The engine therefore
            // loads and prepares before total duration and timeline setup are read.
            Message msg = new Message();
            msg.what = 8;
            uiHandler.sendMessage(msg);
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (editorEngine.getRenderData() != null) {
                        totalDuration = editorEngine.getRenderData().getTotalDuration();
                        totalDurationMsec = (int) (totalDuration * 1000);
                        timelineView.init(mediaDatabase, player.getTimelineSource(), totalDurationMsec);
                        timelineView.setMEventHandler(uiHandler);
                        lengthText.setText(SystemUtility.getTimeMinSecFormt((int) (totalDuration * 1000)) + "");
                        LogUtil.debug("FX_STATE_PLAY_RESET_MEDIABASE", "changeGlViewSizeDynamic--->" + totalDuration);
                    }
                    deleteButton.setEnabled(true);
                    previewX = player.getView().getX();
                    previewY = player.getView().getY();
                }
            });
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The player is built here, not in onCreate. By first focus the layout has its size, and
        // the containers' measured sizes are usable.
        if (needsInit) {
            needsInit = false;
            initPlayer();
            needsReset = true;
            // This runnable is queued after initPlayer's message and runnable. It seeks the video
            // to the start position, syncs timeline and clock, and then restores the stored
            // mosaics. Seek example: trim 1000 ms, clip start 4.0 s, render 6.5 s gives 1000 +
            // 2500 = 3500 ms.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    MediaClip clipBean = mediaDatabase.getClip(editorClipIndex);
                    if (clipBean != null && clipBean.mediaType == VideoEditData.VIDEO_TYPE) {
                        float clipStart = editorEngine.getClipStartTime(editorClipIndex);
                        int time = clipBean.getTrimStartTime() + (int) ((editorRenderTime - clipStart) * 1000);
                        player.seekVideo(time);
                    }
                    timelineView.setTimelineByMsec((int) (editorRenderTime * 1000), false);
                    seekText.setText(SystemUtility.getTimeMinSecFormt((int) (editorRenderTime * 1000)));
                    restoreMosaics();
                }
            });
        }
    }

    /**
     * Moves the render time and, for video clips, the decoder, to the source position of the trim
     * start plus the offset into the clip. Returns the engine's clip index for pos, or 0 when
     * there is no player.
     */
    private int seekToTime(float pos) {
        if (player == null) {
            return 0;
        }
        player.setRenderTime(pos);

        int clipIndex = editorEngine.getClipIndexByTime(pos);
        MediaClip clipBean = mediaDatabase.getClip(clipIndex);
        if (clipBean != null && clipBean.mediaType == VideoEditData.VIDEO_TYPE) {

            float clipStart = editorEngine.getClipStartTime(clipIndex);
            int time = clipBean.getTrimStartTime() + (int) ((pos - clipStart) * 1000);
            player.seekVideo(time);

        }
        return clipIndex;
    }

    private void addMosaic() {
        if (player == null || mediaDatabase == null
                ) {
            return;
        }

        // A new mosaic always spans the whole project. Spans under 0.5 s are refused and logged
        // with the values that caused it.
        stickerStartTime = 0;
        if (totalDuration == 0) {
            totalDuration = mediaDatabase.getTotalDuration();
        }
        stickerEndTime = totalDuration;
        LogUtil.debug("FreeCell", " stickerStartTime=" + stickerStartTime + " | stickerEndTime=" + stickerEndTime);
        if (stickerEndTime - stickerStartTime < 0.5f) {
            ToastUtil.show(R.string.timeline_not_space);
            MobclickAgent.onEvent(this, "CONFIG_STICKER_NO_SPACE_NEW_1",
                    "stickerStartTime:" + stickerStartTime
                            + " stickerEndTime:" + stickerEndTime
                            + " totalDuration:" + totalDuration
                            + " listSize:" + mediaDatabase.getStickerList().size()
                            + " editorRenderTime:" + editorRenderTime);
            return;
        }
        if (mediaDatabase.getStickerList().size() == 0) {
            puzzleView.setTokenList(tokenListName);
        }
        // A puzzle view whose centre is still (0,0) has not been laid out. It is moved to the
        // stored temporary centre, and needsCenterInit asks the first matrix change to recentre
        // the new token.
        if (puzzleView.centerX == 0 && puzzleView.centerY == 0) {

            LogUtil.info("xxw2", "addMosaicMethod centerX:" + puzzleView.centerX + "  | centerY:" + puzzleView.centerY);
            LogUtil.info("xxw2", "addMosaicMethod centerTmpX:" + FreePuzzleView.centerTmpX + "  | centerTmpY:" + FreePuzzleView.centerTmpY);

            puzzleView.moveCenterTo(FreePuzzleView.centerTmpX, FreePuzzleView.centerTmpY);
            needsCenterInit = true;
        }


        addMosaicAtCenter();

        // After adding, drag mode is cleared, the timeline unlocked and the duration button shown,
        // so the new mosaic can be edited at once.
        if (puzzleView != null) {
            puzzleView.setTouchDrag(false);
            PuzzleToken token = puzzleView.getTokenList().getCurrentToken();
            if (token != null) {
                token.setDragging(false);
            }
        }
        timelineView.setLock(false);
        isDragOutOfTimeline = false;
        durationButton.setVisibility(View.VISIBLE);

    }

    /**
     * Builds the mosaic and its token and stores the mosaic in the database. It always returns
     * true, and failures show up only as a toast.
     */
    private boolean addMosaicAtCenter() {
        MobclickAgent.onEvent(activityContext, "MOSAICS_ADD_CLICK");

        if (mosaicCenterX == 0 && mosaicCenterY == 0) {
            mosaicCenterX = glWidth / 2;
            mosaicCenterY = glHeight / 2;
        } else {

            if (mosaicCenterX < 0 ) {
                mosaicCenterX = 0;
            }
            if (mosaicCenterY < 0 ) {
                mosaicCenterY = 0;
            }
            if (mosaicCenterX > glWidth) {
                mosaicCenterX = glWidth;
            }

            if (mosaicCenterY > glHeight) {
                mosaicCenterY = glHeight;
            }

        }

        currentMosaic = new MosaicEffect();
        puzzleView.setVisibility(View.VISIBLE);
        puzzleView.setIsDrawShow(true);
        puzzleView.setTokenList(tokenListName);
        // The token's bounds come from the new mosaic's default width and height. Type 5 marks
        // every mosaic token in this list.
        int[] bound = new int[]{0, 0, (int) currentMosaic.mosaicWidth, (int) currentMosaic.mosaicHeight};
        final PuzzleToken token = puzzleView.addToken("s", bound, 5, 0, mosaicCenterX, mosaicCenterY);

        puzzleView.invalidateCells();
        timelineView.mosaicTouched = false;
        puzzleView.setOnTokenChangeListener(new FreePuzzleView.OnTokenChangeListener() {
            @Override
            public void onTokenChanged(PuzzleToken oldToken) {
                ConfigMosaicActivity.this.onTokenChanged(oldToken);
            }
        });
        currentMosaic.startTime = stickerStartTime;
        currentMosaic.endTime = stickerEndTime;
        currentMosaic.gVideoStartTime = (int) (stickerStartTime * 1000);
        currentMosaic.gVideoEndTime = (int) (stickerEndTime * 1000);
        // The initial matrix and centre are copied from the token before storing, so the database
        // entry matches what is on screen.
        token.getMatrix().getValues(currentMosaic.matrix_value_mosaic);
        PointF pointF = token.getCenterPoint();

        currentMosaic.setCenterX(pointF.x);
        currentMosaic.setCenterY(pointF.y);

        currentMosaic.viewWidth = player.getView().getWidth();
        currentMosaic.viewHeight = player.getView().getHeight();
        // The database's return value replaces the local object. Its id becomes the token's id,
        // which later links token and mosaic.
        currentMosaic = mediaDatabase.addMosaic(currentMosaic);
        token.setTimeRange(currentMosaic.gVideoStartTime, currentMosaic.gVideoEndTime);
        token.setId(currentMosaic.id);

        // Every change to the token's matrix is copied into currentMosaic and an effect refresh is
        // queued. The first change after a layout reset moves the cell to the stored centre when
        // their y values differ.
        token.setOnMatrixChangeListener(new PuzzleToken.OnMatrixChangeListener() {
            @Override
            public void onMatrixChanged(float[] oldFloats, Matrix toMatrix) {
                if (currentMosaic == null) {
                    return;
                }
                isDirty = true;
                if (needsCenterInit && (int) token.getCenterPoint().y != currentMosaic.mosaicCneterY) {
                    needsCenterInit = false;
                    LogUtil.info("xxw2", "OnInitCell centerY:" + token.getCenterPoint().y + "  | stickerPosY:" + currentMosaic.mosaicCneterY);
                    puzzleView.moveCenterTo((int) currentMosaic.mosaicCneterX, (int) currentMosaic.mosaicCneterY);
                }
                token.getMatrix().getValues(currentMosaic.matrix_value_mosaic);
                PointF pointF = token.getCenterPoint();
                currentMosaic.setCenterX(pointF.x);
                currentMosaic.setCenterY(pointF.y);
                // FxConfig.mosaicChanged is set only while there is at most one mosaic in the
                // database.
                if (mediaDatabase.getMosaicList().size() <= 1) {
                    FxConfig.mosaicChanged = true;
                }
                Message msg = new Message();
                msg.what = 34;
                uiHandler.sendMessage(msg);

            }
        });

        // If the timeline cannot select the mosaic, the buttons are not updated, a no-space toast
        // is shown and the event is logged. The mosaic stays in the database.
        boolean selectResult = timelineView.selectMosaic(currentMosaic);
        if (selectResult) {
            updateMosaicButtons(currentMosaic);

        } else {
            ToastUtil.show(R.string.timeline_not_space);
            MobclickAgent.onEvent(this, "CONFIG_STICKER_NO_SPACE_NEW_2", "stickerStartTime" + stickerStartTime + "stickerEndTime" + stickerEndTime);
        }

        return true;
    }

    /**
     * Rebuilds one token per stored mosaic. Each centre comes from the top-left plus half the
     * size: top-left (100,50) with size 200x80 gives (200,90). The saved matrix and time range are
     * restored, and each restored token is set not editable.
     */
    private void restoreMosaics() {
        if (puzzleView.centerX == 0 && puzzleView.centerY == 0) {
            LogUtil.info("xxw2", "initStickerFreePuzzleView centerX:" + puzzleView.centerX + "  | centerY:" + puzzleView.centerY);
            LogUtil.info("xxw2", "initStickerFreePuzzleView centerTmpX:" + FreePuzzleView.centerTmpX + "  | centerTmpY:" + FreePuzzleView.centerTmpY);
            puzzleView.moveCenterTo(FreePuzzleView.centerTmpX, FreePuzzleView.centerTmpY);
            needsCenterInit = true;
        }
        if (mediaDatabase.isHasMosaic()) {
            FxConfig.mosaicChanged = true;
            puzzleView.setTokenList(tokenListName);
            puzzleView.setVisibility(View.VISIBLE);
            List<MosaicEffect> stickerList = mediaDatabase.getMosaicList();
            for (MosaicEffect mosaicEntity : stickerList) {
                int[] bound = new int[]{0, 0, (int) mosaicEntity.mosaicWidth, (int) mosaicEntity.mosaicHeight};
                float cellCenterX = mosaicEntity.mosaicTopleftX + mosaicEntity.mosaicWidth / 2;
                float cellCenterY = mosaicEntity.mosaicTopleftY + mosaicEntity.mosaicHeight / 2;

                final PuzzleToken token = puzzleView.addToken("s", bound, 5, 0, cellCenterX, cellCenterY);
                puzzleView.invalidateCells();
                puzzleView.setOnTokenChangeListener(new FreePuzzleView.OnTokenChangeListener() {
                    @Override
                    public void onTokenChanged(PuzzleToken oldToken) {
                        ConfigMosaicActivity.this.onTokenChanged(oldToken);
                    }
                });
                token.setOnMatrixChangeListener(new PuzzleToken.OnMatrixChangeListener() {
                    @Override
                    public void onMatrixChanged(float[] oldFloats, Matrix toMatrix) {
                    }
                });
                puzzleView.setResetLayout(false);
                token.setId(mosaicEntity.id);

                token.setTimeRange(mosaicEntity.getStartMsec(), mosaicEntity.getEndMsec());
                token.setEditable(false);
                Matrix matrix = new Matrix();
                matrix.setValues(mosaicEntity.matrix_value_mosaic);
                token.setMatrix(matrix);

            }
            // After restoring, the mosaic at the start position is selected. Its position is
            // refreshed 50 ms later, once the view has applied the tokens.
            currentMosaic = findMosaicForTime(player.getRenderTime());
            if (currentMosaic != null) {
                puzzleView.getTokenList().selectToken(5, currentMosaic.id);
                uiHandler.postDelayed(new Thread() {
                    @Override
                    public void run() {
                        puzzleView.setVisibility(View.VISIBLE);
                        puzzleView.setIsDrawShow(true);
                        if (currentMosaic.mosaicModifyViewWidth != glWidth || currentMosaic.mosaicModifyViewHeight != glHeight) {
                            refreshMosaicPosition(false);
                        }
                        refreshMosaicPosition(false);

                    }
                }, 50);

            }
        }

        updateMosaicButtons(currentMosaic);


    }

    // Re-centers the mosaic cells for the current render time and rescales them to the GL view size
    private void refreshMosaicPosition(boolean changeCurZoom) {
        // The scale factor is the smaller of GL size over saved view size: saved 720x720 and GL
        // 1080x1080 give 1.5. A saved size of 0 counts as the current GL size, so the scale is 1.
        PuzzleToken currentToken = puzzleView.getTokenList().getCurrentToken();
        if (currentToken == null || currentMosaic == null) {
            return;
        }
        float tmpViewWidth = currentMosaic.mosaicModifyViewWidth == 0 ? glWidth : currentMosaic.mosaicModifyViewWidth;
        float tmpViewHeight = currentMosaic.mosaicModifyViewHeight == 0 ? glHeight : currentMosaic.mosaicModifyViewHeight;
        float scale = Math.min(glWidth / tmpViewWidth, glHeight / tmpViewHeight);
        float curRenderTime = player.getRenderTime();

        List<MosaicEffect> stickerList = mediaDatabase.getMosaicList();
        float curCenterX;
        float curCenterY;

        // Other mosaics with a move track that are active now are each selected and moved to the
        // track entry for this time, scaled into the GL view. Then the current mosaic is selected
        // again.
        for (MosaicEffect stickerEntity : stickerList) {
            if (stickerEntity.id == currentMosaic.id) {
                continue;
            }
            if (stickerEntity.moveDragList.size() != 0 && curRenderTime >= stickerEntity.startTime && curRenderTime < stickerEntity.endTime) {
                puzzleView.getTokenList().selectToken(5, stickerEntity.id);
                curCenterX = stickerEntity.mosaicCneterX;
                curCenterY = stickerEntity.mosaicCneterY;
                if (stickerEntity.moveDragList.size() > 0) {
                    FxMoveDragEntity moveDragEntity = findMoveDragAt(stickerEntity, curRenderTime);
                    if (moveDragEntity != null) {
                        curCenterX = moveDragEntity.posX;
                        curCenterY = moveDragEntity.posY;
                    }
                }
                float newCenterX = glWidth * curCenterX / tmpViewWidth;
                float newCenterY = glHeight * curCenterY / tmpViewHeight;

                PointF tmpModeCenPos = currentToken.getCenterPoint();
                if ((int) tmpModeCenPos.x != (int) newCenterX || (int) tmpModeCenPos.y != (int) newCenterY) {
                    puzzleView.moveCenterTo(newCenterX, newCenterY);
                }
            }
        }
        puzzleView.getTokenList().selectToken(5, currentMosaic.id);

        // The current mosaic goes to its track position when one exists; otherwise to its stored
        // centre. Both are mapped by GL size over saved size: centre 360 at a saved width of 720
        // with GL 1080 becomes 540.
        curCenterX = currentMosaic.mosaicCneterX;
        curCenterY = currentMosaic.mosaicCneterY;
        FxMoveDragEntity moveDragEntity = null;
        if (currentMosaic.moveDragList.size() > 0) {
            moveDragEntity = findMoveDragAt(currentMosaic, curRenderTime);
            if (moveDragEntity != null) {
                curCenterX = moveDragEntity.posX;
                curCenterY = moveDragEntity.posY;
            }
        }
        float newCenterX = glWidth * curCenterX / tmpViewWidth;
        float newCenterY = glHeight * curCenterY / tmpViewHeight;

        PointF tmpModeCenPos = currentToken.getCenterPoint();
        boolean needsApply = false;
        if ((int) tmpModeCenPos.x != (int) newCenterX || (int) tmpModeCenPos.y != (int) newCenterY) {
            needsApply = true;
            puzzleView.moveCenterTo(newCenterX, newCenterY);
        }

        if (scale != 1) {
            needsApply = true;
            puzzleView.scaleCell(scale, scale, 0);
        }
        // When something moved or scaled, a mosaic saved at another view size gets its size scaled
        // and its saved view size updated, so the next call computes a scale of 1. The matrix is
        // stored only for mosaics without a track entry.
        if (needsApply) {
            if (currentMosaic.mosaicModifyViewWidth != glWidth || currentMosaic.mosaicModifyViewHeight != glHeight) {
                currentMosaic.mosaicWidth = currentMosaic.mosaicWidth * scale;
                currentMosaic.mosaicHeight = currentMosaic.mosaicHeight * scale;
                currentMosaic.mosaicModifyViewWidth = glWidth;
                currentMosaic.mosaicModifyViewHeight = glHeight;
            }
            if (moveDragEntity == null) {
                currentToken.getMatrix().getValues(currentMosaic.matrix_value_mosaic);
            }
        }
        if (changeCurZoom) {
            Message msg = new Message();
            msg.what = 34;
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * Token changes are handled on a later pass of the UI thread. A type-5 token means the mosaic
     * under it is deleted.
     */
    public void onTokenChanged(final PuzzleToken newToken) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (newToken.type == 5 && puzzleView != null) {
                    deleteCurrentMosaic(false);
                }
            }
        });
    }

    /**
     * Removes currentMosaic from the database and, unless isExit, its token too. Then the mosaic
     * now under the playhead is selected. Finally the timeline is locked and a drag-out flagged,
     * which keeps the duration button hidden.
     */
    private void deleteCurrentMosaic(boolean isExit) {
        if (player != null && currentMosaic != null) {
            MobclickAgent.onEvent(activityContext, "MOSAIC_CLICK_DELETE");

            mediaDatabase.deleteMosaic(currentMosaic);
            currentMosaic = null;
            isDirty = true;
            if (!isExit) {
                if (puzzleView != null) {
                    puzzleView.curRotation = 0;
                    if (puzzleView.getTokenList() != null) {
                        PuzzleToken ct = puzzleView.getTokenList().getCurrentToken();
                        if (ct != null) {
                            puzzleView.getTokenList().removeToken(ct);
                            puzzleView.setIsDrawShowAll(false);
                        }
                    }
                }
            }
            currentMosaic = timelineView.getCurrentMosaic(player.getRenderTime());
            timelineView.setCurFxMosaic(currentMosaic);

            updateMosaicButtons(currentMosaic);
            if (currentMosaic != null && puzzleView.getTokenList() != null) {
                puzzleView.getTokenList().selectToken(5, currentMosaic.id);
                puzzleView.setIsDrawShow(true);
                refreshMosaicPosition(false);
            }
            Message msg = new Message();
            msg.what = 34;
            uiHandler.sendMessage(msg);
        }
        if (puzzleView != null) {
            puzzleView.setTouchDrag(true);
            PuzzleToken token = puzzleView.getTokenList().getCurrentToken();
            if (token != null) {
                token.setDragging(true);
            }
        }
        timelineView.setLock(true);
        timelineView.invalidate();
        isDragOutOfTimeline = true;
        durationButton.setVisibility(View.GONE);
    }

    /**
     * Rendering stops while the screen is hidden. The shared render thread is also released when
     * the config flag asks for it.
     */
    @Override
    public void onStop() {
        super.onStop();
        LogUtil.debug(logTag, "ConfigStickerActivity stopped");
        if (player != null) {
            player.setRenderActive(false);
            if (true == FxConfig.releaseRenderThread) {
                if (player.getView() != null) {
                    HLRenderThread.release();
                }
            }
        }
    }

    /**
     * Only works while paused. The ms fields are rebuilt from the second-based times first, so the
     * dialog opens on the values actually in effect.
     */
    private void showFastSettingDialog() {
        if (player == null || editorEngine == null
                || currentMosaic == null) {
            return;
        }

        if (player.isPlaying()) {
            ToastUtil.show(R.string.voice_info1);
            return;
        }
        currentMosaic.gVideoStartTime = (int) (currentMosaic.startTime * 1000);
        currentMosaic.gVideoEndTime = (int) (currentMosaic.endTime * 1000);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The clicked view's tag holds {start, end} in ms. If both changed, both are
                // applied. If only one changed, only that one is applied. A changed end alone gets
                // 1 ms added and the playhead goes 1 ms before it: picking 8000 stores 8001 and
                // seeks to 8000.
                int[] recivedTime = (int[]) v.getTag();
                boolean isChanged = false;
                if (recivedTime[0] != currentMosaic.gVideoStartTime && recivedTime[1] != currentMosaic.gVideoEndTime) {
                    currentMosaic.gVideoStartTime = recivedTime[0];
                    currentMosaic.startTime = currentMosaic.gVideoStartTime / 1000.0f;
                    currentMosaic.gVideoEndTime = recivedTime[1];
                    currentMosaic.endTime = currentMosaic.gVideoEndTime / 1000.0f;
                    timelineView.setTimelineByMsec(currentMosaic.gVideoStartTime + 1, true);
                    isChanged = true;
                } else if (recivedTime[0] != currentMosaic.gVideoStartTime) {
                    currentMosaic.gVideoStartTime = recivedTime[0];
                    currentMosaic.startTime = currentMosaic.gVideoStartTime / 1000.0f;
                    timelineView.setTimelineByMsec(currentMosaic.gVideoStartTime + 1, true);
                    isChanged = true;
                } else if (recivedTime[1] != currentMosaic.gVideoEndTime) {
                    currentMosaic.gVideoEndTime = recivedTime[1] + 1;
                    currentMosaic.endTime = currentMosaic.gVideoEndTime / 1000.0f;
                    timelineView.setTimelineByMsec(currentMosaic.gVideoEndTime - 1, true);
                    isChanged = true;
                }
                if (isChanged) {
                    AnalyticsUtil.logEvent("使用FastSetting", new JSONObject());
                    isDirty = true;
                    PuzzleToken token = puzzleView.getTokenList().getCurrentToken();
                    if (token != null) {
                        token.setTimeRange(currentMosaic.gVideoStartTime, currentMosaic.gVideoEndTime);
                        refreshMosaicPosition(false);
                    }

                    Message msg = new Message();
                    msg.what = 34;
                    uiHandler.sendMessage(msg);
                }

            }
        };
        int curRenderTime = (int) (player.getRenderTime() * 1000);
        int totalTime = (int) (editorEngine.getRenderData().getTotalDuration() * 1000);
        // The end given to the dialog is capped at the project length, so a mosaic stretched by a
        // recording still shows a valid range.
        DialogUtil.showDurationSettingDialog(activityContext, listener, null,
                totalTime, curRenderTime,
                currentMosaic.gVideoStartTime,
                currentMosaic.gVideoEndTime > totalTime ? totalTime : currentMosaic.gVideoEndTime, 9);


    }

    /**
     * Finds the track entry that sets the position at a time. Before the first start, the first
     * entry is used; at or after the last end, the last entry. Otherwise it is the first entry
     * whose end is after the time: with [1–2], [2–3.5], [3.5–5], time 3 picks the second. Returns
     * null for an empty track.
     */
    private FxMoveDragEntity findMoveDragAt(MosaicEffect stickerEntity, float time) {
        if (stickerEntity == null) {
            return null;
        }
        int listSize = stickerEntity.moveDragList.size();
        if (listSize > 0) {
            FxMoveDragEntity moveDragEntity;
            float lastDragEndTime;

            moveDragEntity = stickerEntity.moveDragList.get(0);
            if (time <= moveDragEntity.startTime) {
                return moveDragEntity;
            } else {
                lastDragEndTime = moveDragEntity.startTime;
            }

            moveDragEntity = stickerEntity.moveDragList.get(listSize - 1);
            if (time >= moveDragEntity.endTime) {
                return moveDragEntity;
            }

            for (FxMoveDragEntity dragEntity : stickerEntity.moveDragList) {
                if (time >= lastDragEndTime && time < dragEntity.endTime) {
                    return dragEntity;
                } else {
                    lastDragEndTime = dragEntity.endTime;
                }
            }
        }
        return null;
    }


    @Override
    public void onCellDataChanged(int touchMode, Matrix toMatrix, float translate_dx, float translate_dy, float scale_sx, float scale_sy, float rotate_degrees, float[] centerPos, float centerX, float centerY, float rotationChange, double cosDegree, float scale_ratio, boolean isScale) {
        LogUtil.debug("Sticker", "freePuzzleView_sticker.OnCellDateListener mode:" + touchMode
                + " translate_dx:" + translate_dx + " translate_dy:" + translate_dy
                + " scale_sx:" + scale_sx + " scale_sy:" + scale_sy + " rotate_degrees:" + rotate_degrees
                + " centerX:" + centerX + " centerY:" + centerY + " rotationChange:" + rotationChange + " cosDegree:" + cosDegree);
        // A gesture with no selection takes the mosaic just after the render time, 10 ms later, so
        // one starting exactly here is found.
        if (currentMosaic == null) {
            currentMosaic = findMosaicForTime(player.getRenderTime() + 0.01f);
            if (currentMosaic == null) {
                return;
            }
        }

        if (player == null) {
            return;
        }
        if (touchMode == 3 || touchMode == 6) {
            // scale or rotate: store the new cell size and matrix
            if (puzzleView.getTokenList() != null) {
                PuzzleToken token = puzzleView.getTokenList().getCurrentToken();
                if (token != null && currentMosaic != null) {
                    currentMosaic.mosaicTopleftX = centerPos[0];
                    currentMosaic.mosaicTopleftY = centerPos[1];
                    PointF size = token.getSize(toMatrix);
                    currentMosaic.mosaicWidth = size.x;
                    currentMosaic.mosaicHeight = size.y;
                    toMatrix.getValues(currentMosaic.matrix_value_mosaic);
                    mediaDatabase.updateMosaic(currentMosaic);

                    Message msg = new Message();
                    msg.what = 34;
                    uiHandler.sendMessage(msg);
                }
            }
        } else if (touchMode == 1) {


            // During a recording, each move adds a segment from the end of the previous one to
            // now, at the new centre. The first segment starts at the down time. Segments go onto
            // an existing track at once; a new track gets the whole buffer on release.
            if (isMoveDragging) {
                int size = moveDragBuffer.size();
                if (size == 0) {
                    pendingMoveDrag = new FxMoveDragEntity(moveDragDownTime, player.getRenderTime(), centerX, centerY);
                    moveDragBuffer.add(pendingMoveDrag);
                } else {
                    float renderTime = player.getRenderTime();
                    LogUtil.debug("upRenderTime22222", renderTime + "upRenderTime");
                    if (renderTime > 0) {
                        FxMoveDragEntity lastDragEntity = moveDragBuffer.get(size - 1);
                        pendingMoveDrag = new FxMoveDragEntity(lastDragEntity.endTime, renderTime, centerX, centerY);
                        moveDragBuffer.add(pendingMoveDrag);
                        if (currentMosaic.moveDragList.size() > 0) {
                            currentMosaic.moveDragList.add(pendingMoveDrag);
                        }
                    }
                }
            } else {
                // Outside a recording, a move changes only the track entry that is active at the
                // render time: the first or last entry when the time is outside the track,
                // otherwise the one that contains it.
                int dragListSize = currentMosaic.moveDragList.size();
                if (dragListSize > 0) {
                    float renderTime = player.getRenderTime();

                    FxMoveDragEntity lastDragEntity;

                    lastDragEntity = currentMosaic.moveDragList.get(0);
                    if (renderTime <= lastDragEntity.startTime) {
                        lastDragEntity.posX = centerX;
                        lastDragEntity.posY = centerY;
                    } else {
                        lastDragEntity = currentMosaic.moveDragList.get(dragListSize - 1);
                        if (renderTime >= lastDragEntity.endTime) {
                            lastDragEntity.posX = centerX;
                            lastDragEntity.posY = centerY;
                        } else {
                            for (FxMoveDragEntity moveDragEntity : currentMosaic.moveDragList) {
                                if (renderTime >= moveDragEntity.startTime && renderTime < moveDragEntity.endTime) {
                                    moveDragEntity.posX = centerX;
                                    moveDragEntity.posY = centerY;
                                } else {
                                    if (moveDragEntity.startTime > renderTime) {
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            LogUtil.debug("stickerPosX", currentMosaic.mosaicTopleftX + "===" + currentMosaic.mosaicTopleftY);
            // Moving, but not scaling, pauses playback, so the frame under the finger holds still.
            if (!isScale) {
                if (player.isPlaying()) {
                    player.pause();
                }
            }
            if (currentMosaic != null) {
                currentMosaic.setCenterX(centerX);
                currentMosaic.setCenterY(centerY);
                toMatrix.getValues(currentMosaic.matrix_value_mosaic);

                Message msg = new Message();
                msg.what = 34;
                uiHandler.sendMessage(msg);
            }
        }
    }


    @Override
    public void onUpDateChanged(int touchMode, Matrix toMatrix, float translate_dx, float translate_dy, float scale_sx, float centerX, float centerY, boolean showMode, boolean onUpDateChanged) {

        // Finger up. Any edit marks the screen dirty, and the same fallback selection as
        // onCellDataChanged applies.
        LogUtil.debug("onUpDateChanged11", touchMode + "onUpDateChanged11");
        isDirty = true;
        if (currentMosaic == null) {
            currentMosaic = findMosaicForTime(player.getRenderTime() + 0.01f);
            if (currentMosaic == null) {
                return;
            }
        }
        if (touchMode == 1) {
            if (isMoveDragging) {
                isMoveDragging = false;
                timelineView.setIsDragSelect(false);
                if (player.isPlaying()) {
                    player.pause();
                }
                // The last segment starts where the buffer ends and runs to now. It lasts at least
                // until 0.5 s past the mosaic start: start 2.0 with end 2.3 becomes 2.5. The
                // mosaic ends at the later of that segment's end and the end it had before
                // recording.
                if (moveDragBuffer != null && moveDragBuffer.size() > 0) {
                    float renderTime = player.getRenderTime();
                    if (renderTime > 0) {
                        pendingMoveDrag = new FxMoveDragEntity(0, renderTime, centerX, centerY);
                        pendingMoveDrag.startTime = moveDragBuffer.get(moveDragBuffer.size() - 1).endTime;
                        if (pendingMoveDrag.endTime - currentMosaic.startTime < 0.5f) {
                            pendingMoveDrag.endTime = (currentMosaic.startTime + 0.5f);
                        }
                        moveDragBuffer.add(pendingMoveDrag);
                    } else {
                        pendingMoveDrag = moveDragBuffer.get(moveDragBuffer.size() - 1);
                    }

                    if (pendingMoveDrag.endTime >= moveDragEndTime) {
                        currentMosaic.endTime = pendingMoveDrag.endTime;
                    } else {
                        currentMosaic.endTime = moveDragEndTime;
                    }
                    currentMosaic.gVideoEndTime = (int) (currentMosaic.endTime * 1000);
                    if (currentMosaic.moveDragList.size() > 0) {
                        currentMosaic.moveDragList.add(pendingMoveDrag);
                    } else {
                        currentMosaic.moveDragList.addAll(moveDragBuffer);
                    }
                } else {
                    currentMosaic.endTime = moveDragEndTime;
                    currentMosaic.gVideoEndTime = (int) (currentMosaic.endTime * 1000);
                }

                puzzleView.invalidateCells();
                moveDragBuffer = null;
                pendingMoveDrag = null;

                // After 100 ms the playhead moves 1 ms before the new end, and the token gets the
                // new range, so the final position is shown.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        float time = currentMosaic.endTime - 0.001f;
                        seekToTime(time);
                        timelineView.setTimelineByMsec((int) (time * 1000), false);
                        seekText.setText(SystemUtility.getTimeMinSecFormt((int) (time * 1000)));

                        final PuzzleToken token = puzzleView.getTokenList().getCurrentToken();
                        if (token != null) {
                            token.setTimeRange(currentMosaic.gVideoStartTime, currentMosaic.gVideoEndTime);
                        }

                        refreshMosaicPosition(false);
                    }
                }, 100);
            } else {
                // Outside a recording, the release writes the final centre into the active track
                // entry, using the same selection rules as during the move.
                int dragListSize = currentMosaic.moveDragList.size();
                if (dragListSize > 0) {
                    float renderTime = player.getRenderTime();

                    FxMoveDragEntity lastDragEntity;

                    lastDragEntity = currentMosaic.moveDragList.get(0);
                    if (renderTime <= lastDragEntity.startTime) {
                        lastDragEntity.posX = centerX;
                        lastDragEntity.posY = centerY;
                    } else {
                        lastDragEntity = currentMosaic.moveDragList.get(dragListSize - 1);
                        if (renderTime >= lastDragEntity.endTime) {
                            lastDragEntity.posX = centerX;
                            lastDragEntity.posY = centerY;
                        } else {
                            for (FxMoveDragEntity moveDragEntity : currentMosaic.moveDragList) {
                                if (renderTime >= moveDragEntity.startTime && renderTime < moveDragEntity.endTime) {
                                    moveDragEntity.posX = centerX;
                                    moveDragEntity.posY = centerY;
                                } else {
                                    if (moveDragEntity.startTime > renderTime) {
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            currentMosaic.setCenterX(centerX);
            currentMosaic.setCenterY(centerY);
            toMatrix.getValues(currentMosaic.matrix_value_mosaic);
            mediaDatabase.updateMosaic(currentMosaic);

            if (!showMode) {
                Message msg = new Message();
                msg.what = 34;
                uiHandler.sendMessage(msg);
            }
        }
        // The size after the gesture becomes the mosaic's origin size.
        currentMosaic.mosaicOriginWidth = currentMosaic.mosaicWidth;
        currentMosaic.mosaicOriginHeight = currentMosaic.mosaicHeight;
    }

    @Override
    public void onCellClickDown(boolean clickDown) {
        LogUtil.debug("onUpDateChanged22", clickDown + "onUpDateChanged11");
        if (clickDown) {
            LogUtil.debug("onUpDateChanged22", clickDown + "onUpDateChanged1122");
            if (currentMosaic == null || player == null || editorEngine == null) {
                return;
            }
            // start recording a move-drag track from the current render time
            moveDragBuffer = new ArrayList<>();
            moveDragDownTime = player.getRenderTime();
            moveDragEndTime = currentMosaic.endTime;

            LogUtil.debug("moveDragDownTime", moveDragDownTime + "moveDragDownTime" + moveDragEndTime + "moveDragEndTime");
            if (currentMosaic.moveDragList.size() > 0) {
                List<FxMoveDragEntity> moveDragTmp = new ArrayList<>();
                for (FxMoveDragEntity lastDragEntity : currentMosaic.moveDragList) {
                    if (lastDragEntity.startTime <= moveDragDownTime) {
                        moveDragTmp.add(lastDragEntity);
                    } else {
                        if (lastDragEntity.endTime > moveDragDownTime) {
                            break;
                        }
                    }
                }
                if (moveDragTmp.size() > 0) {
                    FxMoveDragEntity lastMoveDragEntity = moveDragTmp.get(moveDragTmp.size() - 1);
                    moveDragDownTime = lastMoveDragEntity.endTime;
                } else {
                    if (puzzleView.getTokenList() != null && puzzleView.getTokenList().getCurrentToken() != null) {
                        PointF posCenter = puzzleView.getTokenList().getCurrentToken().getCenterPoint();
                        currentMosaic.setCenterX(posCenter.x);
                        currentMosaic.setCenterY(posCenter.y);
                    }
                }
                currentMosaic.moveDragList = moveDragTmp;
            }
            // The mosaic is stretched to 10 ms before the project end so it stays visible while
            // playback records. onUpDateChanged or the end-of-playback message sets the real end.
            currentMosaic.endTime = editorEngine.getRenderData().getTotalDuration() - 0.01f;
            LogUtil.debug("myView.getRenderTime()", player.getRenderTime() + "  myView.getRenderTime()");
            Message msg = new Message();
            msg.what = 34;
            uiHandler.sendMessage(msg);
            if (!player.isPlaying()) {
                player.play();
            }
            isMoveDragging = true;
        }
    }


    @Override
    public void onCellTouchEnd() {
        LogUtil.debug(logTag, "111111111111111");
    }

    @Override
    public void onCellClick() {
        LogUtil.debug("onClick", "========onClick");
        if (puzzleView != null) {
            puzzleView.setTouchDrag(false);
            PuzzleToken token = puzzleView.getTokenList().getCurrentToken();
            if (token != null) {
                token.setDragging(false);
            }
        }
        timelineView.setLock(false);
        timelineView.invalidate();
        durationButton.setVisibility(View.VISIBLE);
        isDragOutOfTimeline = false;
    }

    @Override
    public void onTouchCell(float ux, float uy) {
        LogUtil.debug("onTouchCell", "" + ux + "onTouchCell");
        // A tap on another mosaic's token, active at the render time, switches the selection to
        // it. Its position is refreshed, twice on the first switch to a mosaic saved at another
        // size, and then cell and timeline are unlocked.
        if (currentMosaic != null && player != null && puzzleView.getTokenList() != null) {
            float renderTime = player.getRenderTime();
            PuzzleToken token = puzzleView.getTokenList().findTokenAt(5,
                    currentMosaic.id, (int) (renderTime * 1000), ux, uy);
            if (token != null && currentMosaic.id != token.id) {
                if (puzzleView != null) {
                    puzzleView.setTouchDrag(true);
                }
                token.setDragging(true);
                timelineView.setLock(true);
                timelineView.invalidate();
                currentMosaic = timelineView.findMosaicById(token.id);
                if (currentMosaic != null) {
                    timelineView.setCurFxMosaic(currentMosaic);
                    puzzleView.getTokenList().selectToken(5, currentMosaic.id);
                    if (!(hasCenteredMosaic) && (currentMosaic.mosaicModifyViewWidth != glWidth || currentMosaic.mosaicModifyViewHeight != glHeight)) {
                        refreshMosaicPosition(false);
                    }
                    refreshMosaicPosition(false);
                    this.hasCenteredMosaic = true;
                    puzzleView.setIsDrawShow(true);
                }

                if (puzzleView != null) {
                    puzzleView.setTouchDrag(false);
                    if (token != null) {
                        token.setDragging(false);
                    }
                }
                timelineView.setLock(false);
                timelineView.invalidate();
                durationButton.setVisibility(View.VISIBLE);
                isDragOutOfTimeline = false;
            }
        }
    }

    /**
     * Turning drag select on or off is passed to the timeline. Turning it on also records an
     * analytics event.
     */
    @Override
    public void onDragSelect(boolean value) {
        LogUtil.debug("" + value, value + "8888888888888888isDragSelect");
        timelineView.setIsDragSelect(value);
        if (value) {
            MobclickAgent.onEvent(activityContext, "MOSAIC_CLICK_TRACK");
        }
    }

    @Override
    public void onScaleSelect(boolean value) {
        LogUtil.debug("" + value, value + "8888888888888888isScaleSelect");
        if (value) {
            MobclickAgent.onEvent(activityContext, "MOSAIC_CLICK_ROTATIONSCALE");
        }
    }

    /**
     * Registers for the purchase and download broadcasts handled below. The first registered
     * action falls through to the default branch and is ignored.
     */
    private void registerActionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("home_google_play_up");
        filter.addAction("download_pro_material");
        filter.addAction("download_remove_water");
        filter.addAction("download_export_1080p");
        filter.addAction("download_export_gif");
        filter.addAction("download_export_mosaic");
        filter.addAction("download_voice_effects");
        filter.addAction("download_use_10_effects");
        filter.addAction("download_face_pro");
        filter.addAction("download_4k_pro");
        filter.addAction("download_adjust");
        filter.addAction("download_scroll_text");
        filter.addAction("download_custom_water");
        filter.addAction("download_pip");
        filter.addAction("download_custom_cover");
        filter.addAction("ad_download_to_gp");

        activityContext.registerReceiver(actionReceiver, filter);
    }

    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context mcontext, Intent intent) {
            try {
                if (intent == null || intent.getAction() == null) {
                    return;
                }
                // Any of the download actions closes a success dialog that is showing. The ad
                // action closes the pending dialog and opens a new success dialog.
                switch (intent.getAction()) {
                    case "download_pro_material":
                    case "download_remove_water":
                    case "download_export_1080p":
                    case "download_export_gif":
                    case "download_export_mosaic":
                    case "download_voice_effects":
                    case "download_use_10_effects":
                    case "download_face_pro":
                    case "download_4k_pro":
                    case "download_custom_water":
                    case "download_pip":
                    case "download_custom_cover":
                        if (successDialog != null && successDialog.isShowing()) {
                            successDialog.dismiss();
                        }
                        break;
                    case "ad_download_to_gp":

                        if (pendingDialog != null && pendingDialog.isShowing()) {
                            pendingDialog.dismiss();
                        }
                        successDialog = DialogUtil.showTipDialog(mcontext, getString(R.string.gp_down_success_dialog_title),
                                getString(R.string.gp_down_success_dialog_3), true, false, "back_show");
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The timeline's mosaic-change callback does nothing here. Range edits are handled by the
     * thumb, touch and dialog callbacks.
     */
    @Override
    public void onMosaicChanged(MosaicEffect mosaicEffect) {
    }

}
