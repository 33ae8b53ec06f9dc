/*
 * Stores the current user group string under the key cugroup in DatabaseManager. saveUgroup writes
 * and returns true only when the new value differs from the stored one.
 */
package ads.report

import store.KeyValueStore
import storage.DatabaseManager

class UgroupStore : KeyValueStore<String, String> {
    companion object {
        val ugroup: String
            get() = DatabaseManager.instance.getString("cugroup", "")

        fun saveUgroup(ugroup: String): Boolean {
            return if (ugroup == this.ugroup) {
                false
            } else {
                DatabaseManager.instance.putString("cugroup", ugroup)
                true
            }
        }
    }
}
