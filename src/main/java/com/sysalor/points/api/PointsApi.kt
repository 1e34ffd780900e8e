/*
 * Exposes the points, purchase and subscription backend calls as suspend functions that move their
 * work onto Dispatchers.IO. Most functions forward their arguments to ServerHelper and return its
 * result unchanged. Two functions build a parameter map themselves and send it through
 * EnjoyEncryptApi.encryptApi: autoPayPurchaseTrigger and bindRelatedPackage.
 * autoPayPurchaseTrigger first resolves the point id and then checks the response for retCode 2.
 * In that case it clears the stored point_id and notifies PointsLib through the shared
 * clearPointIdIfUserMissing helper.
 */
package com.sysalor.points.api

import com.sysalor.points.PointsLib
import com.sysalor.points.utils.SPUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

object PointsApi {
    /**
     * These paths are relative. Most carry osType=1 in their query, but the clientWebpay paths and
     * BIND_RELATED_PACKAGE do not; bindRelatedPackage sends osType as a request parameter instead.
     */
    const val GET_POINT_ID = "/point/user/getNewUserPointInfo.htm?osType=1"
    private const val GET_POINT_BALANCE = "/point/user/getPointBalanceInfo.htm?osType=1"
    private const val GET_POINT_TASK_CONFIG = "/point/task/getTaskUserPointConfig.htm?osType=1"
    private const val GET_FUNCTION_POINTS_CONFIGS = "/point/consume/getConsumePointConfig.htm?osType=1"
    private const val DO_COMP_VIP_SIGN_IN_POINT = "/point/task/doCompVIPSignInPoint.htm?osType=1"
    private const val DO_ADD_TASK_POINT = "/point/task/doAddTaskPoint.htm?osType=1"
    private const val DO_REDUCE_POINT = "/point/consume/doUnAIReducePoint.htm?osType=1"
    private const val GET_POINT_DETAIL = "/point/detail/getDetailByPointId.htm?osType=1"
    private const val GET_PRODUCT_POINTS_CONFIGS = "/googlePay/getProductList.html?osType=1"
    private const val GET_WEB_PRODUCT_POINTS_CONFIGS = "/clientWebpay/getProductList.html"
    private const val REPORT_PURCHASE = "/googlePay/purchaseReport.html?osType=1"
    private const val REPORT_HISTORY_PURCHASE = "/googlePay/purchaseHistoryRecordReport.html?osType=1"
    private const val DO_CHANGE_BINDING = "/point/user/doNewUserPurchaseData.htm?osType=1"
    private const val DO_AUDIT_USER_ADD_POINT = "/point/user/doAuditUserAddPoint.htm?osType=1"
    private const val GET_PURCHASES = "/point/pay/getPointVipList.html?osType=1"
    private const val GET_AUTO_PAY_PURCHASE_THRESHOLD =
        "/googlePay/getAutoPayPurchaseThreshold.html?osType=1"
    private const val AUTO_PAY_PURCHASE_TRIGGER =
        "/googlePay/autoPayPurchaseTrigger.html?osType=1"
    private const val QUERY_AUTO_PAY_PURCHASE_RESULT =
        "/googlePay/queryAutoPayPurchaseResult.html?osType=1"
    private const val CANCEL_SUBSCRIPTION = "/clientWebpay/cancelSubscription.html"
    private const val RESTORE_SUBSCRIPTION = "/point/pay/getPointVipList.html?osType=1"
    private const val BIND_RELATED_PACKAGE = "/point/user/bindRelatedPackage.htm"

    /**
     * 获取PointId
     */
    suspend fun getPointId(passivePointId: String = "", passivePkgType: String = "") =
        withContext(Dispatchers.IO) {
            ServerHelper.getPointId(
                passivePointId,
                passivePkgType
            )
        }

    /**
     * 获取积分余额信息
     */
    suspend fun getPointsBalance(enableViolationBan: Boolean = false) = withContext(Dispatchers.IO) {
        ServerHelper.getPointsBalance(enableViolationBan)
    }

    /**
     * 获取积分任务配置
     */
    suspend fun getPointTaskConfig() =
        withContext(Dispatchers.IO) { ServerHelper.getPointTaskConfig() }

    /**
     * 获取AI功能列表积分配置
     */
    suspend fun getFunctionPointsConfigs(isVip: Int? = null) = withContext(Dispatchers.IO) {
        ServerHelper.getFunctionPointsConfigs(isVip)
    }

