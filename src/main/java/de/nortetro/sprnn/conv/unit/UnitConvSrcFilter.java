package de.nortetro.sprnn.conv.unit;

import de.nortetro.sprnn.RandomDistribution;
import de.nortetro.sprnn.conv.UnitConvSrcAbstract;
import de.nortetro.sprnn.conv.filter.FilterAbstract;
import de.nortetro.sprnn.unit.NetUnit;

/**
 * eine berechnungseinheit fuer die faltung.
 */
public class UnitConvSrcFilter extends UnitConvSrcAbstract implements NetUnit {
	private static final long serialVersionUID = 1L;

	private FilterAbstract filter;

	/**
	 * instanziere eine einheit.
	 *
	 * @param filter
	 *            bei erstellung uebergebener filter darf nicht null sein.
	 */
	public UnitConvSrcFilter(boolean sharePhysStruct, FilterAbstract filter) {
		super(sharePhysStruct);
		// Null is rejected here so that later calls can use the filter without checks.
		if (null == filter)
			throw new NullPointerException("filtercomponent is null");
		this.filter = filter;
	}

	@Override
	public void initWeights(RandomDistribution rnd) {
		// gewichte initialisieren
		filter.initWeights(rnd);
		// geteilte werte einsetzen
		filter.copyValues2Unit(this);
	}

}
