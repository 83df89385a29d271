package com.belmezo.misc.param;

import com.belmezo.misc.exception.InvalidParameterException;
import com.belmezo.misc.logging.Logger2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Verwendung eines ParamSets mit Anpassungen speziell im Zusammenspiel mit Bibliothek
 * Alle folgenden Methoden, wie set, get, hasKeys nutzen automatisch statt des übergebenen
 * Key diesen + den RootKey. Durch eine Instanz von ParamAccessAdapter mit RootKey "Root/"
 * sind die gleichen Parameter ("Height", "Shift", ...) für verschiedene Datensätze nutzbar.
 */
public class ParamAccessAdapter implements Serializable, Cloneable
{
    /**
     * Fixed serialVersionUID. Changing it makes previously serialized adapters unreadable.
     */
    private static final long serialVersionUID = 1L;

    /** RootKey: Vorspann für paramNames */
    private String RootKey = "";
    /** mutex object name,namegroup,values */
    private final Serializable lockParams = new String();
    /** parameter key of current optimized data result name */
    private String ResultNameParam = "result_name";
    /** Name de aktuellen Messwertes. Standard "result"! */
    private String ResultName = "result";
    /** Parameterset */
    private ParamSet Params;


    /**
     * Without a ParamSet, most accessors fail on first use. Call setParamSet before reading or
     * writing.
     */
    public ParamAccessAdapter()
    {
        this(null, "");
    }


    public ParamAccessAdapter(ParamSet Params)
    {
        this(Params, "");
    }


    /**
     * Unlike setRootKey, this logs no warning for a missing "/" or a "//". Unlike setParamSet, it
     * does not read ResultName from the given set.
     */
    public ParamAccessAdapter(ParamSet Params, String RootKey)
    {
        this.Params = Params;
        this.RootKey = (RootKey == null) ? "" : RootKey;
    }


    /**
     * Setzt den RootKey für die im ParamSet-Objekt vorhandenen Parameter
     * Alle relevanten Methoden benutzen immer be diesen RootKey.
     *
     * @param RootKey neuer RootKey
     */
    public void setRootKey(String RootKey)
    {
        // null is stored as "", because Java string concatenation would turn null + "Height" into
        // "nullHeight".
        this.RootKey = (RootKey == null) ? "" : RootKey;

        if (!this.RootKey.isEmpty()) {
            // This is only a warning; the key is still stored. Keys are built by plain
            // concatenation, so RootKey "Root" with key "Height" addresses "RootHeight", not
            // "Root/Height".
            if (!this.RootKey.endsWith("/"))
                Logger2.forTag(getClass().getName()).logThrowable(Logger2.WARN, "PAA WARNING: missing \"/\" at the end of RootKey" + this.RootKey, new Throwable());

            // Also only logged. "A//" with key "x" addresses "A//x", which is a different key from
            // "A/x".
            if (this.RootKey.contains("//"))
                Logger2.forTag(getClass().getName()).logThrowable(Logger2.WARN, "PAA WARNING: rootkey " + RootKey + " contains invalid path \"//\"", new Throwable());
        }
    }


    /**
     * Liefert den aktuell eingestellten RootKey zurück.
     *
     * @return der aktuelle RootKey
     */
    public String getRootKey()
    {
        return this.RootKey;
    }


    /**
     * Setzt ein neues ParamSet
     *
     * @param Params neues ParamSet-Objekt
     */
    public void setParamSet(ParamSet Params)
    {
        // ResultName is refreshed each time the set is swapped, with the current name passed as
        // the default. A null set is accepted and leaves ResultName unchanged.
        synchronized (lockParams) {
            this.Params = Params;
            if (this.Params != null)
                ResultName = this.Params.getString(ResultNameParam, ResultName);
        }
    }


    /**
     * Liefert das aktuell eingestellte ParamSet zurück.
     *
     * @return aktuelles ParamSet-Objekt
     */
    public ParamSet getParamSet()
    {
        synchronized (lockParams) {
            return Params;
        }
    }


    /**
     * Setzt den Namen der Result-Parameter.
     *
     * @param ResultName neuer Name
     */
    public void setResultName(String ResultName)
    {
        // Not stored in the ParamSet. A later setParamSet may replace it with the value kept under
        // ResultNameParam.
        this.ResultName = ResultName;
    }


    /**
     * Liefert den Namen der Result-Parameter.
     *
     * @param incParamPrefix true mit Prefix
     *
     * @return Name der Result-Parameter
     */
    public String getResultName(boolean incParamPrefix)
    {
        // The prefix comes from the set. Without a set, or with incParamPrefix false, only the
        // bare name is returned. RootKey is never applied here.
        return (incParamPrefix && Params != null ? Params.getPrivateMemberPrefix() : "") + ResultName;
    }


    /**
     * Liefert den aktuellen Messwert aus den Ergebnisparametern zurück.
     * !!! Der Name der Ergebnisparameter muß mit getResultName() übereinstimmen !!!
     *
     * @return aktueller (Mess-)Wert
     */
    public double getResult()
    {
        // The result name is looked up under ResultNameParam without RootKey, so it is shared by
        // all root keys of the set. A missing param gives NaN, which callers must test with
        // Double.isNaN because NaN never equals itself. Requires a ParamSet.
        Param Result = Params.getParam(Params.getString(ResultNameParam, getResultName(true)));

        return (Result == null) ? Double.NaN : Result.getDouble();
    }


    /**
     * Setzt den Wert des in getResultName() angegebenen Parameters.
     *
     * @param Result neuer Result-Wert
     */
    public void setResult(double Result)
    {
        // Resolves the name exactly as getResult does, so a value written here is what getResult
        // reads back. A missing entry is created on the first call.
        String ResultName = Params.getString(ResultNameParam, getResultName(true));
        Param Param = Params.getParam(ResultName);

        if (Param == null)
            Params.setParam(new Param(ResultName, "result value", Result, false));
        else
            Param.setDouble(Result);
    }


