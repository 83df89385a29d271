package de.evdetix.citlab.citech.trainer.loader;

import com.belmezo.misc.types.IParamSetHandler;

import de.seltarel.imaging.types.ImageSource;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Interface for the ImageLoder for the trainings of an neural net with labelled
 * input images. The input image is extended with label (output) and information
 * about the image.
 * <p/>
 */
public interface IImageLoader extends IParamSetHandler{
    
    /**
     * ImageSource with an additonally label object (target) and
     * an information object (info).
     * The (input) ImageSource could be shifted and scaled.
     */
    public interface IImageHolder extends ImageSource, Serializable {

        /**
         * Set the new input image. The new image could be shifted and scaled.
         * @param image the new input image
         */
        public void setImage(ImageSource image);

        /**
         * Get the label of the image. This could be null, if not available.
         *
         * @return the (training) label of the image
         */
        public Object getTarget();

        /**
         * Get the information object of the image. This could be null, if not available.
         *
         * @return the information object of the image
         */
        public HashMap<String, Object> getInfo();

    }

}
