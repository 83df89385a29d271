/*
 * Unchecked wrapper for database errors that logs the cause as soon as it is built, together with
 * every SQLException chained behind it.
 */
package de.seltarel.ted.storage;

import com.belmezo.misc.logging.Logger2;

import java.sql.SQLException;

public class DBSQLException extends RuntimeException {

    public DBSQLException(Class caller, Exception e) {
        super(e);
        String message = e.getMessage();
        // Logging happens in the constructor, so each new instance writes its entry even if it is
        // later caught and dropped.
        Logger2.forTag(caller.getName()).logThrowable(Logger2.ERROR, "error while sql handling; reason: " + message, e);
        if (e instanceof SQLException) {
            logChain((SQLException) e);
        }
    }

    private void logChain(SQLException e) {
        // Walks the getNextException chain until it ends; these entries are logged under this
        // class's tag, not the caller's.
        SQLException next = e.getNextException();
        while (next != null) {
            Logger2.forTag(getClass().getName()).logThrowable(Logger2.ERROR, "possibly interessting next exception: " + next.getMessage(), next);
            next = next.getNextException();
        }
    }

}
