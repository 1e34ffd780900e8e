package localserver

import com.google.gson.JsonObject
import com.sysalor.points.api.des.PrivateKey
import com.sysalor.points.api.des.ThreeDes
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import com.sysalor.googlepay.enjoy.PrivateKey as BillingKey
import com.sysalor.googlepay.enjoy.ThreeDes as BillingDes

/**
 * Points API (3DES JSON body with the points client's key, plain JSON answer; retCode 1 ok, 2 user
 * missing) and the billing verify API (3DES with the billing key). State per point id in memory:
 * balance, VIP time, task counters, daily use per consume type, reported orders.
 */
object PointsBackend {
    private val cfg: JsonObject by lazy { Json.data("points.json") }
    private const val DAY = 86_400_000L

    class TaskUse {
        var day = -1L
        var dayCount = 0
        var totalCount = 0
        var continuous = 0
    }

    class Account(val id: String) {
        var balance = 0
        var vipUntil = 0L
        var vipProduct = ""
        val tasks = HashMap<String, TaskUse>()
        val usedToday = HashMap<String, Int>()
        var usedDay = -1L
        val vip get() = vipUntil > LocalServer.now()
    }

    val accounts = ConcurrentHashMap<String, Account>()
    /** orderId → (pointId, productId), from purchase reports. */
    val orders = ConcurrentHashMap<String, Pair<String, String>>()
    private val ids = AtomicInteger(100000)
    /** Purchase-history reports as received (pointId, userPseudoId, purchaseHistoryData). */
    val historyReports = java.util.concurrent.CopyOnWriteArrayList<Map<String, String>>()

    private fun today() = LocalServer.now() / DAY

    private fun decrypt(body: ByteArray): Map<String, String> {
        val key = PrivateKey.makePrivateKey("PRIVATE_KEY_SEED", 3, "UTF-8")!!.toByteArray()
        return Json.flat(String(ThreeDes.decryptMode(key, body), Charsets.UTF_8))
    }

    private fun reply(vararg fields: Pair<String, Any?>) = Json.reply(linkedMapOf(*fields))

    fun consumeConfig(type: String): JsonObject? = cfg.objs("consume").firstOrNull { it.str("consumeType") == type }

    fun handle(req: Req): Reply {
        val p = decrypt(req.body)
        val name = req.path.substringAfterLast('/')
        synchronized(this) {
            if (name == "getNewUserPointInfo.htm") return newUser(p)
            if (name == "getProductList.html") return reply("retCode" to 1, "retMsg" to "success", "productList" to products())
            val account = accounts[p["pointId"] ?: ""] ?: return reply("retCode" to 2, "retMsg" to "user not exist")
            return when (name) {
                "getPointBalanceInfo.htm" -> reply("retCode" to 1, "pointNumber" to account.balance)
                "getTaskUserPointConfig.htm" -> taskConfig(account)
                "doAddTaskPoint.htm" -> addTaskPoint(account, p["taskId"] ?: "")
                "getConsumePointConfig.htm" -> reply("retCode" to 1, "retMsg" to "success", "consumeList" to cfg.objs("consume").mapIndexed { i, c ->
                    mapOf("consumeId" to "${i + 1}", "consumeType" to c.str("consumeType"), "pointNumber" to c.int("pointNumber"),
                        "vipPointNumber" to c.int("vipPointNumber"), "isVIPAuth" to c.int("isVIPAuth"), "type" to "1", "consumeDesc" to c.str("consumeType"))
                })
                "doUnAIReducePoint.htm" -> when (val code = charge(account, p["consumeType"] ?: "")) {
                    0 -> reply("retCode" to 1, "pointNumber" to account.balance)
                    1406 -> reply("retCode" to 2, "retMsg" to "insufficient points")
                    1403 -> reply("retCode" to 4, "retMsg" to "vip only")
                    else -> reply("retCode" to 0, "retMsg" to "refused $code")
                }
                "purchaseReport.html" -> purchaseReport(account, p)
                "verifyPurchaseVip.html" -> verify(p)
                "doAuditUserAddPoint.htm" -> audit()
                "purchaseHistoryRecordReport.html", "doNewUserPurchaseData.htm" -> {
                    if (p["purchaseHistoryData"].isNullOrEmpty()) return reply("retCode" to 0, "retMsg" to "no data")
                    historyReports.add(p.filterKeys { it in setOf("pointId", "userPseudoId", "purchaseHistoryData") })
                    reply("retCode" to 1, "retMsg" to "success")
                }
                else -> reply("retCode" to 0, "retMsg" to "unknown path ${req.path}")
            }
        }
    }

