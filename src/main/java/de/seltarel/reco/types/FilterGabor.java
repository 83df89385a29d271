/*
 * Builds a set of Gabor kernels from ten numeric settings and applies them all to a 2D image
 * through a subsampling convolver, returning a 3D array. The settings start at the field defaults,
 * can be published with getDefaultParamSet and, once a parameter set is attached with setParamSet,
 * are read back from it in init. init must run before filter, because the convolver is transient
 * and null until init builds it, which also holds after deserialization. readObject recreates the
 * parameter adapter, which is also transient, so setParamSet and init work again on a deserialized
 * object.
 */
package de.seltarel.reco.types;

import com.belmezo.misc.param.Param;
import com.belmezo.misc.param.ParamAccessAdapter;
import com.belmezo.misc.param.ParamSet;

import de.seltarel.featext.FoldingSamplePoint2d;
import de.seltarel.featext.GaborKernel2d;
import de.seltarel.featext.config.ConfigSubsamplingConvolver;
import de.seltarel.featext.config.ConvolverConfig;
import de.seltarel.featext.convolution.SubsamplingConvolver;
import de.seltarel.featext.interfaces.Kernel2dSetSubsamplingConvolver;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

/** Filter with multiple gabor filter values.
 *
 */
public class FilterGabor implements ImageFilter, Serializable {
    // Serialization
    private static final long serialVersionUID = 1L;

    /** filter. */
    private transient Kernel2dSetSubsamplingConvolver kernelConvolver = null;
    /** parameter access. */
    private transient ParamAccessAdapter paramAdapter = new ParamAccessAdapter();
    /** termination flag. */
    private boolean terminate = false;

    /**
     * Defaults used by init when no parameter set is attached; they are serialized, so a
     * deserialized filter keeps the values it last had.
     */
    private int gaborwinw = 32;
    private int gaborwinh = 32;
    private int gabornumk = 2;
    private int gabornumrot = 4;
    private double gaborsigma = 2.5;
    private double gabornueoff = -2;
    private double gabornue = 1.0;
    private double gaboranglebase = 0;
    private int gabordistx = 3;
    private int gabordisty = 3;

    /** Filter.
     * @param image input.
     * @return filtered.
     */
    @Override
    public double[][][] filter( double[][] image ) {
        // Throws NullPointerException if init has not run since construction or deserialization,
        // because kernelConvolver is then null.
        return this.kernelConvolver.convolve( image );
    }

    /** initialize object.
     */
    @Override
    public void init() {

        // Without an attached parameter set the current field values are kept; with one, all ten
        // keys are read and overwrite the fields.
        if ( this.paramAdapter.getParamSet() != null ) {
            this.gaborwinw =
                this.paramAdapter.getParam( "gaborwinw" ).getInt();
            this.gaborwinh =
                this.paramAdapter.getParam( "gaborwinh" ).getInt();
            this.gabornumk =
                this.paramAdapter.getParam( "gabornumk" ).getInt();
            this.gabornumrot =
                this.paramAdapter.getParam( "gabornumrot" ).getInt();
            this.gaborsigma =
                this.paramAdapter.getParam( "gaborsigma" ).getDouble();
            this.gabornueoff =
                this.paramAdapter.getParam( "gabornueoff" ).getDouble();
            this.gabornue =
                this.paramAdapter.getParam( "gabornue" ).getDouble();
            this.gaboranglebase =
                this.paramAdapter.getParam( "gaboranglebase" ).getDouble();
            this.gabordistx =
                this.paramAdapter.getParam( "gabordistx" ).getInt();
            this.gabordisty =
                this.paramAdapter.getParam( "gabordisty" ).getInt();
        }

        final ConvolverConfig config = new ConvolverConfig();
        config.sizeX = this.gaborwinw;
        config.sizeY = this.gaborwinh;
        // The mapping is positional: gabornumk becomes strideX and gabornumrot becomes strideY,
        // and the kernel loop below uses these two as its loop counts.
        config.strideX = this.gabornumk;
        config.strideY = this.gabornumrot;
        config.sigma = this.gaborsigma;
        config.logOffset = this.gabornueoff;
        config.scale = this.gabornue;
        config.bias = this.gaboranglebase;
        config.kernelRows = this.gabordistx;
        config.kernelCols = this.gabordisty;

        final SubsamplingConvolver conv =
                new ConfigSubsamplingConvolver( config );
        {
            // One kernel per (col, row) pair, so the defaults 2 and 4 give 8 kernels. rKernel
            // advances column by column, so the kernel for col=1, row=2 lands at index 1*4+2 = 6.
            final FoldingSamplePoint2d[] kernels =
                new FoldingSamplePoint2d[config.strideX * config.strideY];
            int rKernel = 0;
            for ( int col = 0; col < config.strideX; ++col ) {
                for ( int row = 0; row < config.strideY; ++row ) {
                    final GaborKernel2d gaborKernel = new GaborKernel2d();
                    gaborKernel.setCutOffX( config.sizeX );
                    gaborKernel.setCutOffY( config.sizeY );
                    gaborKernel.setSigma( config.sigma );
                    // col goes into setNueStuff together with logOffset and scale, while row goes
                    // with the row count and bias into setPhiMue, so kernels in one column differ
                    // only in their setPhiMue arguments.
                    gaborKernel.setNueStuff(
                        config.logOffset, config.scale, col );
                    gaborKernel.setPhiMue(
                        row, config.strideY, config.bias );
                    gaborKernel.init();

                    kernels[rKernel] = new FoldingSamplePoint2d();
                    kernels[rKernel].kernel = gaborKernel;
                    rKernel++;
                }
            }
            conv.kernels = kernels;
            conv.stepX = config.kernelRows;
            // Each offset is half its step by integer division: the default step 3 gives offset 1.
            conv.offsetX = conv.stepX / 2;
            conv.stepY = config.kernelCols;
            conv.offsetY = conv.stepY / 2;
        }

        // OFF sets the mode to OFF, MODE1 and MODE2 are kept only if every kernel reports
        // isSeparable1d, and any other value leaves conv.mode as the convolver set it.
        switch( config.optMode ) {
            case OFF:
                conv.mode = Kernel2dSetSubsamplingConvolver.OptMode.OFF;
                break;
            case MODE1:
            case MODE2:
                for ( final FoldingSamplePoint2d kernel : conv.kernels ) {
                    if ( ! kernel.kernel.isSeparable1d() ) {
                        conv.mode = Kernel2dSetSubsamplingConvolver.OptMode.OFF;
                        // The early return skips the assignment at the end of init, so the
                        // convolver is stored here too; without it kernelConvolver would stay null
                        // or keep the previous convolver.
                        this.kernelConvolver = conv;
                        return;
                    }
                }
                conv.mode = config.optMode;
                break;
            default:
                // nothing to do
        }

        this.kernelConvolver = conv;
    }

