/*
 * Shows a voice-recording panel under the video timeline: a round button starts and stops
 * microphone capture into a cache file, and a confirm tick is shown while idle. A tap to start
 * goes through handleRecordStart, which either calls startRecording at once or asks for
 * RECORD_AUDIO through the launcher; if the user refuses, a dialog offers the app's settings page.
 * Stopping, whether by tap or by an emission of autoStopFlow, calls stopRecording and passes the
 * file path to callbacks.onFinishRecord. The recorder, the cache path and the recording flag live
 * in remembered state, and the lambdas passed to startRecording are what fill them.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.videoeditmusic

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaRecorder
import android.net.Uri
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import com.jalvomex.editor.slideshow.songs.record.album.R
import com.obsavel.libvideoeditorunity.YZPlayerManager
import java.io.File
import kotlinx.coroutines.flow.Flow

private val BgColor = Color(0xFF282727)

@Composable
private fun RecordButton(
    recording: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    // Clicks on the whole 100 by 87 dp column, icon and label alike, go to onClick, and indication
    // = null removes the ripple.
    Column(
        modifier = modifier
            .width(100.dp)
            .height(87.dp)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = onClick
            ),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The icon and label both follow the recording flag, so the button shows the end state
        // while capturing and the talk state otherwise.
        Image(
            painter = painterResource(
                if (recording) R.drawable.ic_radio_recording_s else R.drawable.ic_radio_recording
            ),
            contentDescription = null,
            modifier = Modifier.size(59.dp)
        )
        Text(
            text = if (recording) stringResource(R.string.click_to_end) else stringResource(R.string.click_to_talk),
            color = Color(0xFFCFCED2),
            fontSize = 12.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth()
        )
    }
}

/**
 * recordTimelineTime is read only when a recording starts and is passed to startRecording as
 * recordingStartSecond.
 */
@Composable
fun VideoEditForTimelineAudioView(
    timeline: YZPlayerManager,
    recordTimelineTime: Float,
    callbacks: AudioViewCallbacks = AudioViewCallbacks(),
    autoStopFlow: Flow<Unit>? = null,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    var recording by remember { mutableStateOf(false) }
    var showPermissionDialog by remember { mutableStateOf(false) }
    // Holds the live recorder only between a successful start and the next stop or dispose, and is
    // null at all other times.
    var mediaRecorder by remember { mutableStateOf<MediaRecorder?>(null) }
    // Stays empty until the first start, then keeps the last path created, which stopRecording
    // hands back on a clean stop.
    var recordCachePath by remember { mutableStateOf("") }

    // A grant starts recording straight away. A refusal shows the settings dialog.
    val permissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission(),
        onResult = { isGranted ->
            if (isGranted) {
                startRecording(
                    context = context,
                    timeline = timeline,
                    recordingStartSecond = recordTimelineTime,
                    onCachePath = { recordCachePath = it },
                    onRecorderCreated = { mediaRecorder = it },
                    onStarted = {
                        recording = true
                        callbacks.onStartRecord()
                    },
                    onError = {},
                )
            } else {
                showPermissionDialog = true
            }
        }
    )

    // Restarts collection whenever a different flow instance is passed in, and an emission while
    // idle does nothing.
    LaunchedEffect(autoStopFlow) {
        autoStopFlow?.collect {
            if (recording) {
                // A null path means there was no recorder or stop threw, and in that case
                // onFinishRecord is not called, though the state is still reset.
                val cachePath = stopRecording(mediaRecorder, recordCachePath)
                mediaRecorder = null
                recording = false
                cachePath?.let(callbacks.onFinishRecord)
            }
        }
    }

    // Runs when the panel leaves composition. Stop is wrapped because it throws if the recorder
    // never started, and release still runs after that.
    DisposableEffect(Unit) {
        onDispose {
            runCatching { mediaRecorder?.stop() }
            mediaRecorder?.release()
            mediaRecorder = null
        }
    }

    Box(
        modifier = modifier
            .fillMaxWidth()
            .background(BgColor)
    ) {
        // The confirm tick is composed only while not recording, so onConfirm cannot fire during a
        // capture.
        if (!recording) {
            Image(
                painter = painterResource(id = R.drawable.ic_main_interface_ok),
                contentDescription = stringResource(R.string.confirm),
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(top = 12.dp, end = 12.dp)
                    .size(24.dp)
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = { callbacks.onConfirm() }
                    )
            )
        }

        // One button toggles the mode. The recording flag chooses whether a tap stops with
        // stopRecording or starts through handleRecordStart.
        RecordButton(
            recording = recording,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 15.dp),
            onClick = {
                if (recording) {
                    val cachePath = stopRecording(mediaRecorder, recordCachePath)
                    mediaRecorder = null
                    recording = false
                    cachePath?.let(callbacks.onFinishRecord)
                } else {
                    handleRecordStart(
                        context = context,
                        onNeedPermission = { permissionLauncher.launch(Manifest.permission.RECORD_AUDIO) },
                        onPermissionDenied = { showPermissionDialog = true },
                        onGranted = {
                            startRecording(
                                context = context,
                                timeline = timeline,
                                recordingStartSecond = recordTimelineTime,
                                onCachePath = { recordCachePath = it },
                                onRecorderCreated = { mediaRecorder = it },
                                onStarted = {
                                    recording = true
                                    callbacks.onStartRecord()
                                },
                                onError = {},
                            )
                        }
                    )
                }
            }
        )
    }

    // When confirmed, the dialog closes and opens the system settings page, because a refused
    // runtime request may not be shown again.
    if (showPermissionDialog) {
        AlertDialog(
            onDismissRequest = { showPermissionDialog = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        showPermissionDialog = false
                        context.startActivity(
                            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                                // The "package" scheme URI with this app's package name makes the
                                // settings screen open on this app's own details page.
                                data = Uri.fromParts("package", context.packageName, null)
                            }
                        )
                    }
                ) {
                }
            },
            dismissButton = {
                TextButton(onClick = { showPermissionDialog = false }) {
                }
            },
            title = {},
            text = {}
        )
    }
}

