/*
 * Keeps a cell's units in a list with a parallel list of role strings, so the unit at index i has
 * the role at index i, and the same unit may sit in several slots. addUnit, setUnit and removeUnit
 * keep both lists aligned and call checkIn/checkOut on the units involved. The plain getters
 * return deduplicated copies in first-occurrence order, filtered by NetUnit type or visibility.
 * Connection helpers forward to the trainable units, and addPeepholes wires every State unit into
 * gate units according to their roles. copy duplicates the cell by deep copy, and subclasses
 * supply getInstance and getInfo.
 */
package de.nortetro.sprnn;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.util.Serializer;

import de.nortetro.sprnn.act.SActStd;
import de.nortetro.sprnn.conv.filter.FilterAbstract;
import de.nortetro.sprnn.unit.NetUnit;
import de.nortetro.sprnn.unit.SUnitDft;
import de.nortetro.sprnn.unit.SUnitDftSharePeepholes;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * SCellAbstract mainly is used like a container of Units, each stored with
 * its function (see UNIT_*).
 */

public abstract class SCellAbstract implements Serializable
{

	/**
	 * Role names stored in Functions; addPeepholes selects peephole wiring by comparing against
	 * these strings.
	 */
	public static final String UNIT_State = "State";
	public static final String UNIT_NG = "NG";
	public static final String UNIT_NG0 = "NG0";
	public static final String UNIT_NG1 = "NG1";
	public static final String UNIT_OG = "OG";
	public static final String UNIT_OUT = "OUT";
	public static final String UNIT_SG = "SG";
	public static final String UNIT_FG = "FG";
	public static final String UNIT_FG1 = "FG1";
	public static final String UNIT_FG2 = "FG2";
	public static final String UNIT_LG = "LG";
	public static final String UNIT_IG = "IG";
	public static final String UNIT_IN = "IN";
	private static final long serialVersionUID = 1L;
	/**
	 * Units and Functions must always be changed together at the same index; every lookup by role
	 * or by unit depends on this alignment.
	 */
	private ArrayList<SUnitAbstract> Units = new ArrayList<SUnitAbstract>(1);
	private ArrayList<String> Functions = new ArrayList<String>(1);
	/**
	 * Transient, so it is not kept by Java serialization; init pushes it down to every unit.
	 */
	protected transient SLayer MemberOfLayer = null;
	public int IndexOfLayer = -1;
	public String type;
	public boolean hasPeepholes = false;

	protected SCellAbstract()
	{
		this.setType("");
	}

	protected SCellAbstract(String detail)
	{
		this.setType(detail);
	}

	public final void setType(String detail)
	{
		// For example, a subclass named Foo with detail "x" gets type "Foo,x", and a null or empty
		// detail gives just "Foo".
		String className = this.getClass().getSimpleName();
		this.type = className + ((detail == null || detail.isEmpty()) ? "" : "," + detail);
	}

	public SLayer getMemberOfLayer()
	{
		return MemberOfLayer;
	}

	/**
	 * adds a unit to this cell with the given role.
	 *
	 * @param unit
	 * @param role
	 * @return the unit, which was added
	 */
	public SUnitAbstract addUnit(SUnitAbstract unit, String role)
	{
		// A null unit is logged and null is returned; neither list changes.
		if (unit == null)
		{
			Logger2.forTag(getClass().getName()).log(Logger2.ASSERT, this.toString() + ": Unit ist null, addUnit is ignored!");
			unit = null;
		} else
		{
			Units.add(unit);
			Functions.add(role);
			unit.checkIn(this);
		}
		return unit;
	}

	/**
	 * Removes the given Unit from the cell
	 *
	 * @param su
	 */
	public void removeUnit(SUnitAbstract su)
	{
		int index = Units.indexOf(su);
		// Loops because a unit can be registered under several roles. Each pass removes one
		// occurrence from both lists at the same index and calls checkOut once for it.
		while (index >= 0)
		{
			Functions.remove(index);
			Units.remove(index);
			index = Units.indexOf(su);
			su.checkOut(this);
		}
	}

