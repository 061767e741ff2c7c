/*
 * Loads the native library "com_android_jni_JNI" when the class is first used and declares four
 * native static methods, each mapping one String to another String.
 */
package com.android.jni;

public class JNI {
    static {
        try {
            // A load failure is swallowed here, so it surfaces only later, as an
            // UnsatisfiedLinkError when one of the native methods is called.
            System.loadLibrary("com_android_jni_JNI");
        } catch (Throwable e) {
        }
    }

    // 准演编密钥
    public native static String getProdEncodeSecretKey(String input);

    // 准演解密钥
    public native static String getProdDecodeSecretKey(String input);

    // 测试加密钥
    public native static String getDebugEncodeSecretKey(String input);

    // 测试解密钥
    public native static String getDebugDecodeSecretKey(String input);
}
