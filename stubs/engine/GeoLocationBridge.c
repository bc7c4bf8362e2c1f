/* Native engine stand-in: the engine side of com.valdano.base.GeoLocationBridge. Records each call; returns what lets the Java go on. */
#include "engine.h"

JNIEXPORT jlong JNICALL Java_com_valdano_base_GeoLocationBridge_nativeOnCreate(JNIEnv *env, jobject self)
{
    struct engine_call c;
    engine_begin(&c, "GeoLocationBridge.nativeOnCreate");
    engine_end(env, &c);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_valdano_base_GeoLocationBridge_nativeOnGeoLocationObtained(JNIEnv *env, jobject self, jlong a0, jboolean a1, jdouble a2, jdouble a3)
{
    struct engine_call c;
    engine_begin(&c, "GeoLocationBridge.nativeOnGeoLocationObtained");
    engine_arg_long(&c, a0);
    engine_arg_bool(&c, a1);
    engine_arg_double(&c, a2);
    engine_arg_double(&c, a3);
    engine_end(env, &c);
}
