package de.seltarel.ocrtech.normalization.stroke;

import de.seltarel.imaging.algo.inverse_gray_matrix.AutoCropFilter;
import de.seltarel.imaging.algo.inverse_gray_matrix.GrayMatrixScaler;
import de.seltarel.imaging.algo.inverse_gray_matrix.GrayMorphology;
import de.seltarel.imaging.types.RectCoordType;
import de.seltarel.math.util.MatrixUtil;

/**
 * Class for letter stroke thickness normalization. Letter stroke thickness can
 * be adjusted by morphological operators.
 *
 */
public final class StrokeThicknessNormalizer
{

    /**
     * Measures the stroke thickness of an approximately binary image.
     *
     * @param img
     *            approximate binary image.
     *
     * @return stroke thickness based on image matrix.
     */
    private static double measureStrokeThickness(
            final double[][] img)
    {
        // expand border
        double[][] imgTmp = MatrixUtil.padBorder(img);

        // actual text score
        double sumTxt = MatrixUtil.sum(imgTmp);

        // box size (may be 0)
        double sumBox = MatrixUtil.sum(
                GrayMorphology.maxFilterAlt(imgTmp))
                - MatrixUtil.sum(
                        GrayMorphology.minFilterAlt(imgTmp));

        // Max-filter sum minus min-filter sum is zero when the filters leave the sums equal, as
        // for an all-zero image. An erosion pass that empties the image also ends here with the
        // exception.
        if( sumBox <= 0 )
        {
            throw new IllegalArgumentException(
                    "invalid (empty) gray value matrix");
        }

        // Area over edge band: the band is about two pixels per contour side and a stroke has two
        // long sides, hence the factor 4. A binary stroke 3 wide and 100 long gives 4 * 300 / (2 *
        // 2 * 100) = 3.
        return (sumTxt * 4) / sumBox;
    }

    /**
     * Applies a morphological operator to an appr. binary image.
     *
     * @param aIn
     *            appr. binary image
     * @param type
     *            type of the operation
     *
     * @return appr. binary image after operator application(stroke thickness
     *         +-1)
     */
    private static double[][] applyMorphology(
            final double[][] aIn,
            final MorphologyDistanceType type)
    {
        // CHESSBOARD maps to minFilter and MANHATTAN to minFilterAlt; a null type throws
        // NullPointerException at the switch.
        switch( type )
        {
            case CHESSBOARD:
                return GrayMorphology.minFilter(aIn);
            case MANHATTAN:
                return GrayMorphology.minFilterAlt(aIn);
            default:
                throw new IllegalArgumentException(
                        "invalide morphology distance type");
        }
    }

