/* Native engine stand-in: the engine side of tv.milevex.tvsdk.player.AdobeTvsdkPlayer. Records each call; returns what lets the Java go on. */
#include "engine.h"

JNIEXPORT void JNICALL Java_tv_milevex_tvsdk_player_AdobeTvsdkPlayer_nativeOnPlayerStateChanged(JNIEnv *env, jobject self, jlong a0, jboolean a1, jint a2)
{
    struct engine_call c;
    engine_begin(&c, "AdobeTvsdkPlayer.nativeOnPlayerStateChanged");
    engine_arg_long(&c, a0);
    engine_arg_bool(&c, a1);
    engine_arg_long(&c, a2);
    engine_end(env, &c);
}

JNIEXPORT void JNICALL Java_tv_milevex_tvsdk_player_AdobeTvsdkPlayer_nativeOnPlayerError(JNIEnv *env, jobject self, jlong a0, jstring a1)
{
    struct engine_call c;
    engine_begin(&c, "AdobeTvsdkPlayer.nativeOnPlayerError");
    engine_arg_long(&c, a0);
    engine_arg_string(env, &c, a1);
    engine_end(env, &c);
}

JNIEXPORT void JNICALL Java_tv_milevex_tvsdk_player_AdobeTvsdkPlayer_nativeOnSeekEvent(JNIEnv *env, jobject self, jlong a0, jboolean a1, jlong a2, jlong a3)
{
    struct engine_call c;
    engine_begin(&c, "AdobeTvsdkPlayer.nativeOnSeekEvent");
    engine_arg_long(&c, a0);
    engine_arg_bool(&c, a1);
    engine_arg_long(&c, a2);
    engine_arg_long(&c, a3);
    engine_end(env, &c);
}

JNIEXPORT void JNICALL Java_tv_milevex_tvsdk_player_AdobeTvsdkPlayer_nativeOnVideoSizeChanged(JNIEnv *env, jobject self, jlong a0, jint a1, jint a2)
{
    struct engine_call c;
    engine_begin(&c, "AdobeTvsdkPlayer.nativeOnVideoSizeChanged");
    engine_arg_long(&c, a0);
    engine_arg_long(&c, a1);
    engine_arg_long(&c, a2);
    engine_end(env, &c);
}

JNIEXPORT void JNICALL Java_tv_milevex_tvsdk_player_AdobeTvsdkPlayer_nativeOnSubscribedTagReceived(JNIEnv *env, jobject self, jlong a0, jstring a1, jstring a2, jlong a3)
{
    struct engine_call c;
    engine_begin(&c, "AdobeTvsdkPlayer.nativeOnSubscribedTagReceived");
    engine_arg_long(&c, a0);
    engine_arg_string(env, &c, a1);
    engine_arg_string(env, &c, a2);
    engine_arg_long(&c, a3);
    engine_end(env, &c);
}

JNIEXPORT void JNICALL Java_tv_milevex_tvsdk_player_AdobeTvsdkPlayer_nativeOnClosedCaptionsAvailability(JNIEnv *env, jobject self, jlong a0, jboolean a1)
{
    struct engine_call c;
    engine_begin(&c, "AdobeTvsdkPlayer.nativeOnClosedCaptionsAvailability");
    engine_arg_long(&c, a0);
    engine_arg_bool(&c, a1);
    engine_end(env, &c);
}

JNIEXPORT void JNICALL Java_tv_milevex_tvsdk_player_AdobeTvsdkPlayer_nativeActiveAudioTrackId(JNIEnv *env, jobject self, jlong a0, jint a1)
{
    struct engine_call c;
    engine_begin(&c, "AdobeTvsdkPlayer.nativeActiveAudioTrackId");
    engine_arg_long(&c, a0);
    engine_arg_long(&c, a1);
    engine_end(env, &c);
}

JNIEXPORT void JNICALL Java_tv_milevex_tvsdk_player_AdobeTvsdkPlayer_nativeActiveClosedCaptionsTrackId(JNIEnv *env, jobject self, jlong a0, jint a1)
{
    struct engine_call c;
    engine_begin(&c, "AdobeTvsdkPlayer.nativeActiveClosedCaptionsTrackId");
    engine_arg_long(&c, a0);
    engine_arg_long(&c, a1);
    engine_end(env, &c);
}

