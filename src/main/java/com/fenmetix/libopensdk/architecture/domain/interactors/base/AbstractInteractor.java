package com.fenmetix.libopensdk.architecture.domain.interactors.base;

import com.fenmetix.libopensdk.architecture.domain.executor.Executor;
import com.fenmetix.libopensdk.architecture.domain.executor.MainThread;

/**
 * Base of the use cases: {@link #execute()} runs {@link #run()} on the executor, results are posted with mMainThread.
 */
public abstract class AbstractInteractor extends Interactor {

    protected final Executor mThreadExecutor;
    protected final MainThread mMainThread;

    public AbstractInteractor(Executor threadExecutor, MainThread mainThread) {
        mThreadExecutor = threadExecutor;
        mMainThread = mainThread;
    }

    public abstract void run();

    @Override
    public void execute() {
        mThreadExecutor.execute(this::run);
    }
}
