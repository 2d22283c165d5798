/*
 * Stand-in for the native game (the C++ engine and game, not in this repo), built as libhero.so.
 * It only answers PlatformMgr.nativeCall, so that the Java side's calls to "Native" reach native
 * code as they do in the game: every call answers "Result=Success". It prints nothing.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_obdero_platform_api_PlatformMgr_nativeCall(JNIEnv *env, jclass cls, jstring action, jstring params)
{
    return (*env)->NewStringUTF(env, "Result=Success");
}
