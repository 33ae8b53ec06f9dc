package common

/** The outcome handed to GatesConfig's callbacks. */
class Outcome
