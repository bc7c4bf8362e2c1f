/* Native engine stand-in: the engine side of tv.milevex.youiengine.network.CYISocketServer. Records each call; returns what lets the Java go on. */
#include "engine.h"

JNIEXPORT void JNICALL Java_tv_milevex_youiengine_network_CYISocketServer_nativeHandleRequest(JNIEnv *env, jobject self, jlong a0, jobject a1, jstring a2)
{
    struct engine_call c;
    engine_begin(&c, "CYISocketServer.nativeHandleRequest");
    engine_arg_long(&c, a0);
    engine_arg_object(&c, a1);
    engine_arg_string(env, &c, a2);
    engine_end(env, &c);
}
