package com.valdano.android.utils;

/** The result of a {@link NetworkClient} request. */
public interface NetworkClientCallback
{
    /** The response body of a successful request. */
    void onSuccess(String content);

    /** The error, and the response body when the server answered with an error status. */
    void onFailure(Throwable error, String content);
}
