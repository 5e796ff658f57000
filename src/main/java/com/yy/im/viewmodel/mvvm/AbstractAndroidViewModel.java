package com.yy.im.viewmodel.mvvm;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

/**
 * A view model that lives with its activity and follows the window it serves: its owner calls
 * these hooks as the window is attached, shown, hidden and detached, and as the app goes to the
 * foreground or background. Each hook does nothing here; subclasses take the ones they need.
 */
public abstract class AbstractAndroidViewModel extends AndroidViewModel {

    public AbstractAndroidViewModel(@NonNull Application application) {
        super(application);
    }

    /** The owner started using this model. */
    public void onStart() {
    }

    /** The owner stopped using this model. */
    public void onStop() {
    }

    /**
     * The window hooks come from the owner. This class never calls them itself.
     */
    public void onWindowAttach() {
    }

    public void onWindowDetach() {
    }

    public void onWindowShow() {
    }

    public void onWindowHide() {
    }

    /** The activity came back to the front. */
    public void onResume() {
    }

    /**
     * App-level foreground and background, separate from the window's show and hide.
     */
    public void onForeground() {
    }

    public void onBackground() {
    }

    /** The model is dropped with its activity. */
    public void onDestroy() {
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // onCleared runs once, when the owner's ViewModelStore is cleared. Forwarding it keeps all
        // teardown in onDestroy.
        onDestroy();
    }
}
