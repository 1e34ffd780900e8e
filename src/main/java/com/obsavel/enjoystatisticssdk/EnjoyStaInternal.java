/*
 * Queues analytics events and sends device, install-referrer and purchase reports to a statistics
 * backend through the inherited event calls. Named events go into an in-memory list that init
 * seeds from preferences, capped at 1000 entries; the list is uploaded in batches once it reaches
 * eventCacheLimit or a flush forces it, and the uploading flag lets only one batch be in flight.
 * Device registration must succeed and store a uuid before active, referrer and purchase-history
 * reports can be sent. While the uuid is empty those reports are parked in pendingRequests under
 * their URL and replayed from the registration success callback.
 */
package com.obsavel.enjoystatisticssdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import stats.AdvertisingIdUtil;
import app.stats.DeviceUuidUtil;
import app.stats.EnjoyLog;
import app.stats.JsonUtil;

import com.obsavel.enjoystatisticssdk.bean.FormatHistory;
import com.obsavel.enjoystatisticssdk.bean.ReferrerInfoBean;
import com.obsavel.enjoystatisticssdk.bean.ReferrerInfoListener;
import com.obsavel.enjoystatisticssdk.bean.RegisterDeviceResponse;
import com.obsavel.enjoystatisticssdk.bean.ServerResponseCallback;
import com.obsavel.enjoystatisticssdk.network.CommonData;
import com.obsavel.enjoystatisticssdk.network.IServerResponseCallback;
import com.obsavel.enjoystatisticssdk.network.NetExecutor;
import com.obsavel.enjoystatisticssdk.tool.ToolPreference;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 统计上报相关( SDK内部使用类 )
 * <br>
 */
public class EnjoyStaInternal extends EnjoySta {

    /**
     * Stays VERSION_RELEASE_CN until init or setServerVersion replaces it.
     */
    public int serverVersion = SERVER_VERSION.VERSION_RELEASE_CN;
    /**
     * Local copy of the device uuid, filled by setUuid, eventRegisterDevice or getUuid. The upload
     * guards check CommonData's device uuid instead, and setUuid only copies this value there when
     * it is non-empty.
     */
    public String uuid;
    /**
     * Set to true when a batch is sent and cleared in both upload callbacks. While it is true,
     * reportCachedEvents returns without sending anything.
     */
    public boolean uploading = false;
    /**
     * Prefix for the purchase URLs. An unknown server version leaves it empty, so those URLs then
     * begin with the path alone.
     */
    public String buyBaseUrl = "";
    /**
     * Events in arrival order. Code that changes the list locks on the list itself, and a
     * successful upload removes entries from its head.
     */
    public LinkedList<EventData> eventCache = new LinkedList<>();
    /**
     * Batch size that triggers an automatic upload. setEventCacheCount keeps it at 1 or more.
     */
    public int eventCacheLimit = 5;
    public static EnjoyStaInternal instance;

    /**
     * Lazy singleton with double-checked locking on the class object.
     */
    public static EnjoyStaInternal getInstance() {
        if (instance == null) {
            synchronized (EnjoyStaInternal.class) {
                if (instance == null) {
                    instance = new EnjoyStaInternal();
                }
            }
        }
        return instance;
    }

    /**
     * One queued event, serialized by JsonUtil into the eventData request field. A param stays
     * null unless the matching eventReportNormal overload sets it.
     */
    public static class EventData {
        private String eventId;
        private String param1;
        private String param2;
        private String param3;
        /**
         * Epoch milliseconds taken from System.currentTimeMillis when the event is queued.
         */
        private long time;

        public EventData(String eventId, long time) {
            this.eventId = eventId;
            this.time = time;
        }

        public String getEventId() {
            return eventId;
        }

        public String getParam1() {
            return param1;
        }

        public String getParam2() {
            return param2;
        }

        public String getParam3() {
            return param3;
        }

        public long getTime() {
            return time;
        }

        public void setEventId(String eventId) {
            this.eventId = eventId;
        }

        public void setParam1(String param1) {
            this.param1 = param1;
        }

        public void setParam2(String param2) {
            this.param2 = param2;
        }