JNIEXPORT void JNICALL Java_tv_milevex_tvsdk_player_AdobeTvsdkPlayer_nativeSaveSCTE35Message(JNIEnv *env, jobject self, jlong a0, jint a1, jstring a2)
{
    struct engine_call c;
    engine_begin(&c, "AdobeTvsdkPlayer.nativeSaveSCTE35Message");
    engine_arg_long(&c, a0);
    engine_arg_long(&c, a1);
    engine_arg_string(env, &c, a2);
    engine_end(env, &c);
}

JNIEXPORT void JNICALL Java_tv_milevex_tvsdk_player_AdobeTvsdkPlayer_nativeUpdateAudioTracks(JNIEnv *env, jobject self, jlong a0, jintArray a1, jobjectArray a2, jint a3)
{
    struct engine_call c;
    engine_begin(&c, "AdobeTvsdkPlayer.nativeUpdateAudioTracks");
    engine_arg_long(&c, a0);
    engine_arg_array(env, &c, a1);
    engine_arg_array(env, &c, a2);
    engine_arg_long(&c, a3);
    engine_end(env, &c);
}

JNIEXPORT void JNICALL Java_tv_milevex_tvsdk_player_AdobeTvsdkPlayer_nativeUpdateClosedCaptionsTracks(JNIEnv *env, jobject self, jlong a0, jintArray a1, jintArray a2, jobjectArray a3, jbooleanArray a4, jint a5, jboolean a6)
{
    struct engine_call c;
    engine_begin(&c, "AdobeTvsdkPlayer.nativeUpdateClosedCaptionsTracks");
    engine_arg_long(&c, a0);
    engine_arg_array(env, &c, a1);
    engine_arg_array(env, &c, a2);
    engine_arg_array(env, &c, a3);
    engine_arg_array(env, &c, a4);
    engine_arg_long(&c, a5);
    engine_arg_bool(&c, a6);
    engine_end(env, &c);
}

JNIEXPORT void JNICALL Java_tv_milevex_tvsdk_player_AdobeTvsdkPlayer_nativeUpdateAdBreaks(JNIEnv *env, jobject self, jlong a0, jintArray a1, jintArray a2, jint a3)
{
    struct engine_call c;
    engine_begin(&c, "AdobeTvsdkPlayer.nativeUpdateAdBreaks");
    engine_arg_long(&c, a0);
    engine_arg_array(env, &c, a1);
    engine_arg_array(env, &c, a2);
    engine_arg_long(&c, a3);
    engine_end(env, &c);
}

JNIEXPORT void JNICALL Java_tv_milevex_tvsdk_player_AdobeTvsdkPlayer_nativeAdBreakStarted(JNIEnv *env, jobject self, jlong a0, jint a1, jint a2, jint a3, jint a4)
{
    struct engine_call c;
    engine_begin(&c, "AdobeTvsdkPlayer.nativeAdBreakStarted");
    engine_arg_long(&c, a0);
    engine_arg_long(&c, a1);
    engine_arg_long(&c, a2);
    engine_arg_long(&c, a3);
    engine_arg_long(&c, a4);
    engine_end(env, &c);
}

JNIEXPORT void JNICALL Java_tv_milevex_tvsdk_player_AdobeTvsdkPlayer_nativeAdBreakCompleted(JNIEnv *env, jobject self, jlong a0, jint a1)
{
    struct engine_call c;
    engine_begin(&c, "AdobeTvsdkPlayer.nativeAdBreakCompleted");
    engine_arg_long(&c, a0);
    engine_arg_long(&c, a1);
    engine_end(env, &c);
}

JNIEXPORT void JNICALL Java_tv_milevex_tvsdk_player_AdobeTvsdkPlayer_nativeAdStarted(JNIEnv *env, jobject self, jlong a0, jint a1)
{
    struct engine_call c;
    engine_begin(&c, "AdobeTvsdkPlayer.nativeAdStarted");
    engine_arg_long(&c, a0);
    engine_arg_long(&c, a1);
    engine_end(env, &c);
}

JNIEXPORT void JNICALL Java_tv_milevex_tvsdk_player_AdobeTvsdkPlayer_nativeAdCompleted(JNIEnv *env, jobject self, jlong a0, jint a1)
{
    struct engine_call c;
    engine_begin(&c, "AdobeTvsdkPlayer.nativeAdCompleted");
    engine_arg_long(&c, a0);
    engine_arg_long(&c, a1);
    engine_end(env, &c);
}

