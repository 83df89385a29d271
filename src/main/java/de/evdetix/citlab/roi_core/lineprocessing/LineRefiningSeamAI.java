/*
 * Filters the lines produced by LineRefiningSeam with a neural net that init loads from a
 * serialized file. process runs the parent's carving and crops each carved line from the rotated
 * image again. It samples feature windows at a few evenly spaced points along the line and keeps
 * the line only if the net's first output exceeds the threshold at some point. Kept lines carry
 * their confidence as the "line_textconf" property, and the roi's score becomes the mean
 * confidence. init must run before process, since the net is only loaded there.
 */
package de.evdetix.citlab.roi_core.lineprocessing;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.param.Param;
import com.belmezo.misc.param.ParamAccessAdapter;
import com.belmezo.misc.param.ParamSet;
import com.belmezo.misc.util.Serializer;

import de.seltarel.imaging.types.ByteImage;
import de.seltarel.imaging.types.HybridImage;
import de.seltarel.imaging.util.AppenderFactory;
import de.seltarel.math.geom2d.types.Polygon2DInt;
import de.seltarel.math.geom2d.types.Rectangle2DInt;
import de.seltarel.math.util.MatrixUtil;
import de.seltarel.math.util.PolygonUtil;
import de.evdetix.citlab.dram.interfaces.INet;
import de.evdetix.citlab.roi_core.roi.RoiBase;
import de.evdetix.citlab.roi_core.interfaces.BoundingBox;
import de.evdetix.citlab.roi_core.interfaces.Roi;
import de.evdetix.citlab.roi_core.contour.ImageCache;
import de.evdetix.citlab.roi_core.contour.ImageCropper;
import de.evdetix.citlab.roi_core.contour.TextureFeatures;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Extension of the seam carving line refinement: checks each refined line
 * with a neural net.
 */
public class LineRefiningSeamAI extends LineRefiningSeam
{

    private static final long serialVersionUID = 1L;

    private final static Logger2 logger = Logger2.forTag(LineRefiningSeamAI.class.getName());

    private INet net;
    /**
     * Default path for the serialized net, replaced by the "netPath" parameter in init.
     */
    private String netName = "./nets/LINE_150820bestINV.conv";
    private double netThres;
    private int numOfNetUp;

    public LineRefiningSeamAI()
    {
        // These constructor values become the defaults written by getDefaultParamSet.
        this.netThres = 0.33;
        this.numOfNetUp = 3;
    }

    @Override
    public ParamSet getDefaultParamSet(ParamSet ps)
    {
        // The parent's parameters are written first, so both classes' settings end up in the same
        // ParamSet.
        ParamSet defaultPS = super.getDefaultParamSet(ps);

        if (defaultPS == null)
        {
            defaultPS = new ParamSet();
        }
        ParamAccessAdapter pa = new ParamAccessAdapter();
        pa.setRootKey(super.paa.getRootKey());
        pa.setParamSet(defaultPS);

        pa.setParam(new Param("netPath",
                "Path to CNN", netName, true),
                false);

        pa.setParam(new Param("netThres",
                "Threshold to accept", netThres, true),
                false);

        pa.setParam(new Param("numNetUp",
                "Number of net updates on a line", numOfNetUp, true),
                false);

        super.paa.setParamSet(null);

        return defaultPS;
    }

    @Override
    public void init()
    {
        super.init();
        this.netName = super.paa.getParam("netPath").getString();
        this.netThres = super.paa.getParam("netThres").getDouble();
        this.numOfNetUp = super.paa.getParam("numNetUp").getInt();

        try
        {
            // Any loading failure is rethrown as a RuntimeException, and a null result is rejected
            // as well, so net is non-null once init returns.
            this.net = (INet) Serializer.loadObject(netName);
        } catch (IOException ex)
        {
            throw new RuntimeException(ex);
        } catch (ClassNotFoundException ex)
        {
            throw new RuntimeException(ex);
        }

        if (net == null) throw new RuntimeException("cannot load net " + netName);
    }

