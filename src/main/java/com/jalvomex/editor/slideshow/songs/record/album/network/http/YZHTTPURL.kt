/*
 * Builds backend endpoint URLs by appending a fixed path to a base host, and each base host is
 * chosen from two mutable flags. Every property is a getter, so each read reselects the host from
 * the current flags and rebuilds the string; nothing is cached, and changing a flag affects every
 * later read. Most base hosts are passed through ServerSetting.url before the path is appended, so
 * the path is joined to whatever that call returns. Endpoint properties depend only on their base
 * host property, and the two functions near the end pick the base host from an integer argument.
 */
package com.jalvomex.editor.slideshow.songs.record.album.network.http

import com.jalvomex.editor.slideshow.songs.record.album.network.config.ServerSetting

object YZHTTPURL {
    /**
     * Every three-way host getter tests this flag first, so when it is true the debug host is
     * returned and isChinaLand is never consulted.
     */
    var serviceIsDebug: Boolean = false 
    
    /**
     * Only some hosts read this flag: the analytics, mobile analytics, magicut, purchase, API,
     * free-time and new-material hosts. The video-show, push, CN-only analytics, music, app and
     * points-detail hosts ignore it.
     */
    var isChinaLand: Boolean = false 

    /**
     * A compile-time constant, so neither flag nor ServerSetting.url affects it, unlike every
     * other URL here.
     */
    const val PIXABAY_SEARCH_URL = "https://pixabay.com/api/"

    /**
     * Selection order is debug, then China, then default. For example, serviceIsDebug false with
     * isChinaLand true yields the cn-analytics host. The chosen base carries the version path with
     * no trailing slash, so endpoints appended to it start with a slash.
     */
    val enjoyAnalyticHostUrl: String
        get() {
            return ServerSetting.url(if (serviceIsDebug) {
                "https://sit-analytics.studio-b.example/vsAnalytics/1.0.1"
            } else if (isChinaLand) {
                "https://cn-analytics.studio-c.example/vsAnalytics/1.0.1"
            } else {
                "https://analytics.studio-b.example/vsAnalytics/1.0.1"
            })
        }

    /**
     * Same selection rules as enjoyAnalyticHostUrl but with different hosts. Only the feedback and
     * upload-token endpoints are built on it.
     */
    val enjoyMobiAnalyticHostUrl: String
        get() {
            return ServerSetting.url(if (serviceIsDebug) {
                "https://sit-analytics.studio-a.example/vsAnalytics/1.0.1"
            } else if (isChinaLand) {
                "https://cn-analytics.studio-e.example/vsAnalytics/1.0.1"
            } else {
                "https://analytics.studio-f.example/vsAnalytics/1.0.1"
            })
        }

    /**
     * Only two choices, debug or the CN host, whatever isChinaLand holds. Both end with a slash,
     * so getPrivacyCollectionNew appends a path without a leading one.
     */
    val enjoyAnalyticHostUrlOnlyCN: String
        get() {
            return ServerSetting.url(if (serviceIsDebug) {
                "https://sit-analytics.studio-b.example/vsAnalytics/"
            } else {
                "https://cn-analytics.studio-e.example/vsAnalytics/"
            })
        }

    /**
     * Bare host with no path prefix. The transition endpoints therefore add their own zone version
     * segment, while homeTopAdvertUrl does not.
     */
    val videoShowHostUrl: String
        get() {
            return ServerSetting.url(if (serviceIsDebug) {
                "https://sit-api.studio-a.example"
            } else {
                "https://api.studio-a.example"
            })
        }

    /**
     * Base for the theme, favor, user-creation, user-activation and abtesting endpoints. Note that
     * the debug branch uses a different scheme from the other two.
     */
    val magicutHostUrl: String
        get() {
            return ServerSetting.url(if (serviceIsDebug) {
                "http://test.studio-d.example"
            } else if (isChinaLand) {
                "https://camera.studio-c.example"
            } else {
                "https://camera.studio-d.example"
            })
        }

    /**
     * Also the fallback base in restoreVerifyHistoryReport and payVerifyReport whenever
     * useHostType is neither 2 nor 3.
     */
    val iapDomainOnlineHostUrl: String
        get() {
            return ServerSetting.url(if (serviceIsDebug) {
                "https://sit-buy.studio-b.example/zone/1.0.1"
            } else if (isChinaLand) {
                "https://cn-ios-buy.studio-c.example/zone/1.0.1"
            } else {
                "https://buy.studio-b.example/zone/1.0.1"
            })
        }

