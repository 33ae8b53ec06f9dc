/*
 * Cuts from the last dot on, e.g. a.tar.gz gives a.tar; no dot gives empty.
 */
package io

import java.io.File

public fun File.nameWithoutExtension(): String = name.substringBeforeLast('.', "")
