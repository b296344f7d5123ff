/*
 * Each getter returns what its setter last stored, and both values start at zero.
 */
package hr.zalritro.arthur.common;

/**
 * STAND-IN, not the real thing: the app's native engine (C++, reached through JNI) is not part of
 * this project. This class stands in for its Java bridge with the two calls that the Java layer
 * makes, answering values that the caller (a test, the example) sets.
 */
public class Natives {
    private static int architecture;
    private static int lockedOrientation;

    public static int architecture() {
        return architecture;
    }

    public static int lockedOrientation() {
        return lockedOrientation;
    }

    public static void setArchitecture(int value) {
        architecture = value;
    }

    public static void setLockedOrientation(int value) {
        lockedOrientation = value;
    }
}
