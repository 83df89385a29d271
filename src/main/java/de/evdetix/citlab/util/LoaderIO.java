/*
 * Wraps an image path in a holder that reads everything lazily. The first call to getImage,
 * getTarget or getInfo runs loadData, which loads the image, the text in path + ".txt" and an
 * optional path + ".info" metadata file. Later calls find image already set and return the cached
 * fields. loadData is synchronized, so concurrent first calls trigger a single load.
 */
package de.evdetix.citlab.util;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.io.File;
import com.belmezo.misc.util.TextFiles;

import de.seltarel.imaging.io.ImgIO;
import de.seltarel.imaging.types.HybridImage;
import de.seltarel.imaging.types.ImageSource;
import de.seltarel.imaging.util.AppenderFactory;
import de.seltarel.itrtech.types.ImagePropertyIDs;
import de.seltarel.math.util.PolygonUtil;
import de.evdetix.citlab.citech.trainer.loader.IImageLoader;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LoaderIO {

    private static final Logger2 log = Logger2.forTag(LoaderIO.class.getName());

    public static IImageLoader.IImageHolder createImageHolder(String path) {
        // The default holder tolerates a missing target file and loads through HybridImage.fromPath
        // rather than the simple loader.
        return new ImageHolderFileOnDemand(path, true, false);
    }

    public static class ImageHolderFileOnDemand implements IImageLoader.IImageHolder {

        /**
         * image doubles as the loaded flag: while it stays null, every getter reruns the whole
         * load.
         */
        private transient HybridImage image;
        private HashMap<String, Object> info;
        private String target;
        private final String imgPath;
        private final boolean ignoreTarget;
        private final boolean useSimple;

        public ImageHolderFileOnDemand(String path, boolean ignoreTarget, boolean useSimple) {
            this.imgPath = path;
            this.ignoreTarget = ignoreTarget;
            this.useSimple = useSimple;

        }

        private synchronized void loadData() {
            if (image == null) {
                log.log(Logger2.DEBUG, "load file: '" + imgPath + "'");
                if (useSimple) {
                    ImgIO ic = new ImgIO();
                    image = ic.loadImage(imgPath);
                } else {
                    image = HybridImage.fromPath(imgPath);
                }
                try {
                    String path;
                    path = imgPath + ".txt";

                    Charset charset = Charset.defaultCharset();
                    target = TextFiles.readText(new File(path), charset);
                } catch (IOException ex) {
                    // With ignoreTarget set, a missing or unreadable target leaves target null;
                    // otherwise the IOException is rethrown unchecked from whichever getter
                    // triggered loading.
                    if (ignoreTarget) {

                    } else {
                        throw new RuntimeException(ex);
                    }
                }
                // info is rebuilt on each load and always carries the image path under "img_dir".
                info = new HashMap<>();
                info.put("img_dir", imgPath);
                File meta = new File(imgPath + ".info");
                if (meta.exists()) {
                    try {
                        List<String> lines = TextFiles.readLines(meta, null, Charset.defaultCharset());
                        // The .info file holds alternating key and value lines; stepping by two
                        // while i < size - 1 drops a trailing key without a value line, so five
                        // lines give two pairs.
                        for (int i = 0; i < lines.size() - 1; i = i + 2) {
                            String key = lines.get(i);
                            String value = lines.get(i + 1);

                            if (key.equals(ImagePropertyIDs.MASK.toString())) {
                                // A MASK value is a colon-separated list. Each part is parsed by
                                // PolygonUtil.parse and stored both on the image and in info.
                                String[] split = value.split(":");
                                ArrayList al = new ArrayList();
                                for (String split1 : split) {
                                    al.add(PolygonUtil.parse(split1));
                                }
                               image.setProperty(key, al);
                                info.put(key, al);
                            } else if (key.equals(ImagePropertyIDs.DEBUG_DESCR.toString())) {
                                image.setProperty(key, value);
                                info.put(key, value);
                            } else if (key.toUpperCase().equals(ImagePropertyIDs.TRAFO.toString())) {
                                // Only this key is upper-cased before comparison, and its value is
                                // stored under "trafo_orig" rather than under the key itself.
                                info.put("trafo_orig", value);
                            } else {

                                info.put(key, value);
                            }
                        }
                    } catch (Throwable ioex) {
                        // Any failure while parsing, including one thrown by PolygonUtil.parse, is
                        // only logged; pairs stored before it stay in info and the image is still
                        // returned.
                        log.logThrowable(Logger2.WARN, "cannot load info-file", ioex);
                    }
                }
                // The debug rendering is built only when log.isDebugEnabled() is true.
                if (log.isDebugEnabled()) {
                    List mask = (List) image.getProperty(ImagePropertyIDs.MASK.toString());
                    log.log(Logger2.TRACE, AppenderFactory.createAppender(image, (String) info.get(ImagePropertyIDs.DEBUG_DESCR.toString()), mask != null ? PolygonUtil.wrapAll(mask) : null));
                }
            }
        }

        @Override
        public String getUniqueId() {
            return imgPath;
        }

        @Override
        public HybridImage getImage() {
            loadData();
            return image;
        }

        @Override
        public Object getTarget() {
            loadData();
            return target;
        }

        @Override
        public HashMap<String, Object> getInfo() {
            loadData();
            return info;
        }

        @Override
        public void setImage(ImageSource im) {
            // Replacing the image is rejected on every call.
            throw new UnsupportedOperationException("Not supported for this imageHolder");
        }

    }
}
