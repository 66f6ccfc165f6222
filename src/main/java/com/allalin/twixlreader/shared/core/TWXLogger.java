package com.allalin.twixlreader.shared.core;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.allalin.twixlreader.shared.kits.TWXDebugKit;
import com.allalin.twixlreader.shared.kits.TWXFileKit;
import com.allalin.twixlreader.shared.model.TWXReaderSettings;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Safe replacement for calls to Android's built-in Log class. This logger
 * allows more flexible logging options based on what is appropriate for the
 * level of run-time. Also will write to a log file each time rather than just
 * logcat. You can call TWXLogger.flush() to ensure all log statements have been
 * written across to the log file.
 */
public final class TWXLogger {

	/**
	 * These are set by performStartupTasks. Until it runs, logPath is null and messages go to
	 * logcat only.
	 */
	private static Context context = null;
	private static String appIdentifier = null;
	private static String logPath = null;
	private static File logFile = null;
	private static boolean crashlyticsEnabled = false;
	/**
	 * The English locale keeps the timestamp layout independent of the device language.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

	/**
	 * Opened on the first file write and then kept open until the file is deleted for its size.
	 * It appends to the file and is flushed after every entry.
	 */
	private static BufferedWriter writer = null;

	private TWXLogger() {

		// Prevent class from being instantiated.
	}

	/**
	 * Initializes the logger file and readies the logger to run in the background. Must be called before any calls.
	 *
	 * @param context Context
	 */
	public static void performStartupTasks (Context context) {

		// Set the logger path to twixl-reader.log in the app's external files directory
		logPath = context.getExternalFilesDir(null) + "/twixl-reader.log";

		// Set the context
		TWXLogger.context = context;

		// Get app identifier
		TWXLogger.appIdentifier = TWXReaderSettings.appIdentifier(context);

		// Enable crashlytics logging
		TWXLogger.crashlyticsEnabled = TWXReaderSettings.enableCrashReporting(context) && Fabric.isInitialized();
	}

	/**
	 * Compiles the tag name for java class where the log call originates
	 * from, with the app identifier package prefix removed.
	 *
	 * @return TAG: [Name of the java class where the log call originates
	 * from]
	 */
	private static String getTag() {

		// Index 0 is getTag and index 1 is the public logging method. Overloads that call another
		// logging method add frames of this class, so the first frame past them is the caller.
		StackTraceElement[] stackTrace = new Throwable().getStackTrace();

		int index = 2;
		while (stackTrace[index].getClassName().equals(TWXLogger.class.getName())) {
			index++;
		}
		String tag = stackTrace[index].getClassName();
		// Strips the app identifier prefix, so "com.example.app.ui.Main" becomes "ui.Main".
		// logToFile later keeps only the part after the last dot.
		tag = tag.replace(appIdentifier + ".", "");

		return tag;
	}

	/***
	 * Write a debug message
	 *
	 * @param msg
	 *            string to write
	 */
	public static void debug(String msg) {

		// Outside debug mode, debug messages reach neither logcat nor the file.
		if (TWXDebugKit.isDebugMode()) {
			String tag = getTag();

			Log.d(tag, msg);
			logToFile("DEBUG", tag, msg);
		}
	}

	/***
	 * Write a debug message
	 *
	 * @param msg
	 *            format string
	 * @param args
	 *            arguments for TWXLogger.debug(String.format(msg, args))
	 */
	public static void debug(String msg, Object... args) {
		// The string is formatted before debug mode is checked, so a bad format string throws even
		// when nothing is logged.
		TWXLogger.debug(String.format(msg, args));
	}

	/***
	 * Write an informational message
	 *
	 * @param msg
	 *            string to write
	 */
	public static void info(String msg) {
		String tag = getTag();

		Log.i(tag, msg);
		// "INFO " and "WARN " are padded to five characters so the level column lines up with
		// "DEBUG" and "ERROR".
		logToFile("INFO ", tag, msg);
	}

	/***
	 * Write an informational message
	 *
	 * @param msg
	 *            format string
	 * @param args
	 *            arguments for TWXLogger.info(String.format(msg, args))
	 */
	public static void info(String msg, Object... args) {
		TWXLogger.info(String.format(msg, args));
	}

	/***
	 * Write a warning message
	 *
	 * @param msg
	 *            string to write
	 */
	public static void warn(String msg) {

		String tag = getTag();

		Log.w(tag, msg);
		logToFile("WARN ", tag, msg);
	}

	/***
	 * Write a warning message
	 *
	 * @param msg
	 *            format string
	 * @param args
	 *            arguments for TWXLogger.warn(String.format(msg, args))
	 */
	public static void warn(String msg, Object... args) {
		TWXLogger.warn(String.format(msg, args));
	}

	/***
	 * Write an error message
	 *
	 * @param msg
	 *            string to write
	 */
	public static void error(String msg) {

		String tag = getTag();

		Log.e(tag, msg);
		logToFile("ERROR", tag, msg);
	}

	/***
	 * Write an error message
	 *
	 * @param msg
	 *            format string
	 * @param args
	 *            arguments for TWXLogger.error(String.format(msg, args))
	 */
	public static void error(String msg, Object... args) {
		TWXLogger.error(String.format(msg, args));
	}