    val enjoyApiHostUrl: String
        get() {
            return ServerSetting.url(if (serviceIsDebug) {
                "https://sit-apis.studio-b.example/zone/1.0.1"
            } else if (isChinaLand) {
                "https://cn-apis.studio-c.example/zone/1.0.1"
            } else {
                "https://apis.studio-b.example/zone/1.0.1"
            })
        }

    /**
     * Base for the free-usage counters and for host choice 3 of the two verification functions.
     */
    val freeTimeHostUrl: String
        get() {
            return ServerSetting.url(if (serviceIsDebug) {
                "https://sit-apis.studio-a.example/zone/1.0.1"
            } else if (isChinaLand) {
                "https://cn-apis.studio-e.example/zone/1.0.1"
            } else {
                "https://apis.studio-a.example/zone/1.0.1"
            })
        }

    /**
     * Its debug and default hosts match freeTimeHostUrl, and only the China branch points
     * elsewhere, so the two cannot be merged without changing China behaviour.
     */
    val newMaterialHostUrl: String
        get() {
            return ServerSetting.url(if (serviceIsDebug) {
                "https://sit-apis.studio-a.example/zone/1.0.1"
            } else if (isChinaLand) {
                "https://cn-apis.studio-c.example/zone/1.0.1"
            } else {
                "https://apis.studio-a.example/zone/1.0.1"
            })
        }

    /**
     * Ends with a slash, and the three push endpoints below append paths without a leading slash.
     * Changing either side alone would produce a double or a missing separator.
     */
    val notificationHost: String
        get() {
            return ServerSetting.url(if (serviceIsDebug) {
                "https://sit-push.studio-f.example/vsPush/1.0.1/"
            } else {
                "https://push.studio-b.example/vsPush/1.0.1/"
            })
        }

    /**
     * Each access reads iapDomainOnlineHostUrl again, so the flags and ServerSetting.url are
     * re-evaluated on every call.
     */
    val priceReportUrl: String
        get() {
            return iapDomainOnlineHostUrl + "/iosPayClient/iosPriceReport.htm?osType=1"
        }

    val appsFlyerReportUrl: String
        get() {
            return iapDomainOnlineHostUrl + "/iosPayClient/iosAppsflyerReport.htm?osType=1"
        }

    val payVerifyUrl: String
        get() {
            return iapDomainOnlineHostUrl + "/iosPayClient/payVerify.htm?osType=1"
        }

    val imeiVerifyUrl: String
        get() {
            return iapDomainOnlineHostUrl + "/iosPayClient/imeiVerify.htm?osType=1"
        }

    val payReportToken: String
        get() {
            return iapDomainOnlineHostUrl + "/iosPayClient/payReportToken.html?osType=1"
        }

    val newUserInfoUrl: String
        get() {
            return enjoyApiHostUrl + "/appsflyer/getNewUserInfo.htm?osType=1"
        }

    val updateStartTimeByIdUrl: String
        get() {
            return freeTimeHostUrl + "/appsflyer/upStartTimeById.htm?osType=1"
        }

    val resetImageCountByIdUrl: String
        get() {
            return freeTimeHostUrl + "/appsflyer/upAppsflyerById.htm?osType=1"
        }

    val getFreeImageUrl: String
        get() {
            return freeTimeHostUrl + "/appsflyer/getAppsflyer.htm?osType=1"
        }

    val updateImageNumberByIdUrl: String
        get() {
            return freeTimeHostUrl + "/appsflyer/upImgNumberById.htm?osType=1"
        }

    val addUserExcitationCount: String
        get() {
            return freeTimeHostUrl + "/appsflyer/addExcitationNumber.htm?osType=1"
        }

    /**
     * The theme-package title and list endpoints share a resource name but use different API
     * version segments, v1.0.1 and v1.0.4.
     */
    val themePackageTitleUrl: String
        get() {
            return magicutHostUrl + "/appMagicCutApi/v1.0.1/themePackage"
        }

    val themeContentUrl: String
        get() {
            return magicutHostUrl + "/appMagicCutApi/v1.0.1/theme"
        }

    val themePackageListUrl: String
        get() {
            return magicutHostUrl + "/appMagicCutApi/v1.0.4/themePackage"
        }

    val materialReportUrl: String
        get() {
            return magicutHostUrl + "/appMagicCutApi/v1.0.1/favor"
        }

    val homeTopAdvertUrl: String
        get() {
            return videoShowHostUrl + "/videoshow/api/v2/config"
        }

    val newMaterialTypeListUrl: String
        get() {
            return newMaterialHostUrl + "/pipNewClient/getTypeList.html?osType=1"
        }

