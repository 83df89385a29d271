/*
 * Declares the data operations on ProcessEntity tasks, keyed by media file id, process id, worker
 * id or mime type: point lookups, counts returned directly or as LiveData, a Flowable of process
 * lists, and setters for status, to-process flags and worker assignment.
 */
package de.seltarel.android.apps.argussearch.argusmedia.dao;

import android.arch.lifecycle.LiveData;

import de.seltarel.android.apps.argussearch.argusmedia.model.ProcessEntity;

import io.reactivex.Flowable;

import java.util.List;

public abstract class TaskDao {

    public abstract int getToProcess(String mediaFileId);

    public abstract ProcessEntity findProcessing(String mediaFileId);

    public abstract LiveData<Integer> observeProcessedCount(String mimeType);

    public abstract LiveData<Integer> observeToProcessCount(String mimeType);

    public abstract LiveData<Integer> observePendingCount(String mimeType);

    /**
     * Returns an RxJava Flowable rather than LiveData, so callers receive the process lists
     * through a subscription.
     */
    public abstract Flowable<List<ProcessEntity>> getProcessesByAncestor(String parentId, String mimeType);

    /**
     * Boxed Integer rather than int, so callers must allow for a null result.
     */
    public abstract Integer getProcessedCount(String mimeType);

    public abstract void insert(ProcessEntity entity);

    public abstract void setWorkerId(String processId, String workerId);

    public abstract void setStatus(String mediaFileId, String processType, int processStatus);

    public abstract void releaseAllWorkers();

    public abstract void markProcessing(String processId);

    public abstract void setAllToProcess(int toProcess);

    /**
     * Takes an int status, unlike the String ids used by markProcessing and the other methods.
     */
    public abstract void resetStatus(int processStatus);

    public abstract void setToProcess(String mediaFileId, int toProcess);

    public abstract void releaseWorker(String workerId);

}
