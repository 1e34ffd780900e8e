/*
 * Maps each kind of HTTP request to its URL string, which it takes from YZHTTPURL. Callers choose
 * a subclass instance and read urlString. The getter's when expression dispatches on the concrete
 * type and reads the matching YZHTTPURL member. For the two data classes, it instead calls a
 * YZHTTPURL function with the instance's useHostType. Nearly all subclasses are stateless
 * singleton objects; only RestoreVerifyHistoryReport and PayVerifyReport carry a value.
 */
package com.jalvomex.editor.slideshow.songs.record.album.network.http

sealed class RequestUrlType {

    /**
     * Computed on every read and never cached, so any change YZHTTPURL makes to the returned
     * values shows up on the next access. The when has no else branch and is exhaustive only
     * because the class is sealed. Adding a subclass without a matching branch here stops
     * compilation, which keeps every request type tied to a URL. Branch targets do not always
     * follow the subclass name: MusicTypeListUrl reads getMusicTypeListUrl and
     * PayReportTokenReport reads payReportToken. To find a URL, search by this mapping rather than
     * by name.
     */
    val urlString: String
        get() = when (this) {
            is PriceReportUrl -> YZHTTPURL.priceReportUrl
            is AppsFlyerReportUrl -> YZHTTPURL.appsFlyerReportUrl
            is PayVerifyUrl -> YZHTTPURL.payVerifyUrl
            is RestoreVerifyHistoryReport -> YZHTTPURL.restoreVerifyHistoryReport(useHostType)
            is ImeiVerifyUrl -> YZHTTPURL.imeiVerifyUrl
            is NewUserInfoUrl -> YZHTTPURL.newUserInfoUrl
            is UpdateStartTimeByIdUrl -> YZHTTPURL.updateStartTimeByIdUrl
            is ResetImageCountByIdUrl -> YZHTTPURL.resetImageCountByIdUrl
            is GetFreeImageUrl -> YZHTTPURL.getFreeImageUrl
            is UpdateImageNumberByIdUrl -> YZHTTPURL.updateImageNumberByIdUrl
            is AddUserExcitationCount -> YZHTTPURL.addUserExcitationCount
            is ThemePackageTitleUrl -> YZHTTPURL.themePackageTitleUrl
            is ThemeContentUrl -> YZHTTPURL.themeContentUrl
            is ThemePackageListUrl -> YZHTTPURL.themePackageListUrl
            is MaterialReportUrl -> YZHTTPURL.materialReportUrl
            is HomeTopAdvertUrl -> YZHTTPURL.homeTopAdvertUrl
            is NewMaterialTypeListUrl -> YZHTTPURL.newMaterialTypeListUrl
            is NewMaterialMaterialListUrl -> YZHTTPURL.newMaterialMaterialListUrl
            is NewMaterialSingleMaterialUrl -> YZHTTPURL.newMaterialSingleMaterialUrl
            is NewMaterialTagListUrl -> YZHTTPURL.newMaterialTagListUrl
            is NewMaterialTypeMaterialListUrl -> YZHTTPURL.newMaterialTypeMaterialListUrl
            is CreateUserIdUrl -> YZHTTPURL.createUserIdUrl
            is ActiveUserUrl -> YZHTTPURL.activeUserUrl
            is RegisterNewDevice -> YZHTTPURL.registerNewDeviceUrl
            is AppConfigResourceUrl -> YZHTTPURL.appConfigResourceUrl
            is EventDataReportUrl -> YZHTTPURL.eventDataReportUrl
            is ActiveDeviceReportUrl -> YZHTTPURL.activeDeviceReportUrl
            is AsaUploadDeviceMessageUrl -> YZHTTPURL.asaUploadDeviceMessageUrl
            is DeepLinkVerifyUserUrl -> YZHTTPURL.deepLinkVerifyUserUrl
            is CountryCodeUrl -> YZHTTPURL.countryCodeUrl
            is GetPrivacyCollectionNew -> YZHTTPURL.getPrivacyCollectionNew
            is PointsGetPointIdUrl -> YZHTTPURL.pointsGetPointIdUrl
            is PointsGetPointBalance -> YZHTTPURL.pointsGetPointBalance
            is PointsGetPointTaskConfig -> YZHTTPURL.pointsGetPointTaskConfig
            is PointsGetPointFunctionConfig -> YZHTTPURL.pointsGetPointFunctionConfig
            is PointsAddTaskPoint -> YZHTTPURL.pointsAddTaskPoint
            is PointsConsumeUnAiReducePoint -> YZHTTPURL.pointsConsumeUnAiReducePoint
            is PointsGetPointDetail -> YZHTTPURL.pointsGetPointDetail
            is PointsConfirmMidAiPointInfo -> YZHTTPURL.pointsConfirmMidAiPointInfo
            is PointsCompensateMidAiPointInfo -> YZHTTPURL.pointsCompensateMidAiPointInfo
            is PointsChangeData -> YZHTTPURL.pointsChangeData
            is PointsDoAuditUserAddPoint -> YZHTTPURL.pointsDoAuditUserAddPoint
            is MusicTypeListUrl -> YZHTTPURL.getMusicTypeListUrl
            is MusicListUrl -> YZHTTPURL.getMusicListUrl
            is SoundTypeListUrl -> YZHTTPURL.getSoundTypeListUrl
            is SoundListUrl -> YZHTTPURL.getSoundListUrl
            is TransitionTypeListUrl -> YZHTTPURL.getTransitionTypeListUrl
            is TransitionListUrl -> YZHTTPURL.getTransitionListUrl
            is ReportRegistToken -> YZHTTPURL.reportRegistTokenUrl
            is ReportBadgeNumberUrl -> YZHTTPURL.reportBadgeNumberUrl
            is ClickPushDataReport -> YZHTTPURL.clickPushDataReport
            is ReportGetTypeListUrl -> YZHTTPURL.getReportTypeListUrl
            is ReportGetUploadTokenUrl -> YZHTTPURL.getReportUploadTokenUrl
            is ReportFeedBackRecordUrl -> YZHTTPURL.reportFeedBackRecordUrl
            is PayVerifyReport -> YZHTTPURL.payVerifyReport(useHostType)
            is PointsGetSkuProductsList -> YZHTTPURL.pointsGetSkuProductsList
            is PayReportTokenReport -> YZHTTPURL.payReportToken
        }