    val newMaterialMaterialListUrl: String
        get() {
            return newMaterialHostUrl + "/pipNewClient/getMaterialList.html?osType=1"
        }

    val newMaterialSingleMaterialUrl: String
        get() {
            return newMaterialHostUrl + "/pipNewClient/getMaterial.html?osType=1"
        }

    val newMaterialTagListUrl: String
        get() {
            return newMaterialHostUrl + "/pipNewClient/getTagList.html?osType=1"
        }

    val newMaterialTypeMaterialListUrl: String
        get() {
            return newMaterialHostUrl + "/pipNewClient/getTypeMaterialList.html?osType=1"
        }

    val createUserIdUrl: String
        get() {
            return magicutHostUrl + "/appCameraApi/createuserid"
        }

    val activeUserUrl: String
        get() {
            return magicutHostUrl + "/appCameraApi/activeuser"
        }

    /**
     * Uses version segment v1.0.0, unlike the other magicut endpoints.
     */
    val appConfigResourceUrl: String
        get() {
            return magicutHostUrl + "/appMagicCutApi/v1.0.0/abtesting"
        }

    val eventDataReportUrl: String
        get() {
            return enjoyAnalyticHostUrl + "/clientEvent/eventDataReport.html?osType=1"
        }

    val registerNewDeviceUrl: String
        get() {
            return enjoyAnalyticHostUrl + "/clientDevice/registerNewDevice.html?osType=1"
        }

    val activeDeviceReportUrl: String
        get() {
            return enjoyAnalyticHostUrl + "/clientDevice/activeDeviceReport.html?osType=1"
        }

    val asaUploadDeviceMessageUrl: String
        get() {
            return enjoyApiHostUrl + "/campaignPage/iosAdsCampaign.htm?osType=1"
        }

    /**
     * A fixed host, independent of both flags but still passed through ServerSetting.url. Only
     * deepLinkVerifyUserUrl uses it.
     */
    private val enjoyAppHostUrl get() = ServerSetting.url("https://studio-a.example")

    val deepLinkVerifyUserUrl: String
        get() {
            return enjoyAppHostUrl + "/1.0.1/deep/verifyUserInfo.htm?osType=1"
        }

    val countryCodeUrl: String
        get() {
            return enjoyApiHostUrl + "/shuffleClient/getCountryCode.htm?osType=1"
        }

    /**
     * No leading slash, because notificationHost already ends with one.
     */
    val reportRegistTokenUrl: String
        get() {
            return notificationHost + "pushClient/reportRegistToken.html?osType=1"
        }

    val reportBadgeNumberUrl: String
        get() {
            return notificationHost + "pushClient/reportTokenBadgeNumber.html?osType=1"
        }

    val clickPushDataReport: String
        get() {
            return notificationHost + "pushClient/pushDataReport.html?osType=1"
        }

    /**
     * Carries no query string, and the path ends with a slash.
     */
    val getPrivacyCollectionNew: String
        get() {
            return enjoyAnalyticHostUrlOnlyCN + "privacyCollectionClient/getPrivacyCollectionNew/"
        }

    val getReportTypeListUrl: String
        get() {
            return enjoyMobiAnalyticHostUrl + "/feedbackRecordClient/getReportTypeList.html?osType=1"
        }

    val getReportUploadTokenUrl: String
        get() {
            return enjoyMobiAnalyticHostUrl + "/qiniu/getUploadToken.html?osType=1"
        }

    val reportFeedBackRecordUrl: String
        get() {
            return enjoyMobiAnalyticHostUrl + "/feedbackRecordClient/reportFeedBackRecord.html?osType=1"
        }

    /**
     * Returned as is, without ServerSetting.url, and it ignores isChinaLand. Nothing else in this
     * object uses it as a base.
     */
    val pointsDetailHostUrl: String
        get() {
            return if (serviceIsDebug) {
                "https://sit-m.studio-f.example"
            } else {
                "https://m.studio-f.example"
            }
        }

    val pointsGetPointIdUrl: String
        get() {
            return enjoyApiHostUrl + "/point/user/getNewUserPointInfo.htm?osType=1"
        }

    val pointsGetPointBalance: String
        get() {
            return enjoyApiHostUrl + "/point/user/getPointBalanceInfo.htm?osType=1"
        }

    val pointsGetPointTaskConfig: String
        get() {
            return enjoyApiHostUrl + "/point/task/getTaskUserPointConfig.htm?osType=1"
        }

