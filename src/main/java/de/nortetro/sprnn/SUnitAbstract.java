/*
 * Base for a unit that owns its incoming weights, records the cells and the layer it belongs to,
 * and carries indices used for ordering and printing. Subclasses supply the forward pass, error
 * calculation and weight change. Here the base adds connecting and removing weights, an
 * update-order check across cells, lazily created TrainMode handling, and copying by deep
 * serialisation. Cell membership, layer and mode handler are transient, so init (or checkIn and
 * the mode methods) must restore them before use.
 */
package de.nortetro.sprnn;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.types.IModeHandler;
import com.belmezo.misc.types.ModeHandlerDefault;
import com.belmezo.misc.util.Serializer;

import de.nortetro.sprnn.unit.SUnitDft;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

public abstract class SUnitAbstract implements IModeHandler,Serializable, Comparable<SUnitAbstract>{
	private static final long serialVersionUID = 1L;
	/**
	 * Incoming connections; connect2U keeps it free of duplicates by SWeight.equals, that is the
	 * same source unit with the same shifts.
	 */
	protected ArrayList <SWeight> Weights=new ArrayList<SWeight>(1);
	/**
	 * Transient, so it is null after deserialisation until init or checkIn recreates it; checkOut
	 * and toString tolerate null.
	 */
	private transient ArrayList<SCellAbstract> memberOfCells=new ArrayList<SCellAbstract>(1);
	protected transient SLayer MemberOfLayer=null;

	/**
	 * Created on first use by init or any mode method, since as a transient field it is null after
	 * deserialisation.
	 */
	private transient ModeHandlerDefault modeHandler;
	
	/**
	 * -1 marks an unassigned index; compareTo orders units by indexOfNet and then by indexOfLayer.
	 */
	public int indexOfNet=-1;
	public int indexOfLayer=-1;
	public boolean isVisable=true;
	
	public void setSize(int width, int heigth) {}

	public SUnitAbstract(boolean isVisable) {
		super();
		this.isVisable=isVisable;
	}
	
	public void removeWeight(SWeight w){
		Weights.remove(w);
	}
	
	public void removeWeights(){
		Weights.clear();
	}
	
	/**
	 * A second call with the same source unit and the same shifts adds nothing and returns false.
	 */
	public boolean connect2U(SUnitAbstract SrcUnit, int shiftY,int shiftX) {
		SWeight newWeight=new SWeight(SrcUnit,shiftY,shiftX);
		if(!this.Weights.contains(newWeight)){
			this.Weights.add(newWeight);
			return true;
		}
		return false;
	}
	
	/**
	 * Requires membership in at least one cell. In every cell that contains this unit, the source
	 * must sit at a lower index, so it is updated first. Example: this at index 2 with the source
	 * at 3 throws, while the source at 1 passes. A source missing from a cell gives index -1 and
	 * passes. The connection is then made with zero shifts.
	 */
	public boolean connect2U(SUnitAbstract SrcUnit) {
		if (memberOfCells.isEmpty()) {
			throw new RuntimeException("unit have to be Member of a Cell. Add it by using cell.addUnit(sUnit)");
		} else {
			for (SCellAbstract sc:memberOfCells) {
				int upDateUnit = sc.getUnits().indexOf(SrcUnit);
				int updateThis = sc.getUnits().indexOf(this);
				if (updateThis>=0 && upDateUnit >= updateThis) {
					throw new RuntimeException("source will be updated later than this unit");
				} 
			}
		}
		return connect2U(SrcUnit,0,0);
	}
	
	abstract public void initWeights(RandomDistribution rnd);
	
	abstract public void update(double[][][] actu);
	abstract public void updateBoth(double[][][] actu, double[][][] inactu_dw);
	abstract public void updateDw(double[][][] actu, double[][][] actu_dw);
	
	abstract public void calcError(double[][][] derrnew, double[][][] dw);
	abstract public void calcErrorBoth(double[][][] derrnew, double[][][] inderr, double[][][]dw, double[][][] indw);
	abstract public void calcErrorDw(double[][][] derrnew, double[][][] inderr, double[][][]dw, double[][][] indw);
	
	abstract public void changeWeights(STrainer trainer);
	abstract public void copyWRef(SUnitAbstract sUnit);
	abstract public void initPhysStruct();
	public void clearPhysStruct(){};
	abstract public void savePhysStruct();

	/**
	 * Restores what deserialisation leaves null and lets each weight initialise its weight type.
	 */
	public void init() {
		if (modeHandler==null) {
			modeHandler=new ModeHandlerDefault(TrainMode.class);
		}
		for(SWeight wei:Weights){
			wei.init();
		}
		if (memberOfCells == null) {
			memberOfCells= new ArrayList<SCellAbstract>();
		}
	}
	

