/*
 * Lazily creates one JobExecutor on the first call and returns that same instance afterwards.
 */
package com.dorvovan.oaf.apiv3.executor;

public class ExecutorFactory {
    private static JobExecutor INSTANCE = null;

    public static JobExecutor getInstance() {
        if(INSTANCE == null) {
            INSTANCE = new JobExecutor();
        }
        return INSTANCE;
    }
}
