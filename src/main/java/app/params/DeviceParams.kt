package app.params

import n8.c_2

/**
 * Mutable holder. Every field defaults to "" and is never null.
 */
class DeviceParams {

    /** app_id*/
    @c_2("app_id")
    var appId: String = ""

    /** imei1 */
    @c_2("imei1")
    var imei1: String = ""

    /** imei2 */
    @c_2("imei2")
    var imei2: String = ""

    /** oaid */
    @c_2("oaid")
    var oaid: String = ""

    /** device_id */
    @c_2("device_id")
    var deviceId: String = ""

    /** mac*/
    @c_2("mac")
    private var mac: String = ""

    /** ua*/
    @c_2("ua")
    var ua: String = ""

    /** install_code*/
    @c_2("install_code")
    var installCode: String = ""
}
