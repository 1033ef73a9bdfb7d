/*
 * Single logging helper for caught exceptions, writing them at info level with their stack trace.
 */
package app.location;

import android.util.Log;

/**
 * ================================================
 * 异常日志
 * ================================================
 */
public class ErrorLogger {

    /**
     * Logs the failure under the class and method names.
     */
    public static void log(Throwable t, String className, String method) {
        // Passing t as the last argument makes Log print its stack trace after the message.
        Log.i("wo", className + "." + method + ": " + t, t);
    }
}
