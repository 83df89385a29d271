package de.seltarel.ted_mobileindex;

import com.belmezo.misc.types.CharMap;

import de.evdetix.citlab.decoding.arithmetic.LogMath;
import de.evdetix.citlab.roi_core.contour.PolygonRegionCropper;
import de.evdetix.citlab.roi_core.itrtech.ITRFinder;
import de.nortetro.sprnn.STrainer;
import de.nortetro.sprnn.SUnitAbstract;
import de.seltarel.imaging.types.ByteImage;
import de.seltarel.imaging.types.HybridImage;
import de.seltarel.imaging.types.MaskUtil;
import de.seltarel.itrtech.line.LineFinder;
import de.seltarel.itrtech.reco.IImagePreProcess;
import de.seltarel.itrtech.roi.RoiFinder;
import de.seltarel.itrtech.types.ImagePropertyIDs;
import de.seltarel.math.geom2d.types.Polygon2DInt;
import de.seltarel.math.geom2d.types.Rectangle2DInt;
import de.seltarel.math.util.PolygonUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.GlyphVector;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The training step of {@link EngineAssets}: made pages of printed text (DejaVu Sans, black on a light
 * background, random words) and of pen-like strokes (the stand-in for handwriting), their lines found and
 * cut out as the engine does (the ParamSet's ITRFinder, the part crop, the network's size normaliser), and
 * a small window network fitted to them with CTC (recogniser) or per frame (text classifier), its weights
 * moved by an Adam step in sprnn's {@link STrainer}. Fixed seeds; not part of the app.
 */
final class EngineTraining {

    static final int PAGES = 3600;
    static final int EPOCHS = 24;
    static final double RATE = 0.002;
    static final double LAMBDA = 1;
    static final double BETA = 0.5;

    /** one line as the network reads it ([row][column], 0..1, ink bright) and its target */
    static final class Sample {
        final float[][] img;
        final int[] label;

        Sample(float[][] img, int[] label) {
            this.img = img;
            this.label = label;
        }
    }

    /**
     * The network: window (height x win columns, every step columns) -> h1 tanh -> context (ctx frames) ->
     * h2 tanh -> out. w[0..5] = W1, b1, W2, b2, W3, b3, each as rows of the trainer.
     */
    static final class Net {
        final int height, win, step, h1, ctx, h2, out;
        final double[][][] w;

        Net(int height, int win, int step, int h1, int ctx, int h2, int out, long seed) {
            this.height = height;
            this.win = win;
            this.step = step;
            this.h1 = h1;
            this.ctx = ctx;
            this.h2 = h2;
            this.out = out;
            w = new double[][][]{new double[h1][height * win], new double[1][h1], new double[h2][ctx * h1],
                new double[1][h2], new double[out][h2], new double[1][out]};
            Random r = new Random(seed);
            for (int m = 0; m < 6; m += 2) {
                double a = Math.sqrt(6.0 / (w[m][0].length + w[m].length));
                for (double[] row : w[m]) {
                    for (int i = 0; i < row.length; i++) {
                        row[i] = a * (2 * r.nextDouble() - 1);
                    }
                }
            }
        }

        int frames(int width) {
            return (width + step - 1) / step;
        }

        /** first input column of frame 0's window (its window is centred on the frame's columns) */
        int pad() {
            return (win - step) / 2;
        }