	/**
	 * replaces the first unit with the given function by the given unit and
	 * redirects the weights pointing to the old unit
	 *
	 * @param replaceBy
	 * @param searchFor
	 * @return the new unit
	 */
	public SUnitAbstract setUnit(SUnitAbstract replaceBy, String searchFor)
	{
		// Only the first slot with the role is replaced, and that slot keeps its role string. A
		// missing role is logged and then raised as a RuntimeException.
		int index = Functions.indexOf(searchFor);
		if (index < 0)
		{
			Logger2.forTag(getClass().getName()).log(Logger2.ERROR, this.toString() + ": unit, which should be replaced, were not found. Command is Ignored.");
			throw new RuntimeException("unit, which should be replaced, were not found");
		}
		SUnitAbstract oldUnit = Units.get(index);
		oldUnit.checkOut(this);
		// Only the weights of units in this cell are redirected from the old unit to the new one.
		for (SUnitAbstract au : Units)
		{
			for (SWeight sw : au.getWeights())
			{
				if (sw.srcUnit == oldUnit)
				{
					sw.srcUnit = replaceBy;
				}
			}
		}
		Units.set(index, replaceBy);
		replaceBy.checkIn(this);
		return replaceBy;
	}

	public ArrayList<SUnitAbstract> getUnits()
	{
		// Drops repeated entries while keeping first-occurrence order; contains makes this
		// quadratic in the unit count.
		ArrayList<SUnitAbstract> ret = new ArrayList<SUnitAbstract>();
		for (SUnitAbstract su : Units)
		{
			if (!ret.contains(su))
			{
				ret.add(su);
			}
		}
		return ret;
	}

	/**
	 * Trainable means an instance of NetUnit; these are the units that receive connections in
	 * connect2U.
	 */
	public ArrayList<SUnitAbstract> getUnitsTrainable()
	{
		ArrayList<SUnitAbstract> ret = new ArrayList<SUnitAbstract>();
		for (SUnitAbstract su : Units)
		{
			if (su instanceof NetUnit)
			{
				if (!ret.contains(su))
				{
					ret.add(su);
				}
			}
		}
		return ret;
	}

	public ArrayList<SUnitAbstract> getUnitsVisable()
	{
		ArrayList<SUnitAbstract> ret = new ArrayList<SUnitAbstract>();
		for (SUnitAbstract su : Units)
		{
			if (su.isVisable)
			{
				if (!ret.contains(su))
				{
					ret.add(su);
				}
			}
		}
		return ret;
	}

	/**
	 * This is a shortcut function. Connects every visible Unit of the given
	 * celltype with this cell.
	 *
	 * @param scell - cellType to connect to
	 * @param ImpactY - Contextsize in Y to connect for this unit
	 * @param ImpactX - Contextsize in X to connect for this unit
	 */
	public void connect2C(SCellAbstract scell, int ImpactY, int ImpactX)
	{
		// Every visible unit of the other cell is connected to every trainable unit of this cell,
		// with the impact sizes passed through unchanged.
		ArrayList<SUnitAbstract> srcUnits = scell.getUnitsVisable();
		for (SUnitAbstract su : srcUnits)
		{
			this.connect2U(su, ImpactY, ImpactX);
		}
	}

	public void connect2U(SUnitAbstract su, int ImpactY, int ImpactX)
	{
		// eigene Units
		for (SUnitAbstract us : getUnitsTrainable())
		{
			us.connect2U(su, ImpactY, ImpactX);
		}
	}

	public void clearPhysStruct()
	{
		// Walks the raw list, so a unit stored twice is checked out twice; the lists themselves
		// are left intact.
		for (SUnitAbstract u : Units)
		{
			u.checkOut(this);
		}
	}