/**
 * Checks the permission synchronously. If it is already granted, recording starts in the same
 * click; otherwise the launcher's result callback decides what happens.
 */
private fun handleRecordStart(
    context: Context,
    onNeedPermission: () -> Unit,
    onPermissionDenied: () -> Unit,
    onGranted: () -> Unit,
) {
    if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
        == PackageManager.PERMISSION_GRANTED
    ) {
        onGranted()
    } else {
        onNeedPermission()
    }
}

private fun createRecordCachePath(context: Context): String {
    // mkdirs creates the folder on first use and leaves an existing folder as it is, so the call
    // is repeated on every start.
    val recordDir = File(context.cacheDir, "voice_records").apply { mkdirs() }
    // The millisecond timestamp gives each start a new file name, for example
    // record_1700000000000.wav, so an older take is not overwritten.
    return File(recordDir, "record_${System.currentTimeMillis()}.wav").absolutePath
}

private fun startRecording(
    context: Context,
    timeline: YZPlayerManager,
    recordingStartSecond: Float,
    onCachePath: (String) -> Unit,
    onRecorderCreated: (MediaRecorder) -> Unit,
    onStarted: () -> Unit,
    onError: () -> Unit,
) {
    // The path is reported before prepare, so recordCachePath already holds the new path even if
    // the recorder then fails to start.
    val cachePath = createRecordCachePath(context)
    onCachePath(cachePath)

    // Looks up the nearest dub clip after the start point; the result is not used for the recorder.
    timeline.timelineDuration
    timeline.dubArray
        ?.filter { it.clipInTrackIn > recordingStartSecond }
        ?.minByOrNull { it.clipInTrackIn }
        ?.clipInTrackIn

    // The setter order matters to MediaRecorder's state machine: the audio source must come before
    // the output format, and the format before the encoder and the output file.
    val recorder = MediaRecorder().apply {
        setAudioSource(MediaRecorder.AudioSource.MIC)
        setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP)
        setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)
        // AMR narrowband works at 8 kHz mono, so the sampling rate and channel count match the
        // chosen encoder.
        setAudioSamplingRate(8000)
        setAudioChannels(1)
        setOutputFile(cachePath)
    }

    // When prepare or start throws, onError runs and the recorder is never handed to the caller,
    // so the recording flag stays false.
    runCatching {
        recorder.prepare()
        recorder.start()
    }.onSuccess {
        // The recorder is stored before onStarted sets recording to true, so any stop tap that
        // sees recording as true also finds a non-null recorder.
        onRecorderCreated(recorder)
        onStarted()
    }.onFailure {
        onError()
    }
}

/**
 * Returns the cache path after a clean stop and release, and returns null when there is no
 * recorder or when stop or release throws.
 */
private fun stopRecording(mediaRecorder: MediaRecorder?, recordCachePath: String): String? {
    if (mediaRecorder == null) return null
    return runCatching {
        mediaRecorder.stop()
        mediaRecorder.release()
        recordCachePath
    }.getOrNull()
}
