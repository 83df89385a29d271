/*
 * Implements the SNetAbstract contract while keeping only three pieces of state: a char map, a
 * termination flag and a parameter prefix, the last held in the inherited paa adapter.
 * getDefaultParamSet hands back its argument unchanged and init does nothing, so the object can
 * pass through the usual parameter and init sequence without failing. The training, weight, input,
 * output, copy and mode operations throw UnsupportedOperationException, each with its own numbered
 * message, so a call that reaches one fails at once and the number shows which method it was.
 * writeLogger forwards each message to a DEBUG logger tagged by the caller's class.
 */
package de.seltarel.reco.types;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.param.ParamSet;
import com.belmezo.misc.types.CharMap;
import com.belmezo.misc.types.Pair;

import de.nortetro.sprnn.RandomDistribution;
import de.nortetro.sprnn.SNetAbstract;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Dummy SNet that only holds a char map, the parameter prefix and the termination flag;
 * all other operations are not supported.
 */
public class DummySNet extends SNetAbstract {

    private static final long serialVersionUID = 1L;
    /**
     * Stays null until setCharmap is called; getCharmap returns whatever was last set, null
     * included.
     */
    private CharMap<Integer> charMap = null;
    /**
     * Only read and written through isTerminated and setTerminate; no other method in this class
     * checks it.
     */
    private boolean terminated = false;

    /**
     * Adds no parameters: the given set, null included, is returned as it came in.
     */
    @Override
    public ParamSet getDefaultParamSet( ParamSet result ) {
        return result;
    }

    /**
     * A no-op, so it can be called any number of times and in any order relative to the setters.
     */
    @Override
    public void init() {
    }

    @Override
    public CharMap<Integer> getCharmap() {
        return charMap;
    }

    @Override
    public void setCharmap( CharMap<Integer> charMap ) {
        this.charMap = charMap;
    }

    @Override
    public void initParams() {
        // Like every throwing method below, this fails immediately; the number at the end of the
        // message tells which method was reached.
        throw new UnsupportedOperationException( "Not supported yet. #0" );
    }

    @Override
    public void initLastDW() {
        throw new UnsupportedOperationException( "Not supported yet. #1" ); 
    }

    @Override
    public void initWeights( RandomDistribution distr ) {
        throw new UnsupportedOperationException( "Not supported yet. #2" ); 
    }

    @Override
    public void setBoundErrorRange( double range ) {
        throw new UnsupportedOperationException( "Not supported yet. #3" );
    }

    @Override
    public void setGrad( double[][] grad ) {
        throw new UnsupportedOperationException( "Not supported yet. #4" );
    }

    @Override
    public void setSeed( long seed ) {
        throw new UnsupportedOperationException( "Not supported yet. #5" ); 
    }

    @Override
    public void setThreaded( boolean threaded ) {
        throw new UnsupportedOperationException( "Not supported yet. #6" );
    }

    @Override
    public void calcShrink() {
        throw new UnsupportedOperationException( "Not supported yet. #7" ); 
    }

    @Override
    public int getInSize() {
        throw new UnsupportedOperationException( "Not supported yet. #8" ); 
    }

    @Override
    public int getOutSize() {
        throw new UnsupportedOperationException( "Not supported yet. #9" ); 
    }

    @Override
    @Deprecated
    public SNetAbstract getCopyWRef() {
        // Deprecated here as well; it throws like the others and never returns a copy.
        throw new UnsupportedOperationException( "Not supported yet. #10" ); 
    }

    @Override
    public double[][][][] getImageArray() {
        throw new UnsupportedOperationException( "Not supported yet. #11" ); 
    }

    @Override
    public void setGrad( double[][][] newGrad ) {
        throw new UnsupportedOperationException( "Not supported yet. #12" ); 
    }

    @Override
    public void setInput( double[][][] mat ) {
        throw new UnsupportedOperationException( "Not supported yet. #13" ); 
    }

    @Override
    public void setInput( double[][] mat ) {
        throw new UnsupportedOperationException( "Not supported yet. #14" ); 
    }

    @Override
    public void backpropError() {
        throw new UnsupportedOperationException( "Not supported yet. #15" ); 
    }

    @Override
    public void changeWeights() {
        throw new UnsupportedOperationException( "Not supported yet. #17" );
    }

    @Override
    public boolean update() {
        throw new UnsupportedOperationException( "Not supported yet. #18" );
    }
    
    @Override
    public void complete() {
        throw new UnsupportedOperationException( "Not supported yet. #20" );
    }
    
    @Override
    public ArrayList<Pair<String, String>> getTraininfo() {
        throw new UnsupportedOperationException( "Not supported yet. #21" );
    }

    @Override
    public HashMap<String, String> getTrainparams() {
        throw new UnsupportedOperationException( "Not supported yet. #22" );
    }

    @Override
    public void setTrainparams( HashMap<String, String> params ) {
        throw new UnsupportedOperationException( "Not supported yet. #23" );
    }

    @Override
    public void activateModes( Enum... modes ) {
        throw new UnsupportedOperationException( "Not supported yet. #24" );
    }

    @Override
    public void deactivateModes( Enum... modes ) {
        throw new UnsupportedOperationException( "Not supported yet. #25" );
    }

    @Override
    public void changeActiveModes( boolean bActive, Enum... modes ) {
        throw new UnsupportedOperationException( "Not supported yet. #26" );
    }

    @Override
    public void setModes( Enum... modes ) {
        throw new UnsupportedOperationException( "Not supported yet. #27" );
    }

    @Override
    public boolean isModeActive( Enum mode ) {
        throw new UnsupportedOperationException( "Not supported yet. #28" );
    }

    @Override
    public void setParamPrefix( String prefix ) {
        // The prefix is kept as the root key of paa, inherited from SNetAbstract, so
        // getParamPrefix reads it back from there rather than from a field of this class.
        this.paa.setRootKey( prefix );
    }

    @Override
    public String getParamPrefix() {
        return this.paa.getRootKey();
    }

    @Override
    public boolean isTerminated() {
        return terminated;
    }

    @Override
    public void setTerminate( boolean terminate ) {
        this.terminated = terminate;
    }

    /**
     * owner must not be null, since its class name becomes the logger tag. Every message is logged
     * at level DEBUG.
     */
    @Override
    public void writeLogger( Object owner, String message ) {
        // A logger is looked up on each call by the runtime class name of owner, so a subclass
        // instance logs under its own class name.
        Logger2.forTag( owner.getClass().getName() )
                .log( Logger2.DEBUG, message );
    }
}