    /**
     * Prüft, ob im Paramset Angaben vorliegen, welche Parameter optimiert werden sollen.
     *
     * @return true = optimieren wahr, das Flag muss vorher im ParamSet gesetzt werden
     */
    public boolean isOptimizingOn()
    {
        // Stops at the first active parameter. With no numerical parameters the result is false.
        boolean OptimizingOn = false;
        String[] NumParamNames = getNumericalParamNames();

        for (int i = 0; i < NumParamNames.length; i++) {
            if (Params.getNumericalParam(RootKey + NumParamNames[i]).isActive()) {
                OptimizingOn = true;
                break;
            }
        }

        return OptimizingOn;
    }


    /**
     * Liefert alle Parameternamen, auch nichtnumerische
     * (Bsp.: "Node1/bla_alpha", "Node1/bla_beta_3",...)
     * des ParamSets mit RootKey (ohne diesen) zurück.
     * Wenn kein RootKey gesetzt ist, werden alle Parameter zurückgegeben.
     *
     * @return Parameternamen
     */
    public String[] getParamNames()
    {
        // Names are returned with RootKey stripped. With RootKey "Node1/", "Node1/alpha" becomes
        // "alpha" and "Node2/beta" is dropped. The HashSet collapses duplicates and does not keep
        // the set's order. An empty RootKey returns the set's names as they are.
        synchronized (lockParams) {
            final String[] paramnames = Params.getParamNames();
            if (RootKey.equals(""))
                return paramnames;

            final HashSet<String> rootKeyedNamesBuffer = new HashSet<String>();
            for (String curName : paramnames) {
                if (curName.startsWith(RootKey))
                    rootKeyedNamesBuffer.add(curName.substring(RootKey.length()));
            }

            return ParamUtils.toArray(rootKeyedNamesBuffer);
        }
    }


    /**
     * Liefert alle Parameternamen (des ParamSet mit RootKey)
     * mit einem numerischen Wert
     *
     * @return Array der numerischen Parameternamen ohne den RootKey
     */
    public String[] getNumericalParamNames()
    {
        // Same stripping and ordering rules as getParamNames, limited to numerical parameters.
        synchronized (lockParams) {
            final String[] paramnames = Params.getNumericalParamNames();

            if (RootKey.equals(""))
                return paramnames;

            final HashSet<String> rootKeyedNamesBuffer = new HashSet<String>();
            for (String curName : paramnames) {
                if (curName.startsWith(RootKey))
                    rootKeyedNamesBuffer.add(curName.substring(RootKey.length()));
            }

            return ParamUtils.toArray(rootKeyedNamesBuffer);
        }
    }


    /**
     * Liefert alle als aktiv gekennzeichneten Parameternamen
     *
     * @return Array der aktiven Parameternamen
     */
    public String[] getActiveParamNames()
    {
        final ArrayList<String> buffer = new ArrayList<String>();
        // Full names are read from the set, so the RootKey filter applies and the returned names
        // keep their RootKey.
        synchronized (lockParams) {
            for (String curName : Params.getNumericalParamNames()) {
                if (curName.startsWith(RootKey) && (Params.getNumericalParam(curName).isActive()))
                    buffer.add(curName);
            }
        }

        return ParamUtils.toArray(buffer);
    }


    /**
     * Values pair with names by index, so newVal must follow the order of getNumericalParamNames
     * and have at least that many entries. Extra entries are ignored. null is ignored.
     */
    protected void setValues(double[] newVal)
    {
        if (null != newVal) {
            synchronized (lockParams) {
                String[] paramnames = getNumericalParamNames();

                for (int i = 0; i < paramnames.length; i++)
                    Params.getParam(RootKey + paramnames[i]).setDouble(newVal[i]);
            }
        }
    }


    /**
     * Liefert einen Vector mit alle aktuellen numerischen Parameterwerten.
     *
     * @return aktuelle Parameterwerte
     */
    protected double[] getValues()
    {
        // Values come in the order of getNumericalParamNames, one per name. The order is only
        // meaningful together with a name list read under the same lock.
        synchronized (lockParams) {
            String[] names = getNumericalParamNames();
            double[] values = new double[names.length];

            for (int i = 0; i < names.length; i++)
                values[i] = Params.getParam(RootKey + names[i]).getDouble();

            return values;
        }
    }


    /**
     * Setzt alle numerischen Parameterwerte
     *
     * @param newVal neue Parameterwerte
     */
    protected void setScaledValues(double[] newVal)
    {
        // Names here come straight from the set, without RootKey filtering. newVal needs one entry
        // per numerical parameter of the whole set. null is ignored.
        if (null != newVal) {
            synchronized (lockParams) {
                String[] paramnames = Params.getNumericalParamNames();

                for (int i = 0; i < paramnames.length; i++) {
                    Params.getNumericalParam(paramnames[i]).setScaledValue(newVal[i]);
                }
            }
        }
    }


    /**
     * Liefert einen Vector mit alle aktuellen numerischen, skalierten Parameterwerten.
     *
     * @return aktuelle skalierte Parameterwerte
     */
    protected double[] getScaledValues()
    {
        // Scaled values in getNumericalParamNames order, one per name.
        synchronized (lockParams) {
            String[] names = getNumericalParamNames();
            double[] values = new double[names.length];

            for (int i = 0; i < names.length; i++)
                values[i] = Params.getNumericalParam(RootKey + names[i]).getScaledValue();

            return values;
        }
    }


    /**
     * Setzt die aktiven numerischen Parameterwerte
     *
     * @param newVal neue Parameterwerte
     */
    protected void setActiveValues(double[] newVal)
    {
        // There is no null check here. newVal must be non-null whenever a name is active, and
        // needs one entry per active name, in getActiveParamNames order.
        synchronized (lockParams) {
            String[] paramnames = getActiveParamNames();

            for (int i = 0; i < paramnames.length; i++)
                Params.getNumericalParam(paramnames[i]).setDouble(newVal[i]);
        }
    }


    /**
     * Liefert einen Vector mit alle aktuellen aktiven numerischen Parameterwerten.
     *
     * @return aktuelle Parameterwerte
     */
    public double[] getActiveValues()
    {
        // Values are gathered under the lock, and the primitive array is built after the lock is
        // released.
        final List<Double> values = new ArrayList<Double>();

        synchronized (lockParams) {
            String[] names = getActiveParamNames();

            for (int i = 0; i < names.length; i++)
                values.add(Params.getNumericalParam(names[i]).getDouble());
        }

        final double[] result = new double[values.size()];
        for (int i = 0; i < values.size(); ++i)
            result[i] = values.get(i);

        return result;
    }


