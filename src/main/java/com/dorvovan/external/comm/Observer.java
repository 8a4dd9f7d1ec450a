package com.dorvovan.external.comm;

/**
 * Gets each complete raw frame a Subject receives.
 */
public interface Observer {
	/**
	 * data holds one whole raw frame, never a fragment.
	 */
	void notify(byte[] data);
}
