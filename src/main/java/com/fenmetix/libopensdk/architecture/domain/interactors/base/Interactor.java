package com.fenmetix.libopensdk.architecture.domain.interactors.base;

import com.fenmetix.libopensdk.model.ApiError;

/**
 * A use case that runs in the background.
 */
public interface Interactor {

    void execute();

    interface Callback<T> {
        void success(T t);

        void fail(ApiError error);
    }
}
