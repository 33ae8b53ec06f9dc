/*
 * Pairs a fixed index with a position string that starts empty and can be changed later; create
 * sets both in one call.
 */
package ads2

class AdPlacement(private val index: Int) {
    /**
     * 默认是空字符串
     */
    private var adPosition: String = ""

     fun getIndex(): Int = index
    fun getAdPosition():String{
        return adPosition
    }
    fun setAdPosition(newPosition: String){
        adPosition = newPosition
    }

    companion object {
        fun create(i: Int,adPosition : String): AdPlacement {
            val holder = AdPlacement(i)
            holder.setAdPosition(adPosition)
            return holder
        }
    }
}