    /**
     * Setzt alle aktiven numerischen, skalierten Parameterwerte
     *
     * @param newVal neue aktive skalierte Parameterwerte
     */
    public void setActiveScaledValues(double[] newVal)
    {
        // null is ignored. Otherwise newVal needs one entry per active name, in
        // getActiveParamNames order.
        if (null != newVal) {
            synchronized (lockParams) {
                String[] paramnames = getActiveParamNames();

                for (int i = 0; i < paramnames.length; i++) {
                    Params.getNumericalParam(paramnames[i]).setScaledValue(newVal[i]);
                }
            }
        }
    }


    /**
     * Liefert einen Vector mit alle aktuellen aktiven numerischen, skalierten Parameterwerten.
     *
     * @return aktuelle aktive skalierte Parameterwerte
     */
    public double[] getActiveScaledValues()
    {
        final List<Double> values = new ArrayList<Double>();

        synchronized (lockParams) {
            String[] names = getActiveParamNames();

            for (int i = 0; i < names.length; i++)
                values.add(Params.getNumericalParam(names[i]).getScaledValue());
        }

        final double[] result = new double[values.size()];
        for (int i = 0; i < values.size(); ++i)
            result[i] = values.get(i);

        return result;
    }


    /**
     * Prüft, ob alle Parameterwerte die in den Paramfeldern eingestellt sind innerhalb des
     * erlaubten Bereichs liegen.
     *
     * @return true wenn alle Parameterwerte gültig sind
     */
    public boolean checkRange()
    {
        // Stops at the first value out of range. With no numerical parameters the result is true.
        synchronized (lockParams) {
            String[] paramnames = getNumericalParamNames();

            for (int i = 0; i < paramnames.length; i++) {
                if (!Params.getNumericalParam(RootKey + paramnames[i]).checkRange())
                    return false;
            }
        }

        return true;
    }


    /**
     * Prüft ob Param fkey existiert
     * (prüft existenz im ParamSet mit RootKey)
     *
     * @param fkey abzufragender Param-Key (ohne RootKey)
     *
     * @return existiert Param?
     */
    public boolean hasParam(String fkey)
    {
        synchronized (lockParams) {
            // The key is prefixed. RootKey "Root/" and "Height" check "Root/Height".
            return Params.hasParam(RootKey + fkey);
        }
    }


    /**
     * Setzt einen Parameter.
     * Der Key wird vor setzen mit RootKey erweitert
     *
     * @param param Parameter, der mit seinem namen + RootKey im Paramset gesetzt wird
     */
    public void setParam(Param param)
    {
        synchronized (lockParams) {
            // The Param's own name is used as the key, prefixed with RootKey.
            setParam(param.getName(), param);
        }
    }


    /**
     * Setzt einen Parameter.
     * Der Key wird vor setzen mit RootKey erweitert
     *
     * @param keyname    Name mit dem der Parameter im Paramset gesetzt wird (ohne RootKey)
     * @param param      Parameter, der hinzugefügt wird
     */
    public void setParam(String keyname, Param param)
    {
        synchronized (lockParams) {
            Params.setParam(RootKey + keyname, param);
        }
    }


    /**
     * Setzt einen Parameter.
     * Der Key wird vor setzen mit RootKey erweitert
     *
     * @param param      Parameter, der hinzugefügt wird
     * @param reuseEntry wenn true, wird Eintrag gleichen Namens überschrieben
     */
    public void setParam(Param param, boolean reuseEntry)
    {
        // Not locked here; the overload takes the lock.
        setParam(param.getName(), param, reuseEntry);
    }


    /**
     * Setzt einen Parameter.
     * Der Key wird vor setzen mit RootKey erweitert
     *
     * @param keyname    Name mit dem der Parameter im Paramset gesetzt wird (ohne RootKey)
     * @param param      Parameter, der hinzugefügt wird
     * @param reuseEntry wenn true, wird Eintrag gleichen Namens überschrieben
     */
    public void setParam(String keyname, Param param, boolean reuseEntry)
    {
        synchronized (lockParams) {
            Params.setParam(RootKey + keyname, param, reuseEntry);
        }
    }


    /**
     * Liefert den im ParamSet mit "fkey" + RootKey referenzierten
     * Parameter oder null wenn diesen nicht gibt.
     *
     * @param fkey Feldname dessen Index abgefragt werden soll (ohne RootKey)
     *
     * @return Parameter mit dem Namen "fkey" + RootKey oder null
     */
    public Param getParam(String fkey)
    {
        synchronized (lockParams) {
            return Params.getParam(RootKey + fkey);
        }
    }


    /**
     * Setzt das mit keyname referenzierte Element auf den neuen Wert.
     *
     * @param keyname      gibt den Name des Parameters mit Wert an(ohne RootKey)
     * @param value        setzt den Parameter auf diesen Wert
     * @param reuseEntries wenn param nicht gefunden, wird mit neuem Wert ein Eintrag erzeugt wenn true
     *
     * @return true wenn Parameter gefunden wurde bzw. neu erzeugt
     */
    public boolean setBoolean(String keyname, boolean value, boolean reuseEntries)
    {
        synchronized (lockParams) {
            // If the key is missing and reuseEntries is false, nothing is written and the result
            // is false. If reuseEntries is true, the entry is created with the value and then set
            // again below.
            if (!Params.hasParam(RootKey + keyname)) {
                if (reuseEntries)
                    Params.setParam(new Param(RootKey + keyname, "", value, false));
                else
                    return false;
            }

            // Whatever the typed setter throws is logged and dropped. The method still returns
            // true, so true only means the key existed or was created.
            try {
                Params.setBoolean(RootKey + keyname, value);
            } catch (Exception e) {
                Logger2.forTag(getClass().getName()).log(Logger2.WARN, e.getMessage());
            }

            return true;
        }
    }


