/*
 * Builds rule-check answers: pass() gives a passing verdict with code 0 and empty texts, and
 * reject() carries the code, message and extra text.
 */
package app.rule

/** The answer of a rule check: pass, or rejected with a code and reason. */
class Verdict(val pass: Boolean, val code: Int = 0, val message: String = "", val extra: String = "") {
    val isPassed: Boolean get() = pass

    val reason: String get() = message

    companion object {
        fun pass() = Verdict(pass = true)

        fun reject(code: Int = 0, message: String = "", extra: String = "") = Verdict(false, code, message, extra)
    }
}
