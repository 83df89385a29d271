/*
 * Base class for computation steps. Each step reads DataObjects from inputs and writes to outputs,
 * and subclasses implement run. The apply and applyRecurrent methods throw
 * UnsupportedOperationException unless a subclass overrides them. Static helpers check that
 * arguments are FLOAT_32 and allocate float storage.
 */
package de.seltarel.nn;

import de.seltarel.binding.DataInfo;

import java.util.ArrayList;

public abstract class Action extends NativeObject {
    
    public final ArrayList<DataObject> inputs = new ArrayList<>();
    public final ArrayList<DataObject> outputs = new ArrayList<>();
    int[][] strideCache = null, kernelOffsetCache = null;

    public abstract void run();
    
    public void applyRecurrent(int from, int to) {
        throw new UnsupportedOperationException(this.getClass().getName());
    }

    public void apply(int from, int to) {
        throw new UnsupportedOperationException(this.getClass().getName());
    }
    
    /**
     * For example, a class named TanhOpSWIG yields TanhOp, and TanhOp stays TanhOp.
     */
    public final String getOpName() {
        return this.getClass().getSimpleName().replaceAll("SWIG$", ""); // drop a trailing SWIG suffix
    }
    
    @Override
    public String toString() {
        return this.getOpName();
    }
    
    /**
     * Every object must have type FLOAT_32; the first mismatch throws with msg, and an empty
     * argument list passes.
     */
    protected static void checkType(String msg,  DataObject... objs) {
        int type = DataInfo.Type.FLOAT_32.value;
        for (Object obj: objs) {
            DataObject d = (DataObject) obj;
            if (d.type != type)
                throw new IllegalArgumentException(msg);
        }
    }
    
    protected static void checkFloat32(DataObject... objs) {
        checkType("input and output must be of type Float_32", objs);
    }
    
    /**
     * Checks the type of every object, then allocates an array of size floats only for the first
     * object, and only when its data is null; an empty argument list throws
     * ArrayIndexOutOfBoundsException.
     */
    protected static void allocFloat(DataObject... objs) {
        checkType("input and output must be of type Float_32", objs);
        for (int i = 0; i <= 0; i++) {
            DataObject o = objs[0];
            if (o.data == null) {
                o.data = new float[o.size];
            }
        }
    }
}
