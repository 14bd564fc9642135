/*
 * Sends log messages from app code to Android's Log, to an optional native logger and to an
 * optional crash-reporting sink, filtered by one shared level field. Each message method checks
 * m_LogLevel, formats its text with Locale.US and asks getCallingInfo for the caller's stack
 * frame. That frame becomes the Android tag and supplies the file, function and line that writeLog
 * passes to the native logger. Creating an instance makes it the process-wide default
 * uncaught-exception handler, and it later chains to the handler it replaced.
 */
package de.eltarix.lib.tracelog;

import android.util.Log;

import java.util.Arrays;
import java.util.Locale;

public final class TraceLog implements Thread.UncaughtExceptionHandler {
   /**
    * Filtering does not follow the declaration order: each method tests levels by equality. Debug
    * messages pass at Debug, Info or Verbose; Info messages pass at Info or Verbose; Verbose
    * messages pass only at Verbose; error and exception messages pass at any level except Off.
    */
   public enum LogLevel {
      Off,
      Verbose,
      Info,
      Debug,
      Error
   }

   /**
    * Field initializers run before the constructor body, so this holds whatever default handler
    * existed before this instance installed itself. If a second TraceLog is created, its saved
    * handler is the first TraceLog.
    */
   private final Thread.UncaughtExceptionHandler m_OldExcHandler = Thread.getDefaultUncaughtExceptionHandler();
   /**
    * Starts at Off, so nothing reaches Log or the native logger until setLogLevel or
    * useNativeLogger is called.
    */
   private TraceLog.LogLevel m_LogLevel = TraceLog.LogLevel.Off;
   private TraceLog.NativeLogger nativeLogger;
   private TraceLog.FbCrashlytics m_FbLogger;

   public TraceLog() {
      // Each new instance replaces the process-wide handler, so the most recently created instance
      // receives uncaught exceptions.
      Thread.setDefaultUncaughtExceptionHandler(this);
   }

   // Finds the frame of the code that called the logging method; synthetic
   // "access$" frames are not taken, calls through Logger skip one more frame.
   private final StackTraceElement getCallingInfo() {
      StackTraceElement[] trace = Thread.currentThread().getStackTrace();
      int count = trace.length;

      for (int i = 0; i < count; i++) {
         if ("getCallingInfo".equals(trace[i].getMethodName())) {
            // Index i is this method's frame, i+1 is the public logging method and i+2 is its
            // caller. For example, with getCallingInfo at index 2, debugMsg is at 3 and the app
            // method at 4.
            int callerIdx = i + 2;
            if (callerIdx < count) {
               StackTraceElement caller = trace[callerIdx];
               if (!caller.getMethodName().startsWith("access$")) {
                  if ("de.eltarix.lib.tracelog.Logger".equals(caller.getClassName())) {
                     int outerIdx = i + 3;
                     if (outerIdx < count) {
                        return trace[outerIdx];
                     }
                  }

                  return caller;
               }
            }

            // A caller that is an access$ frame, or an index past the end, moves the scan forward.
            // The loop's own increment makes it resume at i+3, and if no usable frame is found the
            // method returns null.
            i = callerIdx;
         }
      }

      return null;
   }

   private final void writeLog(String msg, TraceLog.LogLevel level, StackTraceElement callerLoc) {
      TraceLog.NativeLogger logger = this.nativeLogger;
      if (logger != null) {
         String srcFile = callerLoc != null ? callerLoc.getFileName() : null;
         if (srcFile == null) {
            srcFile = "!File!";
         }

         String func;
         if (callerLoc == null) {
            func = "!Func!";
         } else {
            func = callerLoc.getClassName() + "." + callerLoc.getMethodName();
         }

         int srcLine = callerLoc != null ? callerLoc.getLineNumber() : 0;
         // Verbose, and Off if it ever reaches here, both fall to logVerbose.
         switch (level) {
            case Info:
               logger.logInfo(srcFile, func, srcLine, msg);
               break;
            case Debug:
               logger.logDebug(srcFile, func, srcLine, msg);
               break;
            case Error:
               logger.logError(srcFile, func, srcLine, msg);
               break;
            default:
               logger.logVerbose(srcFile, func, srcLine, msg);
               break;
         }
      }
   }