    /**
     * This is the internal counterpart of getFunctionPointsConfigs and calls a separate
     * ServerHelper function. Unlike the public one, isVip has no default, so callers must pass it,
     * even if the value is null.
     */
    internal suspend fun getFunctionConfigs(isVip: Int?) =
        withContext(Dispatchers.IO) {
            ServerHelper.getFunctionConfigs(isVip)
        }

    /**
     * 获取全勤签到奖励
     */
    suspend fun doCompVIPSignInPoint(taskId: String) = withContext(Dispatchers.IO) {
        ServerHelper.doCompVIPSignInPoint(taskId)
    }

    /**
     * 增加任务积分
     */
    suspend fun doAddTaskPoint(taskId: String) =
        withContext(Dispatchers.IO) { ServerHelper.doAddTaskPoint(taskId) }

    /**
     * 消耗积分
     */
    suspend fun doReducePoint(consumeType: String) =
        withContext(Dispatchers.IO) { ServerHelper.doReducePoint(consumeType) }

    /**
     * 获取积分明细
     */
    suspend fun getPointDetail(pageSize: Int = 20, pageNum: Int = 1) =
        withContext(Dispatchers.IO) { ServerHelper.getPointDetail(pageSize, pageNum) }

    /**
     * 获取商品信息
     */
    suspend fun getProductPointsConfigs(productType: Int = 0, payType: Int = 50) =
        withContext(Dispatchers.IO) {
            // The defaults productType 0 and payType 50 are passed through unchanged. The same
            // defaults are repeated on getProductConfigs, so changing one set without the other
            // makes the two calls differ.
            ServerHelper.getProductPointsConfigs(productType, payType)
        }

    internal suspend fun getProductConfigs(productType: Int = 0, payType: Int = 50) =
        withContext(Dispatchers.IO) {
            ServerHelper.getProductConfigs(productType, payType)
        }

    /**
     * 获取网站商品信息
     */
    suspend fun getWebProductPointsConfigs(productType: Int = 0) =
        withContext(Dispatchers.IO) {
            ServerHelper.getWebProductPointsConfigs(productType)
        }

    internal suspend fun getWebProductConfigs(productType: Int = 0) =
        withContext(Dispatchers.IO) {
            ServerHelper.getWebProductConfigs(productType)
        }

    /**
     * 购买行为上报
     */
    suspend fun reportPurchase(
        orderId: String,
        productId: String,
        purchaseTime: String,
        purchaseToken: String,
        productType: Int = 2,
        userPseudoId: String,
        balanceThreshold: Int? = null
    ) =
        withContext(Dispatchers.IO) {
            // productType defaults to 2 here, while autoPayPurchaseTrigger defaults it to 1.
            // balanceThreshold is forwarded even when null.
            ServerHelper.reportPurchase(
                orderId,
                productId,
                purchaseTime,
                purchaseToken,
                productType,
                userPseudoId,
                balanceThreshold
            )
        }

    /**
     * 购买历史行为上报
     */
    suspend fun purchaseHistoryReport(
        purchaseHistoryData: String,
        userPseudoId: String
    ) =
        withContext(Dispatchers.IO) {
            ServerHelper.purchaseHistoryReport(purchaseHistoryData, userPseudoId)
        }

    /**
     * 切换账号调用接口
     */
    suspend fun doChangeBinding(purchaseHistoryData: String) =
        withContext(Dispatchers.IO) { ServerHelper.doChangeBinding(purchaseHistoryData) }

    /**
     * 审核用户增加积分
     */
    suspend fun doAuditUserAddPoint(account: String, pwd: String) =
        withContext(Dispatchers.IO) { ServerHelper.doAuditUserAddPoint(pwd, account) }

    /**
     * 查询历史购买订阅订单
     */
    suspend fun getPurchases() =
        withContext(Dispatchers.IO) { ServerHelper.getPurchases() }

    /**
     * 获取后台自动购买订阅商品配置
     */
    suspend fun getAutoPayPurchaseThreshold(purchaseToken: String = "", productId: String = "") =
        withContext(Dispatchers.IO) {
            ServerHelper.getAutoPayPurchaseThreshold(purchaseToken, productId)
        }

