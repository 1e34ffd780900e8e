/*
 * Copies bundled raw resources (music, themes, transitions, subtitle styles, sound effects, audio
 * styles and filters) into working directories the first time each app version runs, unzipping the
 * archive resources into place. loadTempResources checks a per-version flag in GuideUtils, creates
 * each selected category's directory and starts one background copy per resource through
 * downloadResource. It sets the flag as soon as the threads are started, without waiting for them.
 * A test audio file is copied synchronously when both music and theme are requested. An exception
 * in these steps is printed, stops the remaining steps and leaves the flag unset.
 */
package com.obsavel.videoeditor.util.resource;

import com.funcamerastudio.jalvomex.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.subtitle.PathConfig;
import com.obsavel.videoeditor.tool.GuideUtils;
import com.obsavel.videoeditor.util.ZipUtils;
import com.obsavel.videoeditor.util.CommonUtil;
import com.obsavel.videoeditor.util.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class TempResourceLoader {

    /**
     * 加载临时资源。
     * 
     * @param music 音乐配乐
     * @param theme 主题Theme
     * @param transition 场景切换
     * @param subtitle 字幕样式
     * @param fxSound 特效音乐
     * @param audioStyle 音频样式
     * @param filter 滤镜
     */
    public static void loadTempResources(boolean music, boolean theme, boolean transition, boolean subtitle, boolean fxSound, boolean audioStyle, boolean filter) {

        try {
            // The flag is keyed by version name, so a new version name makes the resources copy
            // again.
            if (!GuideUtils.isResourceLoaded(VideoEditorApplication.getInstance(), CommonUtil.getVersionName(VideoEditorApplication.getInstance()))) {
                if (music && theme){
                    prepareTestAudio();
                }
                if (music) {
                    String MUSIC_TEMP_PATH = PathConfig.getMusicTempPath();
                    FileUtils.createDirectory(MUSIC_TEMP_PATH);
                    // The plain music track is copied only when default music is enabled or
                    // unlocked, while the music style archive is always copied.
                    if (VideoEditorApplication.getInstance().isDefaultMusicEnabled()
                            || VideoEditorApplication.getInstance().isDefaultMusicUnlocked()){
                        downloadResource(R.raw.music_new_york_love,
                                MUSIC_TEMP_PATH + "music_new_york_love.aac", false);
                    }
                    downloadResource(R.raw.music_style_temp,
                            MUSIC_TEMP_PATH + "music_style_temp.zip", true);
                }
                if (theme) {
                    String THEME_TEMP_PATH = PathConfig.getThemeTempPath();
                    FileUtils.createDirectory(THEME_TEMP_PATH);
                    downloadResource(R.raw.theme_new_temp,
                            THEME_TEMP_PATH + "theme_new_temp.zip", true);
                }
                if (transition) {
                    String TRANSITION_TEMP_PATH = PathConfig.getTransitionTempPath();
                    FileUtils.createDirectory(TRANSITION_TEMP_PATH);
                    downloadResource(R.raw.trans_new_temp,
                            TRANSITION_TEMP_PATH + "trans_new_temp.zip", true);
                }
                if (subtitle) {
                    String SUBTITLE_TEMP_PATH = PathConfig.getSubtitleTempPath();
                    FileUtils.createDirectory(SUBTITLE_TEMP_PATH);
                    downloadResource(R.raw.subtitle_style_temp,
                            SUBTITLE_TEMP_PATH + "subtitle_style_temp.zip", true);
                }
                if (fxSound) {
                    String FX_SOUND_PATH = PathConfig.getFxSoundTempPath();
                    FileUtils.createDirectory(FX_SOUND_PATH);
                    downloadResource(R.raw.fx_sound_temp, FX_SOUND_PATH + "fx_sound_temp.zip",
                            true);
                }
                if (audioStyle) {
                    String AUDIO_STYLE_PATH = PathConfig.getAudioStyleTempPath();
                    FileUtils.createDirectory(AUDIO_STYLE_PATH);
                    downloadResource(R.raw.audio_style_temp, AUDIO_STYLE_PATH + "audio_style_temp.zip",
                            true);
                }
                // Filter resources also depend on the application's filter switch, and no
                // directory is created for them here.
                if (filter && VideoEditorApplication.getInstance().isFilterEnabled()) {
                    String FILTER_STYLE_PATH = PathConfig.getFilterStylePath();
                    downloadResource(R.raw.filter_style_temp,
                            FILTER_STYLE_PATH + "filter_style_temp.zip", true);
                }
                // Set once all the copy threads have started; those threads report their own
                // failures only by printing them.
                GuideUtils.setResourceLoaded(VideoEditorApplication.getInstance(), true, CommonUtil.getVersionName(VideoEditorApplication.getInstance()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
       
    }

    /**
     * Copies one raw resource to dstPath on a new thread. With forced false, the copy runs only if
     * the file is absent, and the file is kept, as with the plain music track. With forced true,
     * any existing file is deleted, the archive is copied, unzipped into its parent directory and
     * then deleted, so only the extracted contents remain.
     */
    private static void downloadResource(final int sourceId, final String dstPath,
            final Boolean forced) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(dstPath);
                if (forced || !file.exists()) {
                    try {
                        if (forced && file.exists()) {
                            try {
                                FileUtils.deleteFile(file);
                            } catch (Exception io) {
                                io.printStackTrace();
                            }
                        }
                        FileUtils.copyRawResource(VideoEditorApplication.getInstance(), dstPath, sourceId);
                        if (forced) {
                            ZipUtils.unzip(dstPath, file.getParent(), true);
                            FileUtils.deleteFile(file);
                        }
                    } catch (Exception io) {
                        io.printStackTrace();
                        // A failed forced copy or unzip removes the archive, leaving no partial
                        // zip behind.
                        if (forced) {
                            FileUtils.deleteFile(file);
                        }
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * 预先复制测试音乐
     * */
    private static void prepareTestAudio() {
        // Ensures the app root directory exists before the test audio is written; a copy failure
        // is only printed.
        String dst = VideoEditorApplication.getAppRootPath();
        File filed = new File(dst);
        if (!filed.exists()) {
            filed.mkdirs();
        }
        String testAudioPath = PathConfig.getTestAudioPath();
        try {
            copyTestAudio(testAudioPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 复制测试音乐从res/raw到指定路径
     * */
    private static void copyTestAudio(String newFilePath) throws IOException {
        // Overwrites any existing file at the path and copies in 32 KB chunks until read returns
        // no more bytes.
        BufferedOutputStream bufferOutputStream = new BufferedOutputStream(new FileOutputStream(
                newFilePath));
        BufferedInputStream bufferInputStream = new BufferedInputStream(VideoEditorApplication.getInstance(
        ).getResources().openRawResource(R.raw.test_audio));
        byte data[] = new byte[32 * 1024];
        int count = 0;
        while ((count = bufferInputStream.read(data)) > 0) {
            bufferOutputStream.write(data, 0, count);
        }
        bufferOutputStream.flush();
        bufferOutputStream.close();
    }
}
