package de.evdetix.citlab.util.types;

import com.belmezo.misc.types.CharMap;
import com.belmezo.misc.types.ConfMat;
import com.belmezo.misc.types.Pair;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * The confidence matrices of the parts of a line joined into one matrix, in the order given.
 * Between two parts stands one separator frame holding a space with probability spaceProb and
 * NaC with the rest (NaC alone when the char map has no space). The char map is the first part's.
 * getOrigIdx maps a frame of the collection back to (part, frame within that part).
 */
public class ConfMatCollection extends ConfMat implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * First frame of each part in the collection.
     */
    private final int[] starts;
    /**
     * Number of frames of each part.
     */
    private final int[] lengths;

    public ConfMatCollection(double spaceProb, List<ConfMat> confMats) {
        super(confMats.isEmpty() ? null : confMats.get(0).getCharMap());
        final int n = confMats.size();
        starts = new int[n];
        lengths = new int[n];
        int total = 0;
        int channels = getCharMap() == null ? 0 : getCharMap().keySet().size();
        for (int i = 0; i < n; i++) {
            ConfMat part = confMats.get(i);
            starts[i] = total;
            lengths[i] = part.getLength();
            total += lengths[i] + (i < n - 1 ? 1 : 0);
            if (lengths[i] > 0) {
                channels = part.getDoubleMat()[0].length;
            }
        }
        final double[][] values = new double[total][];
        for (int i = 0; i < n; i++) {
            double[][] part = confMats.get(i).getDoubleMat();
            for (int j = 0; j < lengths[i]; j++) {
                values[starts[i] + j] = part[j];
            }
            if (i < n - 1) {
                values[starts[i] + lengths[i]] = separator(channels, spaceProb);
            }
        }
        copyFrom(values);
    }

    private double[] separator(int channels, double spaceProb) {
        final double floor = ConfMat.getMinLogValueForConversion();
        final double[] frame = new double[channels];
        Arrays.fill(frame, floor);
        CharMap<Integer> charMap = getCharMap();
        Integer nac = charMap.getKey(ConfMat.NaC);
        Integer space = charMap.getKey(' ');
        if (space == null) {
            frame[nac] = 0.0;
        } else {
            frame[space] = Math.max(Math.log(spaceProb), floor);
            frame[nac] = Math.max(Math.log(1.0 - spaceProb), floor);
        }
        return frame;
    }

    /**
     * Maps a frame index of the collection to (part index, index within that part). The
     * separator frame after a part maps to that part's length, i.e. to the end of the part, and
     * so does the end of the collection.
     */
    public Pair<Integer, Integer> getOrigIdx(int idx) {
        int part = 0;
        while (part < starts.length - 1 && idx > starts[part] + lengths[part]) {
            part++;
        }
        return new Pair<Integer, Integer>(part, idx - starts[part]);
    }
}