	/**
	 * Matches source units by identity; n is decremented after a removal so the element shifted
	 * into slot n is not skipped.
	 */
	public void removeConnections2Unit(SUnitAbstract RemUnit) {
		for(int n=0;n<this.Weights.size();n++){
			if(this.Weights.get(n).srcUnit==RemUnit){
				this.Weights.remove(n);n--;
			}
		}
	}
	
	public void removeConnections2Unit(SUnitAbstract RemUnit,double rate) {
		for(int n=0;n<this.Weights.size();n++){
			if(this.Weights.get(n).srcUnit==RemUnit){
				this.Weights.remove(n);n--;
			}
		}
	}

	/**
	 * Returns the live list, so changes by the caller alter this unit's connections.
	 */
	public ArrayList<SWeight> getWeights() {
		return this.Weights;
	}
	
	public void checkOut(SCellAbstract cell) {
		if (this.memberOfCells!=null) {
			this.memberOfCells.remove(cell);
		}
	}
	public void checkIn(SCellAbstract cell) {
		if (this.memberOfCells==null) {
			this.memberOfCells= new ArrayList<SCellAbstract>();
		}
		this.memberOfCells.add(cell);
		
	}
	
	public ArrayList<SCellAbstract>getMemberOfCells(){return memberOfCells; };
	public SLayer getMemberOfLayer(){return MemberOfLayer; };

	/**
	 * An IOException from the serialisation copy is logged and rethrown as an unchecked exception.
	 */
	public SUnitAbstract copy() {
		try {
			return (SUnitAbstract) Serializer.deepCopy(this);
		} catch (IOException ex) {
			Logger2.forTag(SCellAbstract.class.getName()).logThrowable(Logger2.ASSERT, "copy cell is not possible for this cell, check serializable", ex);
			throw new RuntimeException(ex);
		}
	}

	@Override
	public void activateModes(Enum... modes) {
		if (this.modeHandler==null) {
			this.modeHandler = new ModeHandlerDefault(TrainMode.class);
		}
		this.modeHandler.activateModes(modes);
		
	}

	@Override
	public void deactivateModes(Enum... modes) {
		if (this.modeHandler==null) {
			this.modeHandler = new ModeHandlerDefault(TrainMode.class);
		}
		this.modeHandler.deactivateModes(modes);
	}

	@Override
	public void changeActiveModes(boolean active, Enum... modes) {
		if (this.modeHandler==null) {
			this.modeHandler = new ModeHandlerDefault(TrainMode.class);
		}
		this.modeHandler.changeActiveModes(active, modes);
	}

	@Override
	public void setModes(Enum... modes) {
		if (this.modeHandler==null) {
			this.modeHandler = new ModeHandlerDefault(TrainMode.class);
		}
		this.modeHandler.setModes(modes);
	}

	@Override
	public boolean isModeActive(Enum mode) {
		if (this.modeHandler==null) {
			this.modeHandler = new ModeHandlerDefault(TrainMode.class);
		}
		return this.modeHandler.isModeActive(mode);
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder(this.getClass().getSimpleName()+"("+this.indexOfNet+"):");
		builder.append("MemberOf[");		
		if (this.memberOfCells!=null) {
			for(SCellAbstract cell:this.memberOfCells) {
				builder.append(cell.type).append("(").append(cell.getFunction(this)).append(");");
			}
		}
		if (builder.charAt(builder.length()-1)==';') {
			builder.deleteCharAt(builder.length()-1);
		}
		builder.append("]");
		if (this instanceof SUnitDft) {
			builder.append("SrcLayer[");
			ArrayList<SLayer> layer= new ArrayList<SLayer>();
			for(SWeight w:this.Weights){
				if (!layer.contains(w.srcUnit.MemberOfLayer)) {
					layer.add(w.srcUnit.MemberOfLayer);
				}
			}
			for(SLayer l:layer){
				if (l==null) {
					builder.append("null;");
				} else {
					builder.append(l.indexOfNet).append(";");
				}
			}
			// No weights means no source layers, which is printed as null.
			if (layer.isEmpty()) {
				builder.append("null;");
			}
		} else {
			builder.append("SrcUnit[");
			for(SWeight w:this.Weights){
				builder.append(w.srcUnit.indexOfLayer).append(";");
			}
			
		}
		if (builder.charAt(builder.length()-1)==';') {
			builder.deleteCharAt(builder.length()-1);
		}
		builder.append("]");
		return builder.toString();
	}
	
	@Override
	public int compareTo(SUnitAbstract other) {
		int res=Integer.compare(indexOfNet,other.indexOfNet);
		if (res==0) {
			res=Integer.compare(indexOfLayer,other.indexOfLayer);
		}
		return res;
	}

	/**
	 * Drops every weight whose source is any unit of the given cell, matching each by identity.
	 */
	void removeConnections2Cell(SCellAbstract cell) {
		for (SUnitAbstract sU:cell.getUnits()) {
			this.removeConnections2Unit(sU);
		}	
	}
	
}
