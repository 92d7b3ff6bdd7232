/*
 * Stand-in for the game's native library (libgame.so): the five natives that NinjaMain declares.
 * Each one logs what the game received with android.util.Log.i("game", ...), called over JNI.
 */
#include <jni.h>
#include <stdio.h>

static void logGame(JNIEnv *env, const char *text) {
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    jstring tag = (*env)->NewStringUTF(env, "game");
    jstring msg = (*env)->NewStringUTF(env, text);
    (*env)->CallStaticIntMethod(env, log, info, tag, msg);
}

static void logWith(JNIEnv *env, const char *what, jstring a, jstring b) {
    char line[1024];
    const char *sa = a ? (*env)->GetStringUTFChars(env, a, NULL) : "";
    const char *sb = b ? (*env)->GetStringUTFChars(env, b, NULL) : NULL;
    if (sb) snprintf(line, sizeof line, "%s %s %s", what, sa, sb);
    else snprintf(line, sizeof line, "%s %s", what, sa);
    if (a) (*env)->ReleaseStringUTFChars(env, a, sa);
    if (b) (*env)->ReleaseStringUTFChars(env, b, sb);
    logGame(env, line);
}

JNIEXPORT void JNICALL Java_com_prirato_ninjawar_NinjaMain_CancelLoading(JNIEnv *env, jobject self) {
    logGame(env, "CancelLoading");
}

JNIEXPORT void JNICALL Java_com_prirato_ninjawar_NinjaMain_PayedGFanNotify(JNIEnv *env, jobject self, jstring orderId) {
    logWith(env, "PayedGFanNotify", orderId, NULL);
}

JNIEXPORT void JNICALL Java_com_prirato_ninjawar_NinjaMain_GetNickNameNotify(JNIEnv *env, jobject self, jstring nick) {
    logWith(env, "GetNickNameNotify", nick, NULL);
}

JNIEXPORT jint JNICALL Java_com_prirato_ninjawar_NinjaMain_LoginGFanNotify(JNIEnv *env, jobject self, jstring user) {
    logWith(env, "LoginGFanNotify", user, NULL);
    return 1;
}

JNIEXPORT void JNICALL Java_com_prirato_ninjawar_NinjaMain_PublicShareSuccessNotify(JNIEnv *env, jobject self, jstring platform, jstring user) {
    logWith(env, "PublicShareSuccessNotify", platform, user);
}
