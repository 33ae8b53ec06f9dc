package ads.request

/** Extra request data passed to an ad's load/open; every caller passes none. */
class AdRequest
