/* Native engine stand-in: the engine side of com.valdano.base.BelsarioBridge. Records each call; returns what lets the Java go on. */
#include "engine.h"

JNIEXPORT void JNICALL Java_com_valdano_base_BelsarioBridge_nativeOnCreate(JNIEnv *env, jobject self)
{
    struct engine_call c;
    engine_begin(&c, "BelsarioBridge.nativeOnCreate");
    engine_end(env, &c);
}

JNIEXPORT void JNICALL Java_com_valdano_base_BelsarioBridge_nativeOnPlayOnDevice(JNIEnv *env, jobject self, jlong a0, jstring a1, jlong a2, jboolean a3)
{
    struct engine_call c;
    engine_begin(&c, "BelsarioBridge.nativeOnPlayOnDevice");
    engine_arg_long(&c, a0);
    engine_arg_string(env, &c, a1);
    engine_arg_long(&c, a2);
    engine_arg_bool(&c, a3);
    engine_end(env, &c);
}

JNIEXPORT void JNICALL Java_com_valdano_base_BelsarioBridge_nativeOnPlayingOnBelsario(JNIEnv *env, jobject self, jlong a0, jboolean a1)
{
    struct engine_call c;
    engine_begin(&c, "BelsarioBridge.nativeOnPlayingOnBelsario");
    engine_arg_long(&c, a0);
    engine_arg_bool(&c, a1);
    engine_end(env, &c);
}

JNIEXPORT void JNICALL Java_com_valdano_base_BelsarioBridge_nativeOnBelsarioCastStateChange(JNIEnv *env, jobject self, jlong a0, jint a1)
{
    struct engine_call c;
    engine_begin(&c, "BelsarioBridge.nativeOnBelsarioCastStateChange");
    engine_arg_long(&c, a0);
    engine_arg_long(&c, a1);
    engine_end(env, &c);
}

JNIEXPORT void JNICALL Java_com_valdano_base_BelsarioBridge_nativeResumeScreenVideo(JNIEnv *env, jobject self, jlong a0)
{
    struct engine_call c;
    engine_begin(&c, "BelsarioBridge.nativeResumeScreenVideo");
    engine_arg_long(&c, a0);
    engine_end(env, &c);
}

JNIEXPORT void JNICALL Java_com_valdano_base_BelsarioBridge_nativePauseScreenVideo(JNIEnv *env, jobject self, jlong a0)
{
    struct engine_call c;
    engine_begin(&c, "BelsarioBridge.nativePauseScreenVideo");
    engine_arg_long(&c, a0);
    engine_end(env, &c);
}

JNIEXPORT void JNICALL Java_com_valdano_base_BelsarioBridge_nativeSeekScreenVideo(JNIEnv *env, jobject self, jlong a0, jlong a1)
{
    struct engine_call c;
    engine_begin(&c, "BelsarioBridge.nativeSeekScreenVideo");
    engine_arg_long(&c, a0);
    engine_arg_long(&c, a1);
    engine_end(env, &c);
}

JNIEXPORT void JNICALL Java_com_valdano_base_BelsarioBridge_nativeStopScreenVideo(JNIEnv *env, jobject self, jlong a0)
{
    struct engine_call c;
    engine_begin(&c, "BelsarioBridge.nativeStopScreenVideo");
    engine_arg_long(&c, a0);
    engine_end(env, &c);
}

JNIEXPORT void JNICALL Java_com_valdano_base_BelsarioBridge_nativeRequestVideoInfo(JNIEnv *env, jobject self, jlong a0, jstring a1)
{
    struct engine_call c;
    engine_begin(&c, "BelsarioBridge.nativeRequestVideoInfo");
    engine_arg_long(&c, a0);
    engine_arg_string(env, &c, a1);
    engine_end(env, &c);
}

JNIEXPORT void JNICALL Java_com_valdano_base_BelsarioBridge_nativeDeepLinkFlowStarted(JNIEnv *env, jobject self, jlong a0)
{
    struct engine_call c;
    engine_begin(&c, "BelsarioBridge.nativeDeepLinkFlowStarted");
    engine_arg_long(&c, a0);
    engine_end(env, &c);
}

JNIEXPORT void JNICALL Java_com_valdano_base_BelsarioBridge_nativeViewDidAppear(JNIEnv *env, jobject self, jlong a0)
{
    struct engine_call c;
    engine_begin(&c, "BelsarioBridge.nativeViewDidAppear");
    engine_arg_long(&c, a0);
    engine_end(env, &c);
}

JNIEXPORT void JNICALL Java_com_valdano_base_BelsarioBridge_nativeViewDidDisappear(JNIEnv *env, jobject self, jlong a0)
{
    struct engine_call c;
    engine_begin(&c, "BelsarioBridge.nativeViewDidDisappear");
    engine_arg_long(&c, a0);
    engine_end(env, &c);
}
