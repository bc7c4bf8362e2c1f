/* Native engine stand-in: the engine side of tv.milevex.auth.login.AdobePassBridge. Records each call; returns what lets the Java go on. */
#include "engine.h"

JNIEXPORT void JNICALL Java_tv_milevex_auth_login_AdobePassBridge_nativeSetRequestorComplete(JNIEnv *env, jobject self, jboolean a0)
{
    struct engine_call c;
    engine_begin(&c, "AdobePassBridge.nativeSetRequestorComplete");
    engine_arg_bool(&c, a0);
    engine_end(env, &c);
}

JNIEXPORT void JNICALL Java_tv_milevex_auth_login_AdobePassBridge_nativeDisplayProviders(JNIEnv *env, jobject self, jobjectArray a0)
{
    struct engine_call c;
    engine_begin(&c, "AdobePassBridge.nativeDisplayProviders");
    engine_arg_array(env, &c, a0);
    engine_end(env, &c);
}

JNIEXPORT void JNICALL Java_tv_milevex_auth_login_AdobePassBridge_nativeSelectedProvider(JNIEnv *env, jobject self, jstring a0, jstring a1, jstring a2)
{
    struct engine_call c;
    engine_begin(&c, "AdobePassBridge.nativeSelectedProvider");
    engine_arg_string(env, &c, a0);
    engine_arg_string(env, &c, a1);
    engine_arg_string(env, &c, a2);
    engine_end(env, &c);
}

JNIEXPORT void JNICALL Java_tv_milevex_auth_login_AdobePassBridge_nativeTokenRequestFailed(JNIEnv *env, jobject self, jstring a0, jstring a1, jstring a2)
{
    struct engine_call c;
    engine_begin(&c, "AdobePassBridge.nativeTokenRequestFailed");
    engine_arg_string(env, &c, a0);
    engine_arg_string(env, &c, a1);
    engine_arg_string(env, &c, a2);
    engine_end(env, &c);
}

JNIEXPORT void JNICALL Java_tv_milevex_auth_login_AdobePassBridge_nativeSetToken(JNIEnv *env, jobject self, jstring a0, jstring a1)
{
    struct engine_call c;
    engine_begin(&c, "AdobePassBridge.nativeSetToken");
    engine_arg_string(env, &c, a0);
    engine_arg_string(env, &c, a1);
    engine_end(env, &c);
}

JNIEXPORT void JNICALL Java_tv_milevex_auth_login_AdobePassBridge_nativeSetAuthenticationStatus(JNIEnv *env, jobject self, jboolean a0, jstring a1)
{
    struct engine_call c;
    engine_begin(&c, "AdobePassBridge.nativeSetAuthenticationStatus");
    engine_arg_bool(&c, a0);
    engine_arg_string(env, &c, a1);
    engine_end(env, &c);
}

JNIEXPORT void JNICALL Java_tv_milevex_auth_login_AdobePassBridge_nativePreauthorizedResources(JNIEnv *env, jobject self, jobjectArray a0)
{
    struct engine_call c;
    engine_begin(&c, "AdobePassBridge.nativePreauthorizedResources");
    engine_arg_array(env, &c, a0);
    engine_end(env, &c);
}

JNIEXPORT void JNICALL Java_tv_milevex_auth_login_AdobePassBridge_nativeSetMetadataStatus(JNIEnv *env, jobject self, jboolean a0, jstring a1, jstring a2)
{
    struct engine_call c;
    engine_begin(&c, "AdobePassBridge.nativeSetMetadataStatus");
    engine_arg_bool(&c, a0);
    engine_arg_string(env, &c, a1);
    engine_arg_string(env, &c, a2);
    engine_end(env, &c);
}

JNIEXPORT void JNICALL Java_tv_milevex_auth_login_AdobePassBridge_nativeNavigateToURL(JNIEnv *env, jobject self, jstring a0)
{
    struct engine_call c;
    engine_begin(&c, "AdobePassBridge.nativeNavigateToURL");
    engine_arg_string(env, &c, a0);
    engine_end(env, &c);
}

JNIEXPORT void JNICALL Java_tv_milevex_auth_login_AdobePassBridge_nativeCleanUp(JNIEnv *env, jobject self)
{
    struct engine_call c;
    engine_begin(&c, "AdobePassBridge.nativeCleanUp");
    engine_end(env, &c);
}
