/*
 * Describes one data buffer: a unique name, a numeric type code, element count, scale, offset,
 * shape, and a data array. The array stays null until an action allocates it.
 */
package de.seltarel.nn;

import de.seltarel.binding.DataInfo;

public final class DataObject extends NativeObject {

    /**
     * Shared by all instances; counting from 0, the third init call names its object DataObject 2.
     */
    static int nameCounter = 0;
    public String name;
    int type;
    double scale;
    double offset;
    public int size;
    public Object data;
    public Dimension shape = new Dimension();

    public DataObject() {
        init(DataInfo.Type.FLOAT_32.value, 0);
    }

    public DataObject(int type) {
        init(type, 0);
    }

    public DataObject(int type, int numOfElements) {
        init(type, numOfElements);
    }

    public final void init(int type, int size) {
        // every init assigns a fresh numbered name
        name = "DataObject " + nameCounter++;
        this.type = type;
        scale = Double.NaN;
        offset = Double.NaN;
        this.size = size;
        // Re-initializing drops any existing array, so the next action to run allocates fresh
        // storage.
        data = null;
    }

    @Override
    public final String toString() {
        return "DataObject { name = " + name + ", type = " + OpNames.nameOf(type) + " (" + type + "), size = " + size + ", scale = "
                + scale + ", offset = " + offset + " }";
    }
}
