/*
 * Loads the native bspatchentry library and exposes its merge entry point.
 */
package com.synovio.android.java;

public class MergeJNI {
 
    public MergeJNI() throws UnsatisfiedLinkError {
        System.loadLibrary("bspatchentry");
    }
 
    public native int merge(String oldfile, String newfile, String patchfile);
}
