/*
 * Reads and writes char-map text files in which each line is one class, and merges a network's
 * char map into a char-map store file. getCharMap and saveCharMap mirror each other: index 0 is
 * reserved for ConfMat.NaC and is not stored in the file, and line i maps to index i.
 * addToCharMapStore checks three paths, loads the old store, registers the net's map and an
 * upper-case variant, and writes the store listing to a new path. main fills the annotated path
 * fields from the command line and calls init before the merge runs.
 */
package de.seltarel.tensorflow.util;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.exception.InvalidParameterException;
import com.belmezo.misc.param.ParamSet;
import com.belmezo.misc.types.CharMap;
import com.belmezo.misc.types.CharMapStore;
import com.belmezo.misc.types.ConfMat;
import com.belmezo.misc.types.ParamAnnotation;
import com.belmezo.misc.types.ParamTreeOrganizer;
import com.belmezo.misc.util.Serializer;
import com.belmezo.misc.util.TextIO;

import de.seltarel.itrtech.reco.ISNetwork;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CharMapHelper extends ParamTreeOrganizer {

    private static final Logger2 LOG = Logger2.forTag(CharMapHelper.class.getName());
    private static final long serialVersionUID = 1;

    /**
     * addToCharMapStore requires this file and netPath to exist and charmapPathNew to be absent.
     */
    @ParamAnnotation(description = "path to old charmap store")
    public String charmapPathOld = "";
    @ParamAnnotation(description = "path to net to add charmap of")
    public String netPath = "";
    @ParamAnnotation(description = "path to new charmap store")
    public String charmapPathNew = "";
    
    public CharMapHelper() {
        addReflection(this, CharMapHelper.class);
    }

    /**
     * Keys must run contiguously from 0 to n-1, with key 0 holding the NaC string; keys 1..n-1 are
     * written one per line, in order. For example, keys {0,1,3} fail at i=2 with "index 2 not in
     * charmap". An empty map fails at keys.get(0) with IndexOutOfBoundsException. The writer is
     * opened before these checks, so a failed check still leaves the file created or truncated.
     */
    public static void saveCharMap(CharMap<Integer> cm, String path) {
        BufferedWriter writer = null;
        try {
            try {
                writer = new BufferedWriter(new FileWriter(path));

                List<Integer> keys = new ArrayList<Integer>(cm.keySet());
                Collections.sort(keys);
                if (keys.get(0) != 0)
                    throw new RuntimeException("lowest Index is not 0");
                if (!cm.get(keys.get(0)).equals(""+ConfMat.NaC))
                    throw new RuntimeException("index 0 is not NAC");

                for (int i = 1; i < keys.size(); i++) {
                    int index = keys.get(i);
                    if (index != i){
                        throw new RuntimeException("index " + i + " not in charmap");
                    }
                    writer.write(cm.get(index));
                    // The last entry is written without a trailing newline.
                    if (i == keys.size()-1)
                        writer.flush();
                    else
                        writer.newLine();
                }
            } catch (IOException ex) {
                throw new RuntimeException(ex);
            }
        } finally {
            // A close failure is rethrown from finally and replaces any exception already thrown
            // in the body.
            if (writer != null) {
                try {
                    writer.close();
                }catch(IOException e){
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * Skips empty lines without using up an index and gives each non-empty line the next index
     * after 0, which holds NaC. For example, the lines "a", "", "bB" give {0:NaC, 1:"a", 2:"bB"}.
     * A character may appear only once across all lines, so a repeat within a single line such as
     * "aa" also throws.
     */
    public static CharMap<Integer> getCharMap(String path) {
        try {
            CharMap<Integer> cm = new CharMap<Integer>();
            cm.put(0, ConfMat.NaC.charValue());
            Set<Character> chars = new HashSet<Character>();

            try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line = reader.readLine();
            while (line != null){
                if (line.length() > 0) {
                    for (int i = 0; i < line.length(); i++) {
                        Character c = line.charAt(i);
                        if (chars.contains(c)) {
                            throw new RuntimeException("character '" + c + "' in two classes: '" + line + "' and '" + cm.get(cm.getKey(c.charValue())) + "'");
                        }
                        chars.add(c);
                    }
                    // Using the current key count as the new key works because the keys stay
                    // contiguous from 0.
                    cm.put(cm.keySet().size(), line);
                }
                line = reader.readLine();
            }
            return cm;
            }
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }


    /**
     * Each failed precondition prints a message and returns without writing anything.
     */
    private void addToCharMapStore() throws IOException, ClassNotFoundException{
        if (!new File(charmapPathOld).exists()){
            System.out.println("charmap old not found: " + charmapPathOld +"\naborting.");
            return;
        }
        if (!new File(netPath).exists()){
            System.out.println("net not found: " + netPath +"\naborting.");
            return;
        }
        if (new File(charmapPathNew).exists()){
            System.out.println("charmap new already exists: " + charmapPathNew +"\naborting.");
            return;
        }

        // The old store is loaded through the static CharMapStore API, and the later register and
        // listEntries calls go through that same API.
        CharMapStore.loadFromFile(charmapPathOld);
        CharMap<Integer> cm = ((ISNetwork)Serializer.loadObject(netPath)).getCharMap();

        if (cm == null){
            System.out.println("charmap of given net is null.\naborting.");
            return;
        }

        CharMapStore.register(cm);
        // Also registers the upper-case form of the net's map, derived through ConfMat.toUpper.
        CharMapStore.register(new ConfMat(cm).toUpper().getCharMap());

        List<String> newMap = CharMapStore.listEntries();
        System.out.println("new charmap store lines:");
        for (String line: newMap)
            System.out.println(line);

        String pathNew = charmapPathNew;
        // The listing is written in the platform default charset.
        TextIO.writeLines(new File(pathNew), newMap, Charset.defaultCharset());
    }


    /**
     * Parses in STRICT mode, while the other tools here use FORCE; defaults are built, args are
     * parsed, and setParamSet and init follow in that order before the merge.
     */
    public static void main(String[] args) throws InvalidParameterException, IOException, ClassNotFoundException {

        CharMapHelper work = new CharMapHelper();
        ParamSet appParams = new ParamSet();
        appParams.setCommandLineArgs(args);
        appParams = work.getDefaultParamSet(appParams);
        ParamSet.parse(appParams, args, ParamSet.ParseMode.STRICT);
        work.setParamSet(appParams);
        work.init();

        work.addToCharMapStore();
    }

}