    val pointsGetPointFunctionConfig: String
        get() {
            return enjoyApiHostUrl + "/point/consume/getConsumePointConfig.htm?osType=1"
        }

    val pointsAddTaskPoint: String
        get() {
            return enjoyApiHostUrl + "/point/task/doAddTaskPoint.htm?osType=1"
        }

    val pointsConsumeUnAiReducePoint: String
        get() {
            return enjoyApiHostUrl + "/point/consume/doUnAIReducePoint.htm?osType=1"
        }

    val pointsGetPointDetail: String
        get() {
            return enjoyApiHostUrl + "/point/detail/getDetailByPointId.htm?osType=1"
        }

    val pointsConfirmMidAiPointInfo: String
        get() {
            return enjoyApiHostUrl + "/point/toMidAI/confirmPointInfo.htm?osType=1"
        }

    val pointsCompensateMidAiPointInfo: String
        get() {
            return enjoyApiHostUrl + "/point/toMidAI/compensatePointInfo.htm?osType=1"
        }

    val pointsChangeData: String
        get() {
            return enjoyApiHostUrl + "/point/user/doNewUserPurchaseData.htm?osType=1"
        }

    val pointsDoAuditUserAddPoint: String
        get() {
            return enjoyApiHostUrl + "/point/user/doAuditUserAddPoint.htm?osType=1"
        }

    /**
     * 恢复验证服务器
     */
    fun restoreVerifyHistoryReport(useHostType: Int = 1): String {
        // The purchase host is the default, which covers useHostType 1 and every value other than
        // 2 or 3, such as 0 or 5.
        var baseUrl = iapDomainOnlineHostUrl
        // For example, useHostType 2 swaps the base to enjoyApiHostUrl, and 3 swaps it to
        // freeTimeHostUrl, each chosen with the flags at call time.
        when (useHostType) {
            2 -> {
                baseUrl = enjoyApiHostUrl
            }

            3 -> {
                baseUrl = freeTimeHostUrl
            }
        }
        // The same path is appended whichever host was chosen, so only the host part varies with
        // useHostType.
        return "$baseUrl/iosPayClient/payVerifyHistoryReport.html?osType=1"
    }

    /**
     * 订阅验证服务器
     */
    fun payVerifyReport(useHostType: Int = 1): String {
        // Same host mapping as restoreVerifyHistoryReport: 2 for the API host, 3 for the free-time
        // host, anything else for the purchase host.
        var baseUrl = iapDomainOnlineHostUrl
        when (useHostType) {
            2 -> {
                baseUrl = enjoyApiHostUrl
            }

            3 -> {
                baseUrl = freeTimeHostUrl
            }
        }
        return "$baseUrl/iosPayClient/payVerifyReport.html?osType=1"
    }

    val pointsGetSkuProductsList: String
        get() {
            return iapDomainOnlineHostUrl + "/iosPayClient/getProductList.html?osType=1"
        }

    /**
     * A fixed host with no debug or China branch. It matches the default branch of
     * enjoyApiHostUrl, but the flags never change it.
     */
    private val musicApiHostUrl: String
        get() {
            return ServerSetting.url("https://apis.studio-b.example/zone/1.0.1")
        }

    val getMusicTypeListUrl: String
        get() {
            return musicApiHostUrl + "/musicClient/getMusicTypeList.htm?osType=1"
        }

    val getMusicListUrl: String
        get() {
            return musicApiHostUrl + "/musicClient/getMusics.htm?osType=1"
        }

    /**
     * Unlike the list endpoints, this one and getSoundDownloadUrl carry no query string.
     */
    val getMusicDownloadUrl: String
        get() {
            return musicApiHostUrl + "/musicClient/downloadMaterial.htm"
        }

    val getSoundTypeListUrl: String
        get() {
            return musicApiHostUrl + "/soundClient/getSoundTypeList.htm?osType=1"
        }

    val getSoundListUrl: String
        get() {
            return musicApiHostUrl + "/soundClient/getSounds.htm?osType=1"
        }

    val getSoundDownloadUrl: String
        get() {
            return musicApiHostUrl + "/soundClient/downloadMaterial.htm"
        }

    /**
     * Adds the zone version segment itself, because videoShowHostUrl has no path.
     */
    val getTransitionTypeListUrl: String
        get() {
            return videoShowHostUrl + "/zone/1.0.1/transClient/getTransTypeList.htm?osType=1"
        }

    val getTransitionListUrl: String
        get() {
            return videoShowHostUrl + "/zone/1.0.1/transClient/getTranss.htm?osType=1"
        }
}
