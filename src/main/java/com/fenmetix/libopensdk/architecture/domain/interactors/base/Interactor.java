package com.fenmetix.libopensdk.architecture.domain.interactors.base;

import com.fenmetix.libopensdk.model.ApiError;

/**
 * A use case that runs in the background. (An abstract class, so that its subclasses name Callback without a prefix.)
 */
public abstract class Interactor {

    public abstract void execute();

    public interface Callback<T> {
        void success(T t);

        void fail(ApiError error);
    }
}
