package com.belbemex.core.communication.api.document;

/**
 * Document calls whose OverrideLock flag can be read and changed before the request is sent.
 */
public interface LockableDocumentApi {
	boolean isOverrideLock();
	void setOverrideLock(boolean value);
}
