/*
 * Loads a TensorFlow graph from a fixed path when the instance is built, runs it once on an
 * all-zero batch of two sequences, and prints the sizes of the first two output matrices. The
 * graph bytes are read by a field initializer, and the constructor then clears the optional
 * session config through setConfig(null). runNetworkTensorflow imports the graph and opens a
 * session, using the config bytes if any are set. It feeds "inImg" and "inSeqLen", fetches
 * "outConfMat", and copies the result into Java arrays before closing every native resource. It
 * then rotates the class axis into double arrays, and main drives the whole sequence.
 */
package de.seltarel.tensorflow.types;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.io.File;

import java.io.IOException;
import java.lang.reflect.Array;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.tensorflow.Graph;
import org.tensorflow.Session;
import org.tensorflow.Tensor;

public class SpeechPoC {

    public static Logger2 LOG = Logger2.forTag(SpeechPoC.class.getName());
    protected String configName;

    /**
     * A null file clears both the config bytes and the name; otherwise the whole file is read
     * first, so a read failure throws before either field changes.
     */
    public final void setConfig(File file) {
        if (file == null) {
            configName = null;
            config = null;
        } else {
            config = this.readAllBytes(file.getAbsolutePath());
            this.configName = file.getName();
        }
    }

    private byte[] config = null;
    /**
     * Read while the instance is constructed, so a missing or unreadable file makes construction
     * itself throw.
     */
    private final byte[] graphDef = readAllBytes("/home/user/devel/projects/search_client_audio/workdir/nets/output_graph.pb");

    private SpeechPoC(){
        setConfig(null);
    }

    /**
     * Logs the failure at error level and rethrows it as an unchecked RuntimeException wrapping
     * the IOException.
     */
    private byte[] readAllBytes(String path) {
        try {
            return Files.readAllBytes(Paths.get(path));
        } catch (IOException e) {
            LOG.logThrowable(Logger2.ERROR, "Failed to read [" + path + "] ", e);
            throw new RuntimeException("Failed to read [" + path + "] ", e);
        }
    }
    
    private transient Session session;
    private void runNetworkTensorflow(){
        Graph graph = new Graph();
        graph.importGraphDef(this.graphDef);

        // Without config bytes the session uses default options; otherwise the raw bytes are
        // passed to the Session constructor.
        if (config == null) {
            session = new Session(graph);
        } else {
            session = new Session(graph, config);
        }
        
        int[] labels = new int[3];
        int[] labels2 = new int[3];
        // One length per batch entry: 200 for the first sequence and 100 for the second.
        int[] seqLens = {200, 100};

        // 200*988 = 197600 zero floats, which is exactly 2*200*494, the element count of the
        // tensor shape below.
        float[] tmp = new float[200*988];
        Tensor<Float> inImg2 = Tensor.create(new long[]{2,200,494}, FloatBuffer.wrap(tmp));

        Tensor<Integer> inSeqLen = Tensor.create(new long[]{2}, IntBuffer.wrap(seqLens));

        Tensor<?> outConfMat = session
                        .runner()
                        .feed("inImg", inImg2)
                        .feed("inSeqLen", inSeqLen)
                        .fetch("outConfMat")
                        .run().get(0);

        long[] shape = outConfMat.shape();
        labels2[0] = (int) shape[0];
        labels2[1] = (int) shape[1];
        labels2[2] = (int) shape[2];
        // Array.newInstance with the three dimensions builds a float[d0][d1][d2] matching the
        // output shape, which copyTo needs.
        float[][][] outValues = (float[][][]) Array.newInstance(float.class, labels2);
        outConfMat.copyTo(outValues);
        // Everything native is closed after the copy; outValues is a plain Java array and stays
        // usable.
        outConfMat.close();
        inImg2.close();
        inSeqLen.close();
        session.close();
        graph.close();

        labels[0] = (int) shape[0];
        labels[1] = (int) shape[1];
        labels[2] = (int) shape[2];
        double[][][] out = (double[][][]) Array.newInstance(double.class, labels);

        // shift every class one position up and move the last class to index 0
        for(int i = 0; i < out.length; i++){
            double[][] d1 = out[i];
            float[][] f1 = outValues[i];
            for(int j = 0; j < f1.length; j++){
                float[] f2 = f1[j];
                double[] d2 = d1[j];
                // For one row f2 = {a, b, c}, the loop writes d2[1]=a and d2[2]=b, and the line
                // after it sets d2[0]=c, giving {c, a, b}.
                for(int k = 0; k < f2.length-1; k++){
                    d2[k+1] = f2[k];
                }
                d2[0] = f2[f2.length-1];
            }
        }

        // Reading out[1] and cm[0] requires the output to have at least two batch entries and one
        // row in each.
        double[][] cm = out[0];
        System.out.println("cm: width=" + cm.length + " height=" + cm[0].length);
        cm = out[1];
        System.out.println("cm2: width=" + cm.length + " height=" + cm[0].length);
    }

    public static void main(String[] args) {
        SpeechPoC netTest= new SpeechPoC();
        netTest.runNetworkTensorflow();
    }
}
