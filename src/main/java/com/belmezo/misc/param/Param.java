package com.belmezo.misc.param;

import com.belmezo.misc.Variant;
import com.belmezo.misc.exception.InvalidParameterException;
import com.belmezo.misc.exception.InvalidTypeException;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * A variant class with further properties.
 */
@SuppressWarnings("synthetic-access")
public class Param extends Variant implements Serializable
{

  /**
   * For {@link java.io.Serializable}.
   * serialVersionUID: long
   */
  private static final long serialVersionUID = 7165977881414919836L;

// types

  /**
   * Notification event of a param.
   */
  public static class ParamEvent extends Event
  {
    /**
     * Creates a new event.
     * @param id id number
     * @param name event name
     */
     protected ParamEvent(int id, String name)
     {
       super(id, name);
     }
  } // ParamEvent

// events

  /** event: descr set */
  public final static ParamEvent evtSetDescr =
     new ParamEvent(1000, "EVT_SET_DESCR");
  /** event: visible set */
  public final static ParamEvent evtSetVisible =
     new ParamEvent(1001, "EVT_SET_VISIBLE");
  /** event: invisible set */
  public final static ParamEvent evtSetInvisible =
     new ParamEvent(1002, "EVT_SET_INVISIBLE");


// creation & destruction

  /**
   * Creates an instance from given ParamData.
   * @param pData param data
   */
  public Param(ParamData pData)
  {
    setData(pData);
  }

  /**
   * Creates a new param (equivalent to
   * {@code Param(name, descr, val, true)}).
   * @param name its name
   * @param descr its description
   * @param val its value
   */
  public Param(String name, String descr, Object val)
  {
    this(name, descr, val, true);
  }
  /**
   * Creates a new param.
   * @param name its name
   * @param descr its description
   * @param val its value
   * @param visible determines the initial visibility state
   */
  public Param(String name, String descr, Object val, boolean visible)
  {
    // ParamData must be installed before the setters below, since they cast getData() to
    // ParamData.
    super(new ParamData());
    setName(name);
    setAsVal(val);  
    setDescr(descr);
    setVisible(visible);
    // A param whose type ends up as JAVA_OBJECT is excluded from persistence.
    if(getType() == java.sql.Types.JAVA_OBJECT)
    {
      setPersistence(false);
    }
  }

// methods

  /**
   * Sets the description.
   * @param descr description for param
   */
  public void setDescr(String descr)
  {
    // Only the field write is locked, and the event fires after the monitor is released, so
    // listeners never run while holding this param's lock.
    synchronized(this)
    {
      ((ParamData)getData()).Descr = descr;
    }
    // The event fires on every call, even when the description is unchanged.
    fireNotificationEvent(evtSetDescr);
  }

  /**
   * Changes the visibility state.
   * @param visible new visibility state
   */
  public void setVisible(boolean visible)
  {
    synchronized(this)
    {
      ((ParamData)getData()).Visible = visible;
    }
    // Every call fires exactly one of the two visibility events, even when the state is unchanged.
    fireNotificationEvent(visible ? evtSetVisible : evtSetInvisible);
  }

  /**
   * Returns the description.
   * @return description
   */
  public synchronized String getDescr()
  {
    return (((ParamData)getData()).Descr);
  }

  /**
   * Determines the visibility state.
   * @return visibility state
   */
  public synchronized boolean isVisible()
  {
    return (((ParamData)getData()).Visible);
  }

  /**
   * Copies the fields of another param, including
   * its description and visibility.
   * @param param other param whose properties
   *        will be adopted
   */
  public void copyFrom(Param param)
  {
    // param must not be null. The description and visibility copies each fire their own event.
    super.copyFrom(param);
    setDescr(param.getDescr());
    setVisible(param.isVisible());
  }

  /**
   * Returns value converted to a string.
   * {@inheritDoc}
   */
  @Override
  public synchronized String toString()
  {
    return getAsString();
  }

  /**
   * Turns this param into a line of a csv file (semicolon separated).
   * @param type sets the third column which is just the value of
   *             this argument
   * @param line line number written to the second column
   * @return line for a csv file
   */
  public synchronized String toCSV(String type, int line)
  {
    return toCSV(new StringBuilder(), type, line).toString();
  }

