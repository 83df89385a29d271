/*
 * Runnable job contract reporting finished and cancelled state, name, priority, input, target,
 * payload, start time, duration and timeout.
 */
package de.seltarel.ted.types;

public interface IJob extends Runnable
{

    public boolean isFinished();

    public byte[] getPayload();

    public boolean isCancelled();

    public String getName();

    public Object getInput();

    public int getPriority();

    public Object getTarget();

    public long getStartTime();

    public long getDuration();

    public long getTimeout();
}
