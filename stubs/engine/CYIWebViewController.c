/* Native engine stand-in: the engine side of tv.milevex.youiengine.platform.CYIWebViewController. Records each call; returns what lets the Java go on. */
#include "engine.h"

JNIEXPORT void JNICALL Java_tv_milevex_youiengine_platform_CYIWebViewController_nativeNotifyViewAvailable(JNIEnv *env, jobject self, jlong a0, jobject a1)
{
    struct engine_call c;
    engine_begin(&c, "CYIWebViewController.nativeNotifyViewAvailable");
    engine_arg_long(&c, a0);
    engine_arg_object(&c, a1);
    engine_end(env, &c);
}

JNIEXPORT void JNICALL Java_tv_milevex_youiengine_platform_CYIWebViewController_nativeNotifyLoadingStarted(JNIEnv *env, jobject self, jlong a0, jstring a1)
{
    struct engine_call c;
    engine_begin(&c, "CYIWebViewController.nativeNotifyLoadingStarted");
    engine_arg_long(&c, a0);
    engine_arg_string(env, &c, a1);
    engine_end(env, &c);
}

JNIEXPORT void JNICALL Java_tv_milevex_youiengine_platform_CYIWebViewController_nativeNotifyLoadingCancelled(JNIEnv *env, jobject self, jlong a0)
{
    struct engine_call c;
    engine_begin(&c, "CYIWebViewController.nativeNotifyLoadingCancelled");
    engine_arg_long(&c, a0);
    engine_end(env, &c);
}

JNIEXPORT void JNICALL Java_tv_milevex_youiengine_platform_CYIWebViewController_nativeNotifyLoadingFinished(JNIEnv *env, jobject self, jlong a0)
{
    struct engine_call c;
    engine_begin(&c, "CYIWebViewController.nativeNotifyLoadingFinished");
    engine_arg_long(&c, a0);
    engine_end(env, &c);
}

JNIEXPORT void JNICALL Java_tv_milevex_youiengine_platform_CYIWebViewController_nativeNotifyLoadingErrorOccurred(JNIEnv *env, jobject self, jlong a0, jstring a1)
{
    struct engine_call c;
    engine_begin(&c, "CYIWebViewController.nativeNotifyLoadingErrorOccurred");
    engine_arg_long(&c, a0);
    engine_arg_string(env, &c, a1);
    engine_end(env, &c);
}

JNIEXPORT void JNICALL Java_tv_milevex_youiengine_platform_CYIWebViewController_nativeNotifyAuthRequired(JNIEnv *env, jobject self, jlong a0, jstring a1, jstring a2)
{
    struct engine_call c;
    engine_begin(&c, "CYIWebViewController.nativeNotifyAuthRequired");
    engine_arg_long(&c, a0);
    engine_arg_string(env, &c, a1);
    engine_arg_string(env, &c, a2);
    engine_end(env, &c);
}
