/*
 * Stand-in for the game engine's native library "game" (cocos2d-x and the game), which is not
 * served here. It gives the version numbers of this build, the settings file transform, and
 * prints one line on System.out for each call that only tells the engine something.
 * System properties stand for the engine's state: engine.loading ("true" while the game loads)
 * and engine.practice (what couldStartPractice answers).
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define LOCAL_VERSION 100
#define SHORT_VERSION "1.0"
#define SWAP_KEY 0x5A

static void say(JNIEnv *env, const char *fmt, ...) {
    char line[1024];
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(line, sizeof line, fmt, ap);
    va_end(ap);
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jobject out = (*env)->GetStaticObjectField(env, system,
            (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
    jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

static int property(JNIEnv *env, const char *name, char *value, int size) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring s = (jstring) (*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, name));
    if (s == NULL) {
        return 0;
    }
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(value, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return 1;
}

static void bytes(JNIEnv *env, jbyteArray array, char *text, int size) {
    text[0] = 0;
    if (array == NULL) {
        return;
    }
    jsize n = (*env)->GetArrayLength(env, array);
    if (n >= size) {
        n = size - 1;
    }
    (*env)->GetByteArrayRegion(env, array, 0, n, (jbyte *) text);
    text[n] = 0;
}

JNIEXPORT void JNICALL Java_org_cocos2dx_lib_PIJniCommon_reconnect(JNIEnv *env, jclass c) {
    say(env, "engine: reconnect");
}

JNIEXPORT void JNICALL Java_org_cocos2dx_lib_PIJniCommon_sendStartPractice(JNIEnv *env, jclass c) {
    say(env, "engine: start practice");
}

JNIEXPORT jint JNICALL Java_org_cocos2dx_lib_PIJniCommon_couldStartPractice(JNIEnv *env, jclass c) {
    char value[32];
    return property(env, "engine.practice", value, sizeof value) ? atoi(value) : 1;
}

JNIEXPORT void JNICALL Java_org_cocos2dx_lib_PIJniCommon_jniOnLowMemory(JNIEnv *env, jclass c) {
    say(env, "engine: low memory");
}

JNIEXPORT void JNICALL Java_org_cocos2dx_lib_PIJniCommon_continueGame(JNIEnv *env, jclass c) {
    say(env, "engine: continue game");
}

JNIEXPORT jboolean JNICALL Java_org_cocos2dx_lib_PIJniCommon_isInGameLoading(JNIEnv *env, jclass c) {
    char value[32];
    return property(env, "engine.loading", value, sizeof value) && strcmp(value, "true") == 0;
}

JNIEXPORT void JNICALL Java_org_cocos2dx_lib_PIJniCommon_webviewCallbackLoadUrl(JNIEnv *env, jclass c, jbyteArray url, jbyteArray content) {
    char u[512], o[512];
    bytes(env, url, u, sizeof u);
    bytes(env, content, o, sizeof o);
    say(env, "engine: web url %s from %s", u, o);
}

JNIEXPORT jint JNICALL Java_org_cocos2dx_lib_PIJniCommon_getJniLocalVersion(JNIEnv *env, jclass c) {
    return LOCAL_VERSION;
}

JNIEXPORT jstring JNICALL Java_org_cocos2dx_lib_PIJniCommon_getJniShortVersion(JNIEnv *env, jclass c) {
    return (*env)->NewStringUTF(env, SHORT_VERSION);
}

/* The same transform encodes and decodes, in place. */
JNIEXPORT jbyteArray JNICALL Java_org_cocos2dx_lib_PIJniCommon_swapData(JNIEnv *env, jclass c, jbyteArray buf, jboolean en) {
    jbyte *data = (*env)->GetByteArrayElements(env, buf, NULL);
    jsize n = (*env)->GetArrayLength(env, buf);
    for (jsize i = 0; i < n; i++) {
        data[i] ^= SWAP_KEY;
    }
    (*env)->ReleaseByteArrayElements(env, buf, data, 0);
    return buf;
}

JNIEXPORT void JNICALL Java_org_cocos2dx_lib_PIJniCommon_decodeJXR(JNIEnv *env, jclass c, jbyteArray buf) {
    say(env, "engine: decode jxr %d bytes", buf == NULL ? 0 : (*env)->GetArrayLength(env, buf));
}

/* Counts the pixels that are not transparent and the columns they span, so a caller can see what was drawn where. */
JNIEXPORT void JNICALL Java_org_cocos2dx_lib_PITextBitMap_nativeInitBitmapDC(JNIEnv *env, jclass c, jint width, jint height, jbyteArray pixels) {
    jsize n = (*env)->GetArrayLength(env, pixels);
    jbyte *data = (*env)->GetByteArrayElements(env, pixels, NULL);
    int ink = 0, left = -1, right = -1;
    for (jsize i = 0; i + 3 < n; i += 4) {
        if (data[i] || data[i + 1] || data[i + 2] || data[i + 3]) {
            int x = (i / 4) % width;
            ink++;
            left = (left < 0 || x < left) ? x : left;
            right = x > right ? x : right;
        }
    }
    (*env)->ReleaseByteArrayElements(env, pixels, data, JNI_ABORT);
    say(env, "engine: text bitmap %dx%d, %d bytes, %d pixels drawn in columns %d-%d", width, height, n, ink, left, right);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_lib_PIVideoPlayer_nativeStart(JNIEnv *env, jclass c) {
    say(env, "engine: video start");
}

JNIEXPORT void JNICALL Java_org_cocos2dx_lib_PIVideoPlayer_nativeFinish(JNIEnv *env, jclass c) {
    say(env, "engine: video finish");
}
