package de.seltarel.imaging.types;

import java.util.ArrayList;

/**
 * Frame appender of the debug-image log. AppenderFactory builds its contents by reflection, and the
 * callers hand them to Logger2 as messages.
 */
public final class StdFrameAppender {

    /**
     * One debug image with its description, the channels (wrapped polygons) drawn over it and a
     * comment to store; built from a flag alone it ends the current frame. The constructors take
     * the runtime classes AppenderFactory looks them up with.
     */
    public static final class AppenderContent {

        private final Object image;
        private final String dataContext;
        private final ArrayList<?> channels;
        private final String storeComment;
        private final boolean endOfFrame;

        private AppenderContent(Object image, String dataContext, ArrayList<?> channels, String storeComment, boolean endOfFrame) {
            this.image = image;
            this.dataContext = dataContext;
            this.channels = channels;
            this.storeComment = storeComment;
            this.endOfFrame = endOfFrame;
        }

        public AppenderContent(HybridImage image) {
            this(image, null, null, null, false);
        }

        public AppenderContent(HybridImage image, String dataContext) {
            this(image, dataContext, null, null, false);
        }

        public AppenderContent(HybridImage image, String dataContext, ArrayList<?> channels) {
            this(image, dataContext, channels, null, false);
        }

        public AppenderContent(HybridImage image, String dataContext, ArrayList<?> channels, String storeComment) {
            this(image, dataContext, channels, storeComment, false);
        }

        public AppenderContent(ByteImage image, String dataContext) {
            this(image, dataContext, null, null, false);
        }

        public AppenderContent(ByteImage image, String dataContext, ArrayList<?> channels) {
            this(image, dataContext, channels, null, false);
        }

        public AppenderContent(boolean endOfFrame) {
            this(null, null, null, null, endOfFrame);
        }

        public AppenderContent(HybridImage image, String dataContext, boolean endOfFrame) {
            this(image, dataContext, null, null, endOfFrame);
        }

        @Override
        public String toString() {
            return (image == null ? "" : dataContext + " [" + image + "]")
                    + (channels == null ? "" : " channels=" + channels.size())
                    + (storeComment == null ? "" : " comment=" + storeComment)
                    + (endOfFrame ? " (end of frame)" : "");
        }
    }
}