	/***
	 * Write an error message
	 *
	 * @param msg
	 *            string to write
	 * @param throwable
	 *            throwable
	 */
	public static void error(String msg, Throwable throwable) {

		// The message and the stack trace are written as two separate entries. Each one gets its
		// own tag, timestamp and empty check.
		error(msg);
		error(formatThrowable(throwable));
	}

	/***
	 * Write an error message
	 *
	 * @param exception
	 *            exception
	 */
	public static void error(Exception exception) {

		error(formatException(exception));
	}

	/***
	 * Write an error message
	 *
	 * @param msg
	 *            string to write
	 * @param exception
	 *            exception
	 */
	public static void error(String msg, Exception exception) {

		error(msg);
		error(formatException(exception));
	}

	/**
	 * Gets the current time as a date time format for the log file
	 *
	 * @return The current time as a date time format for the log file.
	 */
	private static String getDateTimeStamp() {

		Date now = Calendar.getInstance().getTime();

		return dateFormat.format(now);
	}

	/**
	 * Write a string to the log file
	 *
	 * @param logLevel         The log level - Debug, Info, Warn, Error
	 * @param logMessageTag    The java class tag for the Log.
	 * @param logMessage	   The log message.
	 */
	private static void logToFile(String logLevel, String logMessageTag, String logMessage) {
		// Every failure in here is reported to logcat only and never reaches the caller.
		try {

			// Only log to file if the message is not empty. If not, just exit.
			if (TextUtils.isEmpty(logMessage)) {
				// Logcat has already received the message at this point. Only the file and
				// Crashlytics skip empty or null messages.
				return;
			}

			// Log Crashlytics version of our error. Don't log debug statements
			if (!logLevel.equalsIgnoreCase("DEBUG")) {
				// The flag is true only if crash reporting is enabled in settings and Fabric was
				// initialized when performStartupTasks ran.
				if (crashlyticsEnabled) {
					Crashlytics.log(logLevel + " | " + logMessage);
				}
			}

			// If the log file is null, initialize it from the path
			if (logFile == null && logPath != null) {
				// The File is created once. If performStartupTasks runs again later, logPath
				// changes but this object does not.
				logFile = new File(logPath);
			}

			// If we have a reference to the log file, process it further
			if (logFile != null) {

				// If the logfile exists but is over 10MB, delete it so the log isn't too big
				if (logFile.exists() && logFile.length() > 10000000) {
					// Delete the log if needed, and drop the writer that still targets it
					logFile.delete();
					if (writer != null) {
						writer.close();
						writer = null;
					}
				}

				// If the log file doesn't existing, create the file
				if (!logFile.exists()) {
					// Create the file
					Log.i("TWXLogger", "Creating log file: " + logFile);
					// This is also reached after a file over 10,000,000 bytes was deleted, so the
					// log restarts empty rather than being trimmed.
					logFile.createNewFile();
				}

				// Create the buffered writer if needed
				if (writer == null) {
					// Append mode keeps earlier entries across app restarts.
					writer = new BufferedWriter(new FileWriter(logFile, true));
				}

				// Write the string to the log.
				String className = logMessageTag.substring(logMessageTag.lastIndexOf('.') + 1);
				// "%1s" is a plain string with a minimum width of 1, so no padding is added. Lines
				// look like "timestamp | INFO  | Main | message" and end with CRLF.
				writer.write(String.format("%1s | %2s | %3s | %4s\r\n", getDateTimeStamp(), logLevel, className, logMessage));

				// Flush the buffer
				flush();
			}
		} catch (IOException ioe) {
			Log.e("TWXLogger", "Unable to flush the logfile.", ioe);
		} catch (Exception e) {
			Log.e("TWXLogger", Log.getStackTraceString(e));
		}
	}

	/**
	 * Flush the log file buffers.
	 */
	public static void flush() {
		// This does nothing until the first file write has opened the writer.
		if (writer != null) {
			try {
				writer.flush();
			} catch (IOException ioe) {
				Log.e("TWXLogger", "Unable to flush the logfile.", ioe);
			}
		}
	}

	/**
	 * Gets log text
	 * 
	 * @return Log text
	 */
	public static String getLogText() {
		String result = "";

		try {
			// Flushing first makes sure buffered lines are included in the text that is read. If
			// nothing has been logged to file yet, or the read fails, "" is returned.
			flush();
			result = TWXFileKit.readTextFile(logFile.getAbsolutePath());
		} catch (Exception e) {
			Log.e("TWXLogger", "Failed to get log text.", e);
		}

		return result;
	}

	private static String formatThrowable(Throwable th) {

		// A null argument gives "", which logToFile then skips.
		if (th == null) {
			return "";
		}

		String ret = "";

		try {
			StringWriter s = new StringWriter();

			PrintWriter p = new PrintWriter(s);

			th.printStackTrace(p);

			ret = s.toString();

		} catch (Exception ignored) {
		}

		return ret;
	}

	private static String formatException(Exception ex) {

		if (ex == null) {
			return "";
		}

		String ret = "";

		try {
			StringWriter s = new StringWriter();

			PrintWriter p = new PrintWriter(s);

			ex.printStackTrace(p);

			ret = s.toString();

		} catch (Exception ignored) {
		}

		return ret;
	}
}
