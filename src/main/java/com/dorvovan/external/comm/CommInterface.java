package com.dorvovan.external.comm;

/**
 * Port access used by subjects to read and by observers to write.
 */
public interface CommInterface {
	/**open comm port.
	 *
	 * */
	int commOpen();

	/**close comm port.
	 *
	 * */
	void commClose();

	/**write data to comm port.
	 *
	 * @param buff data to write
	 * @param len data len
	 * @return write len
	 * */
	int commWrite(byte[] buff, int len);

	/**read data from comm port.
	 *
	 * @param buff buffer to hold data
	 * @return read len
	 * */
	int commRead(byte[] buff, int len);

	/**clear comm buff.
	 *
	 * */
	void commClearBuffer();

}
