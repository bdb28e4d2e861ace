/*
 * Callbacks that saveImage posts to its handler's thread: onStart before writing, then onSuccess
 * or onFailure.
 */
package com.alsania.image;

public interface SaveImageListener {

    void onStart();

    void onFailure();

    void onSuccess();
}
