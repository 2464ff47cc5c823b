package com.qihoo.gamecenter.sdk.suspend.util;

import java.io.File;

/**
 * Help methods to deal with path
 */
public class PathUtil {

	private static final char SEPARATOR_CHAR = File.separatorChar;

    /**
     * True only where the platform file separator is a backslash.
     */
    static boolean isWindowsSeparator() {
        return SEPARATOR_CHAR == '\\';
    }

}
