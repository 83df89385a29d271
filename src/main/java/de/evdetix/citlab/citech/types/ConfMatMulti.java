/*
 * Holds a ConfMat that may carry named sub-ConfMats, one per channel of a CharMapMulti. The main
 * entry point is getConfMat. For a CharMapMulti it fills the main matrix from the output rows
 * named by the char map's keys, and each channel matrix from the rows its indexes select. For any
 * other char map it transposes the 3-D output into a plain ConfMat. An instance's own char map
 * must be a CharMapMulti, which is checked on both set and get.
 */
package de.evdetix.citlab.citech.types;

import com.belmezo.misc.types.CharMap;
import com.belmezo.misc.types.ConfMat;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class ConfMatMulti extends ConfMat implements Serializable {

    private static final long serialVersionUID = 1L;
    private HashMap<String, ConfMat> multi;

    public ConfMatMulti() {
        super();
        multi = new HashMap<>();
    }

    public ConfMatMulti(ConfMat confMat) {
        super(confMat);
        multi = new HashMap<>();
    }

    /**
     * Builds one empty ConfMat per channel name on that channel's CharMap, so getConfMat can later
     * look each one up by name.
     */
    public ConfMatMulti(CharMapMulti charMap) {
        super();
        multi = new HashMap<>();
        setCharMap(charMap);
        for (String key : charMap.getKeySet()) {
            multi.put(key, new ConfMat(charMap.getMultiChannel(key)));
        }
    }

    public void addMultiChannel(String name, ConfMat confMat) {
        if (multi.containsKey(name)) {
            throw new IllegalStateException("key '" + name + "' already given");
        }
        multi.put(name, confMat);
    }

    public ConfMat getMultiChannel(String name) {
        return multi.get(name);
    }

    /**
     * outDouble is read as [output row][y][x], and only y index 0 is used.
     */
    public static ConfMat getConfMat(CharMap<Integer> charMap, double[][][] outDouble) {
        ConfMat res;
        if (charMap instanceof CharMapMulti) {
            CharMapMulti charMapMulti = (CharMapMulti) charMap;
            ConfMatMulti confMatMulti = new ConfMatMulti(charMapMulti);
            ConfMat.DoubleMatrix mat = confMatMulti.getMat();
            // The matrix gets outDouble[0][0].length rows by one column per char map key. Each
            // Integer key c is used as both the output row and the matrix column, so keys must be
            // valid indexes in both.
            mat.setDim(outDouble[0][0].length, charMapMulti.keySet().size());
            for (Integer c : charMapMulti.keySet()) {
                double[] vals = outDouble[c][0];
                for (int i = 0; i < vals.length; i++) {
                    mat.set(i, c, vals[i]);
                }
            }
            // getKeySet yields channel names, unlike keySet, which yields the Integer keys. Column
            // c of each channel matrix is outDouble[indexes[c]][0]. Example: indexes {3, 7} with 5
            // positions give a 5x2 array whose column 1 is output row 7.
            Iterator<String> iterator = charMapMulti.getKeySet().iterator();
            while (iterator.hasNext()) {
                int[] indexes;
                String key = iterator.next();
                ConfMat confMat = confMatMulti.getMultiChannel(key);
                indexes = charMapMulti.getIndexes(key);
                double[][] data = new double[outDouble[0][0].length][indexes.length];
                for (int c = 0; c < indexes.length; c++) {
                    int cOut = indexes[c];
                    double[] vals = outDouble[cOut][0];
                    for (int x = 0; x < vals.length; x++) {
                        data[x][c] = vals[x];
                    }
                }
                DoubleMatrix mat2 = confMat.getMat();
                mat2.copyFrom(data);
            }
            res = confMatMulti;
        } else {
            // Without channels the output is only transposed and copied into a new ConfMat.
            res = new ConfMat(charMap);
            double[][] outDouble2 = dim3toDim2(outDouble);
            res.copyFrom(outDouble2);
        }
        return res;
    }

    @Override
    public CharMap<Integer> getCharMap() {
        CharMap<Integer> charMap = super.getCharMap();
        // The check also runs on read, so an instance built from a plain ConfMat whose map is not
        // multi throws here.
        if (!(charMap instanceof CharMapMulti)) {
            throw new RuntimeException("charmap have to be multi");
        }
        return charMap;
    }

    @Override
    public final void setCharMap(CharMap<Integer> charMap) {
        if (!(charMap instanceof CharMapMulti)) {
            throw new RuntimeException("charmap have to be multi");
        }
        super.setCharMap(charMap);
    }

    /**
     * Requires the middle dimension to be 1 and maps [c][0][x] to [x][c]. Example: a 3x1x5 input
     * gives a 5x3 array with array[4][2] = vec3[2][0][4]. An empty vec3 fails at vec3[0].
     */
    public static double[][] dim3toDim2(double[][][] vec3) {
        if (vec3[0].length != 1) {
            throw new RuntimeException("wrong size in y-dimension: " + vec3[0].length);
        }
        double[][] array = new double[vec3[0][0].length][vec3.length];
        for (int i = 0; i < array.length; i++) {
            for (int j = 0; j < array[0].length; j++) {
                array[i][j] = vec3[j][0][i];
            }
        }
        return array;
    }

    public Set<String> getKeySet() {
        return multi.keySet();
    }

}
