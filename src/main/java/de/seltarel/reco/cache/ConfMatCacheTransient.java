/*
 * Keeps recent ConfMats in memory in insertion order, up to cacheSize entries, and drops the
 * oldest when full. init replaces the default size of 50 with the configured value; a size of zero
 * or less turns eviction off.
 */
package de.seltarel.reco.cache;

import com.belmezo.misc.param.Param;
import com.belmezo.misc.types.ConfMat;
import com.belmezo.misc.types.ParamSetOrganizer;

import de.seltarel.itrtech.reco.ISNetwork;

import java.io.Serializable;
import java.util.LinkedHashMap;

public class ConfMatCacheTransient extends ParamSetOrganizer implements ISNetwork.ConfMatCache, Serializable
{

	public final static String P_CACHESIZE = "cacheSize";

	private static final long serialVersionUID = 1L;

	private int cacheSize = 50;

	protected final LinkedHashMap<String, ConfMat> fifoConfMatMap = new LinkedHashMap<String, ConfMat>();

	public ConfMatCacheTransient()
	{
		this.addParam(new Param(ConfMatCacheTransient.P_CACHESIZE, "size for fifo cache", Integer.valueOf(this.cacheSize),
				true));
	}

	@Override
	public void init()
	{
		super.init();
		this.cacheSize = this.getParam(ConfMatCacheTransient.P_CACHESIZE).getInt();
	}

	@Override
	public boolean containsKey(final String uid)
	{
		return this.fifoConfMatMap.containsKey(uid);
	}

	@Override
	public ConfMat get(final String uid)
	{
		return this.fifoConfMatMap.get(uid);
	}

	@Override
	public void put(final String uid, final ConfMat confMat)
	{
		if (!this.fifoConfMatMap.containsKey(uid))
		{
			// Only a new key can evict. Re-putting a key moves it to the newest slot: with size 2
			// holding a, b, putting a gives b, a, and then putting c drops b.
			if (this.cacheSize > 0 && this.fifoConfMatMap.size() >= this.cacheSize)
			{
				this.fifoConfMatMap.remove(this.fifoConfMatMap.keySet().iterator().next());
			}
		}
		this.fifoConfMatMap.remove(uid); // remove if already in map
		this.fifoConfMatMap.put(uid, confMat);
	}

	@Override
	public void clear()
	{
		this.fifoConfMatMap.clear();
	}

}
