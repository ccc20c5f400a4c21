/*
 * Stand-in for Unity's native bridge library (libunitybridge), which NativeHelper loads and whose
 * functions pass results on to the game. Here each one writes what it gets to the Android log
 * (tag "unitybridge"); the USB calls look at the descriptor they are handed.
 */
#include <jni.h>
#include <fcntl.h>
#include <stdio.h>

static void log_line(JNIEnv *env, const char *text) {
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "unitybridge"),
                                (*env)->NewStringUTF(env, text));
}

static void log_string(JNIEnv *env, const char *name, jstring value) {
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    char text[4096];
    snprintf(text, sizeof text, "%s: %s", name, chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
    log_line(env, text);
}

static int descriptor(JNIEnv *env, jobject fd) {
    jclass type = (*env)->GetObjectClass(env, fd);
    return (*env)->GetIntField(env, fd, (*env)->GetFieldID(env, type, "fd", "I"));
}

static jboolean is_open(int fd) {
    return fd >= 0 && fcntl(fd, F_GETFD) != -1;
}

static void log_descriptor(JNIEnv *env, const char *name, int fd) {
    char text[128];
    snprintf(text, sizeof text, "%s: fd %d %s", name, fd, is_open(fd) ? "open" : "closed");
    log_line(env, text);
}

JNIEXPORT void JNICALL Java_com_dji_androidnative_NativeHelper_OnShareFileResult(JNIEnv *env, jobject self, jstring result) {
    log_string(env, "OnShareFileResult", result);
}

JNIEXPORT void JNICALL Java_com_dji_androidnative_NativeHelper_WifiSSIDChange(JNIEnv *env, jobject self, jstring ssid) {
    log_string(env, "WifiSSIDChange", ssid);
}

JNIEXPORT void JNICALL Java_com_dji_androidnative_NativeHelper_OpenFileDialogCallBack(JNIEnv *env, jobject self, jstring path) {
    log_string(env, "OpenFileDialogCallBack", path);
}

JNIEXPORT jboolean JNICALL Java_com_dji_androidnative_NativeHelper_native_1IsDataLinkAvailable(JNIEnv *env, jclass type, jobject fd) {
    return is_open(descriptor(env, fd));
}

JNIEXPORT jint JNICALL Java_com_dji_androidnative_NativeHelper_native_1OnUsbConnected(JNIEnv *env, jclass type, jobject fd) {
    int value = descriptor(env, fd);
    log_descriptor(env, "OnUsbConnected", value);
    return is_open(value) ? 0 : -1;
}

JNIEXPORT void JNICALL Java_com_dji_androidnative_NativeHelper_native_1OnUsbDisconnected(JNIEnv *env, jclass type, jobject fd) {
    log_descriptor(env, "OnUsbDisconnected", descriptor(env, fd));
}
