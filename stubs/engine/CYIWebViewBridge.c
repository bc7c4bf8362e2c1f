/* Native engine stand-in: the engine side of tv.milevex.youiengine.platform.CYIWebViewBridge. Records each call; returns what lets the Java go on. */
#include "engine.h"

JNIEXPORT void JNICALL Java_tv_milevex_youiengine_platform_CYIWebViewBridge_nativePostWebViewMessageEvent(JNIEnv *env, jobject self, jint a0)
{
    struct engine_call c;
    engine_begin(&c, "CYIWebViewBridge.nativePostWebViewMessageEvent");
    engine_arg_long(&c, a0);
    engine_end(env, &c);
}

JNIEXPORT void JNICALL Java_tv_milevex_youiengine_platform_CYIWebViewBridge_nativeAuthenticationRequired(JNIEnv *env, jobject self, jstring a0, jstring a1)
{
    struct engine_call c;
    engine_begin(&c, "CYIWebViewBridge.nativeAuthenticationRequired");
    engine_arg_string(env, &c, a0);
    engine_arg_string(env, &c, a1);
    engine_end(env, &c);
}

JNIEXPORT jboolean JNICALL Java_tv_milevex_youiengine_platform_CYIWebViewBridge_nativeIsWebViewVisible(JNIEnv *env, jobject self)
{
    struct engine_call c;
    engine_begin(&c, "CYIWebViewBridge.nativeIsWebViewVisible");
    engine_end(env, &c);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_tv_milevex_youiengine_platform_CYIWebViewBridge_nativeSetup(JNIEnv *env, jobject self)
{
    struct engine_call c;
    engine_begin(&c, "CYIWebViewBridge.nativeSetup");
    engine_end(env, &c);
}

JNIEXPORT void JNICALL Java_tv_milevex_youiengine_platform_CYIWebViewBridge_nativeSetLastRequestUrl(JNIEnv *env, jobject self, jstring a0)
{
    struct engine_call c;
    engine_begin(&c, "CYIWebViewBridge.nativeSetLastRequestUrl");
    engine_arg_string(env, &c, a0);
    engine_end(env, &c);
}
