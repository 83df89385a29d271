package de.nortetro.sprnn.cell;

import de.nortetro.sprnn.SCellAbstract;
import de.nortetro.sprnn.SUnitAbstract;
import de.nortetro.sprnn.unit.SUnitAbstractWithAF;

/**
 * The default cell: a single unit in the role UNIT_OUT.
 */
public class CellDft extends SCellAbstract {

	private static final long serialVersionUID = 1L;

	private final SUnitAbstract unit;

	public CellDft(SUnitAbstract unit) {
		super();
		this.unit = unit;
		addUnit(unit, UNIT_OUT);
	}

	/**
	 * A new cell holding a copy of this cell's unit.
	 */
	@Override
	public SCellAbstract getInstance() {
		return new CellDft(unit.copy());
	}

	/**
	 * "CellDft(activation)" for a unit with an activation function, else "CellDft(unit class)",
	 * as read by the network converter.
	 */
	@Override
	public String getInfo() {
		if (unit instanceof SUnitAbstractWithAF) {
			return getInfo(this, ((SUnitAbstractWithAF) unit).getActFct());
		}
		return getInfo(this, unit);
	}
}
