/* Native engine stand-in: the engine side of tv.milevex.youiengine.CYIActivity. Records each call; returns what lets the Java go on. */
#include "engine.h"

JNIEXPORT void JNICALL Java_tv_milevex_youiengine_CYIActivity_nativeUpdate(JNIEnv *env, jobject self, jboolean a0)
{
    struct engine_call c;
    engine_begin(&c, "CYIActivity.nativeUpdate");
    engine_arg_bool(&c, a0);
    engine_end(env, &c);
}

JNIEXPORT jboolean JNICALL Java_tv_milevex_youiengine_CYIActivity_nativeOnCreate(JNIEnv *env, jobject self, jstring a0, jstring a1, jint a2, jstring a3, jobject a4, jbyteArray a5)
{
    struct engine_call c;
    engine_begin(&c, "CYIActivity.nativeOnCreate");
    engine_arg_string(env, &c, a0);
    engine_arg_string(env, &c, a1);
    engine_arg_long(&c, a2);
    engine_arg_string(env, &c, a3);
    engine_arg_object(&c, a4);
    engine_arg_array(env, &c, a5);
    engine_end(env, &c);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_tv_milevex_youiengine_CYIActivity_nativeOnWindowFocusChanged(JNIEnv *env, jobject self, jboolean a0)
{
    struct engine_call c;
    engine_begin(&c, "CYIActivity.nativeOnWindowFocusChanged");
    engine_arg_bool(&c, a0);
    engine_end(env, &c);
}

JNIEXPORT void JNICALL Java_tv_milevex_youiengine_CYIActivity_nativeOnPause(JNIEnv *env, jobject self)
{
    struct engine_call c;
    engine_begin(&c, "CYIActivity.nativeOnPause");
    engine_end(env, &c);
}

JNIEXPORT void JNICALL Java_tv_milevex_youiengine_CYIActivity_nativeOnResume(JNIEnv *env, jobject self)
{
    struct engine_call c;
    engine_begin(&c, "CYIActivity.nativeOnResume");
    engine_end(env, &c);
}

JNIEXPORT void JNICALL Java_tv_milevex_youiengine_CYIActivity_nativeOnStart(JNIEnv *env, jobject self)
{
    struct engine_call c;
    engine_begin(&c, "CYIActivity.nativeOnStart");
    engine_end(env, &c);
}

JNIEXPORT void JNICALL Java_tv_milevex_youiengine_CYIActivity_nativeOnStop(JNIEnv *env, jobject self)
{
    struct engine_call c;
    engine_begin(&c, "CYIActivity.nativeOnStop");
    engine_end(env, &c);
}

JNIEXPORT void JNICALL Java_tv_milevex_youiengine_CYIActivity_nativeOnDestroy(JNIEnv *env, jobject self)
{
    struct engine_call c;
    engine_begin(&c, "CYIActivity.nativeOnDestroy");
    engine_end(env, &c);
}

JNIEXPORT void JNICALL Java_tv_milevex_youiengine_CYIActivity_nativeOnLowMemory(JNIEnv *env, jobject self, jint a0)
{
    struct engine_call c;
    engine_begin(&c, "CYIActivity.nativeOnLowMemory");
    engine_arg_long(&c, a0);
    engine_end(env, &c);
}

JNIEXPORT jbyteArray JNICALL Java_tv_milevex_youiengine_CYIActivity_nativeOnSaveInstanceState(JNIEnv *env, jobject self)
{
    struct engine_call c;
    engine_begin(&c, "CYIActivity.nativeOnSaveInstanceState");
    engine_end(env, &c);
    return NULL;
}

JNIEXPORT void JNICALL Java_tv_milevex_youiengine_CYIActivity_nativeOnOrientationChanged(JNIEnv *env, jobject self, jboolean a0)
{
    struct engine_call c;
    engine_begin(&c, "CYIActivity.nativeOnOrientationChanged");
    engine_arg_bool(&c, a0);
    engine_end(env, &c);
}

JNIEXPORT jboolean JNICALL Java_tv_milevex_youiengine_CYIActivity_nativeSurfaceCreated(JNIEnv *env, jobject self, jobject a0, jfloat a1, jfloat a2)
{
    struct engine_call c;
    engine_begin(&c, "CYIActivity.nativeSurfaceCreated");
    engine_arg_object(&c, a0);
    engine_arg_double(&c, a1);
    engine_arg_double(&c, a2);
    engine_end(env, &c);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_tv_milevex_youiengine_CYIActivity_nativeSurfaceDestroyed(JNIEnv *env, jobject self)
{
    struct engine_call c;
    engine_begin(&c, "CYIActivity.nativeSurfaceDestroyed");
    engine_end(env, &c);
}

JNIEXPORT void JNICALL Java_tv_milevex_youiengine_CYIActivity_nativeSurfaceChanged(JNIEnv *env, jobject self, jobject a0, jint a1, jint a2, jfloat a3, jfloat a4)
{
    struct engine_call c;
    engine_begin(&c, "CYIActivity.nativeSurfaceChanged");
    engine_arg_object(&c, a0);
    engine_arg_long(&c, a1);
    engine_arg_long(&c, a2);
    engine_arg_double(&c, a3);
    engine_arg_double(&c, a4);
    engine_end(env, &c);
}

JNIEXPORT void JNICALL Java_tv_milevex_youiengine_CYIActivity_nativeSurfaceRedrawNeeded(JNIEnv *env, jobject self, jobject a0)
{
    struct engine_call c;
    engine_begin(&c, "CYIActivity.nativeSurfaceRedrawNeeded");
    engine_arg_object(&c, a0);
    engine_end(env, &c);
}

JNIEXPORT void JNICALL Java_tv_milevex_youiengine_CYIActivity_nativeCopyAssets(JNIEnv *env, jclass cls, jstring a0, jstring a1, jobject a2, jstring a3)
{
    struct engine_call c;
    engine_begin(&c, "CYIActivity.nativeCopyAssets");
    engine_arg_string(env, &c, a0);
    engine_arg_string(env, &c, a1);
    engine_arg_object(&c, a2);
    engine_arg_string(env, &c, a3);
    engine_end(env, &c);
}

JNIEXPORT void JNICALL Java_tv_milevex_youiengine_CYIActivity_nativeOnDreamStarted(JNIEnv *env, jobject self)
{
    struct engine_call c;
    engine_begin(&c, "CYIActivity.nativeOnDreamStarted");
    engine_end(env, &c);
}

JNIEXPORT void JNICALL Java_tv_milevex_youiengine_CYIActivity_nativeOnDreamStopped(JNIEnv *env, jobject self)
{
    struct engine_call c;
    engine_begin(&c, "CYIActivity.nativeOnDreamStopped");
    engine_end(env, &c);
}

JNIEXPORT jboolean JNICALL Java_tv_milevex_youiengine_CYIActivity_nativeOnBackPressed(JNIEnv *env, jobject self)
{
    struct engine_call c;
    engine_begin(&c, "CYIActivity.nativeOnBackPressed");
    engine_end(env, &c);
    return JNI_FALSE;
}
