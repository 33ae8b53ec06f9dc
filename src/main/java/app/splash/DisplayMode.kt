/*
 * Abstract two-step strategy: load prepares from the parent session and strategy, and show places
 * the child session's ad into a container.
 */
package app.splash

import activity.AdContainer
import ad.session.AdSession
import ad.session.SimpleAdSession
import app.ixrefen.IxreFenStrategy

/** How an overlay space loads and shows its second ad. */
abstract class DisplayMode {
    abstract fun load(parentSess: AdSession, stg: IxreFenStrategy)

    abstract fun show(ps: AdSession, childSession: SimpleAdSession, container: AdContainer)
}
