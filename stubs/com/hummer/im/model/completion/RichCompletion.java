// Stand-in for the Hummer IM SDK (com.hummer.im), written from its callers in the IM module.
package com.hummer.im.model.completion;

import androidx.annotation.NonNull;

import com.hummer.im.Error;

/**
 * The SDK's internal completion: what to run on success and on failure, set fluently.
 * CompletionUtils calls it; either side may be left unset.
 */
public final class RichCompletion {
    public interface OnSuccess {
        void onSuccess();
    }

    public interface OnFailure {
        void onFailure(Error error);
    }

    private final String description;
    OnSuccess success;
    OnFailure failure;

    public RichCompletion(String description) {
        this.description = description;
    }

    public RichCompletion onSuccess(OnSuccess success) {
        this.success = success;
        return this;
    }

    public RichCompletion onFailure(OnFailure failure) {
        this.failure = failure;
        return this;
    }

    @NonNull
    @Override
    public String toString() {
        return "RichCompletion{" + description + "}";
    }
}
