/*
 * Holds a page image either in memory or as a URL, and loads, decodes and preprocesses it on first
 * access, keeping it until clear() releases it. Because the image field is transient, after
 * serialization or clear() the next getHybridImage() reloads from the URL, which is therefore
 * needed whenever no image is held. Images passed in are copied through their byte form and
 * preprocessed at construction, and the MD5 is computed from the image only when it was not
 * supplied.
 */
package de.seltarel.ted.types;

import com.belmezo.misc.path.Path2;
import com.belmezo.misc.path.PathUtils;
import com.belmezo.misc.logging.Logger2;

import de.seltarel.ted.util.StorageHome;
import de.seltarel.imaging.io.ImgIO;
import de.seltarel.imaging.io.LoadMode;
import de.seltarel.imaging.io.TiffParser;
import de.seltarel.imaging.types.HybridImage;
import de.seltarel.imaging.util.ImageDigest;
import de.seltarel.itrtech.reco.IImagePreProcess;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

public class ImageOnDemand implements Serializable
{

    private static final long serialVersionUID = 1L;
    private static final Logger2 logger = Logger2.forClass(ImageOnDemand.class);
    /**
     * When true, getHybridImage uses the non-throwing decodeBytes path even for file URLs.
     */
    private boolean loadSimple = false;
    private final IImagePreProcess preProc;
    private URL url;
    private transient HybridImage img;
    private String md5;

    /**
     * Converts the BufferedImage to a HybridImage, copies it through its byte form, releases that
     * intermediate image and then preprocesses the copy.
     */
    @Deprecated
    public ImageOnDemand(IImagePreProcess preProc, URL url, BufferedImage img)
    {
        this.preProc = preProc;
        this.url = url;
        if (img != null)
        {
            HybridImage hi = HybridImage.fromBufferedImage(img);
            byte[] compressedImage = hi.getByteImage().toBytes();
            this.img = HybridImage.fromBytes(compressedImage);
            hi.releaseSlots(-1, false);
            
            if (preProc != null)
            {
                this.img = preProc.preProcess(this.img);
            }
        }
    }

    /**
     * Copies img through its byte form rather than keeping the caller's object, and does not
     * release it, so the caller still owns img.
     */
    public ImageOnDemand(IImagePreProcess preProc, URL url, String md5, HybridImage img)
    {
        this.preProc = preProc;
        this.url = url;
        this.md5 = md5;
        if (img != null)
        {
            byte[] compressedImage = img.getByteImage().toBytes();
            this.img = HybridImage.fromBytes(compressedImage);

            if (preProc != null)
            {
                this.img = preProc.preProcess(this.img);
            }
        }
    }

    /**
     * No preprocessor is set, so images loaded through this constructor are used exactly as
     * decoded.
     */
    public ImageOnDemand(URL url, boolean loadSimple)
    {
        this.preProc = null;
        this.url = url;
        this.loadSimple = loadSimple;
    }

    public ImageOnDemand(IImagePreProcess preProc, HybridImage img)
    {
        this(preProc, null, null, img);
    }

    @Deprecated
    public HybridImage getImage()
    {
        return getHybridImage();
    }
    
