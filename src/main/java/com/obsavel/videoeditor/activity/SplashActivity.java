/*
 * Shows a splash screen while the editor's fonts, storage and user database are set up, and holds
 * the user there until external storage permission is granted. onCreate checks the permission. If
 * it is held, it prepares storage and the database, then either follows a push intent, closes a
 * repeat pick request, or opens the next screen after 1500 ms. Otherwise it asks for the
 * permission, and onRequestPermissionsResult or onActivityResult (returning from app settings)
 * repeat that launch step with a 100 ms delay, or show a dialog to retry or quit. The static
 * pickMode and isFirstLaunch are shared by every instance in the process.
 */
package com.obsavel.videoeditor.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.funcamerastudio.jalvomex.R;
import com.umeng.analytics.MobclickAgent;
import com.xinmei365.fontsdk.FontCenter;
import com.xinmei365.fontsdk.callback.FontScanCallBack;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.AppConfig;
import com.obsavel.videoeditor.db.DatabaseHelper;
import com.obsavel.videoeditor.init.EditorInitializer;
import com.obsavel.videoeditor.event.PermissionEvent;
import com.obsavel.videoeditor.firebasemessaging.PushMessageHandler;
import com.obsavel.videoeditor.manager.EventRegistrar;
import com.obsavel.videoeditor.subtitle.PathConfig;
import com.obsavel.videoeditor.tool.EditorLauncher;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ProFeatureGate;
import com.obsavel.videoeditor.util.ActivityLauncher;
import com.obsavel.videoeditor.util.CommonUtil;
import com.obsavel.videoeditor.util.FileUtils;
import com.obsavel.videoeditor.util.PermissionUtil;
import hl.productor.fxlib.FxConfig;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SplashActivity extends BaseActivity {
    /**
     * Set only when the activity is recreated from saved state; onActivityResult uses it to skip
     * the settings dialog once after recreation, then clears it.
     */
    private boolean restoredFromState;
    /**
     * Static, so it outlives this activity; each launch of this splash sets it again from its own
     * intent action.
     */
    public static boolean pickMode = false;
    /**
     * Static, so it holds for the whole process: the first launch clears it, and after that a
     * launch in pick mode closes at once instead of opening the main screen again.
     */
    private static boolean isFirstLaunch = true;
    private Context context;
    /**
     * Request code for the storage permission prompt; onRequestPermissionsResult acts only on this
     * code.
     */
    public final int permissionRequestCode = 1;
    public final int retryRequestCode = 2;
    /**
     * Request code for the app details settings screen; onActivityResult acts only on this code.
     */
    public final int settingsRequestCode = 3;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // When the intent only brought an existing task to the front, the splash closes straight
        // away so the screens already running stay on top and none of the setup below runs.
        if ((getIntent().getFlags() &
                Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        if (savedInstanceState != null) {
            restoredFromState = true;
        }

        context = this;
        setContentView(R.layout.activity_splash);
        findViewById(R.id.layout_screen).setBackgroundResource(R.drawable.img_splash);

        EventBus.a().a(this);

        initEditorData();

        EventRegistrar.getInstance().register(this);

        // Font setup errors are caught and printed, so a failure in the font library does not stop
        // the splash.
        try {
            FontCenter.initFontCenter("YOUR_FONT_CENTER_APP_KEY", VideoEditorApplication.getInstance());
            FontCenter.init(VideoEditorApplication.getInstance());
            FontCenter.getInstance().onUse();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The font scan runs on its own thread with no callback, so the splash never waits for it;
        // its errors are only printed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    VideoEditorApplication.scanFonts((FontScanCallBack) null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

        // Recomputed on every launch from the intent action: ACTION_PICK gives true, any other
        // action (or none) gives false.
        pickMode = Intent.ACTION_PICK.equals(getIntent().getAction());
        // Only WRITE_EXTERNAL_STORAGE is checked here, though both storage permissions are
        // requested in the else branch.
        if (PermissionUtil.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            EditorInitializer.initStorage(this);
            migrateDatabase(this);
            // A push intent takes over: handlePushIntent has already started another screen and
            // finished, so the normal launch must not run as well.
            if (handlePushIntent()) return;

            // Example: the first launch in the process clears isFirstLaunch and opens the next
            // screen; a later ACTION_PICK launch finds it false and just finishes.
            if (pickMode && !isFirstLaunch) {
                finish();
            } else {
                isFirstLaunch = false;
                // The delayed runnable keeps the splash image up for 1500 ms, then fades to the
                // next screen and finishes, so Back does not return to the splash.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ActivityLauncher.beforeLaunch(SplashActivity.this);
                        launchMainScreen();
                        overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
                        finish();
                    }
                }, 1500);
            }
        } else {
            // The answer arrives in onRequestPermissionsResult with permissionRequestCode, where
            // the launch continues.
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
            }, permissionRequestCode);
        }

        if (context != null && !ProFeatureGate.isProUser(context)) {
            if (AppConfig.isProFlagSet(context)) {
                AppConfig.setProFlag(context, false);
                AppConfig.setProFlag(context, true);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.a().b(this);
    }

    private void initEditorData() {
        EditorInitializer.init(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Returns true only when it has started another screen and finished this one. Any extras at
     * all are counted as a push click for analytics, even if neither key set below matches.
     * Example: extras holding clickType and clickValue open MainActivity with every extra copied;
     * extras holding only google.sent_time go to PushMessageHandler; anything else returns false.
     */
    private Boolean handlePushIntent() {
        if (getIntent().getExtras() != null) {
            MobclickAgent.onEvent(context, "NEWPUSH_FCM_MSG_CLICK", "后台");
            Bundle extras = getIntent().getExtras();
            // Checked before google.sent_time, so extras that carry both sets take the
            // MainActivity path.
            if (extras.containsKey("clickType") && extras.containsKey("clickValue")) {
                ActivityLauncher.beforeLaunch(this);
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtras(extras);
                startActivity(intent);
                finish();
                return true;
            }
            if (extras.containsKey("google.sent_time")) {
                PushMessageHandler.handleMessage(this, extras);
                finish();
                return true;
            }
        }
        return false;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtil.debug(null, "onRequestPermissionsResult" +
                " requestCode:" + requestCode +
                " permissions:" + LogUtil.formatStrings(permissions) +
                " grantResults:" + LogUtil.formatInts(grantResults));

        switch (requestCode) {
            case permissionRequestCode:
                // Only the first result is checked, which is WRITE_EXTERNAL_STORAGE by its place
                // in the request array; an empty result array falls through to the denial
                // branches.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    EventBus.a().c(new PermissionEvent());
                    try {
                        // A pending intent held by EditorLauncher is started in place of the main
                        // screen, with read URI grant added and its clip data cleared on API 16
                        // and up. It is then cleared and the splash finishes even if starting it
                        // failed, in which case a toast is shown and the error logged.
                        if (EditorLauncher.pendingIntent != null) {
                            EditorLauncher.pendingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            if(CommonUtil.getSdkVersion()>= Build.VERSION_CODES.JELLY_BEAN){
                              //为适配android 4.1
                              EditorLauncher.pendingIntent.setClipData(null);
                            }
                            try {
                                startActivity(EditorLauncher.pendingIntent);
                            } catch (Exception e) {
                                try {
                                    Toast.makeText(this, "No permission! please grant permission.", Toast.LENGTH_SHORT).show();
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                                LogUtil.log("SplashActivity", e.toString());
                            }
                            EditorLauncher.pendingIntent = null;
                            finish();
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Same sequence as in onCreate, but with a 100 ms delay instead of 1500 ms.
                    if (handlePushIntent()) return;
                    if (pickMode && !isFirstLaunch) {
                        finish();
                    } else {
                        isFirstLaunch = false;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ActivityLauncher.beforeLaunch(SplashActivity.this);
                                launchMainScreen();
                                overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
                                finish();
                            }
                        }, 100);
                    }
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    MobclickAgent.onEvent(context, "AUTH_START_SHOW");
                    // 判断之前是否被拒绝过
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.a(R.string.refuse_allow_storage_permission)
                            .a(R.string.string_to_settings, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    MobclickAgent.onEvent(context, "AUTH_START_ALLOW");
                                    dialog.dismiss();
                                    String[] permissions = new String[]{
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                            Manifest.permission.READ_EXTERNAL_STORAGE};
                                    ActivityCompat.requestPermissions(SplashActivity.this, permissions, permissionRequestCode);
                                }
                            })
                            .b(R.string.refuse, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    MobclickAgent.onEvent(context, "AUTH_START_REFUSE");
                                    dialog.dismiss();
                                    SplashActivity.this.finish();
                                }
                            }).c();
                } else {
                    MobclickAgent.onEvent(context, "AUTH_START_SHOW");
                    // 手动设置
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.a(R.string.refuse_allow_storage_permission)
                            .a(R.string.string_to_settings, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    MobclickAgent.onEvent(context, "AUTH_START_ALLOW");
                                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                                    startActivityForResult(intent, settingsRequestCode);
                                    dialog.dismiss();
                                }
                            })
                            .b(R.string.refuse, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    MobclickAgent.onEvent(context, "AUTH_START_REFUSE");
                                    dialog.dismiss();
                                    SplashActivity.this.finish();
                                }
                            }).c();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The settings screen's resultCode is ignored; the permission is checked again directly
     * instead.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case settingsRequestCode:
                // Granted: same launch sequence as after the permission prompt, with the 100 ms
                // delay.
                if (PermissionUtil.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    EventBus.a().c(new PermissionEvent());
                    if (handlePushIntent()) return;
                    if (pickMode && !isFirstLaunch) {
                        finish();
                    } else {
                        isFirstLaunch = false;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ActivityLauncher.beforeLaunch(SplashActivity.this);
                                launchMainScreen();
                                overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
                                finish();
                            }
                        }, 100);
                    }
                } else if(restoredFromState) {
                    restoredFromState = false;
                } else  {
                    // Otherwise the same dialog is shown again, so the user goes back to settings
                    // until the permission is granted or they refuse and the splash closes.
                    MobclickAgent.onEvent(context, "AUTH_START_SHOW");
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.a(R.string.refuse_allow_storage_permission)
                            .a(R.string.string_to_settings, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    MobclickAgent.onEvent(context, "AUTH_START_ALLOW");
                                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                                    startActivityForResult(intent, settingsRequestCode);
                                    dialog.dismiss();
                                }
                            })
                            .b(R.string.refuse, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    MobclickAgent.onEvent(context, "AUTH_START_REFUSE");
                                    dialog.dismiss();
                                    SplashActivity.this.finish();
                                }
                            }).c();
                }
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onPermissionEvent(PermissionEvent event) {
        EditorInitializer.initStorage(this);
        updateUserFlag(this);
        configurePlaybackMode(this);
        migrateDatabase(this);
    }

    /**
     * Sets the user flag only when a user check is pending and user data exists; it never clears
     * the flag.
     */
    public static void updateUserFlag(Context context) {
        if (AppConfig.isUserCheckPending(context) && PathConfig.hasUserData(context)) {
            AppConfig.setUserFlag(context, true);
        }
    }

    /**
     * Shader type 0 is chosen when new shaders are unsupported or the old shader is forced, and
     * type 1 only when they are supported and not forced; the saved old-shader mode is set to
     * match in each case.
     */
    public static void configurePlaybackMode(Context context) {
        if (!VideoEditorApplication.isNewShaderSupported) {
            AppConfig.setOldShaderMode(context, true);
            FxConfig.shaderType = 0;
            if (!PathConfig.isOldShaderForced()) {
                boolean has = PathConfig.hasShaderConfig();
                LogUtil.log("SplashActivity", "has:" + has);
            }
        } else {
            if (PathConfig.isOldShaderForced()) {
                AppConfig.setOldShaderMode(context, true);
                FxConfig.shaderType = 0;
            } else {
                FxConfig.shaderType = 1;
                AppConfig.setOldShaderMode(context, false);
            }
        }
    }

    /**
     * Brings the user database up to version 18. If the file is missing, the old database file is
     * copied and treated as version 1; if that copy fails, fresh tables are made and treated as
     * version 18. An existing file uses its stored version. Example: a copied file gets version 1,
     * skips the column checks (below 15) and runs upgrade(1, 18); version 16 gets the column
     * checks and then upgrade(16, 18); version 18 or more gets only the column checks.
     */
    public static void migrateDatabase(final Context context) {
        try {
            String dbPath = PathConfig.getDatabaseDir() + "VideoShowUserDB.db";
            int dbVersion;
            File dbFile = new File(dbPath);
            if (!dbFile.exists()) {
                boolean bSuccess = FileUtils.copyFile(PathConfig.getOldDatabaseFile(context).getAbsolutePath(), dbPath);
                if (bSuccess) {
                    FileUtils.writeDatabaseVersion(DatabaseHelper.DATABASE_NAME, 1);
                    dbVersion = 1;
                } else {
                    DatabaseHelper helper = new DatabaseHelper(context);
                    helper.createTables(helper.getDatabase());
                    dbVersion = 18;
                }
            } else {
                dbVersion = FileUtils.readDatabaseVersion(DatabaseHelper.DATABASE_NAME);
            }

            DatabaseHelper helper = new DatabaseHelper(context);
            // Each filedownlog column is added only when hasColumn reports it absent, so repeated
            // calls from onCreate and onPermissionEvent do not add it twice.
            if (dbVersion >= 15) {
                try {
                    SQLiteDatabase db = helper.getDatabase();
                    if (!helper.hasColumn(db, "filedownlog", "material_giphy")) {
                        helper.addGiphyColumn(db);
                    }
                    if (!helper.hasColumn(db, "filedownlog", "is_music")) {
                        helper.addMusicColumn(db);
                    }
                    if (!helper.hasColumn(db, "filedownlog", "is_pro")) {
                        helper.addProColumn(db);
                    }
                    db.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (dbVersion >= 18) {
                return;
            }

            helper.upgrade(helper.getDatabase(), dbVersion, 18);
        } catch (final Exception ex) {
            try {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Toast.makeText(context, ex.getMessage(), Toast.LENGTH_LONG).show();
                        } catch (Exception ec) {
                            ec.printStackTrace();
                        }
                    }
                });
            } catch (Exception e1) {
                LogUtil.log("SplashActivity", ex.toString());
            }
            LogUtil.log("SplashActivity", ex.toString());
        }
    }

    /**
     * Sets the user flags first, then opens MainActivity when the main-page-first setting is on,
     * otherwise EditorChooseActivityNewTab.
     */
    private void launchMainScreen() {
        initUserFlags();
        if (AppConfig.isMainPageFirst(context)) {
            IntentLauncher.startActivity(this, MainActivity.class);
        } else {
            Intent intent = new Intent();
            intent.setClass(context, EditorChooseActivityNewTab.class);
            startActivity(intent);
        }
    }

    /**
     * Saves the current version code when it differs from the stored one. The new-user mark is set
     * at most once, guarded by the is_five_has_hidden_dec flag: it is true only for a new install
     * with no fiveisnewuser.dat marker file. Otherwise the marker file is created, so any later
     * check finds it and sets the mark to false.
     */
    private void initUserFlags() {
        if (AppConfig.getSavedVersionCode(this) != VideoEditorApplication.versionCode) {
            AppConfig.setSavedVersionCode(this, VideoEditorApplication.versionCode);
        }
        boolean isFirstInstal = AppConfig.getBooleanFlag(this, "is_five_has_hidden_dec");
        if (!isFirstInstal) {
            String markFilePath = PathConfig.getDataDir() + "/fiveisnewuser.dat";
            boolean isFive = FileUtils.isFileExist(markFilePath);

            VideoEditorApplication.getInstance();
            if (VideoEditorApplication.isNewInstall && !isFive) {
                AppConfig.setNewUserMark(this, true);
            } else {
                FileUtils.createFile(markFilePath);
                AppConfig.setNewUserMark(this, false);
            }

            AppConfig.putBooleanFlag(this, "is_five_has_hidden_dec", true);
        }
    }
}
