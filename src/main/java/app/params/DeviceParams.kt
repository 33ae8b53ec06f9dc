/*
 * Holds device and install identifiers keyed to JSON names by @SerializedName. Unlike AdParams it
 * has no @Expose marks, so a Gson set to handle only exposed fields skips all of them.
 */
package app.params

import com.google.gson.annotations.SerializedName

class DeviceParams {

    /** app_id*/
    @SerializedName("app_id")
    var appId: String = ""

    /** imei1 */
    @SerializedName("imei1")
    var imei1: String = ""

    /** imei2 */
    @SerializedName("imei2")
    var imei2: String = ""

    /** oaid */
    @SerializedName("oaid")
    var oaid: String = ""

    /** device_id */
    @SerializedName("device_id")
    var deviceId: String = ""

    /** mac*/
    @SerializedName("mac")
    private var mac: String = ""

    /** ua*/
    @SerializedName("ua")
    var ua: String = ""

    /** install_code*/
    @SerializedName("install_code")
    var installCode: String = ""
}
