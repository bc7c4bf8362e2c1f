/*
 * Native engine stand-in (the real engine, a C++ library, is not available).
 * Each native method of the Java classes is defined in the file named after its class. A call is
 * written as text, "Class.method(arg, ...)", and handed to enginestub.EngineRecorder.record, the
 * only Java it calls, so that a run or a test can read what reached the engine.
 */
#ifndef ENGINE_STUB_H
#define ENGINE_STUB_H

#include <jni.h>
#include <stdio.h>
#include <string.h>

/* The maximum text length the engine gives the keyboard. */
#define ENGINE_MAX_TEXT_LENGTH 256

struct engine_call
{
    char text[8192];
    size_t length;
    int args;
};

static void engine_append(struct engine_call *c, const char *s)
{
    size_t n = strlen(s);
    if (c->length + n >= sizeof(c->text) - 2) n = sizeof(c->text) - 2 - c->length;
    memcpy(c->text + c->length, s, n);
    c->length += n;
    c->text[c->length] = 0;
}

static void engine_separate(struct engine_call *c)
{
    if (c->args++ > 0) engine_append(c, ", ");
}

static void engine_begin(struct engine_call *c, const char *name)
{
    c->length = 0;
    c->args = 0;
    c->text[0] = 0;
    engine_append(c, name);
    engine_append(c, "(");
}

static void engine_arg_string(JNIEnv *env, struct engine_call *c, jstring s)
{
    engine_separate(c);
    if (s == NULL)
    {
        engine_append(c, "null");
        return;
    }
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    engine_append(c, chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
}

static void engine_arg_long(struct engine_call *c, long long v)
{
    char b[32];
    engine_separate(c);
    snprintf(b, sizeof(b), "%lld", v);
    engine_append(c, b);
}

static void engine_arg_double(struct engine_call *c, double v)
{
    char b[64];
    engine_separate(c);
    snprintf(b, sizeof(b), "%g", v);
    engine_append(c, b);
}

static void engine_arg_bool(struct engine_call *c, jboolean v)
{
    engine_separate(c);
    engine_append(c, v ? "true" : "false");
}

/* An array is written as its length in brackets. */
static void engine_arg_array(JNIEnv *env, struct engine_call *c, jarray a)
{
    char b[32];
    engine_separate(c);
    if (a == NULL)
    {
        engine_append(c, "null");
        return;
    }
    snprintf(b, sizeof(b), "[%d]", (int) (*env)->GetArrayLength(env, a));
    engine_append(c, b);
}

static void engine_arg_object(struct engine_call *c, jobject o)
{
    engine_separate(c);
    engine_append(c, o == NULL ? "null" : "object");
}

static void engine_end(JNIEnv *env, struct engine_call *c)
{
    engine_append(c, ")");
    jclass recorder = (*env)->FindClass(env, "enginestub/EngineRecorder");
    if (recorder == NULL) return;
    jmethodID record = (*env)->GetStaticMethodID(env, recorder, "record", "(Ljava/lang/String;)V");
    jstring text = (*env)->NewStringUTF(env, c->text);
    (*env)->CallStaticVoidMethod(env, recorder, record, text);
    (*env)->DeleteLocalRef(env, text);
    (*env)->DeleteLocalRef(env, recorder);
}

static void engine_write_int(JNIEnv *env, jintArray a, jint v)
{
    if (a != NULL && (*env)->GetArrayLength(env, a) > 0) (*env)->SetIntArrayRegion(env, a, 0, 1, &v);
}

#endif
