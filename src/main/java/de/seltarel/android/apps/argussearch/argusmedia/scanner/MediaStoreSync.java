/*
 * Mirrors the image rows of the external MediaStore files table into the local cache database.
 * scan first joins the MediaStore images with cached "image" entries by uri, sorting them into
 * new, matched and removed records and noting each image's parent _id in a ParentChildIndex. It
 * then queries those parent rows and joins them the same way with cached "asset_collection"
 * entries. One transaction finally writes the records, maps unknown parents to a virtual root,
 * stores missing parent-child relations and passes a to-process value of 1 from ancestors to new
 * entries.
 */
package de.seltarel.android.apps.argussearch.argusmedia.scanner;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorJoiner;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.util.LongSparseArray;

import de.seltarel.android.apps.argussearch.argusmedia.ArgusMediaDatabase;
import de.seltarel.android.apps.argussearch.argusmedia.data.MediaFileCursor;
import de.seltarel.android.apps.argussearch.argusmedia.model.MediaFileEntity;
import de.seltarel.android.apps.argussearch.argusmedia.model.MediaFileRelation;
import de.seltarel.android.apps.argussearch.argusmedia.model.ProcessEntity;
import de.seltarel.android.logging.Logger2;
import de.seltarel.android.misc_android.cursor.TaggedCursor;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.SneakyThrows;

public class MediaStoreSync {

	final static String TAG = MediaStoreSync.class.getName( );

	/**
	 * Pairs an entity with its MediaStore _id, which is the key used for parent and child links
	 * inside the transaction.
	 */
	static final class MediaRecord {

		long mediaId;

		MediaFileEntity item;

		MediaRecord( long mediaId, MediaFileEntity item ) {
			this.mediaId = mediaId;
			this.item = item;
		}

	}

	/**
	 * Collects, per MediaStore parent _id, the _ids of the image rows found under it;
	 * LongSparseArray keeps its keys in ascending order.
	 */
	final static class ParentChildIndex {

		final LongSparseArray<List<Long>> parentToChildren = new LongSparseArray<>( );

		/**
		 * Creates the child list on the first child of a parent; a repeated pair is stored again,
		 * not filtered.
		 */
		final void add( long parent, long child ) {
			if( parentToChildren.get( parent ) == null )
				parentToChildren.put( parent, new ArrayList<>( ) );
			parentToChildren.get( parent ).add( child );
		}

		/**
		 * Returns the parent keys in the array's ascending order, which the LinkedHashSet
		 * preserves for the IN clause and the transaction loops.
		 */
		final Set<Long> parentIds( ) {
			Set<Long> result = new LinkedHashSet<>( );
			for( int i = 0; i < parentToChildren.size( ); i++ )
				result.add( parentToChildren.keyAt( i ) );
			return result;
		}

	}

	/**
	 * Builds an image entity from the current row, with contentUri plus the row's _id as last path
	 * segment for its uri and the dates as MediaStore stores them.
	 */
	private static MediaFileEntity imageFromCursor( TaggedCursor cursor, Uri contentUri ) {
		String uri = contentUri.buildUpon( ).appendPath( String.valueOf( cursor.getLongByName( MediaStore.Files.FileColumns._ID ) ) ).build( ).toString( );
		String name = cursor.getStringByName( MediaStore.Files.FileColumns.DISPLAY_NAME );
		int width = ( int ) cursor.getLongByName( MediaStore.Files.FileColumns.WIDTH );
		int height = ( int ) cursor.getLongByName( MediaStore.Files.FileColumns.HEIGHT );
		int orientation = cursor.getIntByName( MediaStore.Files.FileColumns.ORIENTATION );
		// A null display name becomes an empty string so the entity is always given a name, and
		// the case is logged with the row's uri.
		if( name == null ) {
			name = "";
			Logger2.log( TAG, "display name of " + uri + " is null" );
		}
		String mimeType = cursor.getStringByName( MediaStore.Files.FileColumns.MIME_TYPE );
		long dateModified = cursor.getLongByName( MediaStore.Files.FileColumns.DATE_MODIFIED );
		long dateTaken = cursor.getLongByName( MediaStore.Images.Media.DATE_TAKEN );
		return new MediaFileEntity( uri, mimeType, name, dateModified, dateTaken, width, height, orientation );
	}

