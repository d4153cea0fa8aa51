package com.loopj.android.http.eagleeye;

/**
 * An EagleEyeHttpResponseHandler for callers that only want the result, not the start and finish.
 */
public abstract class EagleEyeHttpResponseHandlerResultOnly extends EagleEyeHttpResponseHandler {
    @Override
    public void onStart_EE() {
    }

    @Override
    public void onFinish_EE() {
    }
}
