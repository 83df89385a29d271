/*
 * Loads a serialized SNetwork, initializes it with default parameters, and writes only its
 * preprocessing object to a separate file through Serializer. That is the same mechanism the
 * create tools use to read their preproc parameter. main parses the two required paths, and init
 * rejects empty ones before run.
 */
package de.seltarel.tensorflow.util;

import com.belmezo.misc.exception.InvalidParameterException;
import com.belmezo.misc.param.ParamSet;
import com.belmezo.misc.types.ParamAnnotation;
import com.belmezo.misc.types.ParamSetOrganizer;
import com.belmezo.misc.util.Serializer;

import de.seltarel.reco.types.SNetwork;

import java.io.IOException;

public class ExtractPreproc extends ParamSetOrganizer{

    @ParamAnnotation(description = "SNetwork file")
    private String net = "";

    @ParamAnnotation(description = "output file for SNetworkTF")
    private String out = "";

    public ExtractPreproc(){
        addReflection(this, ExtractPreproc.class);
    }


    @Override
    public void init(){
        super.init();

        if (net.isEmpty())
            throw new IllegalArgumentException("set SNetwork net filename");
        if (out.isEmpty())
            throw new IllegalArgumentException("set output filename");
    }

    /**
     * The network gets its own default parameter set and init before getPreProc is called, so none
     * of this tool's command-line arguments reach it.
     */
    public void run() throws IOException, ClassNotFoundException{
        SNetwork n = (SNetwork)Serializer.loadObject(net);
        n.setParamSet(n.getDefaultParamSet(new ParamSet()));
        n.init();
        Serializer.writeFile(n.getPreProc(), out);
    }

    public static void main(String[] args) throws InvalidParameterException, IOException, ClassNotFoundException {

        ExtractPreproc work = new ExtractPreproc();
        ParamSet appParams = new ParamSet();
        appParams.setCommandLineArgs(args);
        appParams = work.getDefaultParamSet(appParams);
        ParamSet.parse(appParams, args, ParamSet.ParseMode.FORCE);
        work.setParamSet(appParams);
        work.init();

        work.run();
    }
}
