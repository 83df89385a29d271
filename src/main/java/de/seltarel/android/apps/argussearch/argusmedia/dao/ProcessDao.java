/*
 * Declares data access for ProcessLimitEntity: insert returning a long, update returning an int,
 * three counts taking a mimeType as LiveData, int and Flowable, and a lookup by process id.
 */
package de.seltarel.android.apps.argussearch.argusmedia.dao;

import android.arch.lifecycle.LiveData;

import de.seltarel.android.apps.argussearch.argusmedia.model.ProcessLimitEntity;

import io.reactivex.Flowable;

public interface ProcessDao {

    long insertEntity(ProcessLimitEntity entity);

    int updateEntity(ProcessLimitEntity entity);

    LiveData<Integer> observeProcessingCount(String mimeType);

    int getProcessingCount(String mimeType);

    Flowable<Integer> countPending(String mimeType);

    ProcessLimitEntity findMediaFileByProcessId(String processId);

}
