package de.nortetro.sprnn.conv.unit;

import de.nortetro.sprnn.RandomDistribution;
import de.nortetro.sprnn.conv.UnitConvSrcAbstract;

import java.lang.reflect.Array;

/**
 * eine rezeptive feldberechnungseinheit.
 */
public class UnitConvSrcField extends UnitConvSrcAbstract {
	private int sizeX;
	private int sizeY;
	private double radius;
	private final boolean withradius;
	private int noW;
	private static final long serialVersionUID = 1L;

	/**
	 * konstruktor fuer ein rezeptionfeld setzt es als kreis mit dem radius um
	 * den aktuellen punkt auf. es kann auch nur einen teilradius geben.
	 *
	 * @param sharePhysStruct
	 *            gemeinsame physikalische struktur
	 * @param radius
	 *            der radius
	 */
	public UnitConvSrcField(boolean sharePhysStruct, double radius) {
		super(sharePhysStruct);
		this.radius = radius;
		this.withradius = true;
	}

	/**
	 * ein rezeptions feld, welches als rechteck aufgesetzt wird. der
	 * rezeptionspunkt in der mitte.
	 *
	 * @param sharePhysStruct
	 *            gemeinsame physikalische struktur
	 * @param sizey
	 *            y-ausdehnung
	 * @param sizex
	 *            x-ausdehnung
	 */
	public UnitConvSrcField(boolean sharePhysStruct, int sizey, int sizex) {
		super(sharePhysStruct);
		this.sizeY = sizey;
		this.sizeX = sizex;
		this.withradius = false;
	}

	@Override
	public void initWeights(RandomDistribution rnd) {
		if (withradius) {
			// mitte der matrix
			convMiddleX = (int) Math.ceil(radius);
			convMiddleY = (int) Math.ceil(radius);
			// A whole-number radius sets the size to 2r+1, so r = 2 gives a 5x5 matrix with
			// its centre at 2. Otherwise the size is 2*ceil(r)+1.
			if (!(radius - ((int) radius) > 0)) {
				convSizeX = ((int) (1 + (Math.round(radius) * 2)));
				convSizeY = ((int) (1 + (Math.round(radius) * 2)));
			} else {
				convSizeX = 1 + 2 * convMiddleX;
				convSizeY = 1 + 2 * convMiddleY;
			}
			convCoeffs = (double[][]) Array.newInstance(double.class, convSizeY, convSizeX);
			convEndX = new int[convSizeY];
			convStartX = new int[convSizeY];
			// grenzen resetzen
			for (int i = 0; i < convStartX.length; i++) {
				// Starts each row at convSizeX so that min() finds the first cell inside the
				// circle. A row with no such cell keeps start = convSizeX and end = 0, which makes
				// an empty range.
				convStartX[i] = convSizeX;
			}
			// im gesamten raum abtasten ob innerhalb des radius
			for (int y = 0; y < convCoeffs.length; y++) {
				for (int x = 0; x < convCoeffs[y].length; x++) {
					// Uses the Euclidean distance to the centre. With r = 1 the corners (distance
					// √2) are left out, giving a plus shape. Cells outside the circle keep the
					// coefficient 0.0.
					if (Math.sqrt((y - convMiddleY) * (y - convMiddleY) + (x - convMiddleX) * (x - convMiddleX)) <= radius) {
						convStartX[y] = Math.min(convStartX[y], x);
						// The end index is exclusive. Since x rises, it ends as the last cell
						// inside the circle plus one.
						convEndX[y] = x + 1;
						convCoeffs[y][x] = rnd.next();
					}
				}
			}
		} else {
			// zeoentrum der matrix
			convMiddleX = sizeX / 2;
			convMiddleY = sizeY / 2;
			// grsse der matrix
			convSizeX = sizeX;
			convSizeY = sizeY;
			convCoeffs = (double[][]) Array.newInstance(double.class, convSizeY, convSizeX);
			convEndX = new int[convSizeY];
			convStartX = new int[convSizeY];
			// grenzen rezetzen
			for (int i = 0; i < convEndX.length; i++) {
				// A rectangle uses every cell of every row, so each start stays 0 and each end is
				// the full width.
				convEndX[i] = convSizeX;
			}
			for (int y = 0; y < convCoeffs.length; y++) {
				for (int x = 0; x < convCoeffs[y].length; x++) {
					convCoeffs[y][x] = rnd.next();
				}
			}
		}
	}

	@Override
	public void initPhysStruct() {
		super.initPhysStruct();
		// Counts every cell of the bounding matrix, including the zero cells outside a circle. For
		// example, radius 1 gives 9.
		noW = convSizeX * convSizeY;
	}

}