   public final void debugMsg(String fmtMsg, Object... params) {
      if (this.m_LogLevel == TraceLog.LogLevel.Debug || this.m_LogLevel == TraceLog.LogLevel.Info || this.m_LogLevel == TraceLog.LogLevel.Verbose) {
         String msg;
         // With no arguments the text bypasses String.format, so a literal '%' in a plain message
         // is logged as written. Locale.US keeps numbers device-independent, e.g. %.2f of 1.5
         // gives "1.50", never "1,50".
         if (params.length != 0) {
            msg = String.format(Locale.US, fmtMsg, Arrays.copyOf(params, params.length));
         } else {
            msg = fmtMsg;
         }

         StackTraceElement loc = this.getCallingInfo();
         // The tag is the whole frame text, such as a class, method, file and line, so Logcat
         // shows where each message was logged.
         String tag = loc != null ? loc.toString() : "[d]";

         Log.d(tag, msg);
         this.writeLog(msg, TraceLog.LogLevel.Debug, loc);
      }
   }

   public final void verboseMsg(String fmtMsg, Object... params) {
      if (this.m_LogLevel == TraceLog.LogLevel.Verbose) {
         String msg;
         if (params.length != 0) {
            msg = String.format(Locale.US, fmtMsg, Arrays.copyOf(params, params.length));
         } else {
            msg = fmtMsg;
         }

         StackTraceElement loc = this.getCallingInfo();
         String tag = loc != null ? loc.toString() : "[v]";

         Log.v(tag, msg);
         this.writeLog(msg, TraceLog.LogLevel.Verbose, loc);
      }
   }

   public final void infoMsg(String fmtMsg, Object... params) {
      if (this.m_LogLevel == TraceLog.LogLevel.Info || this.m_LogLevel == TraceLog.LogLevel.Verbose) {
         String msg;
         if (params.length != 0) {
            msg = String.format(Locale.US, fmtMsg, Arrays.copyOf(params, params.length));
         } else {
            msg = fmtMsg;
         }

         StackTraceElement loc = this.getCallingInfo();
         String tag = loc != null ? loc.toString() : "[i]";

         Log.i(tag, msg);
         this.writeLog(msg, TraceLog.LogLevel.Info, loc);
      }
   }

   public final void errorMsg(String fmtMsg, Object... params) {
      if (this.m_LogLevel != TraceLog.LogLevel.Off) {
         String msg;
         if (params.length != 0) {
            msg = String.format(Locale.US, fmtMsg, Arrays.copyOf(params, params.length));
         } else {
            msg = fmtMsg;
         }

         StackTraceElement loc = this.getCallingInfo();
         String tag = loc != null ? loc.toString() : "[e]";

         Log.e(tag, msg);
         this.writeLog(msg, TraceLog.LogLevel.Error, loc);
      }
   }

   public final void errorMsg(Throwable exc, String prefix) {
      if (this.m_LogLevel != TraceLog.LogLevel.Off) {
         String head;
         // A blank prefix gives "(java.io.IOException) msg", while "Load " gives "Load
         // (java.io.IOException) msg". prefix must be non-null, because trim is called on it.
         if (prefix.trim().isEmpty()) {
            head = "(";
         } else {
            head = prefix.trim() + " (";
         }

         String excMsg = exc.getMessage();
         // When the exception has no message, its toString is used, so the message part is never
         // the literal "null".
         String msg = head + exc.getClass().getName() + ") " + (excMsg == null ? exc.toString() : excMsg);
         StackTraceElement loc = this.getCallingInfo();
         String tag = loc != null ? loc.toString() : "[e]";

         Log.e(tag, msg);
         this.writeLog(msg, TraceLog.LogLevel.Error, loc);
      }

      // The crash-reporting sink receives the exception whatever the level is, even Off, and with
      // no extra text.
      TraceLog.FbCrashlytics fbLogger = this.m_FbLogger;
      if (fbLogger != null) {
         fbLogger.logExc(exc, null);
      }
   }

