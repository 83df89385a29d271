/*
 * Unchecked wrapper for a storage error; constructing it logs the cause at ERROR under the source
 * class's name, and for an SQLException also its chained exceptions.
 */
package de.seltarel.ted_storage.storage;

import com.belmezo.misc.logging.Logger2;

import java.sql.SQLException;

public class DBSQLException extends RuntimeException {

  public DBSQLException(Class sourceClass, Exception error) {
    super(error);
    Logger2.forTag(sourceClass.getName()).logThrowable(Logger2.ERROR, "error while sql handling; reason: " + error.getMessage(), error);

    if (error instanceof SQLException)
      logNextExceptions((SQLException) error);

  }

  private void logNextExceptions(SQLException sqlex) {
    // Starts after the first exception, already logged, and tags entries with this class instead
    // of the source.
    for (SQLException ex = sqlex.getNextException(); ex != null; ex = ex.getNextException()) {
      Logger2.forTag(getClass().getName()).logThrowable(Logger2.ERROR, "possibly interessting next exception: " + ex.getMessage(), ex);
    }
  }
}