    public HybridImage getHybridImage()
    {
        if (this.img == null)
        {
            try
            {
                // A null url fails here with NullPointerException, so a URL is required whenever
                // no image is held.
                logger.log(Logger2.DEBUG, "current url: " + this.url.toString());

                // images from a storage folder are looked up in the current storage folder
                Path2 base = StorageHome.getBase();
                if (base != null && base.resolve("storage").toFile().exists())
                {
                    try
                    {
                        URI uri = new URI(this.url.getProtocol(), this.url.getHost(), this.url.getPath(), this.url.getQuery(), null);
                        Path2 original = PathUtils.fromUri(uri.normalize());
                        if (original.toString().matches(".*(/|\\\\)storage(/|\\\\)images(/|\\\\)D[0-9]+\\.P[0-9]+\\.jpg"))
                        {
                            // Example: with base /data and url
                            // file:/old/run/storage/images/D1.P2.jpg, preRelative is
                            // /old/run/storage, relative is images/D1.P2.jpg, and the URL becomes
                            // /data/storage/images/D1.P2.jpg.
                            Path2 preRelative = original.getParent().getParent();
                            Path2 relative = preRelative.relativize(original);
                            Path2 stdImage = base.resolve("storage").resolve(relative);
                            this.url = stdImage.normalize().toUri().toURL();
                            Logger2.forTag(getClass().getName()).log(Logger2.DEBUG, "changed url to " + this.url.toString());
                        }
                    }
                    catch (URISyntaxException ex)
                    {
                        throw new RuntimeException(ex);
                    }
                }

                String urlString = this.url.toString();
                // a trailing ":<number>" selects the image index within the file
                if (this.loadSimple || !this.url.getProtocol().equals("file"))
                {
                    ImgIO imgIO = new ImgIO(false);
                    // This path is set not to throw on decoding failures and always decodes in
                    // grayscale.
                    imgIO.throwOnFailure = false;
                    imgIO = imgIO.setLoadMode(LoadMode.GRAYSCALE);
                    if (urlString.matches(".+:[0-9]+"))
                    {
                        URL urlClipped = new URL(urlString.substring(0, urlString.lastIndexOf(":")));
                        byte[] imgbytes = ImgIO.readUrl(urlClipped);
                        TiffParser.parse(imgbytes);
                        this.img = imgIO.decodeBytes(imgbytes, Integer.parseInt(urlString.substring(urlString.lastIndexOf(":") + 1)));
                    }
                    else
                    {
                        byte[] imgbytes = ImgIO.readUrl(this.url);
                        TiffParser.parse(imgbytes);
                        this.img = imgIO.decodeBytes(imgbytes, 0);
                    }
                }
                else
                {
                    if (urlString.matches(".+:[0-9]+"))
                    {
                        ImgIO imgIO = new ImgIO().setLoadMode(LoadMode.GRAYSCALE);
                        URL urlClipped = new URL(urlString.substring(0, urlString.lastIndexOf(":")));
                        byte[] imgbytes = ImgIO.readUrl(urlClipped);
                        TiffParser.parse(imgbytes);
                        this.img = imgIO.loadImageFromBytes(imgbytes, Integer.parseInt(urlString.substring(urlString.lastIndexOf(":") + 1)));
                    }
                    else
                    {
                        byte[] imgbytes = ImgIO.readUrl(this.url);
                        TiffParser.parse(imgbytes);
                        // A file image without an index is decoded by HybridImage.fromBytes,
                        // without the grayscale load mode set on the other paths.
                        this.img = HybridImage.fromBytes(imgbytes);
                    }
                }

                // Preprocessing runs after every load, so a reload after clear() preprocesses the
                // fresh image again.
                if (this.preProc != null)
                {
                    this.img = preProc.preProcess(this.img);
                }
            }
            catch (IOException ex)
            {
                throw new RuntimeException(ex);
            }
        }
        return this.img;
    }

    public URL getURL()
    {
        return this.url;
    }

    public void setURL(URL url)
    {
        this.url = url;
    }

    public void setMD5(String md5)
    {
        this.md5 = md5;
    }

    public String getMD5()
    {
        if (this.md5 == null)
        {
            // Computing the digest loads the image if none is held, which again needs the URL.
            this.md5 = ImageDigest.md5(this.getHybridImage().getByteImage());
        }
        return this.md5;
    }
    
    /**
     * Releases the image's slots and drops the reference; the URL and MD5 are kept, so the image
     * can be reloaded later.
     */
    public void clear()
    {
        if (this.img != null)
        {
            this.img.releaseSlots(-1, false);
            this.img = null;
        }
    }
}
