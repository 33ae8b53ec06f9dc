/*
 * Routes a payment by pay type: WeChat builds and sends an order, and anything else goes through
 * Alipay. Both paths report through PayResultDispatcher with a response that carries params.payId.
 * The WeChat path posts its results and its dialog dismissal to the main thread through one
 * Handler.
 */
package payservice

import android.app.Activity
import android.os.Handler
import android.os.Looper
import app.pay.AliPayResponse
import app.pay.WxPayResponse
import com.brilavan.core.common.router.service.PayCommonService
import com.brilavan.core.common.utils.CommonUtils
import com.brilavan.core.kinetic.common.param.Utils
import com.brilavan.pay.alipay.AliPayCallback
import com.brilavan.pay.alipay.AliPayModuleApp
import com.brilavan.pay.manager.PayParams
import com.brilavan.pay.order.OrderProgressDialog
import com.brilavan.pay.order.OrderRequestCallback
import com.brilavan.pay.order.OrderRequestRunnable
import com.brilavan.social.alipay.MD5
import pay.PayResultDispatcher
import java.util.UUID

/**
 * The pay service of the router table: Alipay through AliPayModuleApp, WeChat through a unified
 * order; each result goes to Dart with code 0 paid, -1 failed, -2 cancelled.
 */
class PayCommonServiceImpl : PayCommonService {
    private val main = Handler(Looper.getMainLooper())

    override fun pay(activity: Activity, params: PayParams) {
        if (params.payType == PayParams.PAY_TYPE_WX) {
            wxPay(activity, params)
            return
        }
        val module = AliPayModuleApp()
        // If the Alipay module fails to init, the method returns without dispatching any result.
        if (!module.init()) return
        module.pay(activity, params, object : AliPayCallback {
            override fun onPaySuccess(msg: String) = send(0, msg)
            override fun onPayCancel(msg: String) = send(-2, msg)
            override fun onPayFail(msg: String) = send(-1, msg)
            // Alipay results are dispatched on whichever thread the callback arrives on, without
            // the main-thread post that the WeChat path uses.
            fun send(code: Int, msg: String) = PayResultDispatcher.dispatch(AliPayResponse(code, params.payId, msg))
        })
    }

    private fun wxPay(activity: Activity, params: PayParams) {
        val dialog = OrderProgressDialog(activity)
        dialog.show()
        // The nonce is a random UUID with its dashes removed, giving 32 hex characters.
        val order = hashMapOf(
            "appid" to Utils.get_appid(), "nonce_str" to UUID.randomUUID().toString().replace("-", ""),
            "body" to params.payDesc, "out_trade_no" to params.tradeId, "total_fee" to params.payPrice.toString(),
            "attach" to params.userdata, "trade_type" to "APP"
        )
        // map2sign runs on the map before map2jsonstr reads it, so anything it adds to the map
        // ends up in the request body.
        MD5.map2sign(order)
        fun send(code: Int, msg: String) = main.post { PayResultDispatcher.dispatch(WxPayResponse(code, params.payId, msg)) }
        // run() is called directly, so the request starts on the caller's thread. The dialog shown
        // above stays up until onComplete posts its dismissal.
        OrderRequestRunnable(MD5.map2jsonstr(order), object : OrderRequestCallback {
            override fun onComplete() {
                main.post { dialog.removeMsg(1001); dialog.dismiss() }
            }

            override fun onFailued() {
                send(-1, "支付失败")
            }

            override fun onSuccess(body: String) {
                val reply = CommonUtils.xml2Map(body)
                // a unified order only places the order: paying it is the WeChat app's step, which this tree has not
                send(-1, reply["err_code_des"] ?: "订单未支付")
            }
        }).run()
    }
}
