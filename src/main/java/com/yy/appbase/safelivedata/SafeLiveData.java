package com.yy.appbase.safelivedata;

import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

/** LiveData whose value may be set from any thread: off the main thread it is posted. */
public class SafeLiveData<T> extends MutableLiveData<T> {
    @Override
    public void setValue(T value) {
        // postValue applies the value later on the main thread, and several posts before it runs
        // keep only the last. A read right after an off-thread set may still see the old value.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.setValue(value);
        } else {
            postValue(value);
        }
    }
}