    /**
     * @param terminate true if processing data should be stopped.
     */
    @Override
    public void setTerminate( boolean terminate ) {
        this.terminate = terminate;
    }

    /**
     * @return true if processing data should be aborted.
     */
    @Override
    public boolean isTerminated() {
        return this.terminate;
    }

    /**
     * @param paramSet empty ParamSet
     * @return default parameter set.
     */
    @Override
    public ParamSet getDefaultParamSet( final ParamSet paramSet ) {
        // The given set is attached only while this method runs: the current field values are
        // written into it and the adapter is detached before returning, so a later init does not
        // read from it unless setParamSet is called.
        this.paramAdapter.setParamSet( paramSet );

        this.paramAdapter.setParam( new Param( "gaborwinw", "gaborwinw",
                this.gaborwinw, false ), false );
        this.paramAdapter.setParam( new Param( "gaborwinh", "gaborwinh",
                this.gaborwinh, false ), false );
        this.paramAdapter.setParam( new Param( "gabornumk", "gabornumk",
                this.gabornumk, false ), false );
        this.paramAdapter.setParam( new Param( "gabornumrot", "gabornumrot",
                this.gabornumrot, false ), false );
        this.paramAdapter.setParam( new Param( "gaborsigma", "gaborsigma",
                this.gaborsigma, false ), false );
        this.paramAdapter.setParam( new Param( "gabornueoff", "gabornueoff",
                this.gabornueoff, false ), false );
        this.paramAdapter.setParam( new Param( "gabornue", "gabornue",
                this.gabornue, false ), false );
        this.paramAdapter.setParam( new Param( "gaboranglebase", "gaboranglebase",
                this.gaboranglebase, false ), false );
        this.paramAdapter.setParam( new Param( "gabordistx", "gabordistx",
                this.gabordistx, false ), false );
        this.paramAdapter.setParam( new Param( "gabordisty", "gabordisty",
                this.gabordisty, false ), false );

        final ParamSet result = this.paramAdapter.getParamSet();
        this.paramAdapter.setParamSet( null );
        return result;
    }

    /**
     * @param prefix keys of parameters get this prefix.
     */
    @Override
    public void setParamPrefix( String prefix ) {
        this.paramAdapter.setRootKey( prefix );
    }

    /**
     * @return keys of parameters have this prefix.
     */
    @Override
    public String getParamPrefix() {
        return this.paramAdapter.getRootKey();
    }

    /**
     * @param paramSet parameter set to use.
     */
    @Override
    public void setParamSet( ParamSet paramSet ) {
        this.paramAdapter.setParamSet( paramSet );
    }

    @Override
    public ParamSet getParamSet() {
        return this.paramAdapter.getParamSet();
    }

    /**
     * Default deserialization leaves the transient adapter null, so a fresh one is made here; the
     * root key it held is not restored, and setParamPrefix must be called again if a prefix is
     * needed.
     */
    private void readObject( ObjectInputStream in )
            throws IOException, ClassNotFoundException {
        in.defaultReadObject();

        this.paramAdapter = new ParamAccessAdapter();
    }
}
