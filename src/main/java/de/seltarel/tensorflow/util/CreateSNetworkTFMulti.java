/*
 * Command-line tool that builds an SNetworkTFMulti the same way CreateSNetworkTF builds a single
 * network. Instead of one char-map file, it passes a map keyed by ISNetworkMulti.CMIdent names.
 * The defaults point at relative paths under "multi/", so the tool runs without arguments from a
 * directory holding those files. init validates the parameters and fills the char-map entries, and
 * run loads the preprocessing object, writes the network, and reads it back.
 */
package de.seltarel.tensorflow.util;

import com.belmezo.misc.exception.InvalidParameterException;
import com.belmezo.misc.param.ParamSet;
import com.belmezo.misc.types.ParamAnnotation;
import com.belmezo.misc.types.ParamSetOrganizer;
import com.belmezo.misc.util.Serializer;

import de.seltarel.itrtech.reco.IImagePreProcess;
import de.seltarel.itrtech.reco.ISNetworkMulti;
import de.seltarel.tensorflow.types.SNetworkTFMulti;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class CreateSNetworkTFMulti extends ParamSetOrganizer{

    @ParamAnnotation(description = "serialized preproc to load")
    private String preproc = "multi/preproc.bin";

    @ParamAnnotation(description = "tensorflow net file *.pb")
    private String net = "multi/acme_hand_tc2/acme_hand_tc2.pb";

    /**
     * Keys are ISNetworkMulti.CMIdent names and values are char-map file paths; init fills the two
     * entries it uses.
     */
    @ParamAnnotation(description = "charmap file")
    private Map<String, String> cm = new HashMap<>();

    @ParamAnnotation(description = "config file for tensorflow net")
    private String conf = "";

    @ParamAnnotation(description = "image height for inputs in tensorflow net")
    private int imageHeight = 64;


    @ParamAnnotation(description = "output file for SNetworkTF")
    private String out = "multi/acme_multi2.tf";

    public CreateSNetworkTFMulti(){
        addReflection(this, CreateSNetworkTFMulti.class);
    }


    @Override
    public void init(){
        super.init();

        if (preproc.isEmpty())
            throw new IllegalArgumentException("set preproc instance");
        if (net.isEmpty())
            throw new IllegalArgumentException("set tensorflow net filename");
        // put replaces any value the command line gave for the CM_RECO and CM_TEXTTYPE keys with
        // these fixed relative paths.
        cm.put(ISNetworkMulti.CMIdent.CM_RECO.name(), "multi/cm_acme_hand.txt");
        cm.put(ISNetworkMulti.CMIdent.CM_TEXTTYPE.name(),"multi/cm_acme_hand_tc.txt");
        if (cm.isEmpty())
            throw new IllegalArgumentException("set charmap filename");
        if (out.isEmpty())
            throw new IllegalArgumentException("set output filename");
    }

    public void run() throws IOException, ClassNotFoundException{
        // An empty conf is passed as null, so the network is built without a config file.
        SNetworkTFMulti network = new SNetworkTFMulti((IImagePreProcess)Serializer.loadObject(preproc), net, cm, conf.isEmpty() ? null: conf, imageHeight);
        Serializer.writeFile(network, out);
        // reload the written file to make sure it can be deserialized
        Serializer.loadObject(out);
    }



    /**
     * Parses in FORCE mode, then applies the parameters and calls init, which fills the char maps,
     * before run.
     */
    public static void main(String[] args) throws InvalidParameterException, IOException, ClassNotFoundException {

        CreateSNetworkTFMulti work = new CreateSNetworkTFMulti();
        ParamSet appParams = new ParamSet();
        appParams.setCommandLineArgs(args);
        appParams = work.getDefaultParamSet(appParams);
        ParamSet.parse(appParams, args, ParamSet.ParseMode.FORCE);
        work.setParamSet(appParams);
        work.init();

        work.run();
    }
}