        /**
         * forward pass: a[0] = h1 [T][h1], a[1] = h2 [T][h2], a[2] = out [T][out] (raw), a[3] and a[4] the
         * inputs of the two hidden layers per frame (window, context; 0 outside the line)
         */
        double[][][] forward(float[][] x) {
            int T = frames(x[0].length), W = x[0].length, p = pad(), q = ctx / 2;
            double[][] in1 = new double[T][height * win], a1 = new double[T][h1];
            double[][] in2 = new double[T][ctx * h1], a2 = new double[T][h2], z = new double[T][out];
            for (int t = 0; t < T; t++) {
                for (int r = 0; r < height; r++) {
                    for (int c = 0; c < win; c++) {
                        int xc = step * t - p + c;
                        in1[t][r * win + c] = xc >= 0 && xc < W ? x[r][xc] : 0;
                    }
                }
                layer(w[0], w[1][0], in1[t], a1[t], true);
            }
            for (int t = 0; t < T; t++) {
                for (int d = 0; d < ctx; d++) {
                    int tt = t - q + d;
                    if (tt >= 0 && tt < T) {
                        System.arraycopy(a1[tt], 0, in2[t], d * h1, h1);
                    }
                }
                layer(w[2], w[3][0], in2[t], a2[t], true);
                layer(w[4], w[5][0], a2[t], z[t], false);
            }
            return new double[][][]{a1, a2, z, in1, in2};
        }

        private static void layer(double[][] k, double[] b, double[] in, double[] out, boolean tanh) {
            for (int j = 0; j < out.length; j++) {
                double s = b[j];
                double[] kj = k[j];
                for (int i = 0; i < in.length; i++) {
                    s += kj[i] * in[i];
                }
                out[j] = tanh ? Math.tanh(s) : s;
            }
        }

        /** adds the gradient of the loss whose derivative by the raw outputs is dz to g */
        void backward(double[][][] a, double[][] dz, double[][][] g) {
            int T = dz.length, q = ctx / 2;
            double[][] d1 = new double[T][h1];
            double[] d2 = new double[h2], din = new double[ctx * h1];
            for (int t = 0; t < T; t++) {
                java.util.Arrays.fill(d2, 0);
                back(w[4], g[4], g[5][0], a[1][t], dz[t], d2);
                for (int j = 0; j < h2; j++) {
                    d2[j] *= 1 - a[1][t][j] * a[1][t][j];
                }
                java.util.Arrays.fill(din, 0);
                back(w[2], g[2], g[3][0], a[4][t], d2, din);
                for (int d = 0; d < ctx; d++) {
                    int tt = t - q + d;
                    if (tt >= 0 && tt < T) {
                        for (int i = 0; i < h1; i++) {
                            d1[tt][i] += din[d * h1 + i];
                        }
                    }
                }
            }
            for (int t = 0; t < T; t++) {
                for (int j = 0; j < h1; j++) {
                    d1[t][j] *= 1 - a[0][t][j] * a[0][t][j];
                }
                back(w[0], g[0], g[1][0], a[3][t], d1[t], null);
            }
        }

        /** gradient of one layer: weights and bias into gk, gb; the input's derivative added to din */
        private static void back(double[][] k, double[][] gk, double[] gb, double[] in, double[] dout, double[] din) {
            for (int j = 0; j < dout.length; j++) {
                double e = dout[j];
                if (e == 0) {
                    continue;
                }
                gb[j] += e;
                double[] gj = gk[j], kj = k[j];
                for (int i = 0; i < in.length; i++) {
                    gj[i] += e * in[i];
                }
                if (din != null) {
                    for (int i = 0; i < in.length; i++) {
                        din[i] += e * kj[i];
                    }
                }
            }
        }
    }

    /** log-softmax of each row */
    static double[][] logSoftmax(double[][] z) {
        double[][] y = new double[z.length][];
        for (int t = 0; t < z.length; t++) {
            double m = Double.NEGATIVE_INFINITY;
            for (double v : z[t]) {
                m = Math.max(m, v);
            }
            double s = 0;
            for (double v : z[t]) {
                s += Math.exp(v - m);
            }
            double lse = m + Math.log(s);
            y[t] = new double[z[t].length];
            for (int c = 0; c < z[t].length; c++) {
                y[t][c] = z[t][c] - lse;
            }
        }
        return y;
    }