    /**
     * Setzt das mit keyname referenzierte Element auf den neuen Wert.
     *
     * @param keyname      gibt den Name des Parameters mit Wert an
     * @param value        setzt den Parameter auf diesen Wert
     * @param reuseEntries wenn param nicht gefunden, wird mit neuem Wert ein Eintrag erzeugt wenn true
     *
     * @return true wenn Parameter gefunden wurde bzw. reuseEntries auf true und der Parameter neu erzeugt
     */
    public boolean setDouble(String keyname, double value, boolean reuseEntries)
    {
        // Same pattern as setBoolean: reuseEntries decides whether a missing key is created, and
        // setter exceptions are logged, not thrown.
        synchronized (lockParams) {
            if (!Params.hasParam(RootKey + keyname)) {
                if (reuseEntries)
                    Params.setParam(new Param(RootKey + keyname, "", value, false));
                else
                    return false;
            }

            try {
                Params.setDouble(RootKey + keyname, value);
            } catch (Exception e) {
                Logger2.forTag(getClass().getName()).log(Logger2.WARN, e.getMessage());
            }

            return true;
        }
    }


    /**
     * Setzt das mit keyname referenzierte Element auf den neuen Wert.
     *
     * @param keyname      gibt den Name des Parameters mit Wert an
     * @param value        setzt den Parameter auf diesen Wert
     * @param reuseEntries wenn param nicht gefunden, wird mit neuem Wert ein Eintrag erzeugt wenn true
     *
     * @return true wenn Parameter gefunden wurde bzw. reuseEntries auf true und der Parameter neu erzeugt
     */
    public boolean setFloat(String keyname, float value, boolean reuseEntries)
    {
        synchronized (lockParams) {
            if (!Params.hasParam(RootKey + keyname)) {
                if (reuseEntries)
                    Params.setParam(new Param(RootKey + keyname, "", value, false));
                else
                    return false;
            }

            try {
                Params.setFloat(RootKey + keyname, value);
            } catch (Exception e) {
                Logger2.forTag(getClass().getName()).log(Logger2.WARN, e.getMessage());
            }

            return true;
        }
    }


    /**
     * Setzt das mit namensindex referenzierte Element auf den neuen Wert.
     *
     * @param keyname      gibt den Name des Parameters mit Wert an
     * @param value        setzt den Parameter auf diesen Wert
     * @param reuseEntries wenn param nicht gefunden, wird mit neuem Wert ein Eintrag erzeugt wenn true
     *
     * @return true wenn Parameter gefunden wurde bzw. reuseEntries auf true und der Parameter neu erzeugt
     */
    public boolean setInt(String keyname, int value, boolean reuseEntries)
    {
        synchronized (lockParams) {
            if (!Params.hasParam(RootKey + keyname)) {
                if (reuseEntries)
                    Params.setParam(new Param(RootKey + keyname, "", value, false));
                else
                    return false;
            }

            try {
                Params.setInt(RootKey + keyname, value);
            } catch (Exception e) {
                Logger2.forTag(getClass().getName()).log(Logger2.WARN, e.getMessage());
            }

            return true;
        }
    }


    /**
     * Setzt das mit keyname referenzierte Element auf den neuen Wert.
     *
     * @param keyname      gibt den Name des Parameters mit Wert an
     * @param value        setzt den Parameter auf diesen Wert
     * @param reuseEntries wenn param nicht gefunden, wird mit neuem Wert ein Eintrag erzeugt wenn true
     *
     * @return true wenn Parameter gefunden wurde bzw. reuseEntries auf true und der Parameter neu erzeugt
     */
    public boolean setLong(String keyname, long value, boolean reuseEntries)
    {
        synchronized (lockParams) {
            if (!Params.hasParam(RootKey + keyname)) {
                if (reuseEntries)
                    Params.setParam(new Param(RootKey + keyname, "", value, false));
                else
                    return false;
            }

            try {
                Params.setLong(RootKey + keyname, value);
            } catch (Exception e) {
                Logger2.forTag(getClass().getName()).log(Logger2.WARN, e.getMessage());
            }

            return true;
        }
    }


    /**
     * Setzt das mit keyname referenzierte Element auf den neuen Wert.
     *
     * @param keyname      gibt den Name des Parameters mit Wert an
     * @param value        setzt den Parameter auf diesen Wert
     * @param reuseEntries wenn param nicht gefunden, wird mit neuem Wert ein Eintrag erzeugt wenn true
     *
     * @return true wenn Parameter gefunden wurde bzw. reuseEntries auf true und der Parameter neu erzeugt
     */
    public boolean setShort(String keyname, short value, boolean reuseEntries)
    {
        synchronized (lockParams) {
            if (!Params.hasParam(RootKey + keyname)) {
                if (reuseEntries)
                    Params.setParam(new Param(RootKey + keyname, "", value, false));
                else
                    return false;
            }

            try {
                Params.setShort(RootKey + keyname, value);
            } catch (Exception e) {
                Logger2.forTag(getClass().getName()).log(Logger2.WARN, e.getMessage());
            }

            return true;
        }
    }


    /**
     * Setzt das mit keyname referenzierte Element auf den neuen Wert.
     *
     * @param keyname      gibt den Name des Parameters mit Wert an
     * @param value        setzt den Parameter auf diesen Wert
     * @param reuseEntries wenn param nicht gefunden, wird mit neuem Wert ein Eintrag erzeugt wenn true
     *
     * @return true wenn Parameter gefunden wurde bzw. reuseEntries auf true und der Parameter neu erzeugt
     */
    public boolean setByte(String keyname, byte value, boolean reuseEntries)
    {
        synchronized (lockParams) {
            if (!Params.hasParam(RootKey + keyname)) {
                if (reuseEntries)
                    Params.setParam(new Param(RootKey + keyname, "", value, false));
                else
                    return false;
            }

            try {
                Params.setByte(RootKey + keyname, value);
            } catch (Exception e) {
                Logger2.forTag(getClass().getName()).log(Logger2.WARN, e.getMessage());
            }

            return true;
        }
    }


