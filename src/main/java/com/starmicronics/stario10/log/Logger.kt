package com.starmicronics.stario10.log

import android.util.Log

/**
 * Logs under the name of the object that logs.
 */
class Logger private constructor(private val tag: String) {
    fun i(message: () -> String) {
        Log.i(tag, message())
    }

    fun log(message: () -> String) {
        Log.d(tag, message())
    }

    companion object {
        /**
         * The tag is the simple class name, so same-named classes in different packages share one
         * tag.
         */
        fun of(owner: Any): Logger = Logger(owner.javaClass.simpleName)

        fun exception(exception: Throwable): String = "${exception.javaClass.simpleName}: ${exception.message}"

        fun describe(exception: Throwable): String = Log.getStackTraceString(exception)
    }
}