    /**
     * CTC loss -ln P(label) of the log-probabilities y (NaC at 0) and its derivative by the raw outputs,
     * written into dz; forward-backward over the label with NaC between and around its characters.
     */
    static double ctc(double[][] y, int[] label, double[][] dz) {
        int T = y.length, S = 2 * label.length + 1;
        int[] l = new int[S];
        for (int s = 0; s < label.length; s++) {
            l[2 * s + 1] = label[s];
        }
        double[][] al = new double[T][S], be = new double[T][S];
        for (double[] r : al) {
            java.util.Arrays.fill(r, Double.NEGATIVE_INFINITY);
        }
        for (double[] r : be) {
            java.util.Arrays.fill(r, Double.NEGATIVE_INFINITY);
        }
        al[0][0] = y[0][l[0]];
        if (S > 1) {
            al[0][1] = y[0][l[1]];
        }
        for (int t = 1; t < T; t++) {
            for (int s = 0; s < S; s++) {
                double v = LogMath.logAddExp(al[t - 1][s], s > 0 ? al[t - 1][s - 1] : Double.NEGATIVE_INFINITY);
                if (s > 1 && l[s] != 0 && l[s] != l[s - 2]) {
                    v = LogMath.logAddExp(v, al[t - 1][s - 2]);
                }
                al[t][s] = v + y[t][l[s]];
            }
        }
        be[T - 1][S - 1] = y[T - 1][l[S - 1]];
        if (S > 1) {
            be[T - 1][S - 2] = y[T - 1][l[S - 2]];
        }
        for (int t = T - 2; t >= 0; t--) {
            for (int s = 0; s < S; s++) {
                double v = LogMath.logAddExp(be[t + 1][s], s + 1 < S ? be[t + 1][s + 1] : Double.NEGATIVE_INFINITY);
                if (s + 2 < S && l[s] != 0 && l[s] != l[s + 2]) {
                    v = LogMath.logAddExp(v, be[t + 1][s + 2]);
                }
                be[t][s] = v + y[t][l[s]];
            }
        }
        double lp = S > 1 ? LogMath.logAddExp(al[T - 1][S - 1], al[T - 1][S - 2]) : al[T - 1][0];
        for (int t = 0; t < T; t++) {
            double[] occ = new double[y[t].length];
            java.util.Arrays.fill(occ, Double.NEGATIVE_INFINITY);
            for (int s = 0; s < S; s++) {
                occ[l[s]] = LogMath.logAddExp(occ[l[s]], al[t][s] + be[t][s]);
            }
            for (int c = 0; c < occ.length; c++) {
                dz[t][c] = Math.exp(y[t][c]) - Math.exp(occ[c] - lp - y[t][c]);
            }
        }
        return -lp;
    }

    /** gradients are summed over this many shards of a batch, whatever the number of cores */
    static final int SHARDS = 4;

    static ExecutorService pool() {
        return Executors.newFixedThreadPool(Math.min(SHARDS, Runtime.getRuntime().availableProcessors()));
    }

    /** the recogniser fitted to the lines of made printed pages */
    static Net recogniser(CharMap<Integer> charMap, long seed) throws Exception {
        List<Sample> data = samples(PAGES, false, seed, t -> {
            int[] l = new int[t.length()];
            for (int i = 0; i < l.length; i++) {
                Integer k = charMap.getKey(t.charAt(i));
                if (k == null) {
                    return null;
                }
                l[i] = k;
            }
            return l;
        });
        Net net = new Net(EngineAssets.LINE_HEIGHT, 18, 3, 64, 7, 96, charMap.keySet().size(), seed);
        fit(net, data, true, EPOCHS, RATE, LAMBDA, seed);
        return net;
    }

    /** the text classifier fitted to printed lines ('m') and lines of pen-like strokes ('h') */
    static Net classifier(CharMap<Integer> classes, long seed) throws Exception {
        int m = classes.getKey('m'), h = classes.getKey('h');
        List<Sample> data = samples(PAGES / 4, false, seed + 1, t -> new int[]{m});
        data.addAll(samples(PAGES / 4, true, seed + 2, t -> new int[]{h}));
        Net net = new Net(EngineAssets.LINE_HEIGHT, 18, 6, 8, 5, 8, classes.keySet().size(), seed);
        fit(net, data, false, EPOCHS / 2, RATE, LAMBDA, seed);
        return net;
    }