        public void setParam3(String param3) {
            this.param3 = param3;
        }

        public void setTime(long time) {
            this.time = time;
        }
    }

    /**
     * Sends the whole cache as one batch. ignoreCount skips the size threshold, which is how
     * flushEventReport forces an upload.
     */
    public final void reportCachedEvents(String userId, boolean ignoreCount) {
        EnjoyLog.debug("探针暂未上报条数：" + eventCache.size());
        // Returns unless the cache has reached eventCacheLimit (or ignoreCount forces the upload),
        // no upload is in flight, a uuid is stored, and the cache is not empty. An empty cache
        // never uploads, even with ignoreCount.
        if ((eventCache.size() < eventCacheLimit && !ignoreCount)
                || uploading || eventCache.size() == 0
                || TextUtils.isEmpty(CommonData.getInstance().getDeviceUuid())) {
            return;
        }
        synchronized(eventCache) {
            uploading = true;
            // Snapshot of how many entries this batch carries. Events queued while the request is
            // in flight are added after them, so success removes only this many from the head.
            // Example: 5 are sent and 2 arrive meanwhile; the cache of 7 loses its first 5 and
            // keeps the 2 new ones.
            final int uploadFilter = eventCache.size();
            if (EnjoyLog.debug) {
                EnjoyLog.debug("探针上报数据：" + JsonUtil.toJson(eventCache));
            }
            reportEventData(userId, eventCache, new ServerResponseCallback() {
                @Override
                public void onSuccess(String responseBody) {
                    super.onSuccess(responseBody);
                    ToolPreference.removeEventDatas();
                    synchronized(eventCache) {
                        // 删除已上报的前uploadFilter条数据
                        LinkedList<EventData> list = eventCache;
                        int lastIndex = uploadFilter - 1;
                        synchronized (EnjoyStaInternal.this) {
                            // Entries are removed only if the list still holds at least
                            // uploadFilter of them. Example: with uploadFilter 5, lastIndex is 4,
                            // so the size must be at least 5 or nothing is removed.
                            if (list != null && (list.size() - 1 >= lastIndex)) {
                                for (int i = 0; i <= lastIndex; i++) {
                                    // Each removal takes index 0, so the loop drops the first
                                    // lastIndex+1 entries in order.
                                    list.remove(0);
                                }
                            }
                        }
                    }
                    EnjoyLog.debug("SUCCESS 探针暂未上报条数结果：" + eventCache.size());
                    uploading = false;
                }

                @Override
                public void onError(int responseCode, String errorMsg) {
                    super.onError(responseCode, errorMsg);
                    EnjoyLog.debug("ERROR 探针暂未上报条数结果：" + eventCache.size());
                    // On failure the events stay cached and are sent again by the next call that
                    // passes the guards.
                    uploading = false;
                }

            });
        }
    }


