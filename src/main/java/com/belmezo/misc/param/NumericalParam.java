/*
 * A numeric parameter that keeps, next to the raw value handled by Param, a linear scale and
 * shift, a min/max range, a step size, a suffix, a best value and an active flag. These are stored
 * in the NumericalParamData the constructors pass to the base class. Each setter writes its field
 * under the object's lock, then fires a NumericalParamKey event after releasing it. setScaledValue
 * and getScaledValue convert between raw and scaled values, and checkRange validates the raw
 * value. toCSV and fromCSV write and read a 14-field semicolon-separated record.
 */
package com.belmezo.misc.param;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.exception.InvalidParameterException;
import com.belmezo.misc.exception.InvalidTypeException;

import java.io.Serializable;

public class NumericalParam
    extends Param
    implements Serializable, Cloneable
{

    /**
     * Event keys with ids 2000 to 2008, one per setter. setActive picks evtSetActive or
     * evtSetInactive from the new value.
     */
    public final static NumericalParamKey	evtSetScale    = new NumericalParamKey(2000, "EVT_SET_SCALE");
    public final static NumericalParamKey	evtSetShift    = new NumericalParamKey(2001, "EVT_SET_SHIFT");
    public final static NumericalParamKey	evtSetMin      = new NumericalParamKey(2002, "EVT_SET_MIN");
    public final static NumericalParamKey	evtSetMax      = new NumericalParamKey(2003, "EVT_SET_MAX");
    public final static NumericalParamKey	evtSetActive   = new NumericalParamKey(2004, "EVT_SET_ACTIVE");
    public final static NumericalParamKey	evtSetInactive = new NumericalParamKey(2005, "EVT_SET_INACTIVE");
    public final static NumericalParamKey	evtSetStepSize = new NumericalParamKey(2006, "EVT_SET_STEPSIZE");
    public final static NumericalParamKey	evtSetSuffix   = new NumericalParamKey(2007, "EVT_SET_SUFFIX");
    public final static NumericalParamKey	evtSetBest     = new NumericalParamKey(2008,"EVT_SET_BEST");
    private static final long               serialVersionUID = -1621506024442027868L;


    // ==========================================================================


    /**
     * Ctor for default case<p>
     * Scale is initially set to 1.0, shift to 0.0
     * 
     * @param name - Name of the new NumericalParam (might be null)
     * @param val - Value for the new NumericalParam
     */
    public NumericalParam(String name, double val)
    {
        super(new NumericalParamData());
        setName(name);
        setAsVal(val);
        // setDefault resets scale, shift, range, step, suffix, active and best, but not the name
        // or value. It fires one event per setter.
        setDefault();
    }


    public NumericalParam(String name, String desc, double val)
    {
        super(new NumericalParamData());
        setName(name);
        setDescr(desc);
        setAsVal(val);
        setDefault();
    }


    /**
     * Ctor with all settings<p>
     * If scale, shift or min, max, step_size are Double.NaN the already set (default) value will remain
     * 
     * @param name - Name of the new NumericalParam (might be null)
     * @param val - Value for the new NumericalParam
     * @param scale - Scale for the new NumericalParam
     * @param shift - Shift for the new NumericalParam
     * @param min - Min for the new NumericalParam
     * @param max - Max for the new NumericalParam
     * @param stepSize - Step size for the new NumericalParam
     * @param isVisible - view hint for GUI
     * @param descr - description or hint for the new NumericalParam
     */
    public NumericalParam(String name, double val, double scale, double shift, double min, double max,
                          double stepSize, boolean isVisible, String descr)
    {
        super(new NumericalParamData());
        setName(name);
        setDescr(descr);
        setAsVal(val);
        setVisible(isVisible);
        // Defaults are applied first, so each NaN argument keeps its default; for example, min =
        // NaN leaves Min at negative infinity.
        setDefault();
        if (!Double.isNaN(scale)) setScale(scale);
        if (!Double.isNaN(shift)) setShift(shift);
        setDescr(descr);
        if (!Double.isNaN(min)) setMin(min);
        if (!Double.isNaN(max)) setMax(max);
        if (!Double.isNaN(stepSize)) setStepSize(stepSize);
    }


    /**
     * sets default value
     */
    protected void setDefault()
    {
        // The catch swallows anything setScale throws, so the remaining defaults are still
        // applied. The bounds of -inf and +inf make checkRange accept any non-NaN value.
        try {
            setScale(1.0f);
        } catch (Exception ex) {
        }
        setShift(0.0);
        setMin(Double.NEGATIVE_INFINITY);
        setMax(Double.POSITIVE_INFINITY);
        setStepSize(0.0);
        setSuffix(null);
        setActive(false);
        setBest(Double.NaN);
    }


    /**
     * Copies base Param state first, then each numeric field through its setter, so listeners get
     * one event per field.
     */
    public void copyFrom(NumericalParam from)
    {
        super.copyFrom(from);
        setScale(from.getScale());
        setShift(from.getShift());
        setMin(from.getMin());
        setMax(from.getMax());
        setBest(from.getBest());
        setActive(from.isActive());
        setStepSize(from.getStepSize());
        setSuffix(from.getSuffix());
    }


    // ==========================================================================


    public void setScale(double scale)
    {
        // A zero scale is allowed but logged, because setScaledValue divides by it. With scale 0,
        // an input equal to shift gives NaN and any other input gives an infinite raw value.
        if (scale == 0.0f) {
            Logger2.forTag(getClass().getName()).log(Logger2.DEBUG, "scale of NumericalParam "
                                                            + getName()
                                                            + " was set to 0.0, this might not be wanted");
        }
        // Only the field write holds the lock. The event fires afterwards so listeners run without
        // holding this object's monitor, and every setter below follows the same pattern.
        synchronized (this) {
            ((NumericalParamData) getData()).Scale = scale;
        }
        fireNotificationEvent(evtSetScale);
    }


    public synchronized double getScale()
    {
        return ((NumericalParamData) getData()).Scale;
    }


    public void setShift(double shift)
    {
        synchronized (this) {
            ((NumericalParamData) getData()).Shift = shift;
        }
        fireNotificationEvent(evtSetShift);
    }


    public synchronized double getShift()
    {
        return ((NumericalParamData) getData()).Shift;
    }


    public void setMin(double min)
    {
        synchronized (this) {
            ((NumericalParamData) getData()).Min = min;
        }
        fireNotificationEvent(evtSetMin);
    }


    public synchronized double getMin()
    {
        return ((NumericalParamData) getData()).Min;
    }


    public void setMax(double max)
    {
        synchronized (this) {
            ((NumericalParamData) getData()).Max = max;
        }
        fireNotificationEvent(evtSetMax);
    }


    public synchronized double getMax()
    {
        return ((NumericalParamData) getData()).Max;
    }


    public void setActive(boolean active)
    {
        synchronized (this) {
            ((NumericalParamData) getData()).Active = active;
        }
        fireNotificationEvent(active ? evtSetActive : evtSetInactive);
    }


    public synchronized boolean isActive()
    {
        return ((NumericalParamData) getData()).Active;
    }


    public void setScaledValue(double d)
    {
        double val;
        synchronized (this) {
            // Inverse of getScaledValue: raw = (scaled - shift) / scale. With scale 2 and shift
            // 10, setting 30 stores raw 10, and getScaledValue returns 10*2+10 = 30. setDouble
            // runs outside the lock, so conversion and store are separate steps.
            val = (d - getShift()) / getScale();
        }
        setDouble(val);
    }


    public synchronized double getScaledValue()
    {
        return (getDouble() * getScale()) + getShift();
    }


    public void setStepSize(double d)
    {
        synchronized (this) {
            ((NumericalParamData) getData()).StepSize = d;
        }
        fireNotificationEvent(evtSetStepSize);
    }


    public synchronized double getStepSize()
    {
        return ((NumericalParamData) getData()).StepSize;
    }


    public void setSuffix(String suffix)
    {
        synchronized (this) {
            ((NumericalParamData) getData()).Suffix = suffix;
        }
        fireNotificationEvent(evtSetSuffix);
    }


    public synchronized String getSuffix()
    {
        return ((NumericalParamData) getData()).Suffix;
    }


    public void setBest(double val)
    {
        synchronized (this) {
            ((NumericalParamData) getData()).Best = val;
        }
        fireNotificationEvent(evtSetBest);
    }


    public synchronized double getBest()
    {
        return ((NumericalParamData) getData()).Best;
    }


    // ==========================================================================


    /**
     * check if the current value exceeds minimum or maximum. Log a message if necessary.<p>
     * 
     * Either if the value exceeds min or max or if the min value is greater than the
     * max value, FALSE is returned.
     * 
     * @return TRUE if value is within the range or if value is set to Double.NaN
     */
    public synchronized boolean checkRange()
    {
        boolean ok = true;
        double d = getDouble();
        // A NaN value counts as in range and skips every check. Otherwise, a NaN bound or min >
        // max returns false whatever the value. With min 0 and max 10, a value of 12 returns false
        // and 10 returns true, because both bounds are inclusive.
        if (!Double.isNaN(d)) {
            if (Double.isNaN(getMin()) || Double.isNaN(getMax()) || getMin() > getMax()) {
                ok = false;
                Logger2 l = getLogger();
                // Falls back to a logger tagged with the class name plus ".Range" when getLogger()
                // returns null.
                if (l == null) l = Logger2.forTag(getClass().getName() + ".Range");
                l.log(Logger2.WARN, "numerical param " + getName() + " has invalid range");
            } else {
                ok &= (d >= getMin()) && (d <= getMax());
                if (!ok) {
                    Logger2 l = getLogger();
                    if (l == null) l = Logger2.forTag(getClass().getName() + ".Range");
                    l.log(Logger2.WARN, "numerical param " + getName() + " exceeds range");
                }
            }
        }
        return (ok);
    }


    @Override
    public synchronized boolean fromCSV(String[] csv, int lineNumber) throws InvalidParameterException,
                                                                     InvalidTypeException
    {
        // Fields 0 to 7 are the Param part. Fields 8 to 13 are scale, shift, min, max, step size
        // and active, the same order toCSV writes.
        if (csv.length < 14) throw new InvalidParameterException("too little elements, at least 14 elements for NumericalParam expected (line "
                                                                 + lineNumber + ")");

        boolean isNumParam = (csv[0].equals("NUMERICAL"));
        if (isNumParam) {
            // bring csv into normal Param style
            csv[0] = "PARAM";
            super.fromCSV(csv, lineNumber);
            csv[0] = "NUMERICAL";
        }
        // Double.parseDouble accepts the "Infinity", "-Infinity" and "NaN" text that toCSV writes
        // for default bounds, so defaults round-trip. Boolean.parseBoolean is true only for
        // "true", ignoring case.
        setScale(Double.parseDouble(csv[8]));
        setShift(Double.parseDouble(csv[9]));
        setMin(Double.parseDouble(csv[10]));
        setMax(Double.parseDouble(csv[11]));
        setStepSize(Double.parseDouble(csv[12]));
        setActive(Boolean.parseBoolean(csv[13]));
        return (isNumParam);
    }


    @Override
    public synchronized String toCSV(String prePrefix, int index)
    {
        StringBuilder sb = new StringBuilder();
        toCSV(sb, prePrefix, index);
        return sb.toString();
    }


    @Override
    public synchronized StringBuilder toCSV(StringBuilder sb, String prePrefix, int index)
    {
        // Writes the tag, index, prefix, name, type name, visibility, description and value text,
        // then the six numeric fields. Text goes through ParamUtils.escape with ';', and a null
        // name or description becomes "null". Best and Suffix are not written.
        sb.append("NUMERICAL");
        sb.append(";").append(index);
        sb.append(";").append(ParamUtils.escape(prePrefix, ";"));
        String str;
        str = getName();
        sb.append(";").append(str != null ? ParamUtils.escape(str, ";") : "null");
        sb.append(";").append(getTypeName(getType()));
        sb.append(";").append(isVisible() ? "true" : "false");
        str = getDescr();
        sb.append(";").append(str != null ? ParamUtils.escape(str, ";") : "null");
        str = toString();
        sb.append(";").append(str != null ? ParamUtils.escape(str, ";") : "null");
        sb.append(";").append(getScale());
        sb.append(";").append(getShift());
        sb.append(";").append(getMin());
        sb.append(";").append(getMax());
        sb.append(";").append(getStepSize());
        sb.append(";").append(isActive() ? "true" : "false");
        return (sb);
    }


    // =========================================================================


    public static final class NumericalParamKey
        extends Param.ParamEvent
    {

        /**
         * Keys come from the constants above; the protected constructor of this final class limits
         * creation to this package.
         */
        protected NumericalParamKey(int pId, String pText)
        {
            super(pId, pText);
        }
    }
}