	public void init()
	{
		// Each unit gets the cell's layer before its own init runs, and is then checked in again.
		// A unit stored twice goes through this twice.
		for (SUnitAbstract au : Units)
		{
			au.MemberOfLayer = this.MemberOfLayer;
			au.init();
			au.checkIn(this);
		}
	}

	public String getFunction(SUnitAbstract unit)
	{
		// Returns the role of the unit's first occurrence, or null if the unit is not in this
		// cell.
		int index = Units.indexOf(unit);
		return (index >= 0 && index < Functions.size()) ? Functions.get(index) : null;
	}

	protected SUnitAbstract getUnit(String role)
	{
		// A role registered more than once makes a single-unit lookup ambiguous, so it throws; a
		// missing role returns null.
		int index = Functions.indexOf(role);
		int lastIdx = Functions.lastIndexOf(role);
		if (index != lastIdx)
		{
			throw new RuntimeException("function '" + role + "' exists more than one time in the cell (index " + index + " and " + lastIdx + ".");
		}
		return (index >= 0 && index < Functions.size()) ? Units.get(index) : null;
	}

	public List<SUnitAbstract> getUnits(String role)
	{
		// Unlike getUnits(), keeps duplicates and list order, because it scans the raw parallel
		// lists.
		List<SUnitAbstract> ret = new ArrayList<SUnitAbstract>();
		for (int i = 0; i < Functions.size(); i++)
		{
			if (Functions.get(i).equals(role))
			{
				ret.add(Units.get(i));
			}
		}
		return ret;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder(this.type);
		sb.append(":[");
		for (int i = 0; i < Units.size(); i++)
		{
			sb.append(Functions.get(i)).append("=").append(Units.get(i).indexOfLayer).append(";");
		}
		// Drops the trailing ";", so two units give something like "Type:[State=3;IG=4]".
		sb.deleteCharAt(sb.length() - 1).append("]");
		return sb.toString();

	}

	public void removeConnections2Cell(SCellAbstract cell2remove)
	{
		// Forwards to each distinct unit, so a unit stored under two roles is processed once.
		for (SUnitAbstract unit : this.getUnits())
		{
			unit.removeConnections2Cell(cell2remove);
		}

	}

	public void removeConnections2Unit(SUnitAbstract unit2remove)
	{
		for (SUnitAbstract unit : this.getUnits())
		{
			unit.removeConnections2Unit(unit2remove);
		}
	}

	public void removeConnections2Unit(SUnitAbstract unit2remove, double prob)
	{
		for (SUnitAbstract unit : this.getUnits())
		{
			unit.removeConnections2Unit(unit2remove, prob);
		}
	}

	public SCellAbstract copy()
	{
		SCellAbstract copy = null;
		try
		{
			// An IOException is logged and null is returned, so callers must handle a null copy.
			copy = (SCellAbstract) Serializer.deepCopy(this);
		} catch (IOException ex)
		{
			Logger2.forTag(SCellAbstract.class.getName()).logThrowable(Logger2.ERROR, "copy cell is not possible for this cell, check serializable", ex);
		}
		return copy;
	}

	public abstract SCellAbstract getInstance();