   /**
    * Does not depend on m_LogLevel and writes nothing to Log or the native logger. It prefixes the
    * formatted text with the caller's class and method in brackets.
    */
   public final void fbLogMsg(String fmtMsg, Object... params) {
      TraceLog.FbCrashlytics fbLogger = this.m_FbLogger;
      if (fbLogger != null) {
         StackTraceElement loc = this.getCallingInfo();
         String funcName;
         if (loc != null) {
            funcName = loc.getClassName() + "." + loc.getMethodName();
         } else {
            funcName = null;
         }

         String msg;
         if (params.length != 0) {
            msg = String.format(Locale.US, fmtMsg, Arrays.copyOf(params, params.length));
         } else {
            msg = fmtMsg;
         }

         fbLogger.logMsg("[" + funcName + "] " + msg);
      }
   }

   public final void exceptionMsg(Throwable exc) {
      if (this.m_LogLevel != TraceLog.LogLevel.Off) {
         StackTraceElement loc = this.getCallingInfo();
         String tag = loc != null ? loc.toString() : "[e]";

         // Unlike the message methods, this passes the Throwable itself, so Log and the native
         // logger's logException can record its stack trace.
         Log.e(tag, exc.getMessage(), exc);
         String srcFile = loc != null ? loc.getFileName() : null;
         String fileName = srcFile != null ? srcFile : "!File!";
         String func;
         if (loc == null) {
            func = "!Func!";
         } else {
            func = loc.getClassName() + "." + loc.getMethodName();
         }

         int srcLine = loc != null ? loc.getLineNumber() : 0;
         TraceLog.NativeLogger logger = this.nativeLogger;
         if (logger != null) {
            logger.logException(fileName, func, srcLine, exc);
         }
      }

      TraceLog.FbCrashlytics fbLogger = this.m_FbLogger;
      if (fbLogger != null) {
         // The frame is looked up again here, because the earlier lookup only happens when the
         // level is not Off.
         StackTraceElement loc = this.getCallingInfo();
         String funcName;
         if (loc != null) {
            funcName = loc.getClassName() + "." + loc.getMethodName();
         } else {
            funcName = null;
         }

         fbLogger.logExc(exc, "[" + (funcName == null ? "" : funcName) + "] " + exc.getMessage());
      }
   }

   @Override
   public void uncaughtException(Thread thread, Throwable ex) {
      if (this.m_LogLevel != TraceLog.LogLevel.Off) {
         TraceLog.NativeLogger logger = this.nativeLogger;
         if (logger != null) {
            logger.logError("CoreLogger.kt", "uncaughtException", 0, ex.toString());
         }

         for (StackTraceElement element : ex.getStackTrace()) {
            TraceLog.NativeLogger elementLogger = this.nativeLogger;
            if (elementLogger != null) {
               elementLogger.logError("CoreLogger.kt", "uncaughtException", 0, element.toString());
            }
         }

         Throwable cause = ex.getCause();
         if (cause == null) {
            TraceLog.NativeLogger causeLogger = this.nativeLogger;
            if (causeLogger != null) {
               causeLogger.logError("CoreLogger.kt", "uncaughtException", 0, "Cause is not available!");
            }
         } else {
            TraceLog.NativeLogger causeLogger = this.nativeLogger;
            if (causeLogger != null) {
               causeLogger.logError("CoreLogger.kt", "uncaughtException", 0, "Caused by");
            }

            for (StackTraceElement element : cause.getStackTrace()) {
               TraceLog.NativeLogger elementLogger = this.nativeLogger;
               if (elementLogger != null) {
                  elementLogger.logError("CoreLogger.kt", "uncaughtException", 0, element.toString());
               }
            }
         }

         Log.e("uncaughtException", ex.getMessage(), ex);
      }

      Thread.UncaughtExceptionHandler oldHandler = this.m_OldExcHandler;
      // With no earlier handler, or when the earlier one is another TraceLog, the process exits
      // with status 1 instead of chaining. This also stops two instances from handing the
      // exception back and forth.
      if (oldHandler == null || oldHandler instanceof TraceLog) {
         System.exit(1);
         // This throw ends the branch, so control can never fall through to the chaining call if
         // exit returns.
         throw new RuntimeException("System.exit returned normally, while it was supposed to halt JVM.");
      }

      oldHandler.uncaughtException(thread, ex);
   }