    /** the samples of the lines of the given number of made pages (printed or strokes), page p from seed + p */
    static List<Sample> samples(int pages, boolean hand, long seed, java.util.function.Function<String, int[]> label)
        throws Exception {
        ExecutorService pool = pool();
        try {
            List<Future<List<Sample>>> parts = new ArrayList<>();
            for (int k = 0; k < SHARDS; k++) {
                final int part = k;
                parts.add(pool.submit(() -> {
                    ITRFinder finder = new ITRFinder();
                    finder.setParamPrefix("org/textfinders/itr/");
                    finder.setParamSet(EngineAssets.params());
                    finder.init();
                    IImagePreProcess pre = EngineAssets.preproc();
                    pre.init();
                    List<Sample> res = new ArrayList<>();
                    for (int p = part; p < pages; p += SHARDS) {
                        res.addAll(cut(finder, pre, page(new Random(seed + p), hand), label));
                    }
                    return res;
                }));
            }
            List<Sample> res = new ArrayList<>();
            for (Future<List<Sample>> f : parts) {
                res.addAll(f.get());
            }
            return res;
        } finally {
            pool.shutdown();
        }
    }

    // ------------------------------------------------------------------ made data

    static final String FONT = "DejaVu Sans";
    private static final String LETTERS = "abcdefghijklmnopqrstuvwxyz";
    private static final String PUNCT = ".,:;-!?'\"()/&";

    /**
     * a line of 1..6 random words: lower case, capitalised, upper case, numbers, some punctuation; some lines
     * without descenders, some also without ascenders, as they change the scale of the cut line
     */
    static String text(Random r) {
        int shape = r.nextInt(10);
        String letters = shape < 3 ? "abcdefhiklmnorstuvwxz" : shape < 4 ? "acemnorsuvwxz" : LETTERS;
        StringBuilder sb = new StringBuilder();
        int n = 1 + r.nextInt(6);
        for (int i = 0; i < n; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            int kind = r.nextInt(20);
            int len = 1 + r.nextInt(kind < 2 ? 6 : 9);
            StringBuilder word = new StringBuilder();
            for (int k = 0; k < len; k++) {
                char c = kind < 2 ? (char) ('0' + r.nextInt(10)) : letters.charAt(r.nextInt(letters.length()));
                word.append(kind == 2 || kind == 3 && k == 0 || kind > 3 && kind < 7 && k == 0 ? Character.toUpperCase(c) : c);
            }
            if (r.nextInt(6) == 0) {
                word.insert(r.nextBoolean() ? word.length() : 0, PUNCT.charAt(r.nextInt(shape < 4 ? 6 : PUNCT.length())));
            }
            sb.append(word);
        }
        return sb.toString();
    }

    /** a made page: its image and, per line, the text (null for strokes), baseline and character boxes */
    static final class Page {
        BufferedImage img;
        final List<String> texts = new ArrayList<>();
        final List<int[]> ys = new ArrayList<>();
        final List<double[]> xs = new ArrayList<>();
    }