	/**
	 * Add the peephole connections to this SCellAbstract.
	 *
	 * @return this cell for further operation
	 */
	public SCellAbstract addPeepholes()
	{
		// The type becomes the simple class name plus "_P", replacing any detail set earlier.
		this.type = this.getClass().getSimpleName() + "_P";
		this.hasPeepholes = true;
		ArrayList<SUnitAbstract> states = new ArrayList<SUnitAbstract>();
		for (SUnitAbstract unit : this.getUnits())
		{
			if (this.getFunction(unit).equals(UNIT_State))
			{
				states.add(unit);
			}
		}
		// Gate roles IG, LG, FG and SG get two connections per State unit, with impacts (1,0) and
		// (0,1). FG1 gets only (1,0), FG2 only (0,1), and OG/NG/NG0/NG1 get (0,0). IN gets
		// nothing, and any other role on an SUnitDft throws; units that are not SUnitDft with
		// other roles are left unchanged.
		for (SUnitAbstract unit : this.getUnits())
		{
			if (this.getFunction(unit).equals(UNIT_IG)
					|| this.getFunction(unit).equals(UNIT_LG)
					|| this.getFunction(unit).equals(UNIT_FG)
					|| this.getFunction(unit).equals(UNIT_SG))
			{
				// peephole weights are put in front of the existing weights
				ArrayList<SWeight> weights = new ArrayList<SWeight>(unit.getWeights());
				// The existing weights were copied before clearing, so appending them after the
				// new connections restores them behind the peephole weights.
				unit.getWeights().clear();
				if (unit instanceof SUnitDftSharePeepholes)
				{
					((SUnitDftSharePeepholes) unit).setHasPeepholes(true);
				}
				for (SUnitAbstract state : states)
				{
					unit.connect2U(state, 1, 0);
					unit.connect2U(state, 0, 1);
				}
				unit.getWeights().addAll(weights);
			} else if (this.getFunction(unit).equals(UNIT_FG1))
			{
				for (SUnitAbstract state : states)
				{
					unit.connect2U(state, 1, 0);
				}

			} else if (this.getFunction(unit).equals(UNIT_FG2))
			{
				for (SUnitAbstract state : states)
				{
					unit.connect2U(state, 0, 1);
				}
			} else if (this.getFunction(unit).equals(UNIT_OG)
					|| this.getFunction(unit).equals(UNIT_NG)
					|| this.getFunction(unit).equals(UNIT_NG0)
					|| this.getFunction(unit).equals(UNIT_NG1))
			{
				for (SUnitAbstract state : states)
				{
					unit.connect2U(state, 0, 0);
				}
			} else if (this.getFunction(unit).equals(UNIT_IN))
			{
				// input units get no peepholes
			} else if (unit instanceof SUnitDft)
			{
				throw new RuntimeException("Unit is a UnitDft and not from a known Type (see SCellAbstract.UNIT_* [" + unit.toString() + "]");
			}
		}
		return this;
	}

	void copyWRef(SCellAbstract cell)
	{
		// Pairs distinct units by position in first-occurrence order, so both cells must have been
		// built with units in the same order; different counts throw.
		ArrayList<SUnitAbstract> units = cell.getUnits();
		ArrayList<SUnitAbstract> ownUnits = this.getUnits();
		if (units.size() == ownUnits.size())
		{
			for (int i = 0; i < units.size(); i++)
			{
				ownUnits.get(i).copyWRef(units.get(i));
			}
		} else
		{
			throw new RuntimeException("Cell not compareable: different Unitnumbers");
		}
	}

	protected String getInfo(SCellAbstract testCell, Object... params)
	{
		StringBuilder sb = new StringBuilder();
		// Builds "ClassName(p0,p1,...)", where activation, unit and filter parameters appear by
		// simple class name and others by toString. For example, params (3, a unit) give
		// "ClassName(3,UnitClassName)", and no params give just the class name.
		sb.append(testCell.getClass().getSimpleName());
		if (params.length == 0)
		{
			return sb.toString();
		}
		sb.append("(");
		if (params[0] instanceof SActStd || params[0] instanceof SUnitAbstract || params[0] instanceof FilterAbstract)
		{
			sb.append(params[0].getClass().getSimpleName());
		} else
		{
			sb.append(params[0].toString());
		}
		for (int i = 1; i < params.length; i++)
		{
			if (params[i] instanceof SActStd || params[i] instanceof SUnitAbstract || params[i] instanceof FilterAbstract)
			{
				sb.append(",").append(params[i].getClass().getSimpleName());
			} else
			{
				sb.append(",").append(params[i].toString());
			}
		}
		sb.append(")");
		return sb.toString();
	}

	public abstract String getInfo();
}
