/*
 * Holds the state of one ad space request. setFromSpace fills the space fields from a SpaceConfig,
 * and then setFromRit or setGroupAndId fills the group, the id and the price. All setters are
 * private, so only these methods and copy change the fields.
 */
package app.rit

class AdSpaceState {
    var space: Any? = null
        private set

    var spaceId: String = ""
        private set

    var spaceName: String = ""
        private set

    private var spaceIdType: Int = 0

    var spaceType: String = ""
        private set

    var moduleName: String = ""
        private set

    var requestId: String = ""
        private set

    private var groupId: String = ""

    var id: String = ""
        private set

    var price: String = ""
        private set

    fun setFromSpace(spaceConfig: SpaceConfig) {
        space = spaceConfig
        spaceId = spaceConfig.spaceId
        spaceName = spaceConfig.spaceName
        spaceIdType = spaceConfig.spaceIdType
        requestId = spaceConfig.spaceRequestId
        // Runs after spaceIdType is assigned, because it reads that field.
        spaceType = Formatter.spaceIdType(spaceIdType)
        moduleName = spaceConfig.adModuleName
    }

    fun setFromRit(ritInfo: RitInfo?) {
        // groupId is always cleared here. With a null ritInfo, id becomes the text "null" and the
        // price is formatted from 0.
        groupId = ""
        id = ritInfo?.getCrowdId().toString()
        price = Formatter.formatPrice(ritInfo?.getPrice() ?: 0)
    }

    fun setGroupAndId(ritReqId: String, crowdId: String) {
        this.groupId = ritReqId
        this.id = crowdId
    }

    /**
     * The copy shares the same space object reference; every other field holds an immutable value.
     */
    fun copy(): AdSpaceState {
        val adSpaceState = AdSpaceState()
        adSpaceState.space = space
        adSpaceState.spaceId = spaceId
        adSpaceState.spaceName = spaceName
        adSpaceState.spaceIdType = spaceIdType
        adSpaceState.spaceType = spaceType
        adSpaceState.moduleName = moduleName
        adSpaceState.requestId = requestId
        adSpaceState.groupId = groupId
        adSpaceState.id = id
        adSpaceState.price = price
        return adSpaceState
    }
}
