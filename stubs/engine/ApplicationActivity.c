/* Native engine stand-in: the engine side of com.valdano.base.ApplicationActivity. Records each call; returns what lets the Java go on. */
#include "engine.h"

JNIEXPORT void JNICALL Java_com_valdano_base_ApplicationActivity_nativeExpectDeepLink(JNIEnv *env, jobject self)
{
    struct engine_call c;
    engine_begin(&c, "ApplicationActivity.nativeExpectDeepLink");
    engine_end(env, &c);
}

JNIEXPORT void JNICALL Java_com_valdano_base_ApplicationActivity_nativeOnCreate(JNIEnv *env, jobject self)
{
    struct engine_call c;
    engine_begin(&c, "ApplicationActivity.nativeOnCreate");
    engine_end(env, &c);
}

JNIEXPORT void JNICALL Java_com_valdano_base_ApplicationActivity_nativeSurfaceResized(JNIEnv *env, jobject self, jint a0, jint a1)
{
    struct engine_call c;
    engine_begin(&c, "ApplicationActivity.nativeSurfaceResized");
    engine_arg_long(&c, a0);
    engine_arg_long(&c, a1);
    engine_end(env, &c);
}

JNIEXPORT void JNICALL Java_com_valdano_base_ApplicationActivity_nativeBelsarioScreenRequested(JNIEnv *env, jobject self, jstring a0, jint a1, jstring a2, jboolean a3, jstring a4)
{
    struct engine_call c;
    engine_begin(&c, "ApplicationActivity.nativeBelsarioScreenRequested");
    engine_arg_string(env, &c, a0);
    engine_arg_long(&c, a1);
    engine_arg_string(env, &c, a2);
    engine_arg_bool(&c, a3);
    engine_arg_string(env, &c, a4);
    engine_end(env, &c);
}