    private fun newUser(p: Map<String, String>): Reply {
        val passive = p["passivePointId"] ?: ""
        accounts[passive]?.let { return reply("retCode" to 1, "pointId" to it.id) }
        val account = Account("P" + ids.incrementAndGet()).apply { balance = cfg.int("newUserPoints") }
        accounts[account.id] = account
        return reply("retCode" to 1, "pointId" to account.id, "registerPoint" to cfg.int("newUserPoints"), "pointExpiresDay" to cfg.int("pointExpiresDay"))
    }

    private fun products() = cfg.objs("products").map { p -> p.entrySet().filter { it.key != "vip_days" }.associate { it.key to (if (it.key == "product_id") it.value.asString else it.value.asInt) } }

    // ---- tasks ----

    private fun use(account: Account, taskId: String): TaskUse {
        val u = account.tasks.getOrPut(taskId) { TaskUse() }
        if (u.day != today()) u.dayCount = 0
        return u
    }

    /** A sign-in streak survives while the last sign-in was today or yesterday. */
    private fun streak(u: TaskUse) = if (u.day >= today() - 1) u.continuous else 0

    private fun taskConfig(account: Account): Reply {
        val tasks = cfg.objs("tasks")
        val list = tasks.map { t ->
            mapOf("taskId" to t.str("taskId"), "taskLink" to t.str("taskLink"), "taskName" to t.str("taskName"), "taskDesc" to t.str("taskDesc"),
                "dayMaxCount" to t.int("dayMaxCount"), "totalMaxCount" to t.int("totalMaxCount"), "point" to t.int("point"),
                "pointExpiresDay" to t.int("pointExpiresDay"),
                "detail" to t.objs("detail").map { d -> mapOf("day" to d.int("day"), "point" to d.int("point"), "pointExpiresDay" to t.int("pointExpiresDay")) })
        }
        val users = tasks.map { t ->
            val u = use(account, t.str("taskId"))
            mapOf("taskId" to t.str("taskId"), "dayCount" to u.dayCount, "totalCount" to u.totalCount, "continuousCount" to streak(u))
        }
        return reply("retCode" to 1, "retMsg" to "success", "taskList" to list, "taskUserList" to users)
    }

    /** retCode 1 added, 3 day/total cap reached, 4 no such task, 0 missing taskId. */
    private fun addTaskPoint(account: Account, taskId: String): Reply {
        if (taskId.isEmpty()) return reply("retCode" to 0, "retMsg" to "taskId missing")
        val t = cfg.objs("tasks").firstOrNull { it.str("taskId") == taskId } ?: return reply("retCode" to 4, "retMsg" to "no such task")
        val u = use(account, taskId)
        val dayMax = t.int("dayMaxCount")
        val totalMax = t.int("totalMaxCount")
        if ((dayMax > 0 && u.dayCount >= dayMax) || (totalMax > 0 && u.totalCount >= totalMax)) {
            return reply("retCode" to 3, "retMsg" to "limit reached")
        }
        val detail = t.objs("detail")
        val points = if (detail.isNotEmpty()) {
            u.continuous = streak(u) + 1
            detail[(u.continuous - 1) % detail.size].int("point")
        } else t.int("point")
        u.day = today()
        u.dayCount++
        u.totalCount++
        account.balance += points
        return reply("retCode" to 1, "retMsg" to "success", "pointNumber" to points)
    }

    // ---- consumption (AI jobs and doUnAIReducePoint) ----