	/**
	 * Builds an asset_collection entity for a parent folder row; when TITLE is null the name falls
	 * back to the last segment of the DATA path.
	 */
	private static MediaFileEntity assetFromCursor( TaggedCursor cursor, Uri contentUri ) {
		File dir = new File( cursor.getStringByName( MediaStore.Files.FileColumns.DATA ) );
		String uri = contentUri.buildUpon( ).appendPath( String.valueOf( cursor.getLongByName( MediaStore.Files.FileColumns._ID ) ) ).build( ).toString( );
		String name = cursor.getStringByName( MediaStore.Files.FileColumns.TITLE );

		if( name == null ) {
			name = dir.getName( );
        }
        // Uses the file system's modification time in milliseconds for both dates, not the
        // MediaStore seconds value, which is why the parent join scales before comparing.
        long dateModified = new File( cursor.getStringByName( MediaStore.Files.FileColumns.DATA ) ).lastModified( );
        return MediaFileEntity.create( uri, "asset_collection", name, dateModified, dateModified );
	}

	@SneakyThrows
	public final synchronized void scan( final Context context, ArgusMediaDatabase db ) {
		Uri contentUri = MediaStore.Files.getContentUri( "external" );
		// without read access to external storage nothing is synchronized
		if( ContextCompat.checkSelfPermission( context, "android.permission.READ_EXTERNAL_STORAGE" ) != 0 )
			return;

		// Join column of the local cursors, matched against the virtual "uri" column that
		// UriCursorWrapper adds to the MediaStore cursors.
		final String mediaFileUri = "media_file_uri";

		// PARENT supplies the folder hierarchy and DATA the file path; the remaining columns feed
		// imageFromCursor.
		String[] filesProjectionAll = { MediaStore.Files.FileColumns._ID,
				MediaStore.Files.FileColumns.MIME_TYPE, MediaStore.Images.Media.DISPLAY_NAME,
				MediaStore.Files.FileColumns.DATE_MODIFIED, MediaStore.Files.FileColumns.PARENT,
				MediaStore.Images.ImageColumns.DATE_TAKEN, MediaStore.Images.ImageColumns.BUCKET_ID,
				MediaStore.Images.ImageColumns.WIDTH, MediaStore.Images.ImageColumns.HEIGHT,
				MediaStore.Images.ImageColumns.ORIENTATION, MediaStore.Images.ImageColumns.DATA
		};

		// Restricts the first query to image rows; their parent folders are fetched afterwards by
		// _id.
		String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=?";
		String[] selectionArgs = { String.valueOf( MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE ) };
		// CursorJoiner expects both sides sorted ascending by the join key, and uris compare as
		// text, so ids are sorted as text too: _id 10 comes before 9 because "10" sorts before
		// "9".
		String sortOrder = " CAST(" + MediaStore.Files.FileColumns._ID + " AS TEXT) ASC";

		Cursor tmpFilesCursor = context.getContentResolver( ).query(
				contentUri, filesProjectionAll, selection, selectionArgs, sortOrder
		);

        // Results of both joins; nothing is written to the database until the transaction below.
        ParentChildIndex parentChildIndex = new ParentChildIndex( );
		final List<MediaRecord> newRecords = new ArrayList<>( );
		final List<MediaRecord> changedRecords = new ArrayList<>( );
        final List<String> oldRecordIds = new ArrayList<>( );

		// Joins the media store entries with the locally stored ones by their uri
		try( TaggedCursor filesCursor = new TaggedCursor( new UriCursorWrapper( tmpFilesCursor, contentUri ) );
				MediaFileCursor localSourceCursor = new MediaFileCursor( db.getCacheDao( ).openCursor( contentUri.toString( ), "image" ) ) ) {
			// LEFT is a MediaStore row without a cached entry, RIGHT a cached entry absent from
			// MediaStore, BOTH a row present on both sides.
			for( CursorJoiner.Result joinerResult : new CursorJoiner(
					filesCursor, new String[] { "uri" },
					localSourceCursor, new String[ ] { mediaFileUri } ) ) {
				switch( joinerResult ) {
					case LEFT:
						// match not found
						MediaFileEntity newMediaFileEntity = imageFromCursor( filesCursor, contentUri );
						newRecords.add( new MediaRecord(
								filesCursor.getLongByName( MediaStore.Files.FileColumns._ID ),
								newMediaFileEntity ) );
						// Records the parent link of each new image so the transaction can relate
						// it to its folder.
						parentChildIndex.add( filesCursor.getLong( filesCursor.getColumnIndexOrThrow( MediaStore.Files.FileColumns.PARENT ) ),
								filesCursor.getLongByName( MediaStore.Files.FileColumns._ID ) );
						break;
					case RIGHT:
						// match not found
						oldRecordIds.add( localSourceCursor.getStringByName( "media_file_id" ) );
						break;
					case BOTH:
						// match found
						MediaFileEntity updatedMediaFileEntity = MediaFileEntity.fromCursor( localSourceCursor );
						if( filesCursor.getLongByName( MediaStore.Files.FileColumns.DATE_MODIFIED ) >
								localSourceCursor.getLongByName( "media_file_date_modified" ) ) {
							updatedMediaFileEntity = imageFromCursor( filesCursor, contentUri );
							updatedMediaFileEntity.id = localSourceCursor.getStringByName( "media_file_id" );
						}
						// Unchanged matches are added as well, so every present image gets an
						// entry in the id map that the relation step reads.
						changedRecords.add( new MediaRecord( filesCursor.getLongByName( MediaStore.Files.FileColumns._ID ),
								updatedMediaFileEntity ) );
						parentChildIndex.add( filesCursor.getLong( filesCursor.getColumnIndexOrThrow( MediaStore.Files.FileColumns.PARENT ) ),
								filesCursor.getLongByName( MediaStore.Files.FileColumns._ID ) );
						break;
				}
			}

			// Joins the parent ids with commas for the IN clause, e.g. parents 3 and 7 give "3,
			// 7".
			StringBuilder idsInString = new StringBuilder( );
			boolean isFirstId = true;
			for( Long id: parentChildIndex.parentIds( ) ) {
				idsInString.append( isFirstId ? "": ", " ).append( id );
				isFirstId = false;
			}

			// Fetches all columns of the parent rows with the same text sort, keeping the second
			// join ordered the way CursorJoiner needs.
			tmpFilesCursor = context.getContentResolver( ).query( contentUri, null, "_id IN (" + idsInString.toString( ) + ")", null, sortOrder );
	        try( TaggedCursor parentsCursor = new TaggedCursor( new UriCursorWrapper( tmpFilesCursor, contentUri ) );
	        		MediaFileCursor localAssetCursor = new MediaFileCursor( db.getCacheDao( ).openCursor( contentUri.toString( ), "asset_collection" ) ) ) {
	            // Same three-way join as for images, against cached asset_collection entries;
	            // parent rows add no links of their own to the index.
	            for( CursorJoiner.Result joinerResult : new CursorJoiner(
	                    parentsCursor, new String[] { "uri" },
	                    localAssetCursor, new String[ ] { mediaFileUri } ) ) {
	                switch( joinerResult ) {
	                    case LEFT:
	                        // match not found
	                        MediaFileEntity newMediaFileEntity = assetFromCursor( parentsCursor, contentUri );
	                        newRecords.add( new MediaRecord(
	                                parentsCursor.getLongByName( MediaStore.Files.FileColumns._ID ),
	                                newMediaFileEntity ) );
	                        break;
	                    case RIGHT:
	                        // match not found
	                        oldRecordIds.add( localAssetCursor.getStringByName( "media_file_id" ) );
	                        break;
	                    case BOTH:
	                        // match found
	                        MediaFileEntity updatedMediaFileEntity = MediaFileEntity.fromCursor( localAssetCursor );
	                        // DATE_MODIFIED is in seconds while assetFromCursor stores
	                        // milliseconds, so it is scaled first: 5 seconds becomes 5000 before
	                        // being compared with the cached value.
	                        if( parentsCursor.getLongByName( MediaStore.Files.FileColumns.DATE_MODIFIED ) * 1000L >
	                                localAssetCursor.getLongByName( "media_file_date_modified" ) ) {
	                            updatedMediaFileEntity = assetFromCursor( parentsCursor, contentUri );
	                            updatedMediaFileEntity.id = localAssetCursor.getStringByName( "media_file_id" );
	                        }
	                        changedRecords.add( new MediaRecord( parentsCursor.getLongByName( MediaStore.Files.FileColumns._ID ),
	                                updatedMediaFileEntity ) );
	                        break;
	                }
	            }
	        }

			// Applies all inserts, updates, deletions and relations in one database transaction.
			db.runInTransaction( new Runnable( ) {

				@Override
				public final void run( ) {
					// Maps MediaStore _id to local entity id for new and matched images and
					// folders; both kinds share the files table's _id space.
					Map<Long, String> mediaFileEntityIds = new LinkedHashMap<>( );

					// Add new files to database and favorites processing queue
					for( MediaRecord newRecord: newRecords ) {
						db.getCacheDao( ).insertMedia( newRecord.item );
						// Each new entity is queued under "default" by its id, and its _id mapping
						// is recorded for the relation step.
						ProcessEntity itemFav = ProcessEntity.create(
								newRecord.item.id,
								"default"
						);
						db.getFavoriteDao( ).insert( itemFav );
						mediaFileEntityIds.put( newRecord.mediaId, newRecord.item.id );
					}

					for( MediaRecord changedRecord: changedRecords ) {
						db.getCacheDao( ).updateMedia( changedRecord.item );
						mediaFileEntityIds.put( changedRecord.mediaId, changedRecord.item.id );
					}

					// Deletions run after the inserts and updates; deleted entries never enter the
					// id map.
					for( String oldRecordId: oldRecordIds ) {
						db.getCacheDao( ).deleteMedia( oldRecordId );
					}

	                // parents unknown to the database are mapped to a virtual root entry
	                boolean createdVirtualRoot = false;
	                // Any parent _id without a mapped entity, such as a parent that the second
	                // query did not return, is pointed at the virtual root instead.
	                for( Long id: parentChildIndex.parentIds( ) ) {
	                    if( mediaFileEntityIds.get( id ) == null ) {
	                        String virtualRootUri = "content://media/external/file/root";
	                        // The root is looked up on each miss so one stored by an earlier scan
	                        // is reused; the flag keeps this run from inserting it twice. It is
	                        // named after the device model.
	                        MediaFileEntity virtualRoot = db.getCacheDao( ).loadMedia( virtualRootUri );
	                        if( virtualRoot == null && !createdVirtualRoot ) {
	                            virtualRoot = MediaFileEntity.create(
	                                    virtualRootUri,
	                                    "asset_collection",
	                                    Build.MODEL,
	                                    System.currentTimeMillis( ),
	                                    System.currentTimeMillis( )
	                            );
	                            db.getCacheDao( ).insertMedia( virtualRoot );
	                            ProcessEntity itemFav = ProcessEntity.create(
	                                    virtualRoot.id,
	                                    "default"
	                            );
	                            db.getFavoriteDao( ).insert( itemFav );
	                            createdVirtualRoot = true;
	                        }
	                        mediaFileEntityIds.put( id, virtualRoot.id );
	                    }
	                }

	                // Stores one relation for each parent and child that both have entity ids,
	                // skipping pairs already stored; a failing pair is logged and the loop goes
	                // on.
	                for( Long parentId: parentChildIndex.parentIds( ) ) {
	                    String parent = mediaFileEntityIds.get( parentId );
	                    if( parent != null ) {
	                        // Every key from parentIds has a list, because add creates it before
	                        // storing the first child.
	                        for( Long childId: parentChildIndex.parentToChildren.get( parentId ) ) {
	                            String child = mediaFileEntityIds.get( childId );
	                            if( child != null ) {
	                                MediaFileRelation childRelation = new MediaFileRelation( parent, child );
	                                try {
	                                    MediaFileRelation foundRelation = db.getHistoryDao( ).findRelation( childRelation.ancestorId, childRelation.descendantId );
										if( foundRelation == null ) {
	                                        db.getHistoryDao( ).insert( childRelation );
	                                    }
	                                } catch( Exception e ) {
										Logger2.logError( TAG, e.getMessage( ), e );
	                                }
	                            }
	                        }

						}
					}

					// Runs after the relations exist, since findAncestors reads them: a new entry
					// gets to-process value 1 if any of its ancestors already has 1.
					for( MediaRecord newRecord: newRecords ) {
						for( String ancestorId: db.getHistoryDao( ).findAncestors( newRecord.item.id ) ) {
							switch( db.getFavoriteDao( ).getToProcess( ancestorId ) ) {
								case 1:
									db.getFavoriteDao( ).setToProcess( newRecord.item.id, 1 );
									break;
								default:
									break;
							}
						}
					}
				}

			} );
		}
	}

}