    /** 3..6 lines of printed text or of pen-like strokes, dark on a light background, one size a page */
    static Page page(Random r, boolean hand) {
        int size = 16 + r.nextInt(34);
        int lines = 3 + r.nextInt(4);
        Font font = new Font(FONT, Font.PLAIN, size);
        Page pg = new Page();
        List<String> texts = new ArrayList<>();
        int width = 0;
        BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D pg2 = probe.createGraphics();
        for (int i = 0; i < lines; i++) {
            String t = text(r);
            texts.add(t);
            width = Math.max(width, (int) font.getStringBounds(t, pg2.getFontRenderContext()).getWidth());
        }
        pg2.dispose();
        int left = 10 + r.nextInt(50), pitch = (int) (size * (1.6 + r.nextDouble()));
        pg.img = new BufferedImage(width + 2 * left, pitch * lines + 2 * size, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = pg.img.createGraphics();
        int back = 190 + r.nextInt(60), ink = r.nextInt(70);
        g.setColor(new Color(back, back, back));
        g.fillRect(0, 0, pg.img.getWidth(), pg.img.getHeight());
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(ink, ink, ink));
        g.setFont(font);
        for (int i = 0; i < lines; i++) {
            int base = size + pitch * i + pitch / 2;
            String t = texts.get(i);
            if (hand) {
                strokes(g, r, left, base, size, font.getStringBounds(t, g.getFontRenderContext()).getWidth());
                pg.texts.add(null);
                pg.xs.add(null);
            } else {
                g.drawString(t, left, base);
                GlyphVector gv = font.createGlyphVector(g.getFontRenderContext(), t);
                double[] x = new double[t.length() + 1];
                for (int k = 0; k <= t.length(); k++) {
                    x[k] = left + gv.getGlyphPosition(k).getX();
                }
                pg.texts.add(t);
                pg.xs.add(x);
            }
            pg.ys.add(new int[]{base - size * 3 / 4, base + size / 4});
        }
        g.dispose();
        return pg;
    }

