/*
 * Forwards payment results to the Flutter side through ChannelHolder.methodChannel. dispatch
 * checks the response subtype in the order Wx, AliPay, Inventory and calls the matching sender;
 * any other subtype is ignored. Each sender builds a map of code, productID and errStr and invokes
 * a method named after the provider. Wx adds payType 1 and AliPay adds payType 0, while Inventory
 * sends no payType. When no channel is set, the response is dropped without notice.
 */
package pay

import app.channel.ChannelHolder
import app.pay.AliPayResponse
import app.pay.InventoryPayResponse
import app.pay.PayResponse
import app.pay.WxPayResponse

object PayResultDispatcher {
    private fun sendAliPayResponse(aliPayResponse: AliPayResponse) {
        val methodChannel = ChannelHolder.methodChannel
        if (methodChannel != null) {
            methodChannel.invokeMethod("onAliPayResponse", mapOf("code" to aliPayResponse.payCode, "productID" to aliPayResponse.productId, "errStr" to aliPayResponse.errStr, "payType" to 0))
        }
    }

    private fun sendInventoryPayResponse(inventoryPayResponse: InventoryPayResponse) {
        val methodChannel = ChannelHolder.methodChannel
        if (methodChannel != null) {
            methodChannel.invokeMethod("onInventoryPayResponse", mapOf("code" to inventoryPayResponse.payCode, "productID" to inventoryPayResponse.productId, "errStr" to inventoryPayResponse.errStr))
        }
    }

    private fun sendWxPayResponse(wxPayResponse: WxPayResponse) {
        val methodChannel = ChannelHolder.methodChannel
        if (methodChannel != null) {
            methodChannel.invokeMethod("onWxPayResponse", mapOf("code" to wxPayResponse.payCode, "productID" to wxPayResponse.productId, "errStr" to wxPayResponse.errStr, "payType" to 1))
        }
    }

    fun dispatch(response: PayResponse) {
        if (response is WxPayResponse) {
            sendWxPayResponse(response)
        } else if (response is AliPayResponse) {
            sendAliPayResponse(response)
        } else if (response is InventoryPayResponse) {
            sendInventoryPayResponse(response)
        }
    }
}
