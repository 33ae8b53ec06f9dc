package app.rit

class SpaceState {
    var rit: RitInfo? = null
    /**
     * Both fields are set directly; nothing here keeps them consistent.
     */
    var request: AdSpaceState? = null

    // The values passed to these setters are not kept.
    fun setTitle(title: String) {}

    fun setNote(note: String) {}

    fun setLabel(description: String) {}
}
