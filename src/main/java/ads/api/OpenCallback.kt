package ads.api

interface OpenCallback {
    fun onShow()

    fun onShowFail(code: Int, msg: String)
}
