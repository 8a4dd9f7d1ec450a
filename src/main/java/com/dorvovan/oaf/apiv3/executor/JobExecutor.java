package com.dorvovan.oaf.apiv3.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @brief SDK 后台任务线程池
 **/
public class JobExecutor {
    /**
     * Cached pool: a new thread starts whenever none is idle, so jobs never wait in a queue.
     */
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();

    public void execute(Runnable runnable) {
        mExecutor.execute(runnable);
    }
}
