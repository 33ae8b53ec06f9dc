package tracking

/** GatesConfig's statistics holder. */
class Tracker
