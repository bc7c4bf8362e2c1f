/* Native engine stand-in: the engine side of com.valdano.base.ComScoreBridge. Records each call; returns what lets the Java go on. */
#include "engine.h"

JNIEXPORT void JNICALL Java_com_valdano_base_ComScoreBridge_nativeOnCreate(JNIEnv *env, jobject self)
{
    struct engine_call c;
    engine_begin(&c, "ComScoreBridge.nativeOnCreate");
    engine_end(env, &c);
}
