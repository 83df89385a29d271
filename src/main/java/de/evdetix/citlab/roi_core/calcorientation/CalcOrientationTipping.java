/*
 * Chooses between two orientations of a region with a loaded network wrapper. init reads "netName"
 * and "scO" from the parameter set and loads the wrapper, so it must run before process. process
 * renders the region from the cache's scaled "orig_img" image and splits the rendering into tiles.
 * It then feeds texture features of up to five tiles to the wrapper and compares the summed scores
 * of its two outputs.
 */
package de.evdetix.citlab.roi_core.calcorientation;

import com.belmezo.misc.geom.Rotation;
import com.belmezo.misc.param.Param;
import com.belmezo.misc.param.ParamSet;
import com.belmezo.misc.types.ParamSetHandlerAbstract;
import com.belmezo.misc.util.Serializer;

import de.seltarel.imaging.types.HybridImage;
import de.evdetix.citlab.citech.roi.INNWrapper;
import de.evdetix.citlab.roi_core.interfaces.Region;
import de.evdetix.citlab.roi_core.interfaces.RegionEvaluator;
import de.evdetix.citlab.roi_core.contour.ImageCache;
import de.evdetix.citlab.roi_core.contour.TextureFeatures;
import de.evdetix.citlab.roi_core.contour.TileSorter;

import java.io.IOException;
import java.util.List;

public class CalcOrientationTipping extends ParamSetHandlerAbstract implements RegionEvaluator{

	private INNWrapper wDRAM;
	private String cnnName = "";
	private double scaleO = 1.0;
	private int patchSize = 64;

	@Override
	public ParamSet getDefaultParamSet(ParamSet paramSet) {
		paa.setParamSet(paramSet);
		paa.setParam(new Param("netName","Path to the CNN Wrapper",cnnName,true), false);
		paa.setParam(new Param("scO","Scaling factor for orientation calc",scaleO,true), false);
		return paa.getParamSet();
	}

	@Override
	public void init() {
		this.cnnName = paa.getParam("netName").getString();
		this.scaleO = paa.getParam("scO").getDouble();
			
		// An empty path skips loading and leaves wDRAM unset; a read or class error, or a null
		// result, ends init with a RuntimeException.
		if(!"".equals(this.cnnName)) {
			try {
				this.wDRAM = (INNWrapper) Serializer.loadObject(this.cnnName);
			} catch (IOException | ClassNotFoundException ex) {
				throw new RuntimeException(ex);
			}
			if(this.wDRAM==null)throw new RuntimeException("cannot load wrapper "+this.cnnName);
		}
	}

	@Override
	public double process(ImageCache cache, Region region) {
		
		if(isTerminated()) return 0;
		
		// The key ties the cached rendering to both region name and scale, e.g. region "r1" at
		// scale 0.5 uses "r1_0.5", so a later call for the same pair reuses it.
		final String orientKey = region.getName() + "_" + scaleO;
		HybridImage I = cache.getScaledImage("orig_img", scaleO);
		
		if(!cache.hasImage(orientKey)) {
			HybridImage orientImg = region.render(I, scaleO);
			cache.putImage(orientKey, orientImg);		
			if(isTerminated()) return 0;
		}
		
		HybridImage R = cache.getImage(orientKey);
		
		// Renderings whose shorter side is under 200 pixels are not scored and report 0.
		if(Math.min(R.getHeight(), R.getWidth()) < 200) return 0;
		List<HybridImage> subs = TileSorter.sortedSobelTiles(R);
		
		double confReg0 = 0, confReg1 = 0;
				
		//accumulate the confidence values of the top 5 patches.
		int actSize = Math.min(5, subs.size());
		
		for(int i=0; i < actSize; ++i) {
			HybridImage subI = subs.get(i);
			double[][][] feat = TextureFeatures.pyramidFeatures(subI, patchSize, new int[]{1, 2, 4});
			wDRAM.update(feat);
			double[] conf = wDRAM.getProbs();
			confReg0 += conf[0];
			confReg1 += conf[1];
		}
		
		
		// All tiles release their slots, including those beyond the five that were scored.
		for(HybridImage s : subs) s.releaseSlots(-1, false);		
		
		// Ties go to 0; sums of 2.1 and 2.9 give 90 degrees in radians.
		return (confReg0 >= confReg1) ? 0.00 : Rotation.rad(90);
	}
}
