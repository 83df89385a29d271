/*
 * Wraps a MediaStore cursor and adds a virtual "uri" column so rows can be joined by uri string.
 * The name "uri" maps to index -1, which no real column uses; getString at that index builds the
 * value from the row's key column, while all other names and indexes go to the wrapped cursor.
 */
package de.seltarel.android.apps.argussearch.argusmedia.scanner;

import android.database.CrossProcessCursorWrapper;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

final class UriCursorWrapper extends CrossProcessCursorWrapper {

	private String keyColumn = MediaStore.Files.FileColumns._ID;

	/**
	 * Index reported for the virtual column; getColumnIndex and getColumnName translate between it
	 * and "uri".
	 */
	private int uriColumnIndex = -1;

	private Uri baseUri;

	public UriCursorWrapper( Cursor cursor, Uri baseUri ) {
		super( cursor );
		this.baseUri = baseUri;
	}

	@Override
	public final int getColumnIndex( String columnName ) {
		return columnName.equals( "uri" ) ? uriColumnIndex : super.getColumnIndex( columnName );
	}

	@Override
	public final int getColumnIndexOrThrow( String columnName ) {
		return columnName.equals( "uri" ) ? uriColumnIndex : super.getColumnIndexOrThrow( columnName );
	}

	@Override
	public final int getColumnCount( ) {
		return super.getColumnCount( );
	}

	@Override
	public final String getColumnName( int columnIndex ) {
		return ( columnIndex == uriColumnIndex ) ? "uri" : super.getColumnName( columnIndex );
	}

	@Override
	public final String getString( int columnIndex ) {
		if( columnIndex == uriColumnIndex ) {
			if( keyColumn.equals( MediaStore.Files.FileColumns._ID ) ) {
				// Reads the key as an int and appends it to baseUri as the last path segment, e.g.
				// _id 42 becomes the segment "42".
				int keyVal = super.getInt( super.getColumnIndexOrThrow( keyColumn ) );
				return baseUri.buildUpon( ).appendPath( String.valueOf( keyVal ) ).toString( );
			}
			else if( keyColumn.equals( MediaStore.Files.FileColumns.DATA ) ) {
				String keyVal = super.getString( super.getColumnIndexOrThrow( keyColumn ) );
				return baseUri + keyVal;
			}
		}
		return super.getString( columnIndex );
	}

}
