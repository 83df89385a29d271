/*
 * Filters the text-line boxes of each region and then decides whether the region is oriented the
 * wrong way round. init copies the parameter set into fields and loads up to two network wrappers,
 * so it must run before process. process walks each RoiBase through a chain of optional filters
 * (aspect ratio, height, area, share of the average height, share of the page width), drops small
 * boxes lying inside bigger ones, and can merge boxes that sit side by side on one row, checking
 * cut lines through isPathClear. The remaining lines go into a new RoiBase, whose angle is turned
 * by pi when the mean wrapper score is above one half.
 */
package de.evdetix.citlab.roi_core.blockprocessing;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.param.Param;
import com.belmezo.misc.param.ParamSet;
import com.belmezo.misc.types.ParamSetHandlerAbstract;
import com.belmezo.misc.util.Serializer;

import de.seltarel.imaging.types.ByteImage;
import de.seltarel.imaging.types.HybridImage;
import de.seltarel.imaging.types.ImageCrop;
import de.seltarel.imaging.util.ImageUtils;
import de.seltarel.imaging.util.Rot90;
import de.seltarel.itrtech.types.ImagePropertyIDs;
import de.seltarel.math.geom2d.types.Point2DInt;
import de.seltarel.math.geom2d.types.Polygon2DInt;
import de.seltarel.math.geom2d.types.Rectangle2DInt;
import de.seltarel.math.trafo.ITransform;
import de.seltarel.math.util.PolygonUtil;
import de.evdetix.citlab.citech.roi.INNWrapper;
import de.evdetix.citlab.roi_core.roi.RoiBase;
import de.evdetix.citlab.roi_core.interfaces.BoundingBox;
import de.evdetix.citlab.roi_core.interfaces.Roi;
import de.evdetix.citlab.roi_core.interfaces.RoiListFilter;
import de.evdetix.citlab.roi_core.contour.ImageCache;
import de.evdetix.citlab.roi_core.contour.PolygonMerger;
import de.evdetix.citlab.roi_core.contour.TextureFeatures;
import de.evdetix.citlab.roi_core.shape.PolygonShape;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class LineProcessingBasic extends ParamSetHandlerAbstract implements
		RoiListFilter {

	private static final long serialVersionUID = 1L;

	private static final Logger2 LOG = Logger2.forTag(LineProcessingBasic.class
			.getName());

	/**
	 * Both wrappers stay null when their path parameter is empty, and process then skips the
	 * matching score.
	 */
	private INNWrapper wDRAM;
	private INNWrapper wRNN;

	/**
	 * A value of zero or below switches the filter off, because process applies each numeric
	 * filter only when its value is above zero.
	 */
	private double hwRatio = -1.;

	private int height = -1;

	private int area = -1;

	private double percOfAvg = -1.;

	private double minWidRatioToPage = -1.;

	private boolean kickIncludedLines = true;

	private boolean unionOfLines = false;

	private boolean useCutLines = false;

	/**
	 * Multiplies the summed height of two boxes, halved, to give the largest horizontal gap that
	 * still merges them: with heights 20 and 30 and the default 2, gaps below 50 qualify.
	 */
	private double posDist = 2.;

	private String cnnName = "";
	
	/**
	 * This threshold is not in the parameter set, so it keeps this value; each class probability
	 * above it counts as one vote.
	 */
	private double cnnThres = 0.75;
	
	private String rnnName = "";

	public LineProcessingBasic() {

	}

	@Override
	public ParamSet getDefaultParamSet(ParamSet templateParams) {
		Param p;
		// Each parameter takes the current field value as its default, so the defaults are the off
		// values set above.
		paa.setParamSet(templateParams);

		p = new Param("hwRat", "Height-Width-Ratio", hwRatio, true);
		paa.setParam(p, false);

		p = new Param("minH", "MinHeight", height, true);
		paa.setParam(p, false);

		p = new Param("minA", "minArea", area, true);
		paa.setParam(p, false);

		p = new Param("poa", "Height has to be XXX of avg height", percOfAvg,
				true);
		paa.setParam(p, false);

		p = new Param("minWR", "minWidRatio with respect to input image width",
				minWidRatioToPage, true);
		paa.setParam(p, false);

		p = new Param("kickInc",
				"kick lines which are included in other lines completly",
				kickIncludedLines, true);
		paa.setParam(p, false);

		p = new Param("un", "Union of lines which are in a row", unionOfLines,
				true);
		paa.setParam(p, false);

		p = new Param("useCL", "Take Care of CutLines while union of lines",
				useCutLines, true);
		paa.setParam(p, false);

		p = new Param("posDis",
				"Distancefactor of lines in a row (positive distance) ",
				posDist, true);
		paa.setParam(p, false);

		p = new Param("netPath", "Path to CNN", cnnName, true);
		paa.setParam(p, false);

		p = new Param("rnnPath", "Path to SPRNN", rnnName, true);
		paa.setParam(p, false);

		return paa.getParamSet();
	}

	@Override
	public void init() {
		// The keys read here must match the keys registered in getDefaultParamSet.
		hwRatio = paa.getParam("hwRat").getDouble();

		height = paa.getParam("minH").getInt();

		area = paa.getParam("minA").getInt();

		percOfAvg = paa.getParam("poa").getDouble();

		minWidRatioToPage = paa.getParam("minWR").getDouble();

		kickIncludedLines = paa.getParam("kickInc").getBoolean();

		unionOfLines = paa.getParam("un").getBoolean();

		useCutLines = paa.getParam("useCL").getBoolean();

		posDist = paa.getParam("posDis").getDouble();

		cnnName = paa.getParam("netPath").getString();
		
		rnnName = paa.getParam("rnnPath").getString();

		// Load failures and null results are rethrown unchecked, so init fails rather than leaving
		// a wrapper half set up.
		if (!("".equals(cnnName))) {
			try {
				wDRAM = (INNWrapper) Serializer.loadObject(cnnName);
			} catch (IOException e) {
				throw new RuntimeException(e);
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}

			if (wDRAM == null) {
				throw new RuntimeException("cannot load wrapper " + cnnName);
			}
			
			
		}
		
		if (!("".equals(rnnName))) {
			try {
				wRNN = (INNWrapper) Serializer.loadObject(rnnName);
			} catch (IOException e) {
				throw new RuntimeException(e);
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}

			if (wRNN == null) {
				throw new RuntimeException("cannot load wrapper " + rnnName);
			}
		}
	}

	/**
	 * process the page
	 * 
	 * @param ic
	 *            the image cache
	 * @param rois
	 *            the regions of interest
	 * @param scale
	 *            the scaling factor to compute the original size
	 * @param pageNumber
	 *            the page number
	 * @param polys
	 *            the cut line polygons
	 * @return an array list of refined regions of interest
	 */
	@Override
	public ArrayList<Roi> process(ImageCache ic, ArrayList<Roi> rois,
			double scale, int pageNumber, ArrayList<Polygon2DInt> polys) {
		ArrayList<Roi> ret = new ArrayList<Roi>();
		for (Roi roi : rois) {
			// The cast means every incoming Roi must be a RoiBase; any other type throws
			// ClassCastException.
			RoiBase rb = (RoiBase) roi;
			ArrayList<BoundingBox> lines = rb.getPoints();
			// A region with no line boxes, or with none left after filtering, is left out of the
			// result.
			if (lines.size() != 0) {
				if (hwRatio > 0) {
					ArrayList<BoundingBox> tmpLines = new ArrayList<BoundingBox>();
					for (BoundingBox b : lines) {

						Rectangle2DInt bb = b.getPolygon().getBounds();
						// Keeps boxes at least hwRatio times as wide as tall: a 200 by 20 box has
						// ratio 10 and is kept when hwRatio is 5.
						if ((double) bb.w / (double) bb.h >= hwRatio) {
							tmpLines.add(b);
						}
					}
					lines = tmpLines;
				}
				if (height > 0) {
					ArrayList<BoundingBox> tmpLines = new ArrayList<BoundingBox>();
					for (BoundingBox b : lines) {
						// Thresholds are in original pixels and are divided by scale to match box
						// coordinates: with height 20 and scale 2, a box must be taller than 10.
						if (b.getPolygon().getBounds().h > (double) height
								/ scale) {
							tmpLines.add(b);
						}
					}
					lines = tmpLines;
				}
				ArrayList<BoundingBox> tmpLines = lines;
				if (area > 0) {
					tmpLines = new ArrayList<BoundingBox>();
					for (BoundingBox b : lines) {
						Rectangle2DInt r = b.getPolygon().getBounds();
						// Area is two-dimensional, so it is divided by scale squared: area 400 at
						// scale 2 needs w*h of at least 100.
						if (r.w * r.h >= (double) area / (scale * scale)) {
							tmpLines.add(b);
						}
					}
				}
				lines = tmpLines;
				if (percOfAvg > 0) {
					ArrayList<BoundingBox> tmpLines2 = new ArrayList<BoundingBox>();
					if (lines.size() > 0) {
						int hSum = 0;
						for (BoundingBox b : lines) {
							hSum += b.getPolygon().getBounds().h;
						}
						// Integer division truncates the mean: heights 10, 11 and 12 give 11, and
						// with percOfAvg 0.5 the boxes taller than 5.5 remain.
						hSum /= lines.size();
						for (BoundingBox b : lines) {
							if (b.getPolygon().getBounds().h > percOfAvg * hSum) {
								tmpLines2.add(b);
							}
						}
					}
					lines = tmpLines2;
				}
				tmpLines = lines;
				if (minWidRatioToPage > 0) {
					HybridImage origIm = ic.getImage("orig_img");
					tmpLines = new ArrayList<BoundingBox>();
					int width = origIm.getWidth();
					for (BoundingBox b : lines) {
						// Width is compared with a share of the cached "orig_img" width: page
						// width 2000, ratio 0.1 and scale 2 need a box at least 100 wide.
						if (b.getPolygon().getBounds().w >= minWidRatioToPage
								* (double) width / scale) {
							tmpLines.add(b);
						}
					}
				}
				lines = tmpLines;

				// Boxes wider than 15% of the scaled page width always stay. A narrower box b is
				// dropped when some other box covers more than 75% of b's bounds, has more than
				// 1.5 times its area, has a similar height (ratio above 0.5) or b is shorter than
				// 60/scale, and its polygon contains b's centroid. The inner loop scans the whole
				// input list, so b can be dropped by a box that is itself dropped.
				if (kickIncludedLines) {
					ArrayList<BoundingBox> remain = new ArrayList<BoundingBox>();
					boolean included;
					HybridImage origIm = ic.getImage("orig_img");
					int width = origIm.getWidth();
					for (BoundingBox b : lines) {
						included = false;
						Polygon2DInt poly = b.getPolygon();
						Rectangle2DInt bb = poly.getBounds();
						if (bb.w > 0.15 * width / scale) {
							remain.add(b);
						} else {
							for (BoundingBox t : lines) {
								if (t != b) {
									Polygon2DInt poly2 = t.getPolygon();
									Rectangle2DInt bb2 = poly2.getBounds();
									Rectangle2DInt intS = bb2.intersection(bb);
									if (intS.w > 1 && intS.h > 1) {
										if (intS.w * intS.h > 0.75 * bb.w
												* bb.h
												&& bb2.w * bb2.h > 1.5 * bb.h
														* bb.w) {
											if (((double) Math.min(bb.h, bb2.h))
													/ ((double) Math.max(bb.h,
															bb2.h)) > 0.5
													|| bb.h < 60. / scale) {
												if (poly2.contains(PolygonUtil
														.centroid(poly))) {
													included = true;
													break;
												}
											}
										}
									}
								}
							}
							if (!included) {
								remain.add(b);
							}
						}
					}
					lines = remain;
				}
				// Works as a queue: the head b is compared with the rest, and on a match the
				// partner is removed and the merged polygon is appended to the end, so it is
				// tested again later. Each merge shrinks the queue by one, so the loop ends.
				if (unionOfLines) {
					ArrayList<BoundingBox> remain = new ArrayList<BoundingBox>();

					boolean union = true;
					while (!lines.isEmpty()) {
						BoundingBox b = lines.remove(0);
						Polygon2DInt poly = b.getPolygon();
						Point2DInt lineCent = PolygonUtil.centroid(poly);
						Rectangle2DInt bb = poly.getBounds();
						for (Iterator<BoundingBox> it = lines.iterator(); it
								.hasNext();) {
							BoundingBox t = it.next();
							Polygon2DInt poly2 = t.getPolygon();
							Point2DInt lineCent2 = PolygonUtil.centroid(poly2);
							Rectangle2DInt bb2 = poly2.getBounds();
							// Horizontal gap between the bounds: x 0..100 against x 120 with width
							// 50 gives 120 - 100 = 20. Zero or less means the boxes overlap
							// horizontally.
							int margin = Math.max(bb.x, bb2.x)
									- Math.min(bb.x + bb.w, bb2.x + bb2.w);
							if (margin > 0) {
								// Centroids must lie within a sixth of the summed heights
								// vertically: heights 20 and 30 allow less than 8.33.
								if (Math.abs(lineCent2.y - lineCent.y) < ((bb.h + bb2.h) / 6.)) {
									if (margin < ((bb.h + bb2.h) * posDist / 2.)) {
										if (!useCutLines
												|| isPathClear(poly2, poly,
														polys)) {
											it.remove();
											lines.add(new PolygonShape(
													PolygonMerger.merge(poly2,
															poly)));
											union = false;
											break;
										}
									}
								}
							} else {
								if (Math.abs(lineCent2.y - lineCent.y) < ((bb.h + bb2.h) / 6.)) {
									// Boxes that overlap horizontally need an overlap ratio above
									// 0.5 in place of the gap test.
									if (PolygonMerger.overlapRatio(poly2, poly) > .5) {
										if (!useCutLines
												|| isPathClear(poly2, poly,
														polys)) {
											it.remove();
											lines.add(new PolygonShape(
													PolygonMerger.merge(poly2,
															poly)));
											union = false;
											break;
										}
									}
								}
							}
						}
						// union is false only when b was merged, and b is then dropped in favour
						// of the merged shape; it is reset for the next head.
						if (union) {
							remain.add(new PolygonShape(poly));
						}
						union = true;
					}
					lines = remain;
				}
				if(lines!=null && !lines.isEmpty()){
					// The new region keeps the input's value, name and transform, and the filtered
					// lines become its points.
					RoiBase r = new RoiBase(rb.getValue(), rb.getName(), rb.getTransform());
					r.setPoints(lines);
					double ratioCNN = -1.;
					if (wDRAM != null) {
						int posTouchCounter = 0;
						int negTouchCounter = 0;
						// The rotated page image is looked up under a key built from the region
						// name and the scale.
						HybridImage rotIm = ic.getImage(r.getName() + "_" + scale
								+ "_Rot");
						int[] decisions = new int[r.getPoints().size()];
						double angle = r.getValue();
						ByteImage im = rotIm.getByteImage();
						int patchSize = 20;
						for (int i = 0; i < decisions.length; i++) {
							BoundingBox l = r.getPoints().get(i);
							// The box getters give left, top, right, bottom, so the crop
							// width is getMaxX - getMinX + 1.
							ByteImage subImage = ImageCrop.cropImage(im, l.getMinX(), l
									.getMinY(), l.getMaxX() - l.getMinX() + 1, l
									.getMaxY()
									- l.getMinY() + 1, false);
							// Angles are compared for exact equality with pi, pi/2 and 3pi/2, so
							// any other angle leaves the crop as it is.
							if (angle == Math.PI) {
								subImage = Rot90.rot180(subImage);
							}
							if (angle == Math.PI * .5) {
								subImage = Rot90.rot90(subImage);
							}
							if (angle == Math.PI * 1.5) {
								subImage = Rot90.rot270(subImage);
							}
							
							// Only crops at least twice as wide as tall are scored, with one
							// window at the centre. Crops whose quarter width is above twice their
							// height also get windows at one quarter and three quarters of the
							// width. Index 0 counts as negative and index 1 as positive, and one
							// window can add to both.
							if(subImage.width>=subImage.height*2){
								double[][][] imageData = TextureFeatures
										.windowFeatures(subImage, subImage.width / 2,
												subImage.height / 2, patchSize, 4);
								wDRAM.update(imageData);
								double[] probs = wDRAM.getProbs();
								if (probs[0] > cnnThres) {
									negTouchCounter++;
								}
								if (probs[1] > cnnThres) {
									posTouchCounter++;
								}
								if(subImage.width/4>subImage.height*2){
									//add more evidence
									imageData = TextureFeatures
											.windowFeatures(subImage, subImage.width / 4,
													subImage.height / 2, patchSize, 4);
									wDRAM.update(imageData);
									probs = wDRAM.getProbs();
									if (probs[0] > cnnThres) {
										negTouchCounter++;
									}
									if (probs[1] > cnnThres) {
										posTouchCounter++;
									}
									
									imageData = TextureFeatures
											.windowFeatures(subImage, subImage.width * 3 / 4,
													subImage.height / 2, patchSize, 4);
									wDRAM.update(imageData);
									probs = wDRAM.getProbs();
									if (probs[0] > cnnThres) {
										negTouchCounter++;
									}
									if (probs[1] > cnnThres) {
										posTouchCounter++;
									}
								}
							}
						}
						// ratioCNN is the share of positive votes, for example 3 positive and 1
						// negative give 0.75. It stays -1 when there are no votes.
						if (posTouchCounter + negTouchCounter > 0) {
							ratioCNN = (double) posTouchCounter
									/ (double) (posTouchCounter + negTouchCounter);
						}
					}
					double ratioRNN = -1.;
					if (wRNN != null) {
						HybridImage rotIm = ic.getImage(r.getName() + "_" + scale
								+ "_Rot");
						double angle = r.getValue();
						// Samples about ten lines: with 25 lines the step is 2, so the indices are
						// 0, 2, …, 24, which is 13 samples.
						int step = Math.max(1, r.getPoints().size() / 10);
						int counter = 0;
						double sumProb = 0.;
						for (int lc = 0; lc < r.getPoints().size(); lc += step) {
							BoundingBox l = r.getPoints().get(lc);
							int x = l.getMinX(); 
									int y = l.getMinY();
									int w = l.getMaxX() - l.getMinX() + 1;
									int h = l.getMaxY() - l.getMinY() + 1;
							// crop without the image transform, then restore it
							ITransform oldTr = rotIm.getTransform();
							// The transform is cleared so resample takes the raw box coordinates,
							// and it is then restored so the cached image keeps its transform.
							rotIm.setTransform(null);
							HybridImage subIm = ImageUtils.resample(x, y,
									w, h, rotIm);		
							rotIm.setTransform(oldTr);
							if (subIm.getWidth() >= 2 * subIm.getHeight()) {
							if (angle == Math.PI) {
								subIm = ImageUtils.rotate180(subIm);
							}
							if (angle == Math.PI * .5) {
								subIm = ImageUtils.rotate270(subIm);
							}
							if (angle == Math.PI * 1.5) {
								subIm = ImageUtils.rotate90(subIm);
							}

							// The line polygon is copied, mapped into the sub-image's coordinates
							// and attached as the MASK property, so the wrapper is given the line
							// outline.
							Polygon2DInt poly = PolygonUtil.copy(l
									.getPolygon());
							PolygonUtil.transform(poly, subIm
									.getTransform());
							ArrayList<Polygon2DInt> tmpPolys = new ArrayList<Polygon2DInt>();
							tmpPolys.add(poly);
							subIm.setProperty(ImagePropertyIDs.MASK.toString(), tmpPolys);
							wRNN.update(subIm);
							// The probability of label "0" is summed and averaged over the scored
							// samples into ratioRNN.
							double[] probs = wRNN.getProbs(new Object[]{"0","1"});
							sumProb += probs[0];
							counter++;
							}
						}
						if (counter > 0) {
							ratioRNN = sumProb / (double) counter;
						}
					}
					// Averages the scores that exist, with -1 marking a missing one: 0.7 and 0.4
					// give 0.55, which is above 0.5, so both the value and the original value turn
					// by pi. With no score there is no turn.
					double factor = 0.;
					int counter = 0;
					if (ratioRNN > -1.) {
						factor += ratioRNN;
						counter++;
					}
					if (ratioCNN > -1.) {
						factor += ratioCNN;
						counter++;
					}
					if (counter > 0 && factor / counter > .5) {
						r.setOriginalValue(r.getOriginalValue() + Math.PI);
						r.setValue(r.getValue() + Math.PI);
					}
					ret.add(r);
				}
			}
		}

		return ret;
	}

	/**
	 * A null list always counts as clear. Otherwise the search rectangle spans the centres of the
	 * two boxes, and any cut line whose 3-pixel-wide vertical strip, centred on its bounds' left
	 * edge and spanning their full height, meets it blocks the merge.
	 */
	private static boolean isPathClear(Polygon2DInt poly,
			Polygon2DInt remPolygon, ArrayList<Polygon2DInt> polys) {
		if (polys != null) {
			// search rectangle
			Rectangle2DInt bb = poly.getBounds();
			Rectangle2DInt bbR = remPolygon.getBounds();
			int minX = Math.min(bb.x + bb.w / 2, bbR.x + bbR.w / 2);
			int maxX = Math.max(bb.x + bb.w / 2, bbR.x + bbR.w / 2);
			int minY = Math.min(bb.y + bb.h / 2, bbR.y + bbR.h / 2);
			int maxY = Math.max(bb.y + bb.h / 2, bbR.y + bbR.h / 2);
			// Equal centres would give a one-pixel span, so it is widened: both at x = 50 give
			// minX 48 and maxX 54, a width of 7. The same holds for y.
			if (maxX <= minX) {
				minX = (minX + maxX) / 2 - 2;
				maxX += 4;
			}
			if (maxY <= minY) {
				minY = (minY + maxY) / 2 - 2;
				maxY += 4;
			}

			Rectangle2DInt searchBB = new Rectangle2DInt(minX, minY, (maxX
					- minX + 1), (maxY - minY + 1));
			for (Polygon2DInt p : polys) {
				bb = p.getBounds();
				Rectangle2DInt line = new Rectangle2DInt(bb.x - 1, bb.y, 3,
						bb.h);
				if (searchBB.intersects(line)) {
					return false;
				}
			}
		}
		return true;
	}
}
