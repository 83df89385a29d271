/*
 * Command-line tool that builds an SNetworkTF from four inputs: a serialized preprocessing object,
 * a TensorFlow graph file, a char-map file, and an optional config file with an image height. It
 * writes the network with Serializer and then reloads the written file. main builds the default
 * parameters, parses the arguments in FORCE mode, applies them, and calls init, which rejects
 * missing required paths before run does any loading.
 */
package de.seltarel.tensorflow.util;

import com.belmezo.misc.exception.InvalidParameterException;
import com.belmezo.misc.param.ParamSet;
import com.belmezo.misc.types.ParamAnnotation;
import com.belmezo.misc.types.ParamSetOrganizer;
import com.belmezo.misc.util.Serializer;

import de.seltarel.itrtech.reco.IImagePreProcess;
import de.seltarel.tensorflow.types.SNetworkTF;

import java.io.IOException;

public class CreateSNetworkTF extends ParamSetOrganizer{

    @ParamAnnotation(description = "serialized preproc to load")
    private String preproc = "";

    @ParamAnnotation(description = "tensorflow net file *.pb")
    private String net = "";

    @ParamAnnotation(description = "charmap file")
    private String cm = "";

    @ParamAnnotation(description = "config file for tensorflow net")
    private String conf = "";

    @ParamAnnotation(description = "image height for inputs in tensorflow net")
    private int imageHeight = 64;


    @ParamAnnotation(description = "output file for SNetworkTF")
    private String out = "";

    public CreateSNetworkTF(){
        addReflection(this, CreateSNetworkTF.class);
    }


    @Override
    public void init(){
        super.init();

        if (preproc.isEmpty())
            throw new IllegalArgumentException("set preproc instance");
        if (net.isEmpty())
            throw new IllegalArgumentException("set tensorflow net filename");
        if (cm.isEmpty())
            throw new IllegalArgumentException("set charmap filename");
        if (out.isEmpty())
            throw new IllegalArgumentException("set output filename");
    }

    public void run() throws IOException, ClassNotFoundException{
        // An empty conf is passed as null, so the network is built without a config file.
        SNetworkTF network = new SNetworkTF((IImagePreProcess)Serializer.loadObject(preproc), net, cm, conf.isEmpty() ? null: conf, imageHeight);
        Serializer.writeFile(network, out);
        // reload the written file to make sure it can be deserialized
        Serializer.loadObject(out);
    }



    /**
     * The order matters: defaults, parse, setParamSet and init must all finish before run reads
     * the fields.
     */
    public static void main(String[] args) throws InvalidParameterException, IOException, ClassNotFoundException {

        CreateSNetworkTF work = new CreateSNetworkTF();
        ParamSet appParams = new ParamSet();
        appParams.setCommandLineArgs(args);
        appParams = work.getDefaultParamSet(appParams);
        ParamSet.parse(appParams, args, ParamSet.ParseMode.FORCE);
        work.setParamSet(appParams);
        work.init();

        work.run();
    }
}
