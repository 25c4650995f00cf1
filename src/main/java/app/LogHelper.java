/*
 * Sends log text to Android's Log in slices of at most 2000 characters, through one shared Logger
 * instance. logError is the public entry and passes the ERROR level to logChunked. logChunked
 * writes only while AppConfig reports a debuggable build.
 */
package app;

import android.util.Log;

public final class LogHelper {
    public static final Logger logger = new Logger();

    public static final class Logger {

        /**
         * ERROR maps to Log.e and DEBUG to Log.d; INFORMATION falls through to the default branch
         * and Log.i.
         */
        public enum Level {
            INFORMATION,
            ERROR,
            DEBUG
        }

        private Logger() {
        }

        // Logs the text in chunks of 2000 characters, only in debuggable builds.
        private final void logChunked(Level level, String tag, String text) {
            int chunkSize = 2000;
            try {
                if (AppConfig.companion.isDebug() && text != null) {
                    // Integer division gives the last slice index: a 4500-character text gives 2,
                    // so the slices are 0–2000, 2000–4000 and 4000–4500.
                    int chunkCount = text.length() / chunkSize;

                    if (chunkCount >= 0) {
                        int i = 0;
                        while (true) {
                            int chunkStart = i * chunkSize;
                            int nextIndex = i + 1;
                            int chunkEnd = nextIndex * chunkSize;
                            if (chunkEnd > text.length()) {
                                chunkEnd = text.length();
                            }
                            switch (level) {
                                case ERROR:
                                    Log.e(tag, text.substring(chunkStart, chunkEnd));
                                    break;
                                case DEBUG:
                                    Log.d(tag, text.substring(chunkStart, chunkEnd));
                                    break;
                                default:
                                    Log.i(tag, text.substring(chunkStart, chunkEnd));
                                    break;
                            }
                            // The loop stops after writing slice number chunkCount, so chunkCount
                            // + 1 lines are written; an empty string still writes one empty line.
                            if (i == chunkCount) {
                                break;
                            }
                            i = nextIndex;
                        }
                    }
                }
            } catch (Exception e) {
                // Exceptions raised while logging are printed and not passed on to the caller.
                e.printStackTrace();
            }
        }

        /**
         * A null text writes nothing, because logChunked skips it.
         */
        public final void logError(String TAG, String text) {
            logChunked(Level.ERROR, TAG, text);
        }
    }
}