    @Override
    public void init(Context context, int initServerVersion) {
        super.init(context, initServerVersion);
        // The server version is set before any request so that the base URLs are in place.
        setServerVersion(initServerVersion);
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            // openId is passed as empty here. setExtData also reloads the stored CommonData
            // values.
            setExtData(info.packageName, info.versionName, "");
            setRequestChannel("GOOGLEPLAY");
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        synchronized(eventCache) {
            List<EventData> storeEventList = ToolPreference.getEventDatas();
            // Keeps only the newest 1000 stored events. Example: with 1200 stored, subList(0,
            // 200).clear() drops the 200 oldest.
            if (storeEventList.size() > 1000) {
                storeEventList.subList(0, storeEventList.size() - 1000).clear();
            }
            // Stored events are appended after any events that were queued before init ran.
            eventCache.addAll(storeEventList);
        }
        CommonData.getInstance().setStartTime();
        initRequestCommonInfo();
        // The advertising id is fetched on a single background thread, and only if it is not
        // already set. A registration sent before the fetch finishes reads deviceAdId before it is
        // assigned.
        if (TextUtils.isEmpty(deviceAdId)) {
            ExecutorService fixedThreadPool = Executors.newSingleThreadExecutor();
            fixedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                        try {
                            deviceAdId = AdvertisingIdUtil.getAdvertisingId(EnjoyStaInternal.this.context);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                     //触发Google advertisingId异步查询
                }
            });
        }
    }

    /**
     * Each call overwrites the three values and then reloads the stored data, so it may be called
     * again to change them.
     */
    public void setExtData(String packageName, String appVersion, String openId) {
        if (EnjoyLog.debug) {
            EnjoyLog.debug("packageName:" + packageName + "   appVersion:" + appVersion + "  openId:" + openId);
        }
        //setExtData方法可以多次调用
        CommonData.getInstance().setPackageName(packageName);
        CommonData.getInstance().setAppVersion(appVersion);
        CommonData.getInstance().setOpenId(openId);
        //上报探针时，直接从本地配置文件获取Channel，userId，uuid
        CommonData.getInstance().loadData(context);
        // The shared request info is rebuilt after CommonData changes, as setRequestChannel also
        // does.
        initRequestCommonInfo();
    }

    @Override
    public void setRequestChannel(String channel) {
        CommonData.getInstance().setChannel(channel);
        initRequestCommonInfo();
    }

    /**
     * 调用registerDevice上报注册时需要设置uuid
     */
    public void setUuid(String uuid) {
        // The field is assigned even when the value is empty. Only a non-empty value reaches
        // CommonData and the server uuid store.
        this.uuid = uuid;
        if (TextUtils.isEmpty(uuid)) {
            EnjoyLog.error(" uuid是空的");
            return;
        }
        CommonData.getInstance().setDeviceUuid(uuid);
        // 设置服务器返回UUID
        DeviceUuidUtil.storeServerUuid(uuid);
    }

    /**
     * An unknown version skips every case, which sets the analytics base URL to "" and keeps the
     * previous buyBaseUrl.
     */
    public void setServerVersion(int version) {
        serverVersion = version;
        String baseUrlTemp = "";
        switch (version) {
            case SERVER_VERSION.VERSION_RELEASE:
                buyBaseUrl = "https://buy.shop-service.example/zone/1.0.1";
                baseUrlTemp = "https://analytics.stats-service.example/vsAnalytics/1.0.1";
                break;
            case SERVER_VERSION.VERSION_TEST:
                buyBaseUrl = "https://sit-buy.shop-service.example/zone/1.0.1";
                baseUrlTemp = "https://sit-analytics.stats-service.example/vsAnalytics/1.0.1";
                break;
            case SERVER_VERSION.VERSION_RELEASE_CN:
                buyBaseUrl = "https://cn-buy.cn-service.example/zone/1.0.1";
                baseUrlTemp = "https://cn-analytics.cn-service.example/vsAnalytics/1.0.1";
                break;

            default:
                break;
        }
        NetExecutor.getInstance().setBaseUrl(baseUrlTemp);
    }

    public void setUserId(String uid) {
        CommonData.getInstance().setUserId(uid);
    }

    public void eventGetServerInfo() {
        // Passes a relative path, unlike the purchase reports, which build their URLs from
        // buyBaseUrl.
        event("/clientDevice/getServerParamInfo.html?osType=1");
    }

    public void eventRegisterDevice(String uid) {
        eventRegisterDevice(uid, "");
    }

    /**
     * true forces reportActive back on; false keeps whatever the flag currently holds.
     */
    public void eventReportActiveDevice(boolean isOldVersion) {
        if (isOldVersion) {
            reportActive = true;
        }
        eventReportActiveDevice();
    }

    /**
     * Starts true, and eventReportActiveDevice does nothing while it is true. eventRegisterDevice
     * clears it and sets it again only when it goes on to send a registration. As a result, active
     * reports run only after a call that found the device already registered.
     */
    public boolean firstRegister = true;

    public void eventRegisterDevice(String uid, String userPseudoId) {
        CommonData.getInstance().setUserId(uid);
        firstRegister = false;
        //如果用户注册过，则不再注册
        if (ToolPreference.getIsRegisterSuccess()) {
            // Already registered: the stored registration request is removed and no request is
            // sent.
            ToolPreference.removeJson("RegisterDevice");
            return;
        } else {
            //如果本地配置文件中有UUID，直接使用
            if (!TextUtils.isEmpty(CommonData.getInstance().getDeviceUuid())) {
                DeviceUuidUtil.storeServerUuid(CommonData.getInstance().getDeviceUuid());
            }
        }

        // The uuid is resolved in order: this field, then the stored CommonData value, then a
        // newly generated id.
        if (TextUtils.isEmpty(uuid)) {
            CommonData.getInstance().loadData(context);
            uuid = CommonData.getInstance().getDeviceUuid();
            if (TextUtils.isEmpty(uuid)) {
                uuid = DeviceUuidUtil.generateDeviceUuid(context);
            }
        }

        firstRegister = true;

        HashMap<String, String> map = new HashMap<>(5);
        map.put("userId", uid == null ? "" : uid);
        // This is the externally supplied id from setExternalUuid. It stays null if that was never
        // called with a non-empty value.
        map.put("deviceUuid", deviceUuid);
        map.put("uuId", uuid);
        // An empty argument keeps the pseudo id set earlier.
        if (!TextUtils.isEmpty(userPseudoId)) {
            this.userPseudoId = userPseudoId;
        }
        map.put("userPseudoId", this.userPseudoId);
        map.put("deviceAdId", deviceAdId);
        //获取缓存InstallReferrerBean
        if (!TextUtils.isEmpty(ToolPreference.getInstallReferrerBean())) {
            ReferrerInfoBean model = ReferrerInfoBean.getInstance();

        }
        String url = "/clientDevice/registerNewDevice.html?osType=1";
        event(url, map, new ServerResponseCallback() {
            @Override
            public void onSuccess(String responseBody) {
                try {
                    // Registration counts as done only when retCode is 1 and uuId is non-empty.
                    // Any other outcome leaves the registered flag unset, so the next call tries
                    // again.
                    RegisterDeviceResponse response = JsonUtil.fromJson(responseBody, RegisterDeviceResponse.class);
                    if (response == null) {
                        //服务器异常，注册失败
                    } else if (response.getRetCode() != 1) {
                        //服务器返回未成功代码，注册失败
                    } else {
                        String uuId = response.getUuId();
                        if (!TextUtils.isEmpty(uuId)) {
                            // 缓存注册成功状态，下次不再重复注册
                            ToolPreference.setIsRegisterSuccess(true);
                            ToolPreference.removeJson("RegisterDevice");
                            // setUuid writes the new uuid into CommonData, so the replayed
                            // requests below pass their empty-uuid checks.
                            EnjoyStaInternal.this.setUuid(uuId);

                            // Parked requests are replayed in a fixed order: active, referrer,
                            // purchase history, then purchase. The referrer report is rebuilt from
                            // current values, while the other three reuse the maps that were
                            // parked.
                            if (pendingRequests != null) {
                                // 有未执行的请求，进行重试
                                String urlActive = "/clientDevice/activeDeviceReport.html?osType=1";
                                if (pendingRequests.containsKey(urlActive)) {
                                    event(urlActive, pendingRequests.get(urlActive), new IServerResponseCallback() {
                                        @Override
                                        public void onSuccess(String responseBody) {
                                            reportActive = false;
                                        }

                                        @Override
                                        public void onError(int responseCode, String errorMsg) {

                                        }
                                    });
                                    // Each parked entry is removed right after it is sent,
                                    // whatever the result, so it is replayed only once.
                                    pendingRequests.remove(urlActive);
                                }
                                String urlReferrer = "/clientDevice/upDeviceUtmSource.html?osType=1";
                                if (pendingRequests.containsKey(urlReferrer)) {
                                    eventReportGpInstallReferrer("");
                                    pendingRequests.remove(urlReferrer);
                                }
                                // The key is rebuilt from the current buyBaseUrl and matches only
                                // if the prefix has not changed since the request was parked.
                                String urlPurchaseHistory = buyBaseUrl + "/googlePay/purchaseHistoryRecordReport.html?osType=1";
                                if (pendingRequests.containsKey(urlPurchaseHistory)) {
                                    event(urlPurchaseHistory, pendingRequests.get(urlPurchaseHistory));
                                    pendingRequests.remove(urlPurchaseHistory);
                                    // The history type is marked as uploaded as soon as the replay
                                    // is sent, without waiting for the response.
                                    ToolPreference.setGpHistoryUploaded(purchaseType);
                                }
                                String urlPurchase = buyBaseUrl + "/googlePay/purchaseReport.html?osType=1";
                                if (pendingRequests.containsKey(urlPurchase)) {
                                    event(urlPurchase, pendingRequests.get(urlPurchase));
                                    pendingRequests.remove(urlPurchase);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Exceptions, including JSON parse failures, are only logged.
                    EnjoyLog.error(e.getMessage());
                }
            }

            @Override
            public void onError(int responseCode, String errorMsg) {
                super.onError(responseCode, errorMsg);
            }
        });
    }

    public void eventReportActiveDevice() {
        EnjoyLog.debug("active->isReportActive=" + reportActive + ",isFirstRegister=" + firstRegister);
        // Does nothing once a report has succeeded, or while a registration is pending or has
        // never been attempted.
        if (!reportActive || firstRegister) {
            return;
        }
        String userId = CommonData.getInstance().getUserId();
        HashMap<String, String> map = new HashMap<>(5);
        map.put("userId", userId == null ? "" : userId);
        map.put("uuId", CommonData.getInstance().getDeviceUuid());
        // Active time comes from the stored app duration, formatted as a decimal string.
        map.put("activeDuration", String.valueOf(ToolPreference.getAppDuration()));
        map.put("deviceUuid", deviceUuid);
        String url = "/clientDevice/activeDeviceReport.html?osType=1";
        String uuid = CommonData.getInstance().getDeviceUuid();
        if (TextUtils.isEmpty(uuid)) {
            if (pendingRequests != null) {
                // Parked under its URL for replay after registration. A later call overwrites the
                // earlier map because the key is the same.
                pendingRequests.put(url, map);
            }
            EnjoyLog.error("active->uuid is empty，please check it");
            return;
        }
        event(url, map, new IServerResponseCallback() {
            @Override
            public void onSuccess(String responseBody) {
                // Success turns reporting off until eventReportActiveDevice(true) turns it back
                // on.
                reportActive = false;
            }

            @Override
            public void onError(int responseCode, String errorMsg) {

            }
        });
    }

    public boolean reportActive = true;

    /**
     * An empty name is dropped. The queue is capped at 1000 entries by discarding the oldest one.
     * The call that follows uploads only at the threshold: with eventCacheLimit 5, the fifth
     * queued event triggers a batch of 5.
     */
    public void eventReportNormal(String event_name) {
        if (TextUtils.isEmpty(event_name)) {
            return;
        }
        synchronized(eventCache) {
            EventData eventDataItem = new EventData(event_name, System.currentTimeMillis());
            eventCache.add(eventDataItem);
            if (eventCache.size() > 1000) {
                eventCache.remove(0);
            }
        }
        reportCachedEvents(CommonData.getInstance().getUserId(), false);
    }

    /**
     * Same as the one-argument overload, with arg1 stored as param1.
     */
    public void eventReportNormal(String event_name, String arg1) {
        if (TextUtils.isEmpty(event_name)) {
            return;
        }
        synchronized(eventCache) {
            EventData eventDataItem = new EventData(event_name, System.currentTimeMillis());
            eventDataItem.setParam1(arg1);
            eventCache.add(eventDataItem);
            if (eventCache.size() > 1000) {
                eventCache.remove(0);
            }
        }
        reportCachedEvents(CommonData.getInstance().getUserId(), false);
    }

    /**
     * Same again, with arg1 and arg2 stored as param1 and param2.
     */
    public void eventReportNormal(String event_name, String arg1, String arg2) {
        if (TextUtils.isEmpty(event_name)) {
            return;
        }
        synchronized(eventCache) {
            EventData eventDataItem = new EventData(event_name, System.currentTimeMillis());
            eventDataItem.setParam1(arg1);
            eventDataItem.setParam2(arg2);
            eventCache.add(eventDataItem);
            if (eventCache.size() > 1000) {
                eventCache.remove(0);
            }
        }
        reportCachedEvents(CommonData.getInstance().getUserId(), false);
    }

    /**
     * Same again, with all three params set in order.
     */
    public void eventReportNormal(String event_name, String arg1, String arg2, String arg3) {
        if (TextUtils.isEmpty(event_name)) {
            return;
        }
        synchronized(eventCache) {
            EventData eventDataItem = new EventData(event_name, System.currentTimeMillis());
            eventDataItem.setParam1(arg1);
            eventDataItem.setParam2(arg2);
            eventDataItem.setParam3(arg3);
            eventCache.add(eventDataItem);
            if (eventCache.size() > 1000) {
                eventCache.remove(0);
            }
        }
        reportCachedEvents(CommonData.getInstance().getUserId(), false);
    }

    public void eventReportPurchase(String orderId, String product, long purchaseTime, String purchaseToken, String productType) {
        eventReportPurchase(orderId, product, purchaseTime, purchaseToken, productType, "");
    }

    public void eventReportPurchase(String orderId, String product, long purchaseTime, String purchaseToken, String productType, String deviceAppsflyerId) {
        if (EnjoyLog.debug) {
            EnjoyLog.debug("orderId：" + orderId + "productId：" + product + "purchaseTime：" + purchaseTime + "purchaseToken：" + purchaseToken);
        }
        HashMap<String, String> map = new HashMap<>(15);
        map.put("userPseudoId", userPseudoId);
        // "inapp" maps to "1" and any other type maps to "2". A null productType throws
        // NullPointerException.
        map.put("productType", productType.equals("inapp") ? "1" : "2");
        map.put("orderId", orderId);
        map.put("productId", product);
        map.put("purchaseTime", String.valueOf(purchaseTime));
        map.put("purchaseToken", purchaseToken);
        map.put("appsflyer_id", deviceAppsflyerId);
        map.put("uuId", CommonData.getInstance().getDeviceUuid());
        map.put("channelname", CommonData.getInstance().getChannel());
        map.put("lang", CommonData.getInstance().getLang());
        map.put("versionName", CommonData.getInstance().getAppVersion());
        map.put("pkgName", CommonData.getInstance().getPackageName());
        map.put("deviceUuid", deviceUuid);
        String url = buyBaseUrl + "/googlePay/purchaseReport.html?osType=1";
        String uuid = CommonData.getInstance().getDeviceUuid();
        // Unlike the history report, this one is not parked when the uuid is missing; it is
        // dropped after logging.
        if (TextUtils.isEmpty(uuid)) {
            EnjoyLog.error("uuid is empty，please check it");
            return;
        }
        event(url, map, new ServerResponseCallback() {
            @Override
            public void onSuccess(String responseBody) {
                super.onSuccess(responseBody);
                // Success marks the "subs" history as uploaded, whatever productType was sent.
                ToolPreference.setGpHistoryUploaded("subs");
                ToolPreference.removeJson("Purchase");
            }

            @Override
            public void onError(int responseCode, String errorMsg) {
                super.onError(responseCode, errorMsg);
                EnjoyLog.error("eventReportPurchase error! responseCode:" + responseCode + ",errorMsg:" + errorMsg);
            }
        });
    }

    public void eventReportPurchaseHistory(List<FormatHistory> history, String productType, boolean needCheck) {
        eventReportPurchaseHistory(history, productType, needCheck, "");
    }

    /**
     * productType of the latest history report, read by its success callback and by the
     * registration replay.
     */
    public String purchaseType;

    public void eventReportPurchaseHistory(List<FormatHistory> history, String productType, boolean ignoreFilter, String deviceAppsflyerId) {
        if (history == null || history.isEmpty()) {
            return;
        }
        String historyString = JsonUtil.toJson(history);
        // A type already marked as uploaded is skipped unless ignoreFilter is true. The
        // three-argument overload passes its needCheck flag into this position.
        if (ToolPreference.isGpHistoryUpload(productType) && !ignoreFilter) {
            return;
        }
        // Assigned before the uuid check, so a parked history report marks the right type when it
        // is replayed, unless a later call has changed the value in between.
        purchaseType = productType;
        EnjoyLog.debug("历史订单数据：" + historyString);
        HashMap<String, String> map = new HashMap<>(10);
        map.put("purchaseHistoryData", historyString);
        map.put("userPseudoId", userPseudoId);
        map.put("productType", productType.equals("inapp") ? "1" : "2");
        map.put("appsflyer_id", deviceAppsflyerId);
        map.put("uuId", CommonData.getInstance().getDeviceUuid());
        map.put("channelname", CommonData.getInstance().getChannel());
        map.put("lang", CommonData.getInstance().getLang());
        map.put("versionName", CommonData.getInstance().getAppVersion());
        map.put("pkgName", CommonData.getInstance().getPackageName());
        map.put("deviceUuid", deviceUuid);
        String url = buyBaseUrl + "/googlePay/purchaseHistoryRecordReport.html?osType=1";
        String uuid = CommonData.getInstance().getDeviceUuid();
        if (TextUtils.isEmpty(uuid)) {
            if (pendingRequests != null) {
                pendingRequests.put(url, map);
            }
            EnjoyLog.error("history->uuid is empty，please check it");
            return;
        }
        event(url, map, new ServerResponseCallback() {
            @Override
            public void onSuccess(String responseBody) {
                super.onSuccess(responseBody);
                ToolPreference.setGpHistoryUploaded(purchaseType);
                ToolPreference.removeJson("PurchaseHistoryList");
            }

            @Override
            public void onError(int responseCode, String errorMsg) {
                super.onError(responseCode, errorMsg);
                EnjoyLog.error("eventReportPurchaseHistory error! responseCode:" + responseCode + ",errorMsg:" + errorMsg);
            }
        });
    }

    /**
     * 同步上报
     */
    public boolean eventReportSync(String uid, List<EventData> eventDataList) {
        if (EnjoyLog.debug) {
            EnjoyLog.debug("eventReportSync->" + JsonUtil.toJson(eventDataList));
        }
        // Builds the same payload as reportEventData but returns eventSync's result. It returns
        // false when there is no uuid.
        HashMap<String, String> map = new HashMap<>(5);
        map.put("userId", uid == null ? "" : uid);
        map.put("uuId", CommonData.getInstance().getDeviceUuid());
        map.put("deviceUuid", deviceUuid);
        map.put("eventData", JsonUtil.toJson(eventDataList));
        String url = "/clientEvent/eventDataReport.html?osType=1";
        String uuid = CommonData.getInstance().getDeviceUuid();
        if (TextUtils.isEmpty(uuid)) {
            EnjoyLog.error("uuid is empty，please check it");
            return false;
        }
       return eventSync(url, map);
    }

    public void getReferrerInfo(ReferrerInfoListener listener) {
    }

    public void setEventCacheCount(int count) {
        // Values below 1 are clamped. Example: 0 or -3 becomes 1.
        eventCacheLimit = count < 1 ? 1 : count;
    }

    public int getServerVersion() {
        return serverVersion;
    }

    public String getBasePath() {
        return ".videoshowsta/";
    }

    public Context getContext() {
        return context;
    }

    /**
     * SOURCE retention means the annotation is dropped at compile time, and the constants are used
     * as plain ints.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SERVER_VERSION {
        /**
         * 测试服务器
         */
        int VERSION_TEST = 1;
        /**
         * 正式服务器
         */
        int VERSION_RELEASE = 2;

        /**
         * 正式服务器-中国
         */
        int VERSION_RELEASE_CN = 3;
    }

    public void resetStartTime() {
        // Restarts the same start time that init sets.
        CommonData.getInstance().setStartTime();
    }

    public void setExternalUuid(String deviceUuid) {
        // An empty value is ignored, so an earlier external id is kept.
        if (!TextUtils.isEmpty(deviceUuid)) {
            this.deviceUuid = deviceUuid;
        }
    }

    public void setUserPseudoId(String pseudoId) {
        if (!TextUtils.isEmpty(pseudoId)) {
            this.userPseudoId = pseudoId;
        }
    }

    public String deviceAdId;
    public String userPseudoId;
    public String deviceUuid;

    public void eventReportGpInstallReferrer(String userPseudoId) {
        // Once the referrer flag is stored, every later call returns here.
        if (ToolPreference.isGpInstallReferrer()) {
            return;
        }
        if (!TextUtils.isEmpty(userPseudoId)) {
            this.userPseudoId = userPseudoId;
        }
        HashMap<String, String> map = new HashMap<>(10);
        map.put("uuId", CommonData.getInstance().getDeviceUuid());
        map.put("userId", CommonData.getInstance().getUserId());
        map.put("lang", CommonData.getInstance().getLang());
        map.put("channelName", CommonData.getInstance().getChannel());
        map.put("appVersion", CommonData.getInstance().getAppVersion());
        map.put("pkgName", CommonData.getInstance().getPackageName());
        map.put("userPseudoId", this.userPseudoId);
        map.put("deviceAdId", deviceAdId);
        map.put("deviceUuid", deviceUuid);

        String url = "/clientDevice/upDeviceUtmSource.html?osType=1";
        String uuid = CommonData.getInstance().getDeviceUuid();
        // Parked for replay, as the active report is. The registration replay then rebuilds the
        // map instead of reusing this one.
        if (TextUtils.isEmpty(uuid)) {
            if (pendingRequests != null) {
                pendingRequests.put(url, map);
            }
            EnjoyLog.error("referrer->uuid is empty，please check it");
            return;
        }
        event(url, map, new ServerResponseCallback() {
            @Override
            public void onSuccess(String responseBody) {
                super.onSuccess(responseBody);
                // The flag is set only on success, so a failed report is sent again on the next
                // call.
                ToolPreference.setGpInstallReferrer();
            }

            @Override
            public void onError(int responseCode, String errorMsg) {
                super.onError(responseCode, errorMsg);
                EnjoyLog.error("eventReportUpDeviceUtmSource error! responseCode:" + responseCode + ",errorMsg:" + errorMsg);
            }
        });
    }

    /**
     * 立即上报本地缓存数据
     */
    public void flushEventReport() {
        // Forces a batch regardless of size. It still does nothing when the cache is empty, an
        // upload is running, or there is no uuid.
        reportCachedEvents(CommonData.getInstance().getUserId(), true);
    }

    /**
     * 获取设备uuid，本地没有时生成
     */
    public String getUuid(boolean fromExternal) {
        // Prefers the uuid already in CommonData. Otherwise it falls back to the same field,
        // stored-data and generate order that registration uses, then stores the result in
        // CommonData.
        String externalUuid = CommonData.getInstance().getDeviceUuid();
        if (!TextUtils.isEmpty(externalUuid)) {
            return externalUuid;
        }
        if (TextUtils.isEmpty(uuid)) {
            CommonData.getInstance().loadData(context);
            uuid = CommonData.getInstance().getDeviceUuid();
            if (TextUtils.isEmpty(uuid)) {
                uuid = DeviceUuidUtil.generateDeviceUuid(context);
            }
        }
        if (!TextUtils.isEmpty(uuid)) {
            CommonData.getInstance().setDeviceUuid(uuid);
        }
        return uuid;
    }

    /**
     * Shared batch sender. eventData carries the list serialized to JSON, and userId becomes ""
     * when it is null.
     */
    public final void reportEventData(String userId, List<EventData> cacheList, ServerResponseCallback callback) {
        HashMap<String, String> map = new HashMap<>(5);
        map.put("userId", userId == null ? "" : userId);
        map.put("uuId", CommonData.getInstance().getDeviceUuid());
        map.put("deviceUuid", deviceUuid);
        map.put("eventData", JsonUtil.toJson(cacheList));
        String url = "/clientEvent/eventDataReport.html?osType=1";
        String uuid = CommonData.getInstance().getDeviceUuid();
        // With no uuid it returns without sending and without calling the callback.
        if (TextUtils.isEmpty(uuid)) {
            EnjoyLog.error("uuid is empty，please check it");
            return;
        }
        event(url, map, callback);
    }
}
