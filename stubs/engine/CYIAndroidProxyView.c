/* Native engine stand-in: the engine side of tv.milevex.youiengine.platform.CYIAndroidProxyView. Records each call; returns what lets the Java go on. */
#include "engine.h"

JNIEXPORT void JNICALL Java_tv_milevex_youiengine_platform_CYIAndroidProxyView_nativeTextureUpdated(JNIEnv *env, jobject self, jlong a0)
{
    struct engine_call c;
    engine_begin(&c, "CYIAndroidProxyView.nativeTextureUpdated");
    engine_arg_long(&c, a0);
    engine_end(env, &c);
}

JNIEXPORT jint JNICALL Java_tv_milevex_youiengine_platform_CYIAndroidProxyView_nativeGetTextureHandle(JNIEnv *env, jobject self, jlong a0)
{
    struct engine_call c;
    engine_begin(&c, "CYIAndroidProxyView.nativeGetTextureHandle");
    engine_arg_long(&c, a0);
    engine_end(env, &c);
    return 0;
}

JNIEXPORT void JNICALL Java_tv_milevex_youiengine_platform_CYIAndroidProxyView_nativeOnTouchOccurred(JNIEnv *env, jobject self)
{
    struct engine_call c;
    engine_begin(&c, "CYIAndroidProxyView.nativeOnTouchOccurred");
    engine_end(env, &c);
}
