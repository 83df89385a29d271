/*
 * Supplies the Connection and PropertyWriter a Backend exposes through getAccess.
 */
package de.seltarel.ted_storage.sql;

public abstract class StorageAccess {
	public abstract Connection getConnection();

	public abstract PropertyWriter getWriter();
}
