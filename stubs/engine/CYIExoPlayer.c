/* Native engine stand-in: the engine side of tv.milevex.youiengine.player.CYIExoPlayer. Records each call; returns what lets the Java go on. */
#include "engine.h"

JNIEXPORT void JNICALL Java_tv_milevex_youiengine_player_CYIExoPlayer_nativeOnVideoSizeChanged(JNIEnv *env, jobject self, jlong a0, jint a1, jint a2)
{
    struct engine_call c;
    engine_begin(&c, "CYIExoPlayer.nativeOnVideoSizeChanged");
    engine_arg_long(&c, a0);
    engine_arg_long(&c, a1);
    engine_arg_long(&c, a2);
    engine_end(env, &c);
}

JNIEXPORT void JNICALL Java_tv_milevex_youiengine_player_CYIExoPlayer_nativeOnPlayerStateChanged(JNIEnv *env, jobject self, jlong a0, jboolean a1, jint a2)
{
    struct engine_call c;
    engine_begin(&c, "CYIExoPlayer.nativeOnPlayerStateChanged");
    engine_arg_long(&c, a0);
    engine_arg_bool(&c, a1);
    engine_arg_long(&c, a2);
    engine_end(env, &c);
}

JNIEXPORT void JNICALL Java_tv_milevex_youiengine_player_CYIExoPlayer_nativeOnPlayerError(JNIEnv *env, jobject self, jlong a0, jstring a1)
{
    struct engine_call c;
    engine_begin(&c, "CYIExoPlayer.nativeOnPlayerError");
    engine_arg_long(&c, a0);
    engine_arg_string(env, &c, a1);
    engine_end(env, &c);
}
