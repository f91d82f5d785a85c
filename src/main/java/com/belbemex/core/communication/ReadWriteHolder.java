/*
 * Holds a single result value that can be written and read back.
 */
package com.belbemex.core.communication;

public interface ReadWriteHolder<Result> {
	void write(Result value);
	Result read();
}
