/*
 * Empty open base class that network types can extend.
 */
package app.network

open class AdNetworkBase
