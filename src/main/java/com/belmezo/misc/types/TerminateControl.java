package com.belmezo.misc.types;

/**
 * Interface to define, that class should have a terminate flag.
 */
public interface TerminateControl{
    /**
     * Sets a flag, which can be obtained with isTerminated().
     * 
     * @param terminate 
     */
    public void setTerminate(boolean terminate);        
    
    /**
     * Returns true, if setTerminate(true) has been called before.
     * 
     * @return true, if true has been set with the last call to setTerminate(boolean)
     */
    public boolean isTerminated();

}
