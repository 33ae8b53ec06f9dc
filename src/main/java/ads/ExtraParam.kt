package ads

/** A position's "extraparam" object (not read). */
class ExtraParam