    /**
     * 后台自动购买订阅
     */
    suspend fun autoPayPurchaseTrigger(
        productId: String,
        purchaseToken: String,
        productType: Int = 1,
        purchaseTime: Long? = null,
        orderId: String = ""
    ) = withContext(Dispatchers.IO) {
        // This resolves to PointsApi.getPointId with both passive arguments empty. The nested
        // withContext stays on the IO dispatcher. If the point id is null, the whole call returns
        // null and no request is sent.
        val pointId = getPointId()
        if (pointId == null) null
        else {
            val params = mutableMapOf<String, String>()
            params["pointId"] = pointId
            params["productId"] = productId
            params["productType"] = productType.toString()
            params["purchaseToken"] = purchaseToken
            // purchaseTime is added only when it is non-null, as its decimal string form. When it
            // is null, the key is absent rather than sent empty.
            purchaseTime?.let {
                params["purchaseTime"] = it.toString()
            }
            // With the default orderId of "", no orderId key is sent at all. For example, passing
            // "A1" adds orderId=A1 to the map.
            if (orderId.isNotEmpty()) {
                params["orderId"] = orderId
            }
            // The map is sent through the encrypting client directly rather than through
            // ServerHelper. That is why this function does its own retCode check afterwards.
            val result =
                EnjoyEncryptApi.encryptApi(
                    AUTO_PAY_PURCHASE_TRIGGER,
                    params
                )
            // The check runs before the result is returned, so a retCode of 2 clears the local
            // identity even if the caller ignores the response. The caller still receives the raw
            // result unchanged.
            clearPointIdIfUserMissing(result)
            result
        }
    }

    /**
     * 查询后台自动购买订阅结果
     */
    suspend fun queryAutoPayPurchaseResult(
        productId: String,
        purchaseToken: String
    ) =
        withContext(Dispatchers.IO) {
            ServerHelper.queryAutoPayPurchaseResult(
                productId,
                purchaseToken
            )
        }

    /**
     * 用户不存在(retCode为2)时立即清理本地用户信息
     */
    internal fun clearPointIdIfUserMissing(result: String?) {
        try {
            // optInt returns 0 when retCode is missing, so only an explicit 2 triggers the
            // clearing. A null result skips the check. Text that is not JSON makes the JSONObject
            // constructor throw, and that exception is caught below.
            if (result != null && JSONObject(result).optInt("retCode") == 2) {
                clearPointIdentityForMissingUser()
            }
        } catch (e: Exception) {
            // Parse failures are only printed here. They never propagate, so the caller of
            // clearPointIdIfUserMissing is never interrupted by a malformed response.
            e.printStackTrace()
        }
    }

    internal fun clearPointIdentityForMissingUser() {
        // The stored point_id is overwritten before PointsLib is notified. This is the same path
        // that clearPointIdIfUserMissing takes on retCode 2.
        SPUtil.setSP("point_id", "")
        PointsLib.notifyPointIdentityMissing()
    }

    /**
     * 查询网页端历史购买订阅订单
     */
    suspend fun getWebPurchases() =
        withContext(Dispatchers.IO) { ServerHelper.getWebPurchases() }

    /**
     * 取消订阅
     */
    suspend fun cancelSubscription(
        orderId: String,
        payType: Int,
        productId: String,
        pointId: String = ""
    ) = withContext(Dispatchers.IO) {
        // The public parameter order differs from ServerHelper's: pointId moves to the front. The
        // default pointId of "" is forwarded as is.
        ServerHelper.cancelSubscription(
            pointId,
            orderId,
            payType,
            productId
        )
    }

    /**
     * 恢复订阅
     */
    suspend fun restoreSubscription() =
        withContext(Dispatchers.IO) { ServerHelper.restoreSubscription() }

    /**
     * uuId绑定关联套餐包
     */
    suspend fun bindRelatedPackage(
        uuId: String,
        pkgName: String,
        osType: String,
        pointId: String,
        lang: String,
        credential: String = "",
        email: String = "",
        userId: String = ""
    ) = withContext(Dispatchers.IO) {
        // All eight keys are always sent, including credential, email and userId when they are
        // left at their empty defaults. Unlike autoPayPurchaseTrigger, nothing here looks up the
        // point id; the caller supplies it.
        val params = mutableMapOf<String, String>()
        params["uuId"] = uuId
        params["pkgName"] = pkgName
        params["osType"] = osType
        params["pointId"] = pointId
        params["lang"] = lang
        params["credential"] = credential
        params["email"] = email
        params["userId"] = userId
        // The label returns the encrypted call's result from the withContext block. That result is
        // not passed to clearPointIdIfUserMissing, so a retCode of 2 here leaves the stored
        // point_id untouched.
        return@withContext EnjoyEncryptApi.encryptApi(BIND_RELATED_PACKAGE, params)
    }
}