    @Override
    public Roi process(final ImageCache cache, Roi actRoi,
            final double scale, final String title,
            final int pageNo, final ArrayList<Polygon2DInt> regions)
    {
        final Roi someRoi = super.process(cache, actRoi, scale, title, pageNo, regions);

        final RoiBase actRoiMod;
        if (someRoi == null || someRoi.getPoints().size() == 0)
        {
            actRoiMod = null;
        } else
        {

            final ArrayList<BoundingBox> lines = someRoi.getPoints();
            // hi is non-null here because super.process only returns a roi when this same cache
            // entry exists.
            HybridImage hi = cache.getImage(title + "_" + scale + "_Rot");
            final de.seltarel.math.trafo.ITransform trans = hi.getTransform();
            final ArrayList<BoundingBox> refinedLines = new ArrayList<>();

            if (actRoi.getValue() == Math.PI / 2.0)
            {//V flip!
                hi=HybridImage.fromByteImage(new ByteImage(MatrixUtil.transpose(hi.getByteImage().planes[0])));
            }
            double fullTextConf = 0;
            int counter = 0;
            for (BoundingBox line : lines)
            {
                Polygon2DInt boundPoly = line.getPolygon();

                // The parent returns lines in page coordinates, so in the vertical case they are
                // swapped again to match the transposed hi.
                if (actRoi.getValue() == Math.PI / 2.0)
                { //vertical, rotate poly back
                    boundPoly = PolygonUtil.swapAxes(boundPoly);
                }
                Rectangle2DInt rect = boundPoly.getBounds();

                double act = 0;
                int w = hi.getWidth();
                int h = hi.getHeight();
                int l = Math.max(rect.x - 5, 0);
                int t = Math.max(rect.y - 3, 0);
                
                // The crop pads 5 pixels left and right and 3 above and below. For example,
                // rect.x=20 and rect.w=100 give l=15, ol=10 and a width of min(110, w-16).
                int ol = (rect.x-l)+5;
                int ot= (rect.y-t)+3;
                
                int r = Math.min(ol + rect.w, w - l -1);
                int b = Math.min(ot + rect.h, h - t -1);
                Rectangle2DInt crop = new Rectangle2DInt(l, t, r, b);

                ByteImage cbi = ImageCropper.crop(hi.getByteImage(), crop);
                
                if(logger.isTraceEnabled())logger.log(Logger2.TRACE,AppenderFactory.createAppender(cbi, "START"));
                
                // Sample points divide the crop width evenly. For example, a width of 120 with 3
                // updates gives stepSz=30 and windows centered at x=30, 60 and 90, at half height.
                int stepSz = cbi.width / (numOfNetUp + 1);
                for (int ix = 0; ix < numOfNetUp; ix++)
                {
                    int nx = (ix + 1) * stepSz;
                    double[][][] in = TextureFeatures.windowFeatures(cbi, nx, cbi.height / 2, 25, 0);
                    
                    ////NET INPUT
                    if(logger.isTraceEnabled())
                    {
                        if(in==null)logger.log(Logger2.TRACE,AppenderFactory.createAppender(cbi, "NetInn NULL"));
                        else
                            logger.log(Logger2.TRACE,AppenderFactory.createAppender(cbi, "NetIn"));
                    }

                    if (in != null)
                    {
                        // For each window the net is driven in the order setInput, update,
                        // getOutput.
                        net.setInput(in);
                        net.update();

                        final double[] labels = net.getOutput()[0][0];
                        
                        ////NET OUPUT
                        if(logger.isTraceEnabled()) logger.log(Logger2.TRACE,AppenderFactory.createAppender(HybridImage.fromDoubles(in[0]), "A Refined Line, net Out; Act0: "+labels[0]+" Act1: "+labels[1]));

                        // The highest first output seen so far is kept, and sampling stops as soon
                        // as it exceeds netThres.
                        if (labels[0] > act)
                        {
                            act = labels[0];
                            if (act > netThres)
                            {
                                break;
                            }
                        }
                    }
                }
                // The comparison is strict, so a line whose best output equals netThres is
                // dropped.
                if (act > netThres)
                {
                    fullTextConf += act;
                    counter++;

                    line.getSource().addProperty("line_textconf", Double.valueOf(act));
                    refinedLines.add(line);
                }
            }

            actRoiMod = new RoiBase(someRoi.getValue(), title, trans);
            actRoiMod.setPoints(refinedLines);
            // The score is the mean confidence of the accepted lines. If none pass, the score is
            // 0.0 and a roi with no points is still returned.
            actRoiMod.setScore(counter > 0 ? fullTextConf / (double) counter : 0.0);
        }
        return actRoiMod;
    }
}
