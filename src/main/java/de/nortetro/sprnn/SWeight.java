/*
 * One connection into a unit: it holds the source unit, a weight type with the y/x shifts, and the
 * weight value. The variance field is transient and is not serialised.
 */
package de.nortetro.sprnn;

import java.io.Serializable;

/**
 * represents one weight connection from a source unit.
 * it also gets a reference for a weight type
 */
public class SWeight implements Serializable {

	private static final long serialVersionUID = 1L;
	public SUnitAbstract srcUnit=null;
	public SWeightType weightType=null;
	public double value=0;
	
	public transient double variance=0;
	
	public SWeight(SUnitAbstract SrcUnit,SWeightType weightType) {
		super();
		this.srcUnit = SrcUnit;
		this.weightType = weightType;
	}
	
	public SWeight(SUnitAbstract SrcUnit,int shiftY,int shiftX) {
		this(SrcUnit,new SWeightType(null,shiftY,shiftX));
	}
	


	/**
	 * The copy shares the source unit and pm but gets its own weight type with the same shifts;
	 * value is copied, variance is not.
	 */
	public SWeight cpy() {
		SWeight result= new SWeight(srcUnit,weightType.shiftY,weightType.shiftX);
		result.weightType.pm=weightType.pm;
		result.value=value;
		return result;
	}
	
	/**
	 * An SUnitAbstract argument counts as equal when it is the source unit; otherwise the shifts
	 * and source identity must match, while pm is not compared.
	 */
	public boolean equals(Object o) {
		if (o == null) return false;
		if (!(o instanceof SWeight)&&(o instanceof SUnitAbstract)) {
			return this.srcUnit==(SUnitAbstract)o;
		} else {
		SWeight W2= (SWeight)o;
			return (W2.weightType.shiftX==this.weightType.shiftX&&W2.weightType.shiftY==this.weightType.shiftY&&(W2.srcUnit==this.srcUnit));
		}
	}
	
	public void init(){
		weightType.init();
	}

	public String toString() {
		StringBuilder res=new StringBuilder();
		res.append("[");
		// The value always prints with five decimals; shifts and source indices are added only
		// when a source unit exists.
		res.append("value=").append(String.format("%.5f", value));
		if (srcUnit != null) {
			res.append(",shifty=").append(weightType.shiftY);	
			res.append(",shiftx=").append(weightType.shiftX);
			if (srcUnit.MemberOfLayer != null) res.append(",srcLayer=").append(srcUnit.MemberOfLayer.indexOfNet);
			res.append(",srcUnit=").append(srcUnit.indexOfLayer);
		}
		res.append("]");
		return res.toString();
	}
}
