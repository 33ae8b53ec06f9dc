/*
 * Sorting with this comparator puts higher display ecpm first; equal prices compare as equal.
 */
package app.pool3

import adsku.Sku2

/** Highest display ecpm first. */
class SkuComparator : Comparator<Sku2> {
    override fun compare(a: Sku2, b: Sku2): Int =
        b.adMaterial.displayEcpm.compareTo(a.adMaterial.displayEcpm)
}