   public final TraceLog.LogLevel setLogLevel(TraceLog.LogLevel level) {
      // Returns the previous level so a caller can restore it later. The native logger only
      // receives the new level if one is attached at this moment.
      TraceLog.LogLevel ret = this.m_LogLevel;
      this.m_LogLevel = level;
      TraceLog.NativeLogger logger = this.nativeLogger;
      if (logger != null) {
         logger.setLogLevel(level);
      }

      return ret;
   }

   public final void useNativeLogger(TraceLog.NativeLogger nativeLogger, TraceLog.LogLevel level) {
      // A null logger detaches native output, and the level is still applied.
      this.nativeLogger = nativeLogger;
      this.setLogLevel(level);
   }

   public final TraceLog.NativeLogger getNativeLogger() {
      return this.nativeLogger;
   }

   public final void useFirebaseLogger(TraceLog.FbCrashlytics fbLogger) {
      // Passing null detaches the crash-reporting sink, which turns off the Firebase paths in
      // errorMsg, fbLogMsg and exceptionMsg.
      this.m_FbLogger = fbLogger;
   }

   /**
    * Writes a fixed FUNC-ENTRY marker, only at Verbose, tagged with the calling method, so it can
    * be paired with funcExit.
    */
   public final void funcEntry() {
      if (this.m_LogLevel == TraceLog.LogLevel.Verbose) {
         StackTraceElement loc = this.getCallingInfo();
         String tag = loc != null ? loc.toString() : "[v]";

         Log.v(tag, "FUNC-ENTRY");
         this.writeLog("FUNC-ENTRY", TraceLog.LogLevel.Verbose, loc);
      }
   }

   public final void funcExit() {
      if (this.m_LogLevel == TraceLog.LogLevel.Verbose) {
         StackTraceElement loc = this.getCallingInfo();
         String tag = loc != null ? loc.toString() : "[v]";

         Log.v(tag, "FUNC-EXIT");
         this.writeLog("FUNC-EXIT", TraceLog.LogLevel.Verbose, loc);
      }
   }

   public interface FbCrashlytics {
      void logMsg(String logMsg);

      /**
       * add2Msg may be null: errorMsg(Throwable, String) passes null, while exceptionMsg passes a
       * bracketed caller prefix.
       */
      void logExc(Throwable exc, String add2Msg);
   }

   public interface NativeLogger {
      /**
       * Only setLogLevel and the log* methods are called from this class. Opening, closing and
       * querying the log file are left to whoever holds the logger, reachable through
       * getNativeLogger.
       */
      boolean openLogFile(String logFilePath, int fileLogLevel);

      boolean isLogOpened();

      void closeLogFile();

      String getLogFilePath();

      void setLogLevel(TraceLog.LogLevel level);

      void logException(String fileName, String func, int lineNum, Throwable exc);

      void logError(String fileName, String func, int lineNum, String msg);

      void logDebug(String fileName, String func, int lineNum, String msg);

      void logInfo(String fileName, String func, int lineNum, String msg);

      void logVerbose(String fileName, String func, int lineNum, String msg);
   }
}