    /**
     * Each object is a single shared instance, so a request type compares equal only to itself,
     * and the is-check in urlString matches it directly.
     */
    object PriceReportUrl : RequestUrlType()

    object AppsFlyerReportUrl : RequestUrlType()

    object PayVerifyUrl : RequestUrlType()

    /**
     * useHostType defaults to 1 and is passed unchanged to YZHTTPURL.restoreVerifyHistoryReport.
     * RestoreVerifyHistoryReport() and RestoreVerifyHistoryReport(1) are equal data-class values
     * and yield the same call. A different Int gives a distinct instance and whatever URL that
     * function returns for it.
     */
    data class RestoreVerifyHistoryReport(val useHostType: Int = 1) : RequestUrlType()

    object ImeiVerifyUrl : RequestUrlType()

    object NewUserInfoUrl : RequestUrlType()

    object UpdateStartTimeByIdUrl : RequestUrlType()

    object ResetImageCountByIdUrl : RequestUrlType()

    object GetFreeImageUrl : RequestUrlType()

    object UpdateImageNumberByIdUrl : RequestUrlType()

    object AddUserExcitationCount : RequestUrlType()

    object ThemePackageTitleUrl : RequestUrlType()

    object ThemeContentUrl : RequestUrlType()

    object ThemePackageListUrl : RequestUrlType()

    object MaterialReportUrl : RequestUrlType()

    object HomeTopAdvertUrl : RequestUrlType()

    object NewMaterialTypeListUrl : RequestUrlType()

    object NewMaterialMaterialListUrl : RequestUrlType()

    object NewMaterialSingleMaterialUrl : RequestUrlType()

    object NewMaterialTagListUrl : RequestUrlType()

    object NewMaterialTypeMaterialListUrl : RequestUrlType()

    object CreateUserIdUrl : RequestUrlType()

    object ActiveUserUrl : RequestUrlType()

    /**
     * Unlike most neighbours, this name has no Url suffix, but it resolves to
     * YZHTTPURL.registerNewDeviceUrl.
     */
    object RegisterNewDevice : RequestUrlType()

    object AppConfigResourceUrl : RequestUrlType()

    object EventDataReportUrl : RequestUrlType()

    object ActiveDeviceReportUrl : RequestUrlType()

    object AsaUploadDeviceMessageUrl : RequestUrlType()

    object DeepLinkVerifyUserUrl : RequestUrlType()

    object CountryCodeUrl : RequestUrlType()

    object GetPrivacyCollectionNew : RequestUrlType()

    /**
     * The Points-prefixed objects each map one-to-one onto a YZHTTPURL property of the same name
     * with a lowercase first letter.
     */
    object PointsGetPointIdUrl : RequestUrlType()

    object PointsGetPointBalance : RequestUrlType()

    object PointsGetPointTaskConfig : RequestUrlType()

    object PointsGetPointFunctionConfig : RequestUrlType()

    object PointsAddTaskPoint : RequestUrlType()

    object PointsConsumeUnAiReducePoint : RequestUrlType()

    object PointsGetPointDetail : RequestUrlType()

    object PointsConfirmMidAiPointInfo : RequestUrlType()

    object PointsCompensateMidAiPointInfo : RequestUrlType()

    object PointsChangeData : RequestUrlType()

    object PointsDoAuditUserAddPoint : RequestUrlType()

    /**
     * The music, sound and transition list types read YZHTTPURL members that carry a get prefix
     * the subclass names lack, for example getMusicListUrl for MusicListUrl.
     */
    object MusicTypeListUrl : RequestUrlType()

    object MusicListUrl : RequestUrlType()

    object SoundTypeListUrl : RequestUrlType()

    object SoundListUrl : RequestUrlType()

    object TransitionTypeListUrl : RequestUrlType()

    object TransitionListUrl : RequestUrlType()

    object ReportRegistToken : RequestUrlType()

    object ReportBadgeNumberUrl : RequestUrlType()

    object ClickPushDataReport : RequestUrlType()

    /**
     * Word order flips in the mapping: ReportGetTypeListUrl reads getReportTypeListUrl, and
     * ReportGetUploadTokenUrl reads getReportUploadTokenUrl.
     */
    object ReportGetTypeListUrl : RequestUrlType()

    object ReportGetUploadTokenUrl : RequestUrlType()

    object ReportFeedBackRecordUrl : RequestUrlType()

    /**
     * Like RestoreVerifyHistoryReport, this holds a useHostType that defaults to 1 and is
     * forwarded to YZHTTPURL.payVerifyReport. It is a separate type from PayVerifyUrl, which reads
     * a plain property and takes no argument.
     */
    data class PayVerifyReport(val useHostType: Int = 1) : RequestUrlType()

    object PointsGetSkuProductsList : RequestUrlType()

    /**
     * Maps to YZHTTPURL.payReportToken; the Report suffix here has no counterpart in the target
     * name.
     */
    object PayReportTokenReport : RequestUrlType()
}
