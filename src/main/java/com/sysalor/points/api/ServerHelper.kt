/*
 * Gives the points code one suspend call per server request. Each call forwards its arguments to
 * the aliased request and returns that request's result unchanged. Calls written as
 * PointsApi.xRequest(...) go to an extension whose receiver is that object; the rest go to a plain
 * function. Nothing is stored here, so calls can come in any order, and each suspends for as long
 * as its request does. Return types are inferred from the requests, so changing what a request
 * returns also changes the signature here.
 */
package com.sysalor.points.api

import com.sysalor.points.api.cancelSubscription as cancelSubscriptionRequest
import com.sysalor.points.api.doAddTaskPoint as doAddTaskPointRequest
import com.sysalor.points.api.doAuditUserAddPoint as doAuditUserAddPointRequest
import com.sysalor.points.api.doChangeBinding as doChangeBindingRequest
import com.sysalor.points.api.doCompVIPSignInPoint as doCompVIPSignInPointRequest
import com.sysalor.points.api.doReducePoint as doReducePointRequest
import com.sysalor.points.api.getAutoPayPurchaseThreshold as getAutoPayPurchaseThresholdRequest
import com.sysalor.points.api.getFunctionConfigs as getFunctionConfigsRequest
import com.sysalor.points.api.getFunctionPointsConfigs as getFunctionPointsConfigsRequest
import com.sysalor.points.api.getPointDetail as getPointDetailRequest
import com.sysalor.points.api.getPointId as getPointIdRequest
import com.sysalor.points.api.getPointTaskConfig as getPointTaskConfigRequest
import com.sysalor.points.api.getPointsBalance as getPointsBalanceRequest
import com.sysalor.points.api.getProductConfigs as getProductConfigsRequest
import com.sysalor.points.api.getProductPointsConfigs as getProductPointsConfigsRequest
import com.sysalor.points.api.getPurchases as getPurchasesRequest
import com.sysalor.points.api.getWebProductConfigs as getWebProductConfigsRequest
import com.sysalor.points.api.getWebProductPointsConfigs as getWebProductPointsConfigsRequest
import com.sysalor.points.api.getWebPurchases as getWebPurchasesRequest
import com.sysalor.points.api.purchaseHistoryReport as purchaseHistoryReportRequest
import com.sysalor.points.api.queryAutoPayPurchaseResult as queryAutoPayPurchaseResultRequest
import com.sysalor.points.api.reportPurchase as reportPurchaseRequest
import com.sysalor.points.api.restoreSubscription as restoreSubscriptionRequest

/**
 * The requests behind PointsApi. The bodies stand as PointsApi extensions and top-level functions
 * of this package; they are reached through aliased imports, because a call by the same name would
 * resolve to the PointsApi member (or to this object's own member) and recurse.
 */
internal object ServerHelper {
    suspend fun getPointId(passivePointId: String, passivePkgType: String) = PointsApi.getPointIdRequest(passivePointId, passivePkgType)
    suspend fun getPointsBalance(enableViolationBan: Boolean) = PointsApi.getPointsBalanceRequest(enableViolationBan)
    suspend fun getPointTaskConfig() = PointsApi.getPointTaskConfigRequest()
    /**
     * A null isVip is forwarded as null; any default is up to the request.
     */
    suspend fun getFunctionPointsConfigs(isVip: Int?) = PointsApi.getFunctionPointsConfigsRequest(isVip)
    suspend fun getFunctionConfigs(isVip: Int?) = PointsApi.getFunctionConfigsRequest(isVip)
    suspend fun doCompVIPSignInPoint(taskId: String) = doCompVIPSignInPointRequest(taskId)
    suspend fun doAddTaskPoint(taskId: String) = doAddTaskPointRequest(taskId)
    suspend fun doReducePoint(consumeType: String) = doReducePointRequest(consumeType)
    /**
     * Both arguments are Int, so swapping pageSize and pageNum would still compile; keep the
     * request's order.
     */
    suspend fun getPointDetail(pageSize: Int, pageNum: Int) = PointsApi.getPointDetailRequest(pageSize, pageNum)
    /**
     * productType comes before payType, both here and in the request. Both are Int, so the
     * compiler would not catch a swap.
     */
    suspend fun getProductPointsConfigs(productType: Int, payType: Int) = PointsApi.getProductPointsConfigsRequest(productType, payType)
    suspend fun getProductConfigs(productType: Int, payType: Int) = PointsApi.getProductConfigsRequest(productType, payType)
    suspend fun getWebProductPointsConfigs(productType: Int) = PointsApi.getWebProductPointsConfigsRequest(productType)
    suspend fun getWebProductConfigs(productType: Int) = PointsApi.getWebProductConfigsRequest(productType)

    /**
     * All seven values go through by position in the declared order. purchaseTime travels as a
     * String, and a null balanceThreshold is forwarded as null.
     */
    suspend fun reportPurchase(
        orderId: String, productId: String, purchaseTime: String, purchaseToken: String,
        productType: Int, userPseudoId: String, balanceThreshold: Int?,
    ) = reportPurchaseRequest(orderId, productId, purchaseTime, purchaseToken, productType, userPseudoId, balanceThreshold)

    // PointsApi passes (purchaseHistoryData, userPseudoId); the request takes them the other way round.
    suspend fun purchaseHistoryReport(purchaseHistoryData: String, userPseudoId: String) =
        PointsApi.purchaseHistoryReportRequest(userPseudoId = userPseudoId, purchaseHistoryData = purchaseHistoryData)

    suspend fun doChangeBinding(purchaseHistoryData: String) = doChangeBindingRequest(purchaseHistoryData)
    /**
     * pwd comes first and account second, and both are Strings, so the compiler cannot catch a
     * swap.
     */
    suspend fun doAuditUserAddPoint(pwd: String, account: String) = doAuditUserAddPointRequest(pwd, account)
    suspend fun getPurchases() = PointsApi.getPurchasesRequest()
    /**
     * Takes purchaseToken before productId, while queryAutoPayPurchaseResult below takes productId
     * first. Both are String pairs, so each call must keep its own order.
     */
    suspend fun getAutoPayPurchaseThreshold(purchaseToken: String, productId: String) = getAutoPayPurchaseThresholdRequest(purchaseToken, productId)
    suspend fun queryAutoPayPurchaseResult(productId: String, purchaseToken: String) = PointsApi.queryAutoPayPurchaseResultRequest(productId, purchaseToken)
    suspend fun getWebPurchases() = PointsApi.getWebPurchasesRequest()
    /**
     * pointId, orderId and productId are Strings passed by position; keep them in this order.
     */
    suspend fun cancelSubscription(pointId: String, orderId: String, payType: Int, productId: String) =
        cancelSubscriptionRequest(pointId, orderId, payType, productId)
    suspend fun restoreSubscription() = restoreSubscriptionRequest()
}