    /**
     * Setzt das mit keyname referenzierte Element auf den neuen Wert.
     *
     * @param keyname      gibt den Name des Parameters mit Wert an
     * @param value        setzt den Parameter auf diesen Wert
     * @param reuseEntries wenn param nicht gefunden, wird mit neuem Wert ein Eintrag erzeugt wenn true
     *
     * @return true wenn Parameter gefunden wurde bzw. reuseEntries auf true und der Parameter neu erzeugt
     */
    public boolean setString(String keyname, String value, boolean reuseEntries)
    {
        synchronized (lockParams) {
            if (!Params.hasParam(RootKey + keyname)) {
                if (reuseEntries)
                    Params.setParam(new Param(RootKey + keyname, "", value, false));
                else
                    return false;
            }

            try {
                Params.setString(RootKey + keyname, value);
            } catch (Exception e) {
                Logger2.forTag(getClass().getName()).log(Logger2.WARN, e.getMessage());
            }

            return true;
        }
    }


    /**
     * Setzt das mit keyname referenzierte Element auf den neuen Wert.
     *
     * @param keyname      gibt den Name des Parameters mit Wert an
     * @param value        setzt den Parameter auf diesen Wert
     * @param reuseEntries wenn param nicht gefunden, wird mit neuem Wert ein Eintrag erzeugt wenn true
     *
     * @return true wenn Parameter gefunden wurde bzw. reuseEntries auf true und der Parameter neu erzeugt
     */
    public boolean setObject(String keyname, Object value, boolean reuseEntries)
    {
        synchronized (lockParams) {
            if (!Params.hasParam(RootKey + keyname)) {
                if (reuseEntries)
                    Params.setParam(new Param(RootKey + keyname, "", value, false));
                else
                    return false;
            }

            try {
                Params.setObject(RootKey + keyname, value);
            } catch (Exception e) {
                Logger2.forTag(getClass().getName()).log(Logger2.WARN, e.getMessage());
            }

            return true;
        }
    }


    /**
     * Liefert den Index des mit keyname referenzierten Element bzw.
     * idef zurück.
     *
     * @param keyname Name des Parameters dessen Wert abgefragt werden soll (ohne RootKey
     * @param idef    default Wert
     *
     * @return getBoolean(keyname) oder idef wenn falsch der Index ausgewählt wurde [keyname+" not found"]
     */
    public boolean getBoolean(String keyname, boolean idef)
    {
        // Catches Throwable, so the default is returned for a missing key, for a missing ParamSet
        // (NullPointerException) and for Errors alike.
        try {
            idef = getBoolean(keyname);
        } catch (Throwable E) {
        }

        return idef;
    }


    /**
     * Liefert den Index des mit keyname referenzierten Element zurück.
     *
     * @param keyname Name des Parameters dessen Wert abgefragt werden soll (ohne RootKey)
     * @return Parameterwert
     * @throws com.belmezo.misc.exception.InvalidParameterException wenn param nicht gefunden
     */
    public boolean getBoolean(String keyname)
            throws InvalidParameterException
    {
        synchronized (lockParams) {
            // With no ParamSet this throws NullPointerException, not InvalidParameterException.
            // Only the overloads that take a default absorb it.
            return Params.getBoolean(RootKey + keyname);
        }
    }


    /**
     * Liefert den Index des mit keyname referenzierten Element bzw.
     * idef zurück.
     *
     * @param keyname Name des Parameters dessen Wert abgefragt werden soll (ohne RootKey)
     * @param idef    default Wert
     *
     * @return getDouble(keyname) oder idef wenn falsch der Index ausgewählt wurde [keyname+" not found"]
     */
    public double getDouble(String keyname, double idef)
    {
        try {
            idef = getDouble(keyname);
        } catch (Throwable E) {
        }

        return idef;
    }


    /**
     * Liefert den Index des mit keyname referenzierten Element zurück.
     *
     * @param keyname Name des Parameters dessen Wert abgefragt werden soll (ohne RootKey)
     * @return Parameterwert
     * @throws com.belmezo.misc.exception.InvalidParameterException wenn param nicht gefunden
     */
    public double getDouble(String keyname)
            throws InvalidParameterException
    {
        synchronized (lockParams) {
            return Params.getDouble(RootKey + keyname);
        }
    }


    /**
     * Liefert den Index des mit keyname referenzierten Element bzw.
     * idef zurück.
     *
     * @param keyname Name des Parameters dessen Wert abgefragt werden soll (ohne RootKey)
     * @param idef    default Wert
     *
     * @return getFloat(keyname) oder idef wenn falsch der Index ausgewählt wurde [keyname+" not found"]
     */
    public float getFloat(String keyname, float idef)
    {
        try {
            idef = getFloat(keyname);
        } catch (Throwable E) {
        }

        return idef;
    }


    /**
     * Liefert den Index des mit keyname referenzierten Element zurück.
     *
     * @param keyname Name des Parameters dessen Wert abgefragt werden soll (ohne RootKey)
     * @return Parameterwert
     * @throws com.belmezo.misc.exception.InvalidParameterException wenn param nicht gefunden
     */
    public float getFloat(String keyname)
            throws InvalidParameterException
    {
        synchronized (lockParams) {
            return Params.getFloat(RootKey + keyname);
        }
    }


    /**
     * Liefert den Index des mit keyname referenzierten Element bzw.
     * idef zurück.
     *
     * @param keyname Name des Parameters dessen Wert abgefragt werden soll (ohne RootKey)
     * @param idef    default Wert
     *
     * @return getInt(keyname) oder idef wenn falsch der Index ausgewählt wurde [keyname+" not found"]
     */
    public int getInt(String keyname, int idef)
    {
        try {
            idef = getInt(keyname);
        } catch (Throwable E) {
        }

        return idef;
    }


    /**
     * Liefert den Index des mit keyname referenzierten Element zurück.
     *
     * @param keyname Name des Parameters dessen Wert abgefragt werden soll (ohne RootKey)
     * @return Parameterwert
     * @throws com.belmezo.misc.exception.InvalidParameterException wenn param nicht gefunden
     */
    public int getInt(String keyname)
            throws InvalidParameterException
    {
        synchronized (lockParams) {
            return Params.getInt(RootKey + keyname);
        }
    }


    /**
     * Liefert den Index des mit keyname referenzierten Element bzw.
     * idef zurück.
     *
     * @param keyname Name des Parameters dessen Wert abgefragt werden soll (ohne RootKey)
     * @param idef    default Wert
     *
     * @return getLong(keyname) oder idef wenn falsch der Index ausgewählt wurde [keyname+" not found"]
     */
    public long getLong(String keyname, long idef)
    {
        try {
            idef = getLong(keyname);
        } catch (Throwable E) {
        }

        return idef;
    }


