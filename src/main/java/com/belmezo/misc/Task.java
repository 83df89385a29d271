package com.belmezo.misc;

/**
 * A unit of work.
 *
 */
public abstract class Task
{
    /**
     * Execute this task.
     *
     */
    public abstract void run();

    /**
     * This field is private to Task, so subclasses cannot see it.
     */
    private Object payload = null;
}
