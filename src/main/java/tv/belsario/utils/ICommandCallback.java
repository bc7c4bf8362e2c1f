/*
 * Lets an asynchronous request report either a typed result or a BelsarioError.
 */
package tv.belsario.utils;

/**
 * Completion of an asynchronous request: exactly one of the two methods is called.
 */
public interface ICommandCallback<T> {

    void onSuccess(T result);

    void onFailure(BelsarioError error);
}