    /**
     * Liefert den Index des mit keyname referenzierten Element zurück.
     *
     * @param keyname Name des Parameters dessen Wert abgefragt werden soll (ohne RootKey)
     * @return Parameterwert
     * @throws com.belmezo.misc.exception.InvalidParameterException wenn param nicht gefunden
     */
    public long getLong(String keyname)
            throws InvalidParameterException
    {
        synchronized (lockParams) {
            return Params.getLong(RootKey + keyname);
        }
    }


    /**
     * Liefert den Index des mit keyname referenzierten Element bzw.
     * idef zurück.
     *
     * @param keyname Name des Parameters dessen Wert abgefragt werden soll (ohne RootKey)
     * @param idef    default Wert
     *
     * @return getShort(keyname) oder idef wenn falsch der Index ausgewählt wurde [keyname+" not found"]
     */
    public short getShort(String keyname, short idef)
    {
        try {
            idef = getShort(keyname);
        } catch (Throwable E) {
        }

        return idef;
    }


    /**
     * Liefert den Index des mit keyname referenzierten Element zurück.
     *
     * @param keyname Name des Parameters dessen Wert abgefragt werden soll (ohne RootKey)
     * @return Parameterwert
     * @throws com.belmezo.misc.exception.InvalidParameterException wenn param nicht gefunden
     */
    public short getShort(String keyname)
            throws InvalidParameterException
    {
        synchronized (lockParams) {
            return Params.getShort(RootKey + keyname);
        }
    }


    /**
     * Liefert den Index des mit keyname referenzierten Element bzw.
     * idef zurück.
     *
     * @param keyname Name des Parameters dessen Wert abgefragt werden soll (ohne RootKey)
     * @param idef    default Wert
     *
     * @return getByte(keyname) oder idef wenn falsch der Index ausgewählt wurde [keyname+" not found"]
     */
    public byte getByte(String keyname, byte idef)
    {
        try {
            idef = getByte(keyname);
        } catch (Throwable E) {
        }

        return idef;
    }


    /**
     * Liefert den Index des mit keyname referenzierten Element zurück.
     *
     * @param keyname Name des Parameters dessen Wert abgefragt werden soll (ohne RootKey)
     * @return Parameterwert
     * @throws com.belmezo.misc.exception.InvalidParameterException wenn param nicht gefunden
     */
    public byte getByte(String keyname)
            throws InvalidParameterException
    {
        synchronized (lockParams) {
            return Params.getByte(RootKey + keyname);
        }
    }


    /**
     * Liefert den Index des mit keyname referenzierten Element bzw.
     * idef zurück.
     *
     * @param keyname Name des Parameters dessen Wert abgefragt werden soll (ohne RootKey)
     * @param idef    default Wert
     *
     * @return getString(keyname) oder idef wenn falsch der Index ausgewählt wurde [keyname+" not found"]
     */
    public String getString(String keyname, String idef)
    {
        try {
            idef = getString(keyname);
        } catch (Throwable E) {
        }

        return idef;
    }


    /**
     * Liefert den Index des mit keyname referenzierten Element zurück.
     *
     * @param keyname Name des Parameters dessen Wert abgefragt werden soll (ohne RootKey)
     * @return Parameterwert
     * @throws com.belmezo.misc.exception.InvalidParameterException wenn param nicht gefunden
     */
    public String getString(String keyname)
            throws InvalidParameterException
    {
        synchronized (lockParams) {
            return Params.getString(RootKey + keyname);
        }
    }


    /**
     * Liefert den Index des mit keyname referenzierten Element bzw.
     * idef zurück.
     *
     * @param keyname Name des Parameters dessen Wert abgefragt werden soll (ohne RootKey)
     * @param idef    default Wert
     *
     * @return getObject(keyname) oder idef wenn falsch der Index ausgewählt wurde [keyname+" not found"]
     */
    public Object getObject(String keyname, Object idef)
    {
        try {
            idef = getObject(keyname);
        } catch (Throwable E) {
        }

        return idef;
    }


    /**
     * Liefert den Index des mit keyname referenzierten Element zurück.
     *
     * @param keyname Name des Parameters dessen Wert abgefragt werden soll (ohne RootKey)
     * @return Parameterwert
     * @throws com.belmezo.misc.exception.InvalidParameterException wenn param nicht gefunden oder kein ParamSet gesetzt
     */
    public Object getObject(String keyname)
            throws InvalidParameterException
    {
        synchronized (lockParams) {
            // Of the getters, only getObject turns a missing ParamSet into
            // InvalidParameterException.
            if (Params == null)
                throw new InvalidParameterException("ParamAccessAdapter (RootKey=" + getRootKey() + ") doesn't contain a ParamSet");

            return Params.getObject(RootKey + keyname);
        }
    }


    public String toString()
    {
        // Names are stripped of RootKey, and getParam adds it back for each lookup. Each call
        // takes the lock separately, so the listing and the values are not one snapshot.
        String[] keys = getParamNames();
        StringBuilder builder = new StringBuilder();
        builder.append("[RootKey=").append(RootKey).append("] ");
        for (String curKey : keys) {
            builder.append(' ').append(curKey).append('=').append(getParam(curKey));
        }
        return builder.toString();
    }


    /**
     * Setzt den Wert eines schon existieren Keys namens key im paramSet auf den
     *        neuen Wert value oder erzeugt einen Parameter neu.
     *
     * @param paramSet ParamSet
     * @param key      Key
     * @param value    Wert
     *
     * @return true
     */
    public static boolean setParam(ParamSet paramSet, String key, int value)
    {
        // This locks the ParamSet object itself, not any adapter's lockParams. It therefore does
        // not exclude adapter methods working on the same set. An existing key returns setInt's
        // result. A new entry, or any swallowed exception, returns true.
        synchronized (paramSet) {
            try {
                if (paramSet.hasParam(key))
                    return paramSet.getParam(key).setInt(value);

                paramSet.setParam(new Param(key, "", value, false));
            } catch (Exception ex) {
            }

            return true;
        }
    }


