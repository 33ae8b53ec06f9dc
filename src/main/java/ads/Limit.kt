package ads

/** The config's "limit" object (not read). */
class Limit
