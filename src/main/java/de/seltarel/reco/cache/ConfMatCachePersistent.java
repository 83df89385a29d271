/*
 * Stores ConfMat objects as files in a configured directory, spread over four-digit subdirectories
 * that cachePrefix derives from each uid. get first checks a one-entry memo of the last uid looked
 * up and its result, and otherwise reads the file through loadCached, which refreshes that memo.
 * containsKey loads through the same path, so a get for the same uid right after it returns the
 * memo without reading the disk again. put writes a file only when none exists yet and resets the
 * memo. init must run after construction for the configured directory to replace the default.
 */
package de.seltarel.reco.cache;

import com.belmezo.misc.param.Param;
import com.belmezo.misc.types.CharMap;
import com.belmezo.misc.types.ConfMat;
import com.belmezo.misc.types.ParamSetOrganizer;
import com.belmezo.misc.util.Serializer;

import de.seltarel.itrtech.reco.ISNetwork;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;

public class ConfMatCachePersistent extends ParamSetOrganizer implements ISNetwork.ConfMatCache, Serializable
{

	public static final String P_CACHEDIRECTORY = "cacheDir";

	private static final long serialVersionUID = 1L;

	/**
	 * Joined to the prefix with no separator, so it must end in one: the default gives "cache/" +
	 * "9410" + "/" + uid + ".cmat".
	 */
	private String cacheDir = "cache/";

	/**
	 * Memo key for lastCM; put resets it to the empty string, and an empty uid then matches it in
	 * get.
	 */
	private String lastUID = "";

	private ConfMat lastCM = null;

	public ConfMatCachePersistent()
	{
		this.addParam(new Param(ConfMatCachePersistent.P_CACHEDIRECTORY, "file directory used for caching",
				this.cacheDir, true));
	}

	@Override
	public void init()
	{
		super.init();
		this.cacheDir = this.getParam(ConfMatCachePersistent.P_CACHEDIRECTORY).getString();
	}

	@Override
	public boolean containsKey(final String uid)
	{
		return this.loadCached(uid) != null;
	}

	@Override
	public ConfMat get(final String uid)
	{
		if (uid.equals(this.lastUID))
		{
			return this.lastCM;
		}
		else
		{
			return this.loadCached(uid);
		}
	}

	private ConfMat loadCached(final String uid)
	{
		this.lastUID = uid;
		// Clearing first means a miss or a failed read leaves the memo as uid to null, so a later
		// get for that uid returns null without trying the file again.
		this.lastCM = null;

		final File cacheFile = new File(this.cacheDir + this.cachePrefix(uid) + "/" + uid + ".cmat");
		try
		{
			this.lastCM = (ConfMat) Serializer.loadObject(cacheFile.getPath());
			return this.lastCM;
		}
		catch (ClassNotFoundException | IOException e)
		{
			// A missing file is a plain cache miss and returns null; any other read or class error
			// is logged and rethrown unchecked.
			if (e instanceof FileNotFoundException)
			{
				return null;
			}
			else
			{
				com.belmezo.misc.logging.Logger2.forTag(this.getClass().getName()).logThrowable(com.belmezo.misc.logging.Logger2.ERROR,
						"could not load ConfMat" + cacheFile.getAbsolutePath() + "; reason: " + e.getMessage(), e);
				throw new RuntimeException(e);
			}
		}
	}

	@Override
	public void put(final String uid, final ConfMat confMat)
	{
		// Resetting the memo makes the next get read from disk, which matters when the memo holds
		// null from an earlier miss for this uid.
		this.lastUID = "";
		final File cacheFile = new File(this.cacheDir + this.cachePrefix(uid) + "/" + uid + ".cmat");
		final File parentDir = cacheFile.getParentFile();
		if (!parentDir.exists())
		{
			parentDir.mkdirs();
		}
		// An existing file is kept as it is, so a second put for the same uid never replaces the
		// stored ConfMat.
		if (cacheFile.exists())
		{
			return;
		}
		final CharMap<Integer> charmap = confMat.getCharMap();
		try
		{
			// The char map is set to null only for the write; finally puts it back on the caller's
			// object even when the write throws.
			confMat.setCharMap(null);
			Serializer.writeFile(confMat, cacheFile);
		}
		catch (final IOException e)
		{
			com.belmezo.misc.logging.Logger2.forTag(this.getClass().getName()).logThrowable(com.belmezo.misc.logging.Logger2.ERROR,
					"could not save ConfMat for caching; reason: " + e.getMessage(), e);
		}
		finally
		{
			confMat.setCharMap(charmap);
		}
	}

	@Override
	public void clear()
	{
		// never clear this cache
	}

	/**
	 * Builds a four-digit directory prefix from the product of the first three characters of the uid,
	 * falling back to "0000".
	 */
	private String cachePrefix(final String uid)
	{
		// Multiplies the first three char codes and keeps the product's first four digits: "abc"
		// gives 97 * 98 * 99 = 941094, so "9410". A uid shorter than three chars, or a product
		// with fewer than four digits, throws and falls back to "0000".
		int pref = 1;
		try
		{
			for (int i = 0; i < 3; ++i)
			{
				pref *= uid.charAt(i);
			}
			return String.format("%04d", Integer.parseInt(String.valueOf(pref).substring(0, 4)));
		}
		catch (final Exception ex)
		{
			com.belmezo.misc.logging.Logger2.forTag(this.getClass().getName()).logThrowable(com.belmezo.misc.logging.Logger2.WARN,
					"exception while producing confmat cache prefix; reason: " + ex.getMessage(), ex);
		}
		return String.format("%04d", 0000);
	}
}
