/*
 * Resolves the PayCommonService implementation from the generated table and pays against the local
 * servers. Each outcome is read from the strings the app sends on the ChannelHolder channel. Ali
 * normal and cycle orders and a Wx order come back unpaid, an order with no trade id is refused,
 * and the agreement payment's uploaded pay_subs event is checked. A Wx order request with a bad
 * signature is run directly and must fail. JUnit makes a new instance for each test, so every test
 * boots afresh with an empty toDart.
 */
package payservice

import android.app.ProgressDialog
import app.channel.ChannelHolder
import com.brilavan.core.common.router.`gen`.`ServicesImplGen$$PayCommonService`
import com.brilavan.core.common.router.service.PayCommonService
import com.brilavan.pay.manager.PayParams
import com.brilavan.pay.order.OrderProgressDialog
import com.brilavan.pay.order.OrderRequestCallback
import com.brilavan.pay.order.OrderRequestRunnable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import server.StatsHandler
import testing.bootApp
import testing.until

/** No Dart call starts a payment in this tree: the pay service is taken from its router table. */
@RunWith(RobolectricTestRunner::class)
class PayCommonServiceImplTest {
    private val toDart = mutableListOf<String>()
    /**
     * The first access boots the app. The bare activity lines in the tests exist for a reason: in
     * service.pay(activity, ...) the receiver service is evaluated before the argument, so without
     * them the service would be resolved before the boot.
     */
    private val activity by lazy { bootApp(toDart) }
    /**
     * Takes the first implementation that the table lists for PayCommonService; the !! fails the
     * test if none is registered.
     */
    private val service by lazy { `ServicesImplGen$$PayCommonService`().map[PayCommonService::class.java]!![0] as PayCommonService }

    /**
     * Filters under the same lock the listener writes with, and returns a new list that the caller
     * can scan while more strings arrive.
     */
    private fun results() = synchronized(toDart) { toDart.filter { it.startsWith(ChannelHolder.NAME) } }

    /**
     * Notes the count before paying and waits for it to grow, then returns the newest string; this
     * assumes each payment yields exactly one result.
     */
    private fun payAndWait(params: PayParams): String {
        val before = results().size
        service.pay(activity, params)
        until { results().size > before }
        return results().last()
    }

    @Test
    fun aliPayNormalAndCycleComeBackUnpaid() {
        activity
        service.pay(activity, PayParams(0, 7, 600, "vip", "t1", "u1", null))
        // The latest dialog is the progress shown while the order is requested; it must be gone
        // once the first result has arrived.
        val progress = ShadowDialog.getLatestDialog() as ProgressDialog
        assertTrue(progress.isShowing)
        until { results().isNotEmpty() }
        assertFalse(progress.isShowing)
        // A cycle payment: payCycleType and agreementId in the extras map mark it as an agreement
        // order.
        val cycle = PayParams(0, 8, 1500, "vip month", "t2", "u1", mapOf("payCycleType" to "month", "agreementId" to "ag-1"))
        assertEquals("com.welletec.faceplus/channel onAliPayResponse {code=-1, productID=8, errStr=支付失败, payType=0}", payAndWait(cycle))
        // no trade id: the sign server refuses the request
        assertEquals(
            "com.welletec.faceplus/channel onAliPayResponse {code=-1, productID=9, errStr=支付失败，获取支付信息错误，请稍后再试！, payType=0}",
            payAndWait(PayParams(0, 9, 600, "vip", null, "u1", null))
        )
        // Checked last, yet still at index 0: the first payment, product 7, produced the first
        // channel string.
        assertEquals("com.welletec.faceplus/channel onAliPayResponse {code=-1, productID=7, errStr=支付失败, payType=0}", results()[0])
        // the agreement payment is tracked as failed (payment_status 2)
        until { StatsHandler.batches.any { "\"order_id\":\"t2\"" in it.toString() } }
        val subs = StatsHandler.batches.map { it.getJSONArray("events") }.flatMap { a -> List(a.length()) { a.getJSONObject(it) } }
            .single { it.getString("event_key") == "pay_subs" && it.getJSONObject("event_values").getString("order_id") == "t2" }
        // payment_status 2 marks the failure; charge_money 1500 is the params' third value and
        // payname month is its payCycleType.
        assertEquals("2 1500 month", subs.getJSONObject("event_values").run { "${get("payment_status")} ${get("charge_money")} ${get("payname")}" })
    }

    @Test
    fun wxOrderComesBackUnpaidAndABadSignatureIsRefused() {
        activity
        service.pay(activity, PayParams(1, 3, 100, "coins", "w1", "u1", null))
        // Wx shows an OrderProgressDialog rather than the plain ProgressDialog, so the cast fails
        // if the wrong kind of dialog is shown.
        val progress = ShadowDialog.getLatestDialog() as OrderProgressDialog
        assertTrue(progress.isShowing)
        until { results().isNotEmpty() }
        assertFalse(progress.isShowing)
        // single: the first payment yields exactly one channel string.
        assertEquals("com.welletec.faceplus/channel onWxPayResponse {code=-1, productID=3, errStr=订单未支付, payType=1}", results().single())

        var outcome = ""
        val order = """{"appid":"faceplus","nonce_str":"n1","body":"coins","out_trade_no":"w2","total_fee":"100","trade_type":"APP","sign":"0F"}"""
        OrderRequestRunnable(order, object : OrderRequestCallback {
            override fun onComplete() {}
            override fun onFailued() { outcome = "refused" }
            override fun onSuccess(body: String) { outcome = body }
        }).run()
        until { outcome.isNotEmpty() }
        // Only the failure callback sets refused, so any body from onSuccess fails this assertion.
        assertEquals("refused", outcome)
    }
}