  /**
   * Turns this param into a line of a csv file (semicolon separated).
   * @param type sets the third column which is just the value of
   *             this argument
   * @param line line number written to the second column
   * @param sb appends the line to this string builder
   * @return appended string builder
   */
  public synchronized StringBuilder toCSV(StringBuilder sb,
                                          String type,
                                          int line)
  {
    // Eight columns: marker, line, user type, name, type name, visibility, description, value.
    // fromCSV reads them back by index 0 to 7, so keep both in step.
    sb.append("PARAM    ");                            // Type/Identification
    sb.append(";").append(line);                       // Line number
    // Free-text columns escape ";" so the separator stays unambiguous. A null name, description or
    // value is written as the text "null".
    sb.append(";").append(ParamUtils.escape(type,";"));// user defined type
    String name = getName();                           // Parameter name
    sb.append(";").append((name != null)
                            ? ParamUtils.escape(name,";")
                            : "null");
    sb.append(";").append(getTypeName(getType()));     // Parameter type
    sb.append(";").append(isVisible()?"true":"false"); // visibility
    String descr = getDescr();                         // Description
    sb.append(";").append((descr != null)
                            ? ParamUtils.escape(descr,";")
                            : "null");
    String param = this.toString();                    // Parameter value
    sb.append(";").append((param != null)
                            ? ParamUtils.escape(param,";")
                            : "null");
    return sb;
  }

  /**
   * Reads this param from the fields of a csv line.
   * @param csv fields of csv line
   * @param line line number, used in the error message
   * @return true if line contains a param (expects "PARAM" in {@code csv[0]}),
   *         false otherwise
   * @throws InvalidParameterException if fewer than 8 fields are given
   * @throws InvalidTypeException if type name is not known
   */
  public synchronized boolean fromCSV(String[] csv, int line)
         throws InvalidParameterException, InvalidTypeException
  {
    // Fields beyond the eighth are ignored.
    if (csv.length<8)
    {
      throw new InvalidParameterException("too little elements, "+
                                 "at least 8 elements for Param expected "+
                                 "(line "+line+")");
    }
    // All fields are applied even when the marker is not "PARAM". The return value only reports
    // the match.
    boolean isParam = csv[0].equals("PARAM");
    // Columns 1 (line) and 2 (user type) are not read back.
    setName(csv[3]);
    setType(getType(csv[4]));
    // The check ignores case. Anything other than "true", including "null", makes the param
    // invisible.
    setVisible(csv[5].toLowerCase().equals("true"));
    setDescr(csv[6]);
    copyFrom(csv[7]);
    return isParam;   
  }

  /**
   * Determines whether this param is numerical, i.e.
   * if its type is one of {@link java.sql.Types#BIGINT},
   * {@link java.sql.Types#DOUBLE},
   * {@link java.sql.Types#FLOAT},
   * {@link java.sql.Types#INTEGER},
   * {@link java.sql.Types#REAL},
   * {@link java.sql.Types#SMALLINT}, or
   * {@link java.sql.Types#TINYINT}.
   * @return {@code true} if param is one of these types,
   *         {@code false} otherwise
   */
  public synchronized boolean isNumerical()
  {
    // DECIMAL and NUMERIC are not counted as numerical.
    switch (getType())
    {
      case java.sql.Types.BIGINT   : //fall-through
      case java.sql.Types.DOUBLE   : //fall-through
      case java.sql.Types.FLOAT    : //fall-through
      case java.sql.Types.INTEGER  : //fall-through
      case java.sql.Types.REAL     : //fall-through
      case java.sql.Types.SMALLINT : //fall-through
      case java.sql.Types.TINYINT  : return true;
    }
    return false;
  }

  /**
   * Sets the value as an object, detecting its type.
   * @param val value
   */
  protected void setAsVal(Object val)
  {
    // null and any class not listed fall through to setAsObject. For example, a Character value or
    // a java.util.Date that is not a Timestamp is stored as an object and not persisted.
    if(val != null)
    {
      if(val instanceof Byte)
      {
        setAsByte(((Byte) val).byteValue());
        return;
      }
      if(val instanceof Short)
      {
        setAsShort(((Short) val).shortValue());
        return;
      }
      if(val instanceof Integer)
      {
        setAsInt(((Integer) val).intValue());
        return;
      }
      if(val instanceof Long)
      {
        setAsLong(((Long) val).longValue());
        return;
      }
      if(val instanceof Float)
      {
        setAsFloat(((Float) val).floatValue());
        return;
      }
      if(val instanceof Double)
      {
        setAsDouble(((Double) val).doubleValue());
        return;
      }
      if(val instanceof Timestamp)
      {
        setAsTimestamp((Timestamp) val);
        return;
      }
      if(val instanceof Boolean)
      {
        setAsBoolean(((Boolean) val).booleanValue());
        return;
      }
      if(val instanceof String)
      {
        setAsString((String) val);
        return;
      }
      if(val instanceof byte[])
      {
        setAsBlob((byte[]) val);
        return;
      }
    }
    setAsObject(val);
    setPersistence(false);
  }

  /**
   * Clones this param.
   * @return clone
   * @throws CloneNotSupportedException if clone unsupported
   */
  @Override
  public synchronized Object clone() throws CloneNotSupportedException
  {
    // Synchronized so the copy is taken while no setter holds this param's monitor.
    return(super.clone());
  }

} // Param
