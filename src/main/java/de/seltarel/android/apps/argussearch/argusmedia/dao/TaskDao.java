package de.seltarel.android.apps.argussearch.argusmedia.dao;

import android.arch.lifecycle.LiveData;

import de.seltarel.android.apps.argussearch.argusmedia.model.ProcessEntity;

import io.reactivex.Flowable;

import java.util.List;

/**
 * Task store for ProcessEntity, keyed by String id and filtered by tag or state. The observe
 * methods return LiveData that callers watch for changes.
 */
public abstract class TaskDao {

    public abstract int count(String tag);

    public abstract ProcessEntity find(String id);

    public abstract LiveData<Integer> observeCount(String tag);

    public abstract LiveData<Integer> observeProgress(String id);

    public abstract LiveData<Integer> observeStatus(String id);

    public abstract Flowable<List<ProcessEntity>> findByTags(String targetTag, String state);

    public abstract Integer getCountByState(String state);

    public abstract void insert(ProcessEntity entity);

    public abstract void updateState(String id, String state);

    public abstract void updateStateAndProgress(String id, String state, int progress);

    public abstract void clear();

    public abstract void deleteById(String id);

    public abstract void deleteOlderThan(int time);

    /**
     * Takes an int id, unlike the String ids used by deleteById and the other methods.
     */
    public abstract void removeById(int id);

    public abstract void updateProgress(String id, int progress);

    public abstract void cancel(String id);

}
