/*
 * STAND-IN for the Unity side's native library "msgsndn" (libmsgsndn.so), which a Unity game ships.
 *
 * With setPlatform(2) the SDK hands each incoming realtime message to
 * RealtimeMessageNativeHandler.sendRealtimemessage, whose native code is this. The real library
 * passes the message on to the game's engine; this one passes a copy of the bytes, the reliable
 * flag and the sender's participant id on to the Java class unityside.UnityMessages (beside this
 * file), where a test or the example can read them. Built by the Maven build with the machine's C
 * compiler into target/native, which the tests' java.library.path names.
 */
#include <jni.h>

JNIEXPORT void JNICALL
Java_com_google_android_gms_games_externals_RealtimeMessageNativeHandler_sendRealtimemessage(
        JNIEnv *env, jobject handler, jbyteArray data, jboolean reliable, jstring sender) {
    jsize n = data == NULL ? 0 : (*env)->GetArrayLength(env, data);
    jbyteArray copy = (*env)->NewByteArray(env, n);
    if (copy == NULL) {
        return;
    }
    if (n > 0) {
        jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
        (*env)->SetByteArrayRegion(env, copy, 0, n, bytes);
        (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    }
    jclass side = (*env)->FindClass(env, "unityside/UnityMessages");
    if (side == NULL) {
        (*env)->ExceptionClear(env);
        return;
    }
    jmethodID received = (*env)->GetStaticMethodID(env, side, "received", "([BZLjava/lang/String;)V");
    if (received == NULL) {
        (*env)->ExceptionClear(env);
        return;
    }
    (*env)->CallStaticVoidMethod(env, side, received, copy, reliable, sender);
}
