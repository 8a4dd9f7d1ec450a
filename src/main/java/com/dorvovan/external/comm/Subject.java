/*
 * Contract for sources that push received byte frames to registered observers.
 */
package com.dorvovan.external.comm;

public interface Subject {
	void registerObserver(Observer o);

	void removeObserver(Observer o);

	void notifyObserver(byte[] data);
}
