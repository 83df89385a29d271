package de.seltarel.android.apps.argussearch.argusmedia.model;

import android.support.annotation.NonNull;

import de.seltarel.android.apps.argussearch.argusmedia.data.MediaFileCursor;

import java.util.UUID;

/**
 * Representing the model of a file on the filesystem.
 */
public final class MediaFileEntity {

    /**
     * The id of the media file
     */
    @NonNull
    public String id;

    /**
     * The version of the media file
     */
    public int version;

    /**
     * The uri under which the media file can be found
     */
    @NonNull
    public String uri;

    /**
     * The type of the media file as MIME type
     */
    @NonNull
    public String mimeType;

    /**
     * The literal, human readable name of the media file
     */
    @NonNull
    public String displayName;

    /**
     * Last modification date of the file
     */
    public long dateModified;

    /**
     * Date the image was taken
     */
    public long dateTaken;

    /**
     * Image width
     */
    public int width;

    /**
     * Image height
     */
    public int height;

    /**
     * Image orientation
     */
    public int orientation;

    /**
     * Constructor
     *
     * @param uri          the uri
     * @param mimeType     the mime type
     * @param displayName  the display name
     * @param dateModified the date the file was last modified
     * @param dateTaken    the date the image was taken
     * @param width        the width
     * @param height       the height
     * @param orientation  the orientation
     */
    public MediaFileEntity(
            @NonNull final String uri,
            @NonNull final String mimeType,
            @NonNull final String displayName,
            final long dateModified,
            final long dateTaken,
            final int width,
            final int height,
            final int orientation) {
        // A fresh entity gets a random UUID as id and starts at version 0, so two entities built
        // here from identical file data are not equal to each other.
        this(UUID.randomUUID().toString(), 0, uri, mimeType, displayName, dateModified, dateTaken, width, height, orientation);
    }

    /**
     * Constructor
     *
     * @param id           the id
     * @param version      the version
     * @param uri          the uri
     * @param mimeType     the mime type
     * @param displayName  the display name
     * @param dateModified the date the file was last modified
     * @param dateTaken    the date the image was taken
     * @param width        the width
     * @param height       the height
     * @param orientation  the orientation
     */
    public MediaFileEntity(
            @NonNull final String id,
            final int version,
            @NonNull final String uri,
            @NonNull final String mimeType,
            @NonNull final String displayName,
            final long dateModified,
            final long dateTaken,
            final int width,
            final int height,
            final int orientation) {
        this.id = id;
        this.version = version;
        this.uri = uri;
        this.mimeType = mimeType;
        this.displayName = displayName;
        this.dateModified = dateModified;
        this.dateTaken = dateTaken;
        this.width = width;
        this.height = height;
        this.orientation = orientation;
    }

    @Override
    @NonNull
    public String toString() {
        return "MediaFileEntity{" +
                "id='" + id + '\'' +
                ", version=" + version +
                ", uri='" + uri + '\'' +
                ", mimeType='" + mimeType + '\'' +
                ", displayName='" + displayName + '\'' +
                ", dateModified=" + dateModified +
                ", dateTaken=" + dateTaken +
                ", width=" + width +
                ", height=" + height +
                ", orientation=" + orientation +
                '}';
    }

    /**
     * Creates a file entity from a media file cursor
     *
     * @param cursor the media file cursor
     * @return the created file entity
     */
    public static MediaFileEntity fromCursor(@NonNull final MediaFileCursor cursor) {
        // Column names must match the ones the cursor's query returns; renaming a column means
        // changing both sides. Values are passed in constructor order, id and version first.
        return new MediaFileEntity(
                cursor.getStringByName("media_file_id"),
                cursor.getIntByName("media_file_version"),
                cursor.getStringByName("media_file_uri"),
                cursor.getStringByName("media_file_mime_type"),
                cursor.getStringByName("media_file_display_name"),
                cursor.getLongByName("media_file_date_modified"),
                cursor.getLongByName("media_file_date_taken"),
                cursor.getIntByName("media_file_width"),
                cursor.getIntByName("media_file_height"),
                cursor.getIntByName("media_file_orientation"));
    }

    /**
     * Every field takes part, version included, so a row with a bumped version is unequal to its
     * earlier copy. All fields are public and mutable: changing one after the entity is used as a
     * hash set member or map key breaks lookups.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final MediaFileEntity that = (MediaFileEntity) o;

        if (version != that.version) {
            return false;
        }
        if (dateModified != that.dateModified) {
            return false;
        }
        if (dateTaken != that.dateTaken) {
            return false;
        }
        if (width != that.width) {
            return false;
        }
        if (height != that.height) {
            return false;
        }
        if (orientation != that.orientation) {
            return false;
        }
        if (!id.equals(that.id)) {
            return false;
        }
        if (uri != null ? !uri.equals(that.uri) : that.uri != null) {
            return false;
        }
        if (mimeType != null ? !mimeType.equals(that.mimeType) : that.mimeType != null) {
            return false;
        }
        return displayName != null ? displayName.equals(that.displayName) : that.displayName == null;
    }

    /**
     * Uses the same fields as equals, so equal objects get equal hashes; a field added to equals
     * must be added here too.
     */
    @Override
    public int hashCode() {
        int result = id.hashCode();
        result = 31 * result + version;
        result = 31 * result + (uri != null ? uri.hashCode() : 0);
        result = 31 * result + (mimeType != null ? mimeType.hashCode() : 0);
        result = 31 * result + (displayName != null ? displayName.hashCode() : 0);
        // Folds the 64-bit value into 32 bits by XORing its high and low halves, e.g. 0x100000001
        // gives 1 ^ 1 = 0.
        result = 31 * result + (int) (dateModified ^ (dateModified >>> 32));
        result = 31 * result + (int) (dateTaken ^ (dateTaken >>> 32));
        result = 31 * result + width;
        result = 31 * result + height;
        result = 31 * result + orientation;
        return result;
    }

    /**
     * Creates MediaFileEntity object by calling the constructor
     *
     * @param uri          the uri
     * @param mimeType     the mime type
     * @param displayName  the display name
     * @param dateModified the date the file was last modified
     * @param dateTaken    the date the image was taken
     * @return the created media file entity
     */
    public static MediaFileEntity create(final String uri,
                                         final String mimeType,
                                         final String displayName,
                                         final long dateModified,
                                         final long dateTaken) {
        // Width and height are set to -1 and orientation to 0; code reading sizes of entities made
        // here must allow for -1.
        return new MediaFileEntity(
                uri,
                mimeType,
                displayName,
                dateModified,
                dateTaken,
                -1,
                -1,
                0);
    }
}
