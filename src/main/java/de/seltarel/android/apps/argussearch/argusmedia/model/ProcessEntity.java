package de.seltarel.android.apps.argussearch.argusmedia.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.util.DiffUtil;

import java.util.UUID;

/**
 * Representing the processing status of one file in the filesystem
 */
public final class ProcessEntity {

    /**
     * The id of the process entity
     */
    @NonNull
    public String id;

    /**
     * The version of the process entity
     */
    public int version;

    /**
     * Hash value of the file (if any)
     */
    @Nullable
    public String contentHash;

    /**
     * Type of process that needs to happen or has happened
     */
    @NonNull
    public String processType;

    /**
     * Id of the media file the process status is linked to
     */
    @NonNull
    public String mediaFileId;

    /**
     * Number of processing steps which have to be done to finish processing
     */
    public int toProcess;

    /**
     * Number of search steps still to be done
     */
    public int toSearch;

    /**
     * The state of processing
     */
    public int processStatus;

    /**
     * The worker id responsible for processing
     */
    @Nullable
    public String workerId;

    /**
     * Flag if the item needs to be deleted
     */
    public boolean toDelete;

    /**
     * Main constructor
     *
     * @param id            the id of the process entity
     * @param version       the version of the process entity
     * @param contentHash   the optional hash of the file
     * @param processType   the process type to handle
     * @param mediaFileId   the ID to relate
     * @param toProcess     the number of steps to process the item
     * @param toSearch      the number of search steps left
     * @param processStatus the status of the process
     * @param workerId      the responsible worker id
     * @param toDelete      flag to notify deletion of the item
     */
    public ProcessEntity(
            @Nullable final String id,
            final int version,
            @Nullable final String contentHash,
            @NonNull final String processType,
            @NonNull final String mediaFileId,
            final int toProcess,
            final int toSearch,
            final int processStatus,
            @Nullable final String workerId,
            final boolean toDelete) {
        this.id = id;
        this.version = version;
        this.contentHash = contentHash;
        this.processType = processType;
        this.mediaFileId = mediaFileId;
        this.toProcess = toProcess;
        this.toSearch = toSearch;
        this.processStatus = processStatus;
        this.workerId = workerId;
        this.toDelete = toDelete;
    }

    /**
     * Constructor
     *
     * @param processType the process type of the entity
     * @param mediaFileId the ID to relate
     * @param workerId    the responsible worker id
     */
    private ProcessEntity(
            @NonNull final String processType,
            @NonNull final String mediaFileId,
            @Nullable final String workerId) {
        // A new process gets a random id, version 0, no content hash, zero remaining process and
        // search steps, status 0 and the delete flag off.
        this(UUID.randomUUID().toString(),
                0,
                null,
                processType,
                mediaFileId,
                0,
                0,
                0,
                workerId,
                false);
    }

    @Override
    @NonNull
    public String toString() {
        return "ProcessEntity{" +
                "id='" + id + '\'' +
                ", version=" + version +
                ", hashCode='" + contentHash + '\'' +
                ", processType='" + processType + '\'' +
                ", mediaFileId='" + mediaFileId + '\'' +
                ", toProcess=" + toProcess +
                ", toSearch=" + toSearch +
                ", processStatus=" + processStatus +
                ", workerId='" + workerId + '\'' +
                ", toDelete=" + toDelete +
                '}';
    }

    /**
     * All fields take part, so a change to counters, status, worker, delete flag or a version bump
     * makes two snapshots of the same process unequal.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final ProcessEntity that = (ProcessEntity) o;

        if (version != that.version) {
            return false;
        }
        if (toProcess != that.toProcess) {
            return false;
        }
        if (toSearch != that.toSearch) {
            return false;
        }
        if (processStatus != that.processStatus) {
            return false;
        }
        if (toDelete != that.toDelete) {
            return false;
        }
        if (!id.equals(that.id)) {
            return false;
        }
        if (contentHash != null ? !contentHash.equals(that.contentHash) : that.contentHash != null) {
            return false;
        }
        if (processType != null ? !processType.equals(that.processType) : that.processType != null) {
            return false;
        }
        if (mediaFileId != null ? !mediaFileId.equals(that.mediaFileId) : that.mediaFileId != null) {
            return false;
        }
        return workerId != null ? workerId.equals(that.workerId) : that.workerId == null;
    }

    /**
     * Same fields as equals, with the delete flag counted as 1 or 0; keep both methods in step
     * when fields change.
     */
    @Override
    public int hashCode() {
        int result = id.hashCode();
        result = 31 * result + version;
        result = 31 * result + (contentHash != null ? contentHash.hashCode() : 0);
        result = 31 * result + (processType != null ? processType.hashCode() : 0);
        result = 31 * result + (mediaFileId != null ? mediaFileId.hashCode() : 0);
        result = 31 * result + toProcess;
        result = 31 * result + toSearch;
        result = 31 * result + processStatus;
        result = 31 * result + (workerId != null ? workerId.hashCode() : 0);
        result = 31 * result + (toDelete ? 1 : 0);
        return result;
    }

    /**
     * Creates ProcessEntity object by calling the constructor
     *
     * @param mediaFileId the id to be processed
     * @param processType the process type of the entity
     * @return the final process entity
     */
    public static ProcessEntity create(final String mediaFileId, final String processType) {
        // The worker id is an empty string rather than null; equals and hashCode treat the two as
        // different values.
        return new ProcessEntity(processType, mediaFileId, "");
    }

    /**
     * Diff callback - IMPORTANT: Is used to check for equality
     */
    public static final DiffUtil.ItemCallback<ProcessEntity> diffCallback = new DiffUtil.ItemCallback<ProcessEntity>() {
        @Override
        public boolean areItemsTheSame(final ProcessEntity oldItem, final ProcessEntity newItem) {
            // True whenever both items carry the same id, whatever their other fields hold.
            return oldItem.id.equals(newItem.id);
        }

        @Override
        public boolean areContentsTheSame(final ProcessEntity oldItem, final ProcessEntity newItem) {
            // Full equality, so a difference in any field, version included, gives false.
            return oldItem.equals(newItem);
        }
    };
}
