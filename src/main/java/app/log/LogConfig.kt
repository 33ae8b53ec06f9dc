package app.log

/** The root logger (tag "api"); scopes hang below it, e.g. withScope("http") logs as "api:http". */
object LogConfig : Logger()