    /** 0 = charged; else the AI refusal code: 1402 daily limit, 1403 config (unknown type / VIP only), 1406 short. */
    fun charge(account: Account, consumeType: String): Int {
        val c = consumeConfig(consumeType) ?: return 1403
        if (c.int("isVIPAuth") == 1 && !account.vip) return 1403
        if (account.usedDay != today()) {
            account.usedToday.clear()
            account.usedDay = today()
        }
        val used = account.usedToday[consumeType] ?: 0
        if (c.int("dayMax") in 1..used) return 1402
        val cost = if (account.vip) c.int("vipPointNumber") else c.int("pointNumber")
        if (account.balance < cost) return 1406
        account.balance -= cost
        account.usedToday[consumeType] = used + 1
        return 0
    }

    // ---- purchases ----

    /** Credits the product's points (and VIP time for VIP products) once per orderId. */
    private fun purchaseReport(account: Account, p: Map<String, String>): Reply {
        val orderId = p["orderId"] ?: ""
        val product = cfg.objs("products").firstOrNull { it.str("product_id") == p["productId"] }
        if (orderId.isEmpty() || p["purchaseToken"].isNullOrEmpty() || product == null) return reply("retCode" to 0, "retMsg" to "invalid purchase")
        if (orders.putIfAbsent(orderId, account.id to product.str("product_id")) == null) {
            account.balance += product.int("point_number")
            val days = product.int("vip_days")
            if (days > 0) {
                account.vipUntil = maxOf(account.vipUntil, LocalServer.now()) + days * DAY
                account.vipProduct = product.str("product_id")
            }
        }
        return reply("retCode" to 1, "retMsg" to "success")
    }

    private fun verify(p: Map<String, String>): Reply {
        val order = orders[p["orderId"] ?: ""]
        val account = order?.let { accounts[it.first] }
        val product = cfg.objs("products").firstOrNull { it.str("product_id") == (order?.second ?: p["productId"]) }
        return reply("retCode" to (if (order != null) 1 else 0), "retMsg" to (if (order != null) "success" else "order not reported"),
            "usd_price" to (p["price"]?.toDoubleOrNull() ?: 0.0), "payStatus" to (if (order != null) 1 else 0),
            "subscription_state" to (if (account?.vip == true) 1 else 0), "cur_order_id" to (p["orderId"] ?: ""),
            "expires_date" to (account?.vipUntil ?: 0L).toString(), "failStatus" to 0, "notification_type" to 0,
            "product_id" to (order?.second ?: p["productId"] ?: ""), "product_type" to (product?.int("product_type") ?: 0),
            "serverDate" to java.time.Instant.ofEpochMilli(LocalServer.now()).toString(), "serverTime" to LocalServer.now())
    }

    /** Temporary VIP login: a stand-in lets no fixed credential pass, so every account and password is refused and nothing is credited. Flat string answer. */
    private fun audit() = reply("retCode" to "0", "retMsg" to "account or password error")

    // ---- billing host (its own key) ----

    fun billing(req: Req): Reply {
        val key = BillingKey.makePrivateKey("SECRET_KEY_PLACEHOLDER", 3, "UTF-8")!!.toByteArray()
        val plain = BillingDes.decryptMode(key, req.body) ?: return Json.reply(mapOf("retCode" to 0, "retMsg" to "bad body"))
        val p = Json.flat(String(plain, Charsets.UTF_8))
        return when (req.path.substringAfterLast('/')) {
            "verifyPurchaseVip.html" -> synchronized(this) {
                val order = orders[p["orderId"] ?: ""]
                val account = order?.let { accounts[it.first] }
                val product = cfg.objs("products").firstOrNull { it.str("product_id") == order?.second }
                reply("responseCode" to (if (order != null) 1 else 0), "productId" to (order?.second ?: p["productId"] ?: ""),
                    "productType" to (product?.int("product_type") ?: 0), "orderId" to (p["orderId"] ?: ""),
                    "purchaseTime" to (p["purchaseTime"]?.toLongOrNull() ?: 0L), "purchaseToken" to (p["purchaseToken"] ?: ""),
                    "expiresDate" to (account?.vipUntil ?: 0L).toString(), "notificationType" to 0,
                    "vipStatus" to (if (account?.vip == true) 1 else 0), "message" to (if (order != null) "success" else "order not reported"),
                    "serverTime" to LocalServer.now())
            }
            else -> reply("retCode" to 0, "retMsg" to "not supported", "token" to "", "balanceThreshold" to 0)
        }
    }
}
