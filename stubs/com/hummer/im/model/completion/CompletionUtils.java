// Stand-in for the Hummer IM SDK (com.hummer.im), written from its callers in the IM module.
package com.hummer.im.model.completion;

import com.hummer.im.Error;
import com.hummer.im.HMR;

/**
 * Null-safe completion calls.
 */
public final class CompletionUtils {
    private CompletionUtils() {
    }

    public static void dispatchSuccess(RichCompletion completion) {
        if (completion != null && completion.success != null) {
            completion.success.onSuccess();
        }
    }

    public static void dispatchFailure(RichCompletion completion, Error error) {
        if (completion != null && completion.failure != null) {
            completion.failure.onFailure(error);
        }
    }

    public static void dispatchSuccess(HMR.Completion completion) {
        if (completion != null) {
            completion.onSuccess();
        }
    }

    public static void dispatchFailure(HMR.Completion completion, Error error) {
        if (completion != null) {
            completion.onFailed(error);
        }
    }

    public static <T> void dispatchSuccess(HMR.CompletionArg<T> completion, T result) {
        if (completion != null) {
            completion.onSuccess(result);
        }
    }

    public static <T> void dispatchFailure(HMR.CompletionArg<T> completion, Error error) {
        if (completion != null) {
            completion.onFailed(error);
        }
    }
}
