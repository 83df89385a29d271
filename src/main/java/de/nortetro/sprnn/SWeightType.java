/*
 * Shift offsets of a connection plus a transient PM and cached source positions. Only the shifts
 * are serialised, so pm must be set again before calcSrcPos.
 */
package de.nortetro.sprnn;

import java.io.Serializable;

public class SWeightType implements Serializable {
	
	private static final long serialVersionUID = 1L;
	public int shiftY=0;
	public int shiftX=0;
	public transient PM pm;
	public transient int[] srcPos;

	protected SWeightType(PM thePM) {
		super();
		pm=thePM;
	}
	
	public SWeightType(PM thePM,int shiftY,int shiftX) {
		this(thePM);
		this.shiftY=shiftY;
		this.shiftX=shiftX;
	}
	
	public boolean equals(Object o) {
		if(o==null||this.getClass()!=o.getClass()) return false;
		SWeightType W2= (SWeightType)o;
		return (W2.shiftX==this.shiftX&&W2.shiftY==this.shiftY&&this.pm.equals(W2.pm));
 
	}
	
	public String toString() {
		return "shifts=["+this.shiftY+";"+this.shiftX+"];pm="+pm;
	}
	
	void init(){	}

	/**
	 * Caches the positions pm reports for these shifts; pm must not be null.
	 */
	public void calcSrcPos() {
		this.srcPos=this.pm.getShiftPos(this.shiftY, this.shiftX);
	}
}
