/*
 * Stand-in for the native game engine: it draws nothing and keeps no game. Each native method
 * of ZallavikRenderer that the app calls prints its name and arguments on one line to stderr,
 * and to the file that ZALLAVIK_ENGINE_LOG names, if any. Those that return int return 0.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>

#define ENGINE(name) Java_com_zallavik_adragine_ZallavikRenderer_##name

static void say(const char *format, ...)
{
    const char *path = getenv("ZALLAVIK_ENGINE_LOG");
    FILE *log = path ? fopen(path, "a") : NULL;
    va_list args;
    va_start(args, format);
    vfprintf(stderr, format, args);
    va_end(args);
    fputc('\n', stderr);
    if (log) {
        va_start(args, format);
        vfprintf(log, format, args);
        va_end(args);
        fputc('\n', log);
        fclose(log);
    }
}

/* Prints name and a Java string argument. */
static void sayString(JNIEnv *env, const char *name, jstring value)
{
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    say("%s %s", name, chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
}

#define PLAIN(name) JNIEXPORT void JNICALL ENGINE(name)(JNIEnv *env, jclass cls) { say(#name); }

PLAIN(nativeInit)
PLAIN(nativeOnHardwareBackPressed)
PLAIN(nativePause)
PLAIN(nativeResume)
PLAIN(nativeDone)
PLAIN(nativeBeginFrame)
PLAIN(nativeRender)
PLAIN(nativeUpdate)
PLAIN(nativeResetState)
PLAIN(nativeFinishFrame)

JNIEXPORT void JNICALL ENGINE(nativeCreate)(JNIEnv *env, jclass cls, jobject assetManager)
{
    say("nativeCreate");
}

JNIEXPORT jint JNICALL ENGINE(nativeAppWillExitOnHardwareBackPressed)(JNIEnv *env, jclass cls)
{
    say("nativeAppWillExitOnHardwareBackPressed");
    return 0;
}

JNIEXPORT void JNICALL ENGINE(nativeResize)(JNIEnv *env, jclass cls, jint width, jint height, jfloat density)
{
    say("nativeResize %d %d %g", width, height, density);
}

JNIEXPORT void JNICALL ENGINE(nativeConfirmPurchase)(JNIEnv *env, jclass cls, jstring productIdentifier)
{
    sayString(env, "nativeConfirmPurchase", productIdentifier);
}

JNIEXPORT jint JNICALL ENGINE(nativeProductIdentifierIsRegisteredConsumable)(JNIEnv *env, jclass cls, jstring productIdentifier)
{
    sayString(env, "nativeProductIdentifierIsRegisteredConsumable", productIdentifier);
    return 0;
}

JNIEXPORT void JNICALL ENGINE(nativeMotionEvent)(JNIEnv *env, jclass cls, jfloat x, jfloat y, jint type, jint hset, jfloat hx, jfloat hy, jint extra)
{
    say("nativeMotionEvent %g %g %d %d %g %g %d", x, y, type, hset, hx, hy, extra);
}

JNIEXPORT void JNICALL ENGINE(nativeTextInputAlertCallback)(JNIEnv *env, jclass cls, jstring identifier, jint wasAnswered, jstring answer, jint asking)
{
    const char *identifierChars = (*env)->GetStringUTFChars(env, identifier, NULL);
    const char *answerChars = (*env)->GetStringUTFChars(env, answer, NULL);
    say("nativeTextInputAlertCallback %s %d %s %d", identifierChars, wasAnswered, answerChars, asking);
    (*env)->ReleaseStringUTFChars(env, answer, answerChars);
    (*env)->ReleaseStringUTFChars(env, identifier, identifierChars);
}
