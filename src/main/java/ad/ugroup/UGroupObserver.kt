package ad.ugroup

/** Created by UGroupManager at start; holds nothing. */
class UGroupObserver
