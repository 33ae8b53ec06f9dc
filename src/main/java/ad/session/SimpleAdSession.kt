/*
 * AdSession subclass that adds no behaviour of its own.
 */
package ad.session

import ads.AdMeta

class SimpleAdSession(adMeta: AdMeta) : AdSession(adMeta) {

}
