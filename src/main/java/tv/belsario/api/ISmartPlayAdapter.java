/*
 * A callback-based contract the app implements. The video is an opaque Object that the SDK only
 * passes back into these methods.
 */
package tv.belsario.api;

import android.app.Activity;

import tv.belsario.utils.ICommandCallback;

/**
 * Implemented by the app: the remote SDK asks it for a video by GUID, for the metadata and stream
 * info to cast a video with, and to play a video on the phone itself.
 */
public interface ISmartPlayAdapter {

    /**
     * Resolves a content id to the app's video object, which the other methods then take.
     */
    void getVideoInfoByGUID(String contentId, ICommandCallback<Object> completionCallback);

    void getMetadataFromVideo(Object video, ICommandCallback<VideoMetadata> completionCallback);

    void getStreamingInfoFromVideo(Object video, ScreenType screenType, ICommandCallback<VideoStreamInfo> completionCallback);

    /**
     * currentPosition is the millisecond progress that BelsarioContext.smartPlay passes on.
     */
    void playOnLocalDevice(Activity activity, Object video, long currentPosition, boolean bShouldAutoPlay);
}
