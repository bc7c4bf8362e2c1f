/* Native engine stand-in: the engine side of com.valdano.base.ApplicationBootActivity. Records each call; returns what lets the Java go on. */
#include "engine.h"

JNIEXPORT void JNICALL Java_com_valdano_base_ApplicationBootActivity_nativeDeepLinkReceived(JNIEnv *env, jobject self, jstring a0)
{
    struct engine_call c;
    engine_begin(&c, "ApplicationBootActivity.nativeDeepLinkReceived");
    engine_arg_string(env, &c, a0);
    engine_end(env, &c);
}
