package app.log

import android.util.Log

/**
 * 将日志输出到题的 LogcatWriter
 * 该类实现了 LogSink 接口，负责将日志消息输出到 logcat 中。
 * 它通过 Android 的 Log API 来输出日志，支持不同的日志级别，
 * 如错误、警告、信息和调试。如果提供了异常，它会打印异常的堆栈跟踪信息，方便调试。
 */
class LogcatWriter: LogSink {
    /**
     * 写日志操作
     *
     * 该函数通过将不同级别的日志打印到指定标签下来实现日志记录功能。
     * 它支持传递一个异常参数，如果存在，将在日志消息中追加异常的堆栈跟踪信息。
     *
     * @param level 日志级别，用于指定日志的优先级。
     * @param tag 日志标签，用于标识日志的来源。
     * @param msg 日志消息内容。
     * @param e 抛出的异常对象，如果存在，则将其堆栈跟踪信息打印到日志中。
     */
    override fun write(level: Int, tag: String, msg: String, e: Throwable?) {
        // 如果存在异常，则将异常的堆栈跟踪信息追加到日志消息中
        Log.println(level, tag, if(e!=null) msg + " \n " + Log.getStackTraceString(e) else msg)
    }
}
