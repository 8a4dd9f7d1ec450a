/*
 * Plain data holder describing one file by name, path and length, with the length kept both as an
 * int and as a byte array.
 */
package com.dorvovan.common;

public class FileBean
{
	private int fileLength;
	/**
	 * Not derived from fileLength: the two are set separately, and nothing here keeps them
	 * consistent.
	 */
	private byte[] fileLengthByByte;
	private String fileName;
	private String filePath;

	public int getFileLength()
	{
		return this.fileLength;
	}

	public byte[] getFileLengthByByte()
	{
		return this.fileLengthByByte;
	}

	public String getFileName()
	{
		return this.fileName;
	}

	public String getFilePath()
	{
		return this.filePath;
	}

	public void setFileLength(int paramInt)
	{
		this.fileLength = paramInt;
	}

	public void setFileLengthByByte(byte[] paramArrayOfByte)
	{
		this.fileLengthByByte = paramArrayOfByte;
	}

	public void setFileName(String paramString)
	{
		this.fileName = paramString;
	}

	public void setFilePath(String paramString)
	{
		this.filePath = paramString;
	}
}
