/*
 * Static entry point that starts two tracking back ends and turns app events into calls on
 * TDAnalytics. Event helpers fill a JSONObject under keys from ab, and any put failure is caught
 * and printed, so the event still goes out with whatever was added. They then pass it to
 * logEvent(String, JSONObject), which picks the target by event name: profile operations for the
 * user_ names, TDAnalytics.a for event_set_common, and track for the rest. Calls that reach
 * TDAnalytics.b return silently while it is null, and the call is dropped.
 */
package cn.thinkingdata.analytics;

import android.content.Context;

import util.EventNameBuilder;
import cn.thinkingdata.analytics.enjoy.aa;
import cn.thinkingdata.analytics.enjoy.ab;
import cn.thinkingdata.analytics.enjoy.ae;
import cn.thinkingdata.core.utils.TDLog;

import com.obsavel.enjoystatisticssdk.EnjoyStaInternal;
import com.obsavel.enjoystatisticssdk.bean.FormatHistory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnjoyAnalytics {

    /**
     * 初始化统计
     */
    public static void init(TDConfig config, int shareType) {
        // Both init overloads run the same three steps in this order; this one takes a prepared
        // config and reads the Context from it.
        TDAnalytics.a(config);

        aa.a();
        EnjoyStaInternal.getInstance().init(config.mContext, shareType);
    }


    public static void init(Context context, String appid, String serverUrl, int shareType) {
        // Builds the config from context, app id and server URL through TDConfig.getInstance, then
        // runs the same steps as the other overload.
        TDAnalytics.a(TDConfig.getInstance(context, appid, serverUrl));

        aa.a();
        EnjoyStaInternal.getInstance().init(context, shareType);
    }


    /**
     * 记录事件
     */
    public static void logEvent(TDEventModel eventModel) {
        // The call is dropped without error while TDAnalytics.b is null. The same guard appears
        // before every use of TDAnalytics.b below.
        if (TDAnalytics.b == null) {
            return;
        }
        TDAnalytics.b.track(eventModel);
    }

    /**
     * 记录事件
     *
     * @param eventName 事件名称
     */
    public static void logEvent(String eventName) {
        if (TDAnalytics.b == null) {
            return;
        }
        TDAnalytics.b.track(eventName);
    }

    /**
     * 记录事件
     *
     * @param eventName  事件名称
     * @param properties 事件属性
     */
    public static void logEvent(String eventName, JSONObject properties) {
        // event_set_common is handled before any guard and sends the properties to TDAnalytics.a
        // instead of tracking an event, so it is not dropped while TDAnalytics.b is null.
        if ("event_set_common".equals(eventName)) {
            TDAnalytics.a(properties);
            return;
        }
        if ("user_add".equals(eventName)) {
            if (TDAnalytics.b == null) {
                return;
            }
            TDAnalytics.b.user_add(properties);
        } else if ("user_set".equals(eventName)) {
            if (TDAnalytics.b == null) {
                return;
            }
            TDAnalytics.b.user_set(properties);
        } else if ("user_setOnce".equals(eventName)) {
            if (TDAnalytics.b == null) {
                return;
            }
            TDAnalytics.b.user_setOnce(properties);
        } else if ("user_unset".equals(eventName)) {
            // Only the key names go to user_unset and the values are ignored, so
            // {"level":1,"vip":true} becomes ["level","vip"] in the iterator's order.
            List<String> keysList = new ArrayList<>();
            Iterator<String> iterator = properties.keys();
            while (iterator.hasNext()) {
                keysList.add(iterator.next());
            }
            String[] keys = keysList.toArray(new String[0]);
            if (TDAnalytics.b == null) {
                return;
            }
            TDAnalytics.b.user_unset(keys);
        } else if ("user_append".equals(eventName)) {
            if (TDAnalytics.b == null) {
                return;
            }
            TDAnalytics.b.user_append(properties);
        } else {
            // Any name not matched above, including the _e_a and _e_a_zh names built below, is
            // tracked as a normal event with its properties.
            if (TDAnalytics.b == null) {
                return;
            }
            TDAnalytics.b.track(eventName, properties);
        }
    }


    /**
     * 自动采集事件
     */
    public static void enableAutoTrack(int eventTypeList, JSONObject properties) {
        if (TDAnalytics.b == null) {
            return;
        }

        // Each bit of eventTypeList selects one type: 1 start, 2 end, 4 click, 8 view screen, 16
        // crash, 32 install. For example, 5 selects APP_START and APP_CLICK; higher bits are
        // ignored, and 0 passes an empty list.
        List<ThinkingAnalyticsSDK.AutoTrackEventType> eventTypeArrayList = new ArrayList<>();
        if ((eventTypeList & 1) > 0) {
            eventTypeArrayList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_START);
        }
        if ((eventTypeList & 2) > 0) {
            eventTypeArrayList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_END);
        }
        if ((eventTypeList & 4) > 0) {
            eventTypeArrayList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CLICK);
        }
        if ((eventTypeList & 8) > 0) {
            eventTypeArrayList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_VIEW_SCREEN);
        }
        if ((eventTypeList & 16) > 0) {
            eventTypeArrayList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CRASH);
        }
        if ((eventTypeList & 32) > 0) {
            eventTypeArrayList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_INSTALL);
        }

        TDAnalytics.b.enableAutoTrack(eventTypeArrayList, properties);
    }


    /**
     * 自动采集事件
     */
    public static void enableAutoTrack(int eventTypeList) {
        if (TDAnalytics.b == null) {
            return;
        }

        // Uses the same bit mapping as the overload above, but without extra properties.
        List<ThinkingAnalyticsSDK.AutoTrackEventType> eventTypeArrayList = new ArrayList<>();
        if ((eventTypeList & 1) > 0) {
            eventTypeArrayList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_START);
        }
        if ((eventTypeList & 2) > 0) {
            eventTypeArrayList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_END);
        }
        if ((eventTypeList & 4) > 0) {
            eventTypeArrayList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CLICK);
        }
        if ((eventTypeList & 8) > 0) {
            eventTypeArrayList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_VIEW_SCREEN);
        }
        if ((eventTypeList & 16) > 0) {
            eventTypeArrayList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CRASH);
        }
        if ((eventTypeList & 32) > 0) {
            eventTypeArrayList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_INSTALL);
        }

        TDAnalytics.b.enableAutoTrack(eventTypeArrayList);
    }

    public static void setDistinctId(String distinctId) {
        if (TDAnalytics.b == null) {
            return;
        }
        TDAnalytics.b.identify(distinctId);
    }

    /**
     * Switches TDLog and EnjoyStaInternal debug output together, with aa.a() running between them
     * as it does in init.
     */
    public static void enableLog(boolean enableLog) {
        TDLog.setEnableLog(enableLog);
        aa.a();
        EnjoyStaInternal.getInstance().setDebug(enableLog);
    }


    /**
     * Alias that only forwards to enableLog.
     */
    public static void setDebug(boolean debug) {
        enableLog(debug);
    }


    //*********************************** e_a统计 ************************************************************

    //=================================注册和活跃设备====================================================
    /**
     * 注册设备统计
     */
    public static void eventRegisterDevice(String userPseudoId) {
        // Passes a null uuid; org.json removes a key that is put with a null value, so the event
        // carries only the pseudo id.
        eventRegisterDevice(userPseudoId, null);
    }

    public static void eventRegisterDevice(String userPseudoId, String userUuid) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(ab.g, userPseudoId);
            jsonObject.put(ab.i, userUuid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        logEvent(ab.a, jsonObject);
    }

    /**
     * 活跃设备统计
     */
    public static void eventReportActiveDevice() {
        logEvent(ab.b);
    }


    //=================================落地页============================

    public static void eventReportGpInstallReferrer(String userPseudoId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(ab.i, userPseudoId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The id goes to TDAnalytics.a under ab.i, the same key setUserPseudoId uses. This happens
        // before ab.f is logged, and that event carries no properties of its own.
        TDAnalytics.a(jsonObject);
        logEvent(ab.f);
    }


    //===========================支付===========================

    /**
     * 内购支付成功事件统计
     */
    public static void eventReportPurchase(String orderId, String productId, long purchaseTime,
                                           String purchaseToken, String productType) {
        // Defaults the scene code to an empty string.
        eventReportPurchase(orderId, productId, purchaseTime, purchaseToken, productType, "");

    }

    public static void eventReportPurchase(String orderId, String productId, long purchaseTime,
                                           String purchaseToken, String productType,
                                           String orginSceneCode) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(ab.q, orderId);
            jsonObject.put(ab.p, productId);
            jsonObject.put(ab.r, purchaseTime);
            jsonObject.put(ab.s, purchaseToken);
            jsonObject.put(ab.t, productType);
            jsonObject.put(ab.u, orginSceneCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        logEvent(ab.d, jsonObject);
    }


    /**
     * 内购支付成功事件统计（购买历史）
     */
    public static void eventReportPurchaseHistory(List<FormatHistory> formatHistories,
                                                  String productType, boolean isRestore) {
        eventReportPurchaseHistory(formatHistories, productType, isRestore, "");
    }

    public static void eventReportPurchaseHistory(List<FormatHistory> formatHistories,
                                                  String productType, boolean isRestore,
                                                  String orginSceneCode) {
        JSONObject jsonObject = new JSONObject();
        try {
            // A null list throws inside this try and is caught and printed, and the event is still
            // logged with an empty object. A failure part way through leaves in place the keys put
            // before it.
            JSONArray jsonArray = getJsonArray(formatHistories);
            jsonObject.put(ab.v, jsonArray);
            jsonObject.put(ab.t, productType);
            jsonObject.put(ab.w, isRestore);
            jsonObject.put(ab.u, orginSceneCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        logEvent(ab.e, jsonObject);
    }


    /**
     * Builds one object per history entry in list order, using the same keys ab.p, ab.s, ab.r and
     * ab.q that eventReportPurchase fills, so both events share a layout.
     */
    private static JSONArray getJsonArray(List<FormatHistory> mFormatHistoryList) throws JSONException {
        JSONArray mJSONArray = new JSONArray();
        for (FormatHistory mFormatHistory : mFormatHistoryList) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(ab.p, mFormatHistory.getProductId());
            jsonObject.put(ab.s, mFormatHistory.getPurchaseToken());
            jsonObject.put(ab.r, mFormatHistory.getPurchaseTime());
            jsonObject.put(ab.q, mFormatHistory.getOrderId());
            mJSONArray.put(jsonObject);
        }
        return mJSONArray;
    }

    //==========================自定义事件统计(e_a)=========================

    /**
     * 自定义事件统计(e_a)
     */
    public static void enjoyEvent(String eventName) {
        // The shorter overloads fill any missing step, result and extra info with empty strings.
        enjoyEvent(eventName, "");
    }

    /**
     * 自定义事件统计(e_a)
     */
    public static void enjoyEvent(String eventName, String the_event_step) {
        enjoyEvent(eventName, the_event_step, "", "");
    }

    /**
     * 自定义事件统计(e_a)
     */
    public static void enjoyEvent(String eventName, String the_event_step,
                                  String event_result) {
        enjoyEvent(eventName, the_event_step, event_result, "");
    }

    /**
     * 自定义事件统计(e_a)
     */
    public static void enjoyEvent(String eventName, String the_event_step,
                                  String event_result, String extra_info) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(ab.m, the_event_step);
            jsonObject.put(ab.n, event_result);
            jsonObject.put(ab.o, extra_info);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The caller's name is replaced by one rebuilt through EventNameBuilder with "_e_a"
        // appended, so these events reach the final track branch of logEvent rather than a user_
        // branch.
        eventName = EventNameBuilder.builderOf(eventName).append("_e_a").toString();
        logEvent(eventName, jsonObject);
    }

    /**
     * Applies the same renaming, but sends the caller's own object without adding the step, result
     * or extra keys.
     */
    public static void enjoyEvent(String eventName, JSONObject jsonObject) {
        eventName = EventNameBuilder.builderOf(eventName).append("_e_a").toString();
        logEvent(eventName, jsonObject);
    }


    //统计事件名称为中文名
    public static void enjoyEventZh(String eventName) {
        // Uses the same empty-string defaults as enjoyEvent.
        enjoyEventZh(eventName, "");
    }

    public static void enjoyEventZh(String eventName, String the_event_step) {
        enjoyEventZh(eventName, the_event_step, "", "");
    }

    public static void enjoyEventZh(String eventName, String the_event_step,
                                    String event_result) {
        enjoyEventZh(eventName, the_event_step, event_result, "");
    }

    public static void enjoyEventZh(String eventName, String the_event_step,
                                    String event_result, String extra_info) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(ab.m, the_event_step);
            jsonObject.put(ab.n, event_result);
            jsonObject.put(ab.o, extra_info);
            // The original name is kept as a property under ab.l because the event name itself is
            // replaced below.
            jsonObject.put(ab.l, eventName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The event name becomes "e" plus ae.a of the original plus "_e_a_zh"; if ae.a returned
        // "X", the name would be "eX_e_a_zh".
        String zhEventName = ae.a(eventName);
        eventName = "e" + zhEventName + "_e_a_zh";
        logEvent(eventName, jsonObject);

    }


    /**
     * Adds the ab.l key to the caller's own JSONObject, so the caller sees it afterwards. The
     * object must not be null, because the put on it throws before the event is logged.
     */
    public static void enjoyEventZh(String eventName, JSONObject jsonObject) {
        String zhEventName = ae.a(eventName);
        try {
            jsonObject.put(ab.l, eventName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        eventName = "e" + zhEventName + "_e_a_zh";
        logEvent(eventName, jsonObject);
    }


    public static String getUuid() {
        // Asks without forcing first, and repeats with needForcedUpdate true only when that
        // returns null or an empty string.
        String uuid = getUuid(false);
        if (uuid == null || uuid.isEmpty()) {
            uuid = getUuid(true);
        }
        return uuid;
    }


    /**
     * Delegates to EnjoyStaInternal with the flag unchanged.
     */
    public static String getUuid(boolean needForcedUpdate) {
        return EnjoyStaInternal.getInstance().getUuid(needForcedUpdate);
    }


    /**
     * 设置渠道信息
     */
    public static void setRequestChannel(String channel) {
        // Like setExternalUuid and setUserPseudoId, this sends a one-key object to TDAnalytics.a
        // and logs no event, and nothing here checks TDAnalytics.b.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(ab.k, channel);
        } catch (Exception e) {
            e.printStackTrace();
        }
        TDAnalytics.a(jsonObject);
    }


    public static void setExternalUuid(String uuid) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(ab.j, uuid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        TDAnalytics.a(jsonObject);
    }


    public static void setUserPseudoId(String userPseudoId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(ab.i, userPseudoId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        TDAnalytics.a(jsonObject);
    }
}