    /** words of joined pen strokes: loops between baseline and x-height, some up and down strokes, slanted */
    static void strokes(Graphics2D g, Random r, int left, int base, int size, double width) {
        g.setStroke(new BasicStroke((float) (size * (0.06 + 0.06 * r.nextDouble())), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        double slant = 0.4 * r.nextDouble() - 0.1, xh = size * (0.4 + 0.15 * r.nextDouble());
        double x = left;
        while (x < left + width) {
            Path2D.Double p = new Path2D.Double();
            p.moveTo(x, base);
            int letters = 1 + r.nextInt(8);
            for (int k = 0; k < letters; k++) {
                double w = size * (0.3 + 0.4 * r.nextDouble());
                double top = base - xh * (r.nextInt(5) == 0 ? 2.0 : 0.8 + 0.4 * r.nextDouble());
                double bottom = base + (r.nextInt(7) == 0 ? size * 0.4 : 0);
                p.curveTo(x + w * 0.2 - slant * (top - base), top, x + w * 0.6 - slant * (top - base), top,
                    x + w * 0.5, (top + base) / 2);
                p.curveTo(x + w * 0.4, bottom, x + w * 0.8, bottom, x + w, base - xh * 0.3 * r.nextDouble());
                x += w;
            }
            g.draw(p);
            x += size * (0.3 + 0.4 * r.nextDouble());
        }
    }

    /**
     * The engine's cut: the lines ITRFinder finds on the page, one part per line region, cropped and masked
     * as ted.types.PartImage does, then the network's preprocessing (the size normaliser); labels from the
     * made lines the part covers. label(text) gives the target of a part showing text, null to skip it.
     */
    static List<Sample> cut(ITRFinder finder, IImagePreProcess pre, Page pg, java.util.function.Function<String, int[]> label) {
        BufferedImage img = pg.img;
        byte[][] rows = new byte[img.getHeight()][img.getWidth()];
        for (int y = 0; y < rows.length; y++) {
            for (int x = 0; x < rows[y].length; x++) {
                rows[y][x] = (byte) img.getRaster().getSample(x, y, 0);
            }
        }
        HybridImage page = HybridImage.fromByteImage(new ByteImage(rows));
        List<Sample> res = new ArrayList<>();
        for (RoiFinder.Roi roi : finder.findROIs(page)) {
            for (LineFinder.Line2 line : finder.findLines(page, roi)) {
                for (LineFinder.Region region : line.getRegions()) {
                    Polygon2DInt poly = region.getPolygon();
                    String text = covered(pg, poly.getBounds());
                    int[] l = text == null ? null : label.apply(text);
                    if (l == null) {
                        continue;
                    }
                    // ted.types.Page gives its lines the roi's score as angle, PartImage crops with it
                    double angle = roi.getScore();
                    HybridImage base = page;
                    if (angle != 0) {
                        base = HybridImage.fromByteImage(PolygonRegionCropper.cropRotatedPolygon(base.getByteImage(), poly, angle, 0, 0));
                        poly = PolygonUtil.copy(poly);
                        PolygonUtil.transform(poly, base.getTransform());
                    }
                    HybridImage part = MaskUtil.maskImage(base, Collections.singletonList(poly), ImagePropertyIDs.MASK.toString(), false);
                    res.add(new Sample(pre.preProcess(part).getFloatData(), l));
                }
            }
        }
        return res;
    }

    /** the text of the one made line the box lies on ("" for strokes), null if none or a cut character */
    static String covered(Page pg, Rectangle2DInt b) {
        String found = null;
        int hits = 0;
        for (int i = 0; i < pg.ys.size(); i++) {
            int[] y = pg.ys.get(i);
            int mid = (y[0] + y[1]) / 2;
            if (mid < b.y || mid > b.y + b.h) {
                continue;
            }
            hits++;
            String t = pg.texts.get(i);
            if (t == null) {
                found = "";
                continue;
            }
            double[] x = pg.xs.get(i);
            StringBuilder sb = new StringBuilder();
            for (int k = 0; k < t.length(); k++) {
                double in = Math.min(x[k + 1], b.x + b.w) - Math.max(x[k], b.x);
                double frac = in / Math.max(1e-9, x[k + 1] - x[k]);
                if (frac > 0.7) {
                    sb.append(t.charAt(k));
                } else if (frac > 0.2 && t.charAt(k) != ' ') {
                    return null;
                }
            }
            found = sb.toString().trim();
        }
        return hits == 1 && found != null && (pg.texts.get(0) == null || !found.isEmpty()) ? found : null;
    }

    // ------------------------------------------------------------------ fitting

    /**
     * Fits net to the samples: CTC on the log-softmax of its outputs (ctc) or per-frame cross entropy
     * against the sample's one class (label[0]), plus per frame lambda * lse^2 (10 times that in the second
     * half), which makes the raw outputs themselves log-probabilities, and BETA times the frame's entropy
     * (4 times that in the second half), which makes them peaked: the stored matrices keep only the
     * likeliest channels of a frame and give the others the best left-out value, so that value must be
     * small for a word that is not there to cost much.
     * Batches of 16 in SHARDS shards.
     */
    static void fit(Net net, List<Sample> data, boolean ctc, int epochs, double rate, double lambda, long seed)
        throws Exception {
        final int threads = SHARDS;
        Adam trainer = new Adam();
        double[][][] dw = zeros(net.w);
        Random r = new Random(seed);
        List<Sample> order = new ArrayList<>(data);
        ExecutorService pool = pool();
        try {
            for (int epoch = 0; epoch < epochs; epoch++) {
                Collections.shuffle(order, r);
                trainer.setDelta(rate * (epoch < epochs / 2 ? 1 : epoch < 3 * epochs / 4 ? 0.3 : 0.1));
                // the outputs are pressed harder to be log-probabilities once they read
                final double lam = lambda * (epoch < epochs / 2 ? 1 : 10);
                final double beta = BETA * (epoch < epochs / 2 ? 1 : 4);
                double loss = 0, lse = 0;
                long frames = 0;
                int batch = 16;
                for (int b0 = 0; b0 + batch <= order.size(); b0 += batch) {
                    final int from = b0;
                    List<Future<double[]>> parts = new ArrayList<>();
                    final double[][][][] grads = new double[threads][][][];
                    for (int k = 0; k < threads; k++) {
                        final int part = k;
                        grads[k] = zeros(net.w);
                        parts.add(pool.submit(() -> {
                            double[] sum = new double[3];
                            for (int i = from + part; i < from + batch; i += threads) {
                                Sample s = order.get(i);
                                double[][][] a = net.forward(s.img);
                                double[][] z = a[2], y = logSoftmax(z), dz = new double[z.length][z[0].length];
                                if (ctc) {
                                    sum[0] += ctc(y, s.label, dz);
                                } else {
                                    for (int t = 0; t < z.length; t++) {
                                        for (int c = 0; c < z[t].length; c++) {
                                            dz[t][c] = Math.exp(y[t][c]) - (c == s.label[0] ? 1 : 0);
                                        }
                                        sum[0] -= y[t][s.label[0]];
                                    }
                                }
                                for (int t = 0; t < z.length; t++) {
                                    double e = z[t][0] - y[t][0], h = 0;
                                    for (int c = 0; c < z[t].length; c++) {
                                        h -= Math.exp(y[t][c]) * y[t][c];
                                    }
                                    sum[1] += e * e;
                                    for (int c = 0; c < z[t].length; c++) {
                                        double p = Math.exp(y[t][c]);
                                        dz[t][c] += 2 * lam * e * p - beta * p * (y[t][c] + h);
                                    }
                                }
                                sum[2] += z.length;
                                net.backward(a, dz, grads[part]);
                            }
                            return sum;
                        }));
                    }
                    for (int k = 0; k < threads; k++) {
                        double[] sum = parts.get(k).get();
                        loss += sum[0];
                        lse += sum[1];
                        frames += (long) sum[2];
                        if (k > 0) {
                            add(grads[0], grads[k]);
                        }
                    }
                    double norm = 0;
                    for (double[][] m : grads[0]) {
                        for (double[] row : m) {
                            for (double v : row) {
                                norm += v * v;
                            }
                        }
                    }
                    double scale = 1.0 / batch / Math.max(1, Math.sqrt(norm) / batch / 5);
                    trainer.step++;
                    for (int m = 0; m < net.w.length; m++) {
                        for (double[] row : grads[0][m]) {
                            for (int i = 0; i < row.length; i++) {
                                row[i] *= scale;
                            }
                        }
                        trainer.train(null, net.w[m], grads[0][m], dw[m]);
                    }
                }
                System.out.printf("epoch %d loss/line %.3f rms lse %.4f%n", epoch, loss / order.size(), Math.sqrt(lse / frames));
            }
        } finally {
            pool.shutdown();
        }
    }

    /** sprnn's trainer with Adam's step: dw holds the mean of the gradients, the mean of their squares is kept here */
    static final class Adam extends STrainer {
        private final java.util.Map<double[], double[]> squares = new java.util.IdentityHashMap<>();
        int step;

        @Override
        public synchronized void train(SUnitAbstract unit, double[][] weights, double[][] gradients, double[][] dw) {
            double c1 = 1 - Math.pow(0.9, step), c2 = 1 - Math.pow(0.999, step);
            for (int i = 0; i < weights.length; i++) {
                double[] we = weights[i], g = gradients[i], m = dw[i];
                double[] v = squares.computeIfAbsent(we, k -> new double[k.length]);
                for (int n = 0; n < we.length; n++) {
                    m[n] = 0.9 * m[n] + 0.1 * g[n];
                    v[n] = 0.999 * v[n] + 0.001 * g[n] * g[n];
                    we[n] -= delta * m[n] / c1 / (Math.sqrt(v[n] / c2) + 1e-8);
                    g[n] = 0;
                }
            }
        }
    }

    static double[][][] zeros(double[][][] like) {
        double[][][] z = new double[like.length][][];
        for (int m = 0; m < like.length; m++) {
            z[m] = new double[like[m].length][like[m][0].length];
        }
        return z;
    }

    static void add(double[][][] to, double[][][] from) {
        for (int m = 0; m < to.length; m++) {
            for (int j = 0; j < to[m].length; j++) {
                for (int i = 0; i < to[m][j].length; i++) {
                    to[m][j][i] += from[m][j][i];
                }
            }
        }
    }
}
