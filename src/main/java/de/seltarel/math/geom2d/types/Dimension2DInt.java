package de.seltarel.math.geom2d.types;

import java.io.Serializable;

/**
 * fast rect int properties
 */
public class Dimension2DInt implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * width of rect
	 */
	public int w;

	/**
	 * height of rect
	 */
	public int h;

	/**
	 * ctor
	 */
	public Dimension2DInt() {
		this(0, 0);
	}

	/**
	 * copy ctor
	 * 
	 * @param d
	 */
	public Dimension2DInt(final Dimension2DInt d) {
		// A null argument throws NullPointerException here.
		this(d.w, d.h);
	}

	/**
	 * set height and width
	 * 
	 * @param w
	 * @param h
	 */
	public Dimension2DInt(final int w, final int h) {
		this.w = w;
		this.h = h;
	}

	/**
	 * return copy of this dimension, that can be modified safely
	 * 
	 * @return new,modifiable copy of this dimension
	 */
	public Dimension2DInt getSize() {
		return new Dimension2DInt(w, h);
	}

	/**
	 * return width of rect
	 * 
	 * @return getWidth
	 */
	public int getWidth() {
		return w;
	}

	/**
	 * return height of dimension
	 * 
	 * @return
	 */
	public int getHeight() {
		return h;
	}

	public void setSize(final Dimension2DInt d) {
		setSize(d.w, d.h);
	}

	public void setSize(final int w, final int h) {
		this.w = w;
		this.h = h;
	}

	@Override
	public int hashCode() {
		int hash = 7;
		// The multiplier keeps order significant: (1,2) hashes to 31490 but (2,1) to 31558.
		hash = 67 * hash + this.w;
		hash = 67 * hash + this.h;
		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		// Exact class match, so an instance of a subclass never equals a plain Dimension2DInt,
		// keeping equals symmetric.
		if (getClass() != obj.getClass()) {
			return false;
		}
		final Dimension2DInt other = (Dimension2DInt) obj;
		if (this.w != other.w) {
			return false;
		}
		if (this.h != other.h) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return "Dimension2DInt{" + "w=" + w + ", h=" + h + '}';
	}

	/**
	 * switch height/width
	 */
	public void transpose() {
		// Width is held here because the next line overwrites it.
		final int temp = w;
		w = h;
		h = temp;
	}

	

}
