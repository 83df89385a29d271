package de.seltarel.android.apps.argussearch.argusmedia.model;

import android.support.annotation.NonNull;

import java.util.UUID;

/**
 * Carries the limit of processes for a process type.
 */
public final class ProcessLimitEntity {

    /**
     * The id of the process limit entity
     */
    @NonNull
    public String id;

    /**
     * The version of the process limit entity
     */
    public int version;

    /**
     * Type of process the limit applies to
     */
    @NonNull
    public String processType;

    /**
     * The number of process slots
     */
    public int limit;

    /**
     * Constructor
     *
     * @param processType the process type
     * @param limit       the number of process slots
     */
    public ProcessLimitEntity(
            @NonNull final String processType,
            final int limit) {
        // The id is a random UUID, so two limits built here for the same process type and limit
        // are not equal.
        this(UUID.randomUUID().toString(), 0, processType, limit);
    }

    /**
     * Main constructor
     *
     * @param id          the id
     * @param version     the version
     * @param processType the process type
     * @param limit       the number of process slots
     */
    public ProcessLimitEntity(
            @NonNull final String id,
            final int version,
            @NonNull final String processType,
            final int limit) {
        this.id = id;
        this.version = version;
        this.processType = processType;
        this.limit = limit;
    }

    @Override
    @NonNull
    public String toString() {
        return "ProcessLimitEntity{" +
                "id='" + id + '\'' +
                ", version=" + version +
                ", processType='" + processType + '\'' +
                ", limit=" + limit +
                '}';
    }

    /**
     * Id and version are compared as well, not just process type and limit.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final ProcessLimitEntity that = (ProcessLimitEntity) o;

        if (version != that.version) {
            return false;
        }
        if (limit != that.limit) {
            return false;
        }
        if (!id.equals(that.id)) {
            return false;
        }
        return processType != null ? processType.equals(that.processType) : that.processType == null;
    }

    @Override
    public int hashCode() {
        int result = id.hashCode();
        result = 31 * result + version;
        result = 31 * result + (processType != null ? processType.hashCode() : 0);
        result = 31 * result + limit;
        return result;
    }
}