    /**
     * Setzt den Wert eines schon existieren Keys namens key im paramSet auf den
     *        neuen Wert value oder erzeugt einen Parameter neu.
     *
     * @param paramSet ParamSet
     * @param key      Key
     * @param value    Wert
     *
     * @return true
     */
    public static boolean setParam(ParamSet paramSet, String key, double value)
    {
        // Same locking and return rules as the int variant. An existing entry reports setDouble's
        // result, otherwise the result is true.
        synchronized (paramSet) {
            try {
                if (paramSet.hasParam(key))
                    return paramSet.getParam(key).setDouble(value);

                paramSet.setParam(new Param(key, "", value, false));
            } catch (Exception ex) {
            }

            return true;
        }
    }


    /**
     * Fügt n Parameter gleichen Typs und Art (y=0; y=1, ...) in ein ParamSet ein
     *
     * @param paramSet        ParamSet-Objekt
     * @param moduleExtension Muster für neue Namen (wird an groupid angefügt)
     * @param parModel        Muster für neue Parameter
     * @param initVals        Initialwerte für alle n Parameter
     *
     * @return true wenn erfolgreich
     */
    public static boolean setIntParams(ParamSet paramSet, String moduleExtension, Param parModel, int[] initVals)
    {
        // null or empty initVals gives false, and nothing is inserted.
        if ((null == initVals) || (0 == initVals.length))
            return false;

        // The slash is appended so that group and name are separated. Example: "grp" with a model
        // named "w" and three values gives the keys "grp/w0", "grp/w1" and "grp/w2".
        if (!moduleExtension.endsWith("/"))
            moduleExtension += "/";

        if (!parModel.isInt()) {
            Logger2.forTag(ParamAccessAdapter.class.getName()).log(Logger2.WARN,
                "param " + moduleExtension + parModel.getName()
                + " is a " + parModel.getTypeName() + " instead of an integer");

            return false;
        }

        // Trial clone up front. An uncloneable model makes the method return false before anything
        // is inserted, rather than stopping partway through the loop.
        try {
            parModel.clone();
        } catch (CloneNotSupportedException cne) {
            Logger2.forTag(ParamAccessAdapter.class.getName()).log(Logger2.WARN,
                "param " + moduleExtension + parModel.getName() + " can't be cloned");

            return false;
        }

        Param[] par = new Param[initVals.length];

        synchronized (paramSet) {
            for (int y = 0; y < par.length; y++) {
                try {
                    par[y] = (Param) parModel.clone();
                } catch (CloneNotSupportedException cne) {
                }

                // The index is appended to the clone's own name, so each inserted Param carries a
                // distinct name ("w0", "w1", ...).
                par[y].setName(par[y].getName() + y);
                par[y].setInt(initVals[y]);

                paramSet.setParam(moduleExtension + par[y].getName(), par[y]);
            } // Schleife ueber alle Parameter
        }

        return true;
    }


    /**
     * Fügt n Parameter gleichen Typs und Art (y=0; y=1, ...) in ein ParamSet ein
     *
     * @param paramSet      in den die Params eingefügt werden sollen
     * @param modulExtension Muster für neue Namen (wird an groupid angefügt)
     * @param parModel      Muster für neue Parameter
     * @param initVals      Initialwerte für alle n Parameter
     *
     * @return true wenn erfolgreich
     */
    public static boolean setDoubleParams(ParamSet paramSet, String modulExtension, Param parModel, double[] initVals)
    {
        // Same rules as setIntParams: empty input gives false, a slash is appended, the model is
        // trial-cloned, and keys get the index suffix.
        if ((null == initVals) || (0 == initVals.length))
            return false;

        if (!modulExtension.endsWith("/"))
            modulExtension += "/";

        if (!parModel.isDouble()) {
            Logger2.forTag(ParamAccessAdapter.class.getName()).log(Logger2.WARN,
                "param " + modulExtension + parModel.getName()
                + " is a " + parModel.getTypeName() + " instead of a double");

            return false;
        }

        try {
            parModel.clone();
        } catch (CloneNotSupportedException cne) {
            Logger2.forTag(ParamAccessAdapter.class.getName()).log(Logger2.WARN,
                "param " + modulExtension + parModel.getName() + " can't be cloned");

            return false;
        }

        Param[] par = new Param[initVals.length];

        synchronized (paramSet) {
            for (int y = 0; y < par.length; y++) {
                try {
                    par[y] = (Param) parModel.clone();
                } catch (CloneNotSupportedException cne) {
                }

                par[y].setName(par[y].getName() + y);
                par[y].setDouble(initVals[y]);

                paramSet.setParam(modulExtension + par[y].getName(), par[y]);
            } // Schleife ueber alle Parameter
        }

        return true;
    }


    /**
     * Liefert alle y-Parameter einer groupid.
     *
     * @param paramSet               ParamSet, das die Parameter enthält
     * @param groupname Namespace für eine solche Gruppe
     *
     * @return Alle y-Params des Namespace oder null, wenn keine oder nicht genügend
     *         Parameter gefunden wurden. Es kann sein, dass Parameter null sind.
     */
    public static Param[] getParamArray(ParamSet paramSet, String groupname)
    {
        // A null or empty group name, or a group without members, gives null, not an empty array.
        // Entries may be null where a member has no Param.
        Param[] result = null;

        synchronized (paramSet) {
            if ((null != groupname) && (0 != groupname.length())) {
                String[] paramNames = paramSet.getParamGroup(groupname);
                if ((null != paramNames) && (0 != paramNames.length)) {
                    result = new Param[paramNames.length];
                    for (int i = 0; i < paramNames.length; i++)
                        result[i] = paramSet.getParam(paramNames[i]);
                }
            }
        }

        return result;
    }


