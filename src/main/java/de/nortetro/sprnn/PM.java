/*
 * Maps a grid position from a destination layer into a source layer's grid, shifts it, and tests
 * whether the result lies inside the source layer. The position is scaled by the ratio of the two
 * layers' shrink factors and anchored by direction. setParam must run first to fix the direction,
 * the ratio and srcLayer. calcSize then copies the bounds, and setPosition stores the base Y/X.
 * calcYX or getShiftPos is then called per shift, and both write their result into the shared
 * YY/XX fields.
 */
package de.nortetro.sprnn;

import java.io.Serializable;

public class PM implements Serializable
{

	private static final long serialVersionUID = 1L;
	public int dirX;
	public int dirY;
	public double sampleX;
	public double sampleY;
	public int X;
	public int Y;
	public int XX;
	public int YY;
	protected int sizeX;
	protected int sizeY;
	public SLayer srcLayer;
	protected boolean isCollapsed = false;

	/**
	 * A collapsed source layer sets sampleY to 0, and setPosition then pins Y to 0. The method
	 * returns this so calls can be chained.
	 */
	public PM setParam(int dirY, int dirX, SLayer srcLayer, SLayer dstLayer)
	{
		this.dirY = dirY;
		this.dirX = dirX;
		this.isCollapsed = srcLayer.isCollapsed;
		if (this.isCollapsed)
		{
			this.sampleY = 0;
		} else
		{
			this.sampleY = (double) dstLayer.shrinkY / (double) srcLayer.shrinkY;
		}
		this.sampleX = (double) dstLayer.shrinkX / (double) srcLayer.shrinkX;
		this.srcLayer = srcLayer;
		return this;
	}

	public void setPosition(int Y, int X)
	{
		if (this.isCollapsed)
		{
			this.Y = 0;
		} else
		{
			// A positive direction picks the last source cell of the scaled block, otherwise the
			// first. For example, with sampleY=2 and Y=3, dirY>0 gives round(6+2-1)=7 and dirY<=0
			// gives 6.
			this.Y = (int) Math.round(this.dirY > 0 ? this.sampleY * Y + this.sampleY - 1 : this.sampleY * Y);
		}
		this.X = (int) Math.round(this.dirX > 0 ? this.sampleX * X + this.sampleX - 1 : this.sampleX * X);
	}

	public boolean calcYX(int shiftY, int shiftX)
	{
		// A positive direction subtracts the shift and any other direction adds it. Until calcSize
		// has run, sizeY/sizeX are 0 and the test is false for every shift.
		this.YY = this.dirY > 0 ? (this.Y - shiftY) : (this.Y + shiftY);
		this.XX = this.dirX > 0 ? (this.X - shiftX) : (this.X + shiftX);
		if (this.YY >= 0 && this.YY < this.sizeY && this.XX >= 0 && this.XX < this.sizeX)
		{
			return true;
		}
		return false;
	}

	public int[] getShiftPos(int shiftY, int shiftX)
	{
		// Same computation and bounds test as calcYX, but it returns a fresh {YY, XX} array, or
		// null when the point falls outside the source layer.
		this.YY = this.dirY > 0 ? (this.Y - shiftY) : (this.Y + shiftY);
		this.XX = this.dirX > 0 ? (this.X - shiftX) : (this.X + shiftX);
		if (this.YY >= 0 && this.YY < this.sizeY && this.XX >= 0 && this.XX < this.sizeX)
		{
			return new int[]
			{
				this.YY,
				this.XX
			};
		}
		return null;
	}

	/**
	 * Is called to calculate the size of the calculation-field for this PM.
	 *
	 * The size is taken from the source layer.
	 */
	public void calcSize()
	{
		this.sizeY = this.srcLayer.sizeY;
		this.sizeX = this.srcLayer.sizeX;
	}

	public int[] getSize()
	{
		return new int[]
		{
			this.sizeY,
			this.sizeX
		};
	}

	@Override
	public boolean equals(Object obj)
	{
		// Compares base position, direction and the identity of the source layer, but not the
		// sample ratios or sizes.
		boolean equ = (obj instanceof PM);
		if (equ)
		{
			PM pOther = (PM) obj;
			equ &= pOther.X == this.X;
			equ &= pOther.Y == this.Y;
			equ &= pOther.dirX == this.dirX;
			equ &= pOther.dirY == this.dirY;
			equ &= pOther.srcLayer == this.srcLayer;
		}
		return equ;
	}

	@Override
	public String toString()
	{
		final StringBuilder sb = new StringBuilder();
		sb.append("PM:[");
		// Dereferences srcLayer, so setParam must have been called before printing.
		sb.append("srcLayer=").append(srcLayer.indexOfNet).append(";");
		sb.append("Size=(").append(sizeY).append(",").append(sizeX).append(");");
		sb.append("Dir=(").append(dirY).append(",").append(dirX).append(");");
		sb.append("sample=(").append(sampleY).append(",").append(sampleX).append(")");
		sb.append("]");
		return sb.toString();
	}

}
