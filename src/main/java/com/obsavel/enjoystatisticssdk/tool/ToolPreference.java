/*
 * Stores the statistics SDK's persistent state as key/value pairs. This covers registration and
 * UUID-creation flags, device identifiers (plain and per product name), arbitrary JSON objects, a
 * queued event list kept as a JSON array string, purchase-history upload flags and
 * install-referrer data. Every method except getAppDuration delegates to StatsPrefs.
 * getAppDuration reads the private SharedPreferences of the context held by EnjoyStaInternal. A
 * getter finds its setter's value only through the identical key string, so a key must change on
 * both sides together.
 */
package com.obsavel.enjoystatisticssdk.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.stats.StatsPrefs;
import app.stats.JsonUtil;
import app.stats.EnjoyLog;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.obsavel.enjoystatisticssdk.EnjoyStaInternal;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ToolPreference {

    public static void updateAppDuration(long forestTime){
        StatsPrefs.saveAppDuration(forestTime);

    }

    /**
     * Returns 0 when the context is null, the key is absent, or any exception is thrown. That
     * includes the ClassCastException that SharedPreferences.getInt raises when the stored value
     * is not an int. The int that is read is widened to long.
     */
    public static long getAppDuration() {
        long forestTime = 0;
        try {
            String tag = "app_duration";
            if (!TextUtils.isEmpty(tag)) {
                Context context = EnjoyStaInternal.getInstance().getContext();
                SharedPreferences mSharedPreferences = null;
                if (context != null)
                    mSharedPreferences = context.getSharedPreferences("EnjoyStatistics",
                            Context.MODE_PRIVATE);
                if (mSharedPreferences != null) {
                    forestTime = mSharedPreferences.getInt(tag, 0);
                }
            }
        } catch (Exception e) {
        }
        return forestTime;
    }

    public static final String REGISTER_DEVICE = "RegisterDevice";

    public static boolean getIsRegisterSuccess() {
        return StatsPrefs.loadBoolean("device_register_success");
    }

    public static void setIsRegisterSuccess(boolean b){
        StatsPrefs.saveBoolean("device_register_success",b);
    }

    //是否创建了UUID（不管是否注册成功）
    public static boolean getIsCreateUUID(){
        return StatsPrefs.loadBoolean("is_create_uuid");
    }

    public static void setIsCreateUUID(boolean b){
        StatsPrefs.saveBoolean("is_create_uuid",b);
    }

    public static String getAndroidId(){
        return StatsPrefs.loadString("device_android_id");
    }

    public static void setAndroidId(String uuid){
        StatsPrefs.saveString("device_android_id",uuid);
    }


    public static String getUuid(){
        return StatsPrefs.loadString("device_uuid");
    }

    public static void setUuid(String uuid){
        StatsPrefs.saveString("device_uuid",uuid);
    }

    /**
     * Each product gets its own key by suffix, so productName "pro" reads "device_uuid_pro",
     * independent of the plain "device_uuid" used by getUuid. A null name becomes the suffix
     * "null" through string concatenation.
     */
    public static String getDifUuid(String productName){
        return StatsPrefs.loadString("device_uuid_" + productName);
    }

    public static void setDifUuid(String productName,String uuid){
        StatsPrefs.saveString("device_uuid_" + productName, uuid);
    }

    /**
     * Returns null both for an empty stored string, which removeJson writes, and for text that
     * does not parse as a JSON object.
     */
    public static JSONObject getJson(String key){
        EnjoyLog.warn("getJson->key="+key);
        String j = StatsPrefs.loadString(key);
        try {
            if (j.length() > 0) {
                return new JSONObject(j);
            }
        } catch (JSONException e) {
        }
        return null;
    }

    /**
     * The json argument must be non-null, since toString is called on it.
     */
    public static void setJson(String key,JSONObject json){
        EnjoyLog.warn("setJson->key="+key+",json="+json);
        StatsPrefs.saveString(key, json.toString());
    }

    /**
     * Clears the entry by storing an empty string rather than deleting the key, which getJson then
     * treats as absent.
     */
    public static void removeJson(String key){
        EnjoyLog.warn("removeJson->key="+key);
        StatsPrefs.saveString(key, "");
    }

    public static void removeEventDatas(){
        StatsPrefs.saveString("event_datas","");
    }

    public static void setEventData(String json){
        StatsPrefs.saveString("event_datas",json);
    }

    /**
     * Always returns a new, non-null list, which is empty when nothing is stored. Each array
     * element is converted by the shared Gson instance, so "[{...},{...}]" yields two entries. A
     * failure ends the loop and is only printed, so entries converted before it are kept and the
     * rest are dropped. A stored object instead of an array gives an empty list.
     */
    public static List<EnjoyStaInternal.EventData> getEventDatas(){
        String j = StatsPrefs.loadString("event_datas");
        Gson gson = JsonUtil.gson;
        List<EnjoyStaInternal.EventData> list = new LinkedList<>();
        if(!TextUtils.isEmpty(j)) {
            try {
                for (JsonElement element : new JsonParser().parse(j).getAsJsonArray()) {
                    EnjoyStaInternal.EventData data = gson.fromJson(element, EnjoyStaInternal.EventData.class);
                    list.add(data);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return list;
    }

    public static final String PURCHASE = "Purchase";

    public static final String PURCHASE_HISTORY_LIST = "PurchaseHistoryList";


    /**
     * Only ever set to true here, with one flag per key under the "gp_history_upload_" prefix that
     * isGpHistoryUpload also reads.
     */
    public static void setGpHistoryUploaded(String key) {
        StatsPrefs.saveBoolean("gp_history_upload_"+key,true);
    }

    public static boolean isGpHistoryUpload(String key){
        return StatsPrefs.loadBoolean("gp_history_upload_" + key);
    }

    public static void setGpInstallReferrer(){
        StatsPrefs.saveBoolean("gp_install_referrer",true);
    }

    public static boolean isGpInstallReferrer(){
        return StatsPrefs.loadBoolean("gp_install_referrer");
    }

    public static void setInstallReferrerBean(String json){
        StatsPrefs.saveString("get_install_referrer",json);
    }

    public static String getInstallReferrerBean(){
        return StatsPrefs.loadString("get_install_referrer");
    }

}
