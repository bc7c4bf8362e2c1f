/* Native engine stand-in: the engine side of tv.milevex.youiengine.CYITextureView. Records each call; returns what lets the Java go on. */
#include "engine.h"

JNIEXPORT void JNICALL Java_tv_milevex_youiengine_CYITextureView_nativeOnKeyEvent(JNIEnv *env, jobject self, jint a0, jint a1, jint a2, jboolean a3, jboolean a4, jboolean a5, jboolean a6)
{
    struct engine_call c;
    engine_begin(&c, "CYITextureView.nativeOnKeyEvent");
    engine_arg_long(&c, a0);
    engine_arg_long(&c, a1);
    engine_arg_long(&c, a2);
    engine_arg_bool(&c, a3);
    engine_arg_bool(&c, a4);
    engine_arg_bool(&c, a5);
    engine_arg_bool(&c, a6);
    engine_end(env, &c);
}

JNIEXPORT void JNICALL Java_tv_milevex_youiengine_CYITextureView_nativeOnTouchEvent(JNIEnv *env, jobject self, jfloat a0, jfloat a1, jint a2, jint a3)
{
    struct engine_call c;
    engine_begin(&c, "CYITextureView.nativeOnTouchEvent");
    engine_arg_double(&c, a0);
    engine_arg_double(&c, a1);
    engine_arg_long(&c, a2);
    engine_arg_long(&c, a3);
    engine_end(env, &c);
}

JNIEXPORT jboolean JNICALL Java_tv_milevex_youiengine_CYITextureView_nativeEventTargetIsPlatformView(JNIEnv *env, jobject self, jfloat a0, jfloat a1)
{
    struct engine_call c;
    engine_begin(&c, "CYITextureView.nativeEventTargetIsPlatformView");
    engine_arg_double(&c, a0);
    engine_arg_double(&c, a1);
    engine_end(env, &c);
    return JNI_FALSE;
}
