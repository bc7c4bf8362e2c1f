/* Native engine stand-in: the engine side of tv.milevex.youiengine.CYIEditText. Records each call; returns what lets the Java go on. */
#include "engine.h"

JNIEXPORT void JNICALL Java_tv_milevex_youiengine_CYIEditText_nativeOnTextChanged(JNIEnv *env, jobject self, jstring a0, jint a1)
{
    struct engine_call c;
    engine_begin(&c, "CYIEditText.nativeOnTextChanged");
    engine_arg_string(env, &c, a0);
    engine_arg_long(&c, a1);
    engine_end(env, &c);
}

JNIEXPORT void JNICALL Java_tv_milevex_youiengine_CYIEditText_nativeOnKeyEvent(JNIEnv *env, jobject self, jint a0, jint a1, jint a2, jboolean a3, jboolean a4, jboolean a5, jboolean a6)
{
    struct engine_call c;
    engine_begin(&c, "CYIEditText.nativeOnKeyEvent");
    engine_arg_long(&c, a0);
    engine_arg_long(&c, a1);
    engine_arg_long(&c, a2);
    engine_arg_bool(&c, a3);
    engine_arg_bool(&c, a4);
    engine_arg_bool(&c, a5);
    engine_arg_bool(&c, a6);
    engine_end(env, &c);
}

JNIEXPORT void JNICALL Java_tv_milevex_youiengine_CYIEditText_nativeOnSelectionChanged(JNIEnv *env, jobject self, jint a0)
{
    struct engine_call c;
    engine_begin(&c, "CYIEditText.nativeOnSelectionChanged");
    engine_arg_long(&c, a0);
    engine_end(env, &c);
}

JNIEXPORT jint JNICALL Java_tv_milevex_youiengine_CYIEditText_nativeGetInputType(JNIEnv *env, jobject self)
{
    struct engine_call c;
    engine_begin(&c, "CYIEditText.nativeGetInputType");
    engine_end(env, &c);
    return 0;
}

JNIEXPORT jint JNICALL Java_tv_milevex_youiengine_CYIEditText_nativeGetActionType(JNIEnv *env, jobject self)
{
    struct engine_call c;
    engine_begin(&c, "CYIEditText.nativeGetActionType");
    engine_end(env, &c);
    return 0;
}

JNIEXPORT jboolean JNICALL Java_tv_milevex_youiengine_CYIEditText_nativeBackKeyPressedPreIME(JNIEnv *env, jobject self)
{
    struct engine_call c;
    engine_begin(&c, "CYIEditText.nativeBackKeyPressedPreIME");
    engine_end(env, &c);
    return JNI_FALSE;
}

JNIEXPORT jint JNICALL Java_tv_milevex_youiengine_CYIEditText_nativeSynchronizeKeyboard(JNIEnv *env, jobject self, jintArray a0, jintArray a1)
{
    struct engine_call c;
    engine_begin(&c, "CYIEditText.nativeSynchronizeKeyboard");
    engine_arg_array(env, &c, a0);
    engine_arg_array(env, &c, a1);
    engine_end(env, &c);
    engine_write_int(env, a0, ENGINE_MAX_TEXT_LENGTH);
    return 0;
}
