/*
 * Tracks whether storage allows downloads and holds a value while waiting for storage.
 */
package com.pelvitec.asimov.update.downloader;

public interface StorageStatus<T> {

    public boolean isWaitingForStorageOkEvent();

    public void setWaitingForStorageOkEvent(T t);

    public boolean storageOk();

    public T clearWaitingData();
}