    /**
     *
     * Method for stroke thickness normalization.
     *
     * @param aIn
     *            image
     * @param targetStrokeThickness
     *            target stroke thickness
     * @param tolerance
     *            Tolerance
     *
     * @return rescaled image with normalized stroke thickness
     */
    public static double[][] normalizeStrokeThickness(
            final double[][] aIn,
            double targetStrokeThickness,
            final double tolerance)
    {
        // resample the image to double size
        double[][] imgTmp = GrayMatrixScaler.scale(aIn, 2.0);
        // The target is doubled to match the 2x image, while the tolerance is
        // compared unscaled against these doubled values.
        targetStrokeThickness *= 2;
        double[][] imgInner = imgTmp;
        // binary result image double size;
        double[][] imgRes = null;
        // actual image stroke thickness
        double strokeTh = measureStrokeThickness(imgInner);
        // distance from the target stroke thickness
        double bestDeak = Math.abs(strokeTh - targetStrokeThickness);
        // use as result
        double[][] bestImg = MatrixUtil.copyMatrix(imgInner);
        // image stroke thickness is quite good
        if( Math.abs(strokeTh - targetStrokeThickness) < 0.1 )
        {
            // Within 0.1 in doubled units no filter runs, and the 2x copy is scaled back.
            imgRes = bestImg;
        }
        else
        {
            // working image, gray (double size)
            imgTmp = MatrixUtil.copyMatrix(imgInner);
            // image strokes are thinner than the target
            if( strokeTh < targetStrokeThickness )
            {
                // too small object, pad margins (double size)
                int margin = 1 + (int) Math.ceil(
                        0.5 * (targetStrokeThickness - strokeTh));
                // bounding box of the content
                RectCoordType roi = AutoCropFilter.findContentBounds(
                        imgTmp, 0.001);
                // width, height of real (cliped) image
                int imgSiw01 = imgTmp[0].length;
                // Rows are the outer index, so roi.x* is checked against row length and roi.y*
                // against row count. margin = 1 + ceil(half the missing thickness): target 6 and
                // measured 4 give 2, and measured 7 against target 4 gives 0.
                int imgHei01 = imgTmp.length;
                // pad left, top, bottom, right
                int padLi = 0, padUp = 0, padDo = 0, padRi = 0;
                // add zero margin if to small region of interest
                if( roi.xMin < margin )
                {
                    // left padding
                    padLi = margin - roi.xMin;
                }
                if( roi.yMin < margin )
                {
                    // top padding
                    padUp = margin - roi.yMin;
                }
                // add zero margin if to small region of interest
                if( (imgSiw01 - 1 - roi.xMax) < margin )
                {
                    // right padding
                    padRi = margin - imgSiw01 + 1 + roi.xMax;
                }
                if( (imgHei01 - 1 - roi.yMax) < margin )
                {
                    // bottom padding
                    padDo = margin - imgHei01 + 1 + roi.yMax;
                }
                // resize image if needed
                int[] dl = new int[]
                { padUp, padDo, padLi, padRi };
                // Any positive entry makes padMatrix run.
                if( dl[2] > 0 || dl[3] > 0 || dl[0] > 0 || dl[1] > 0 )
                {
                    imgTmp = MatrixUtil.padMatrix(imgTmp, dl[0],
                            dl[1], dl[2],
                            dl[3]);
                }
                // resulting image by grey dilation (maximum filters)
                for( int morphCounter = 0;; morphCounter++ )
                {
                    // alternates chessboard and Manhattan distances
                    switch( MorphologyDistanceType.values()[morphCounter % 2] )
                    {
                        // values()[morphCounter % 2] makes even passes CHESSBOARD and odd passes
                        // MANHATTAN; this relies on the declaration order in
                        // MorphologyDistanceType.
                        case CHESSBOARD:
                            imgTmp = GrayMorphology.maxFilter(imgTmp);
                            break;
                        case MANHATTAN:
                            imgTmp = GrayMorphology.maxFilterAlt(imgTmp);
                            break;
                        default:
                            throw new IllegalArgumentException(
                                    "invalide morphology distance type");
                    }
                    strokeTh = measureStrokeThickness(imgTmp);
                    // actual image stroke thicknes distance to target stroke
                    // thickness
                    double deak = Math.abs(strokeTh - targetStrokeThickness);

                    // bestImg keeps its own copy so it never shares storage with the working
                    // image. bestDeak starts from the unfiltered image, so a pass must beat it
                    // strictly to be kept.
                    if( deak < bestDeak )
                    {
                        // copy image
                        bestImg = MatrixUtil.copyMatrix(imgTmp);
                        // save actual distance as the best one
                        bestDeak = deak;
                    }

                    // image stroke thickness is satisfying
                    if( (Math.abs(strokeTh - targetStrokeThickness)) < tolerance )
                    {
                        // avoid copying,
                        imgRes = imgTmp;
                        // Success returns the working image itself. Overshoot and the pass limit
                        // fall back to bestImg, which may still be the unfiltered copy.
                        break;
                    }
                    // Obviously we overshoot
                    else if( strokeTh > targetStrokeThickness )
                    {
                        // best result filtered orig image
                        imgRes = bestImg;
                        break;
                    }
                    // too many passes
                    if( morphCounter > targetStrokeThickness )
                    {
                        // best result filtered orig image
                        imgRes = bestImg;
                        // The loop ends once morphCounter exceeds the doubled target, so target 6
                        // allows at most 8 dilations.
                        break;
                    }
                }
            }
            else
            {
                // resulting image by grey erosion (minimum filters)
                for( int morphCounter = 0;; morphCounter++ )
                {
                    // Erosion with the same CHESSBOARD/MANHATTAN alternation as the dilation loop.
                    imgTmp = applyMorphology(imgTmp,
                            MorphologyDistanceType.values()[morphCounter % 2]);
                    // If erosion empties the image, measureStrokeThickness throws and no image is
                    // returned.
                    double curStrokeTh = measureStrokeThickness(imgTmp);
                    double deak = Math.abs(curStrokeTh - targetStrokeThickness);

                    if( deak < bestDeak )
                    {
                        // copy image
                        bestImg = MatrixUtil.copyMatrix(imgTmp);
                        // save actual distance as the best one
                        bestDeak = deak;
                    }

                    // image stroke thickness is satisfying
                    if( (Math.abs(curStrokeTh - targetStrokeThickness)) < tolerance )
                    {
                        imgRes = imgTmp;
                        break;
                    }
                    // undershoot or too many passes
                    if( curStrokeTh < targetStrokeThickness || morphCounter > strokeTh )
                    {
                        // best result filtered orig image
                        imgRes = bestImg;
                        // Reached on undershoot or when morphCounter exceeds strokeTh, the
                        // thickness measured before any erosion: strokeTh 5.2 allows at most 7
                        // passes.
                        break;
                    }
                }
            }
        }
        // shrink double size image
        return GrayMatrixScaler.scale(imgRes, 0.5);
    }

    /**
     * Order matters because both loops pick values()[counter % 2], so CHESSBOARD must stay first.
     */
    public enum MorphologyDistanceType
    {
        CHESSBOARD, MANHATTAN,
    }
}
