package de.seltarel.android.ted_argusindex_android.indexing.base;

/**
 * Lets callers read the service Status, send Commands and register listeners for status changes.
 */
public interface ServiceControl
{
    Status getStatus();

    void sendCommand(Command command);

    /**
     * Add status listener
     *
     * @param listener the status listener
     */
    void addListener(StatusListener... listener);

    /**
     * Remove a status listener
     *
     * @param listener the status listener
     */
    void removeListener(StatusListener... listener);


    /**
     * Commands accepted by sendCommand.
     */
    enum Command
    {
        START,
        STOP,
        SUSPEND,
        CONTINUE,
        KILL
    }

    enum Status
    {
        STOPPED,
        RUNNING,
        /**
         * Service is suspended and can be resumed
         */
        SUSPENDED,
        STARTING_UP,
        SHUTTING_DOWN
    }


    /**
     * Listener for status changes that come from a {@link IndexingService}
     */
    interface StatusListener
    {
        /**
         * Receives each new Status. addListener and removeListener take any number of listeners at
         * once, including none.
         */
        void statusChanged(Status status);
    }
}