    /**
     * Liefert alle y-Params einer groupid.
     *
     * @param paramSet               ParamSet, das die Parameter enthält
     * @param groupname Namespace für eine solche Gruppe
     *
     * @return Alle y-Params des Namespaces oder null
     */
    public static int[] getIntParams(ParamSet paramSet, String groupname)
    {
        int[] result = null;

        synchronized (paramSet) {
            if ((null != groupname) && (0 != groupname.length())) {
                String[] paramNames = paramSet.getParamGroup(groupname);

                if ((null != paramNames) && (0 != paramNames.length)) {
                    result = new int[paramNames.length];

                    // A member that cannot be read as int is logged, and its slot keeps 0.
                    for (int i = 0; i < paramNames.length; i++) {
                        try {
                            result[i] = paramSet.getInt(paramNames[i]);
                        } catch (InvalidParameterException e) {
                            Logger2.forTag(ParamAccessAdapter.class.getName()).logThrowable(Logger2.WARN, e.getMessage(), e);
                        }
                    }
                }
            }
        }

        return result;
    }


    /**
     * Liefert alle y-Params einer groupid.
     *
     * @param paramSet               ParamSet, das die Parameter enthält
     * @param groupname Namespace für eine solche Gruppe
     *
     * @return Alle y-Params des Namespaces oder null
     */
    public static double[] getDoubleParams(ParamSet paramSet, String groupname)
    {
        double[] result = null;

        synchronized (paramSet) {
            if ((null != groupname) && (0 != groupname.length())) {
                String[] paramNames = paramSet.getParamGroup(groupname);

                if ((null != paramNames) && (0 != paramNames.length)) {
                    result = new double[paramNames.length];

                    // A member that cannot be read as double is logged, and its slot keeps 0.0.
                    for (int i = 0; i < paramNames.length; i++) {
                        try {
                            result[i] = paramSet.getDouble(paramNames[i]);
                        } catch (InvalidParameterException e) {
                            Logger2.forTag(ParamAccessAdapter.class.getName()).logThrowable(Logger2.WARN, e.getMessage(), e);
                        }
                    }
                }
            }
        }

        return result;
    }


    /**
     * Löscht alle nicht vorhandenen Params von tarPar in srcPar
     *
     * @param srcPar Parameter, der bearbeitet wird
     * @param tarPar jetzt ungültiger Parameter
     *
     * @return srcPar mit entfernten Params
     */
    public static ParamSet removeUnusedParams(ParamSet srcPar, ParamSet tarPar)
    {
        // srcPar itself is modified: its keys that tarPar lacks are removed. The same object is
        // returned.
        Iterator Keys = srcPar.iterator();

        while (Keys.hasNext()) {
            String currentKey = (String) Keys.next();

            if (!tarPar.hasParam(currentKey))
                srcPar.removeParam(currentKey);
        }

        return srcPar;
    }


    /**
     * Ergänzt srcPar so, dass alle Params von tarPar vorhanden sind.
     *
     * @param srcPar Parameter, der nach dem Methodenaufruf alle Parameter von tarPar besitzt
     * @param tarPar abzugleichender Parameter
     *
     * @return srcPar ergänzt um tarPars Parameter
     */
    public static ParamSet completeParamSet(ParamSet srcPar, ParamSet tarPar)
    {
        // A null tarPar leaves srcPar unchanged. Keys already in srcPar are kept and never
        // overwritten.
        if (null != tarPar) {
            String[] keys = tarPar.getParamNames();
            for (String key : keys) {
                if (!srcPar.hasParam(key))
                    srcPar.setParam(key, tarPar.getParam(key));
            }
        }

        return srcPar;
    }


    /**
     * Erzeugt das Duplikat des Paramadapters unter Erzeugung eines neuen
     * zurück. Es wird nicht nur die Referenz sondern die gesamten Daten
     * kopiert.
     * Der Rückgabewert ist in jedem Fall ungelich vor der Kopie, egal ob diese
     * erfolgreich war oder nicht.
     *
     * @return Duplikat der Daten des StatParamAccessAdapter im Gegensatz zu dieser.clone() oder this (=Referenz)
     */
    public ParamAccessAdapter copy()
    {
        return copy(new ParamAccessAdapter());
    }


    /**
     * Erzeugt das Duplikat des Paramadapters unter Benutzung eines
     * existierenden zurück. Es wird nicht nur die Referenz sondern die gesamten
     * Daten kopiert.
     * Der Rückgabewert ist in jedem Fall ungelich vor der Kopie, egal ob diese
     * erfolgreich war oder nicht.
     *
     * @param dest in den die Daten kopiert werden sollen.
     *
     * @return Duplikat der Daten des StatParamAccessAdapter im Gegensatz zu dieser.clone() oder this (=Referenz)
     */
    public ParamAccessAdapter copy(ParamAccessAdapter dest)
    {
        // The destination set is cleared first, so entries of dest that are missing here are lost.
        // If this adapter has no set, a dest set is left empty rather than null. If both sets are
        // null, dest keeps null. lockParams is not copied, so each adapter keeps its own lock.
        if (dest.Params != null)
            dest.Params.clear();
        else if ((dest.Params == null) && (Params != null))
            dest.Params = new ParamSet();

        if (Params != null)
            ParamSet.copy(null, null, dest.Params, Params, false);

        dest.ResultName = ResultName;
        dest.ResultNameParam = ResultNameParam;
        dest.RootKey = RootKey;

        return dest;
    }


    public ParamSet getParamSubset(ParamSet res, boolean allowOverwrite)
    {
        if (null == res)
            res = new ParamSet();

        // Only a non-empty RootKey with a non-empty set collects anything. Otherwise res is
        // returned unchanged, and it is a new empty set if res was null.
        if ((RootKey != null) && (!RootKey.isEmpty()) && ((Params != null) && (Params.size() != 0))) {
            String[] subKeys = Params.getParamGroup(RootKey);

            for (String subKey : subKeys)
                res.setParam(Params.getParam(subKey), allowOverwrite);
        }

        return res;
    }


    /**
     * Always a new set, without overwriting.
     */
    public ParamSet getParamSubset()
    {
        return getParamSubset(null, false);
    }


    /**
     * Shallow clone. super.clone copies every field, including the final lockParams, so the clone
     * shares both the ParamSet and the lock with this adapter. Locked methods on either object
     * therefore exclude each other. Use copy() when the data must be independent.
     */
    protected Object clone() throws CloneNotSupportedException
    {
        ParamAccessAdapter res = (ParamAccessAdapter) super.clone();
        res.Params = Params;

        return res;
    }
}