JNIEXPORT void JNICALL Java_tv_milevex_tvsdk_player_AdobeTvsdkPlayer_nativeAdBreakProgress(JNIEnv *env, jobject self, jlong a0, jint a1)
{
    struct engine_call c;
    engine_begin(&c, "AdobeTvsdkPlayer.nativeAdBreakProgress");
    engine_arg_long(&c, a0);
    engine_arg_long(&c, a1);
    engine_end(env, &c);
}

JNIEXPORT void JNICALL Java_tv_milevex_tvsdk_player_AdobeTvsdkPlayer_nativeAdResolutionCompleted(JNIEnv *env, jobject self, jlong a0)
{
    struct engine_call c;
    engine_begin(&c, "AdobeTvsdkPlayer.nativeAdResolutionCompleted");
    engine_arg_long(&c, a0);
    engine_end(env, &c);
}

JNIEXPORT jint JNICALL Java_tv_milevex_tvsdk_player_AdobeTvsdkPlayer_nativeGetBackgroundResumePolicy(JNIEnv *env, jobject self, jlong a0)
{
    struct engine_call c;
    engine_begin(&c, "AdobeTvsdkPlayer.nativeGetBackgroundResumePolicy");
    engine_arg_long(&c, a0);
    engine_end(env, &c);
    return 0;
}

JNIEXPORT void JNICALL Java_tv_milevex_tvsdk_player_AdobeTvsdkPlayer_nativeCustomAdStarted(JNIEnv *env, jobject self, jlong a0)
{
    struct engine_call c;
    engine_begin(&c, "AdobeTvsdkPlayer.nativeCustomAdStarted");
    engine_arg_long(&c, a0);
    engine_end(env, &c);
}

JNIEXPORT void JNICALL Java_tv_milevex_tvsdk_player_AdobeTvsdkPlayer_nativeCustomAdCompleted(JNIEnv *env, jobject self, jlong a0)
{
    struct engine_call c;
    engine_begin(&c, "AdobeTvsdkPlayer.nativeCustomAdCompleted");
    engine_arg_long(&c, a0);
    engine_end(env, &c);
}

JNIEXPORT void JNICALL Java_tv_milevex_tvsdk_player_AdobeTvsdkPlayer_nativeCustomAdError(JNIEnv *env, jobject self, jlong a0, jstring a1)
{
    struct engine_call c;
    engine_begin(&c, "AdobeTvsdkPlayer.nativeCustomAdError");
    engine_arg_long(&c, a0);
    engine_arg_string(env, &c, a1);
    engine_end(env, &c);
}

JNIEXPORT void JNICALL Java_tv_milevex_tvsdk_player_AdobeTvsdkPlayer_nativeCustomAdProgress(JNIEnv *env, jobject self, jlong a0, jint a1)
{
    struct engine_call c;
    engine_begin(&c, "AdobeTvsdkPlayer.nativeCustomAdProgress");
    engine_arg_long(&c, a0);
    engine_arg_long(&c, a1);
    engine_end(env, &c);
}

JNIEXPORT void JNICALL Java_tv_milevex_tvsdk_player_AdobeTvsdkPlayer_nativeCustomAdClickURL(JNIEnv *env, jobject self, jlong a0, jstring a1)
{
    struct engine_call c;
    engine_begin(&c, "AdobeTvsdkPlayer.nativeCustomAdClickURL");
    engine_arg_long(&c, a0);
    engine_arg_string(env, &c, a1);
    engine_end(env, &c);
}

JNIEXPORT void JNICALL Java_tv_milevex_tvsdk_player_AdobeTvsdkPlayer_nativeCustomAdIsPaused(JNIEnv *env, jobject self, jlong a0)
{
    struct engine_call c;
    engine_begin(&c, "AdobeTvsdkPlayer.nativeCustomAdIsPaused");
    engine_arg_long(&c, a0);
    engine_end(env, &c);
}

JNIEXPORT void JNICALL Java_tv_milevex_tvsdk_player_AdobeTvsdkPlayer_nativeCustomAdIsPlaying(JNIEnv *env, jobject self, jlong a0)
{
    struct engine_call c;
    engine_begin(&c, "AdobeTvsdkPlayer.nativeCustomAdIsPlaying");
    engine_arg_long(&c, a0);
    engine_end(env, &c);
}
