/*
 * Keeps all state of a variant except the persistence flag and the listeners in one VariantData
 * object; setData links that object back to the variant, and readObject links it again after
 * deserialization. Every public setter goes through assign. Under the variant's lock, assign picks
 * the target type and converts the value with toBoolean or toNumberStrict. It then either stores
 * the value, marks it valid and counts up, or logs a warning and returns false with the old value
 * kept. Getters read the slot that fits the current type and convert on the way out. Listeners run
 * only after the lock is released, from a snapshot of the registered set.
 */
package com.belmezo.misc;

import com.belmezo.misc.exception.InvalidTypeException;
import com.belmezo.misc.logging.Logger2;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.LinkedHashSet;

/**
 * A named value of one of the java.sql.Types kinds (boolean, integer types, floating point types,
 * string, timestamp, blob, object). The value lives in a {@link VariantData}; integer kinds and
 * booleans use IntVal, floating point kinds FloatVal, the rest ObjectVal.
 * <p>
 * The typed setters (setInt, setString, ...) keep the type of the variant and convert the value
 * into it (a variant without a type takes the setter's type); they return false when the value
 * can't be converted. The setAsX setters change the type to X. Every change of the value marks the
 * variant valid, counts up the sequence counter and notifies the listeners.
 */
public class Variant
	implements Serializable, Cloneable
{
	/**
	 * Fixed explicitly, so Java serialization doesn't compute its own id from the class shape.
	 */
	static final long serialVersionUID = 4617530457617235386L;

	/**
	 * Type of a variant: a java.sql.Types code, the key type and the default string length.
	 */
	public static class ElemType
		implements Serializable, Cloneable
	{
		static final long serialVersionUID = -2470718406113850521L;

		private int type;
		private int keyType;
		private int defaultStringLength;

		public ElemType()
		{
			// Starting as Types.NULL lets the first typed setter on a fresh variant choose the
			// type (see assign).
			this(Types.NULL);
		}

		public ElemType(int pType)
		{
			type = pType;
			keyType = 0;
			// Both values take part in equals and hashCode, so two types with the same code but
			// different string lengths are not equal.
			defaultStringLength = 255;
		}

		public int get()
		{
			return type;
		}

		public void set(int pType)
		{
			type = pType;
		}

		public int getKeyType()
		{
			return keyType;
		}

		public void setKeyType(int pKeyType)
		{
			keyType = pKeyType;
		}

		public int getDefaultStringLength()
		{
			return defaultStringLength;
		}

		public void setDefaultStringLength(int pLength)
		{
			defaultStringLength = pLength;
		}

		@Override
		public Object clone()
			throws CloneNotSupportedException
		{
			// A shallow copy is complete here because every field is an int.
			return super.clone();
		}

		@Override
		public boolean equals(Object pOther)
		{
			if (!(pOther instanceof ElemType))
				return false;
			ElemType lOther = (ElemType)pOther;
			return type == lOther.type && keyType == lOther.keyType
				&& defaultStringLength == lOther.defaultStringLength;
		}

		@Override
		public int hashCode()
		{
			// Combines exactly the fields that equals compares, so equal types hash alike.
			// Example: INTEGER (4) with key type 0 and length 255 gives (31*4+0)*31+255 = 4099.
			return (31 * type + keyType) * 31 + defaultStringLength;
		}

		@Override
		public String toString()
		{
			// Prints only the type name, e.g. "int", without the key type or length.
			return getTypeName(type);
		}
	}

	/**
	 * Notification event of a variant.
	 */
	public static class Event
	{
		private final int id;
		private final String name;

		/**
		 * Protected, so new events can be made only within the package or in subclasses. The
		 * constants below are the events Variant fires.
		 */
		protected Event(int id, String name)
		{
			this.id = id;
			this.name = name;
		}

		public int getId()
		{
			return id;
		}

		public String getName()
		{
			return name;
		}

		@Override
		public String toString()
		{
			return name;
		}
	}

	/** event: value set */
	public final static Event evtSetValue = new Event(1, "EVT_SET_VALUE");
	/** event: type set */
	public final static Event evtSetType = new Event(2, "EVT_SET_TYPE");
	/** event: name set */
	public final static Event evtSetName = new Event(3, "EVT_SET_NAME");
	/** event: valid set */
	public final static Event evtSetValid = new Event(4, "EVT_SET_VALID");
	/** event: invalid set */
	public final static Event evtSetInvalid = new Event(5, "EVT_SET_INVALID");

	/**
	 * Every accessor dereferences this without a null check, so it must be set through setData
	 * before any other call.
	 */
	private VariantData data;
	/**
	 * Kept outside VariantData, so copyFrom leaves it unchanged. It is serialized with the
	 * variant.
	 */
	private boolean persistent = true;
	/**
	 * Transient, so a deserialized variant comes back without listeners; it stays null until the
	 * first addNotificationListener. The LinkedHashSet drops duplicate registrations and keeps
	 * registration order, which is also the order in which listeners run.
	 */
	private transient LinkedHashSet<Task> listeners;

// creation

	public Variant()
	{
		// The typed constructors below call this first and then setAs, so their type always comes
		// from the argument, whatever the fresh VariantData holds. The evtSetValue fired then
		// reaches nobody, since no listener can be registered yet.
		this(new VariantData());
	}

	public Variant(VariantData pData)
	{
		setData(pData);
	}

	public Variant(boolean pValue)
	{
		this();
		setAsBoolean(pValue);
	}

	public Variant(byte pValue)
	{
		this();
		setAsByte(pValue);
	}

	public Variant(short pValue)
	{
		this();
		setAsShort(pValue);
	}

	public Variant(int pValue)
	{
		this();
		setAsInt(pValue);
	}

	public Variant(long pValue)
	{
		this();
		setAsLong(pValue);
	}

	public Variant(float pValue)
	{
		this();
		setAsFloat(pValue);
	}

	public Variant(double pValue)
	{
		this();
		setAsDouble(pValue);
	}

	public Variant(String pValue)
	{
		this();
		setAsString(pValue);
	}

	public Variant(Timestamp pValue)
	{
		this();
		setAsTimestamp(pValue);
	}

	public Variant(Object pValue)
	{
		this();
		setAsObject(pValue);
	}

	private void readObject(ObjectInputStream pIn)
		throws IOException, ClassNotFoundException
	{
		pIn.defaultReadObject();
		// Links the deserialized VariantData to this instance, as setData does for constructed
		// variants. A null data field is left as it is.
		if (data != null)
			data.setOwner(this);
	}

// data, name, type

	public synchronized VariantData getData()
	{
		return data;
	}

	public synchronized void setData(VariantData pData)
	{
		data = pData;
		// pData must not be null: otherwise this call throws NullPointerException and leaves data
		// null.
		data.setOwner(this);
	}

	public synchronized String getName()
	{
		return data.Name;
	}

	public void setName(String pName)
	{
		// The field is written under the lock, but the event fires after the lock is released.
		// Every mutator follows this pattern, so listeners never run while this variant's lock is
		// held.
		synchronized (this)
		{
			data.Name = pName;
		}
		fireNotificationEvent(evtSetName);
	}

	public synchronized int getType()
	{
		return data.Type.get();
	}

	public void setType(int pType)
	{
		synchronized (this)
		{
			// Only the code changes; the stored slots are not converted. Switching INTEGER to
			// DOUBLE this way leaves FloatVal as it was, and getDouble reads that old slot. The
			// setAsX methods convert instead.
			data.Type.set(pType);
		}
		fireNotificationEvent(evtSetType);
	}

	public synchronized String getTypeName()
	{
		return getTypeName(getType());
	}

	/**
	 * Name of a java.sql.Types code, as written to csv files and read back by {@link #getType(String)}.
	 */
	public static String getTypeName(int pType)
	{
		switch (pType)
		{
			case Types.BOOLEAN: return "boolean";
			case Types.TINYINT: return "byte";
			case Types.SMALLINT: return "short";
			case Types.INTEGER: return "int";
			case Types.BIGINT: return "long";
			case Types.FLOAT: return "float";
			case Types.REAL: return "real";
			case Types.DOUBLE: return "double";
			case Types.VARCHAR: return "string";
			case Types.TIMESTAMP: return "timestamp";
			case Types.BLOB: return "blob";
			case Types.JAVA_OBJECT: return "object";
			case Types.NULL: return "null";
			// Unlisted codes get a generated name, e.g. 1111 gives "type1111", which
			// getType(String) does not accept back.
			default: return "type" + pType;
		}
	}

	/**
	 * java.sql.Types code of a type name given by {@link #getTypeName(int)}.
	 */
	public static int getType(String pTypeName)
		throws InvalidTypeException
	{
		// Tries the same codes that getTypeName names, ignoring case, so "Int" and "INT" both give
		// Types.INTEGER. A null name matches nothing and ends in the exception.
		for (int lType : new int[] { Types.BOOLEAN, Types.TINYINT, Types.SMALLINT, Types.INTEGER, Types.BIGINT,
			Types.FLOAT, Types.REAL, Types.DOUBLE, Types.VARCHAR, Types.TIMESTAMP, Types.BLOB, Types.JAVA_OBJECT,
			Types.NULL })
		{
			if (getTypeName(lType).equalsIgnoreCase(pTypeName))
				return lType;
		}
		throw new InvalidTypeException("unknown type " + pTypeName);
	}

	public synchronized boolean isBoolean() { return getType() == Types.BOOLEAN; }
	public synchronized boolean isByte() { return getType() == Types.TINYINT; }
	public synchronized boolean isShort() { return getType() == Types.SMALLINT; }
	public synchronized boolean isInt() { return getType() == Types.INTEGER; }
	public synchronized boolean isLong() { return getType() == Types.BIGINT; }
	/**
	 * REAL counts as float as well; both are kept in FloatVal and boxed as Float.
	 */
	public synchronized boolean isFloat() { return getType() == Types.FLOAT || getType() == Types.REAL; }
	public synchronized boolean isDouble() { return getType() == Types.DOUBLE; }
	public synchronized boolean isString() { return getType() == Types.VARCHAR; }
	public synchronized boolean isTimestamp() { return getType() == Types.TIMESTAMP; }
	public synchronized boolean isBlob() { return getType() == Types.BLOB; }
	public synchronized boolean isObject() { return getType() == Types.JAVA_OBJECT; }

// validity, persistence

	public synchronized boolean isValid()
	{
		return data.isValid;
	}

	public void setValid(boolean pValid)
	{
		synchronized (this)
		{
			data.isValid = pValid;
			// The counter moves on validity changes as well as on value changes, so it moves on
			// every call here, even when pValid equals the current state.
			data.SequenceCounter++;
		}
		fireNotificationEvent(pValid ? evtSetValid : evtSetInvalid);
	}

	public synchronized boolean isPersistent()
	{
		return persistent;
	}

	public synchronized void setPersistence(boolean pPersistent)
	{
		persistent = pPersistent;
	}

// getters

	public synchronized boolean getBoolean()
	{
		// Works from the boxed value, so a string variant goes through toBoolean's text rules and
		// throws IllegalArgumentException for text such as "yes". A null object value gives false.
		return toBoolean(getAsObject());
	}

	public synchronized byte getByte()
	{
		// Narrows the long with a plain cast, so 300 becomes (byte)300 = 44.
		return (byte)getLong();
	}

	public synchronized short getShort()
	{
		return (short)getLong();
	}

	public synchronized int getInt()
	{
		return (int)getLong();
	}

	/**
	 * Reads the slot that belongs to the type. Floating kinds truncate toward zero, so 2.9 gives 2
	 * and -2.9 gives -2. Object kinds convert their object and fall back to 0 when it has no
	 * number. Every other type, BOOLEAN and BLOB included, returns IntVal.
	 */
	public synchronized long getLong()
	{
		switch (getType())
		{
			case Types.DOUBLE:
			case Types.FLOAT:
			case Types.REAL:
				return (long)data.FloatVal;
			case Types.VARCHAR:
			case Types.TIMESTAMP:
			case Types.JAVA_OBJECT:
				// A Timestamp gives its milliseconds. Text "12" gives 12 and "1.5" gives 1, while
				// "abc" or a null value gives 0.
				Number lNum = toNumber(data.ObjectVal);
				return (lNum == null) ? 0 : lNum.longValue();
			default:
				return data.IntVal;
		}
	}

	public synchronized float getFloat()
	{
		return (float)getDouble();
	}

	public synchronized double getDouble()
	{
		switch (getType())
		{
			case Types.DOUBLE:
			case Types.FLOAT:
			case Types.REAL:
				return data.FloatVal;
			case Types.VARCHAR:
			case Types.TIMESTAMP:
			case Types.JAVA_OBJECT:
				Number lNum = toNumber(data.ObjectVal);
				return (lNum == null) ? 0 : lNum.doubleValue();
			default:
				return data.IntVal;
		}
	}

	public synchronized String getString()
	{
		Object lVal = getAsObject();
		return (lVal == null) ? null : lVal.toString();
	}

	public synchronized Timestamp getTimestamp()
	{
		// Any other value is read as milliseconds since the epoch: an INTEGER variant holding 1000
		// gives a Timestamp one second after the epoch. A TIMESTAMP variant whose value is null
		// gives new Timestamp(0), because getLong falls back to 0.
		if (data.ObjectVal instanceof Timestamp)
			return (Timestamp)data.ObjectVal;
		return new Timestamp(getLong());
	}

	public synchronized byte[] getBlob()
	{
		// Only an actual byte array counts. Any other value, including base64 text, gives null.
		return (data.ObjectVal instanceof byte[]) ? (byte[])data.ObjectVal : null;
	}

	public synchronized Object getObject()
	{
		return data.ObjectVal;
	}

	/**
	 * @return the value as text (a blob as base64)
	 */
	public synchronized String getAsString()
	{
		// Only this branch differs from getString, which would give the array's Object.toString
		// instead of its content.
		if (getType() == Types.BLOB && data.ObjectVal != null)
			return Serialization.encodeBase64((byte[])data.ObjectVal);
		return getString();
	}

	public synchronized boolean getAsBoolean()
	{
		return getBoolean();
	}

	/**
	 * @return the value boxed according to the type (Integer for int, Double for double, ...)
	 */
	public synchronized Object getAsObject()
	{
		switch (getType())
		{
			// BOOLEAN is stored as 1 or 0 in IntVal. The narrower integer kinds are narrowed only
			// here: an INTEGER variant that stored 5000000000 through copyFrom(long) reads back as
			// Integer 705032704.
			case Types.BOOLEAN: return Boolean.valueOf(data.IntVal != 0);
			case Types.TINYINT: return Byte.valueOf((byte)data.IntVal);
			case Types.SMALLINT: return Short.valueOf((short)data.IntVal);
			case Types.INTEGER: return Integer.valueOf((int)data.IntVal);
			case Types.BIGINT: return Long.valueOf(data.IntVal);
			case Types.FLOAT:
			case Types.REAL: return Float.valueOf((float)data.FloatVal);
			case Types.DOUBLE: return Double.valueOf(data.FloatVal);
			// VARCHAR, TIMESTAMP, BLOB, JAVA_OBJECT and any unnamed code return ObjectVal as
			// stored.
			default: return data.ObjectVal;
		}
	}

// setters keeping the type

	public boolean set(boolean pValue)
	{
		return setBoolean(pValue);
	}

	/**
	 * Each setter only proposes its type, and assign uses it only when the variant has none yet.
	 * Example: setInt(7) on a DOUBLE variant stores 7.0, and the type stays DOUBLE.
	 */
	public boolean setBoolean(boolean pValue) { return assign(Boolean.valueOf(pValue), Types.BOOLEAN); }
	public boolean setByte(byte pValue) { return assign(Byte.valueOf(pValue), Types.TINYINT); }
	public boolean setShort(short pValue) { return assign(Short.valueOf(pValue), Types.SMALLINT); }
	public boolean setInt(int pValue) { return assign(Integer.valueOf(pValue), Types.INTEGER); }
	public boolean setLong(long pValue) { return assign(Long.valueOf(pValue), Types.BIGINT); }
	public boolean setFloat(float pValue) { return assign(Float.valueOf(pValue), Types.FLOAT); }
	public boolean setDouble(double pValue) { return assign(Double.valueOf(pValue), Types.DOUBLE); }
	/**
	 * On a numeric variant the text must parse: setString("42") on an INTEGER variant stores 42,
	 * while setString("abc") returns false and keeps the old value.
	 */
	public boolean setString(String pValue) { return assign(pValue, Types.VARCHAR); }
	public boolean setObject(Object pValue) { return assign(pValue, Types.JAVA_OBJECT); }
	public boolean setTimestamp(Timestamp pValue) { return assign(pValue, Types.TIMESTAMP); }
	public boolean setTimestamp(long pValue) { return assign(new Timestamp(pValue), Types.TIMESTAMP); }

// setters changing the type

	public void setAsBoolean(boolean pValue) { setAs(Boolean.valueOf(pValue), Types.BOOLEAN); }
	public void setAsByte(byte pValue) { setAs(Byte.valueOf(pValue), Types.TINYINT); }
	public void setAsShort(short pValue) { setAs(Short.valueOf(pValue), Types.SMALLINT); }
	public void setAsInt(int pValue) { setAs(Integer.valueOf(pValue), Types.INTEGER); }
	public void setAsLong(long pValue) { setAs(Long.valueOf(pValue), Types.BIGINT); }
	public void setAsFloat(float pValue) { setAs(Float.valueOf(pValue), Types.FLOAT); }
	public void setAsDouble(double pValue) { setAs(Double.valueOf(pValue), Types.DOUBLE); }
	public void setAsString(String pValue) { setAs(pValue, Types.VARCHAR); }
	public void setAsTimestamp(Timestamp pValue) { setAs(pValue, Types.TIMESTAMP); }
	public void setAsBlob(byte[] pValue) { setAs(pValue, Types.BLOB); }
	public void setAsObject(Object pValue) { setAs(pValue, Types.JAVA_OBJECT); }

	/**
	 * Forces the type change, so the conversion target is always pType.
	 */
	private void setAs(Object pValue, int pType)
	{
		assign(pValue, pType, true);
	}

// copying

	/**
	 * Takes over type, value and validity of another variant (not its name).
	 */
	public void copyFrom(Variant pOther)
	{
		Object lValue;
		int lType;
		boolean lValid;
		// Type, value and validity are read under the other variant's lock alone, and that lock is
		// released before this variant's lock is taken. This method therefore never holds both
		// locks at once.
		synchronized (pOther)
		{
			lType = pOther.getType();
			lValue = pOther.getAsObject();
			lValid = pOther.isValid();
		}
		// setAs marks this variant valid, and for an invalid source the next step undoes that.
		// Listeners then see evtSetValue followed by evtSetInvalid, and the counter moves twice.
		setAs(lValue, lType);
		if (!lValid)
			setValid(false);
	}

	/**
	 * Sets the value from its text form, converted into the type of this variant.
	 *
	 * @return false if the text can't be converted
	 */
	public boolean copyFrom(String pValue)
	{
		// VARCHAR is only the fallback type for an untyped variant; a DOUBLE variant given "2.5"
		// stores 2.5.
		return assign(pValue, Types.VARCHAR);
	}

	public boolean copyFrom(long pValue)
	{
		return assign(Long.valueOf(pValue), Types.BIGINT);
	}

	public boolean copyFrom(double pValue)
	{
		return assign(Double.valueOf(pValue), Types.DOUBLE);
	}

	/**
	 * Stores a value converted into the type of this variant; a variant without a type takes
	 * pType.
	 */
	private boolean assign(Object pValue, int pType)
	{
		return assign(pValue, pType, false);
	}

	private boolean assign(Object pValue, int pType, boolean pChangeType)
	{
		synchronized (this)
		{
			int lType = getType();
			// With pChangeType false, a typed variant keeps its type and pType only describes the
			// incoming value. Types.NULL counts as untyped.
			if (pChangeType || lType == Types.NULL)
			{
				lType = pType;
				data.Type.set(lType);
			}
			try
			{
				switch (lType)
				{
					case Types.BOOLEAN:
						data.IntVal = toBoolean(pValue) ? 1 : 0;
						break;
					case Types.TINYINT:
					case Types.SMALLINT:
					case Types.INTEGER:
					case Types.BIGINT:
						// All four integer kinds keep the full long here; narrowing to byte, short
						// or int happens only on read. Text "4.5" parses as Double 4.5 and stores
						// 4.
						data.IntVal = toNumberStrict(pValue).longValue();
						break;
					case Types.FLOAT:
					case Types.REAL:
						data.FloatVal = toNumberStrict(pValue).floatValue();
						break;
					case Types.DOUBLE:
						data.FloatVal = toNumberStrict(pValue).doubleValue();
						break;
					case Types.VARCHAR:
						// Any object is stored through its toString, so setInt(5) on a string
						// variant stores "5".
						data.ObjectVal = (pValue == null) ? null : pValue.toString();
						break;
					case Types.TIMESTAMP:
						// A Timestamp is kept as it is and a Number is taken as epoch
						// milliseconds. Anything else is parsed by Timestamp.valueOf in the JDBC
						// format yyyy-[m]m-[d]d hh:mm:ss[.f...], whose IllegalArgumentException is
						// caught below.
						if (pValue == null || pValue instanceof Timestamp)
							data.ObjectVal = pValue;
						else if (pValue instanceof Number)
							data.ObjectVal = new Timestamp(((Number)pValue).longValue());
						else
							data.ObjectVal = Timestamp.valueOf(pValue.toString());
						break;
					case Types.BLOB:
						// A byte array is kept as it is. Other values are taken as base64 text,
						// the form getAsString produces, so the text form reads back in.
						if (pValue == null || pValue instanceof byte[])
							data.ObjectVal = pValue;
						else
							data.ObjectVal = Serialization.decodeBase64(pValue.toString());
						break;
					default:
						data.ObjectVal = pValue;
						break;
				}
			}
			catch (RuntimeException e)
			{
				// Any RuntimeException from a conversion ends here, including the
				// NullPointerException that toNumberStrict throws for a null value. Since every
				// conversion throws before its store, nothing is stored, nothing is marked valid
				// and no event fires.
				Logger2.forClass(Variant.class).log(Logger2.WARN, "can't convert " + pValue + " to "
					+ getTypeName(lType) + " for variant " + data.Name);
				return false;
			}
			// Reached only after a successful store. Validity and counter change in the same
			// locked block as the value, so no locked reader sees the new value with the old
			// counter.
			data.isValid = true;
			data.SequenceCounter++;
		}
		fireNotificationEvent(evtSetValue);
		return true;
	}

	/**
	 * Text is trimmed first. "true" or "1" is true, and "false", "0" or blank is false, with the
	 * words matched ignoring case; any other text throws. Numbers are true when not zero (0.5 is
	 * true), null is false and any other object is true.
	 */
	private static boolean toBoolean(Object pValue)
	{
		if (pValue instanceof Boolean)
			return ((Boolean)pValue).booleanValue();
		if (pValue instanceof Number)
			return ((Number)pValue).doubleValue() != 0;
		if (pValue instanceof String)
		{
			String lStr = ((String)pValue).trim();
			if (lStr.equalsIgnoreCase("true") || lStr.equals("1"))
				return true;
			if (lStr.equalsIgnoreCase("false") || lStr.equals("0") || lStr.isEmpty())
				return false;
			throw new IllegalArgumentException(lStr + " is no boolean");
		}
		return pValue != null;
	}

	/** number of a value, null if it has none */
	private static Number toNumber(Object pValue)
	{
		try
		{
			// Swallowing the failure lets getters fall back to 0 where assign would refuse the
			// value.
			return toNumberStrict(pValue);
		}
		catch (RuntimeException e)
		{
			return null;
		}
	}

	/**
	 * Booleans give 1 or 0 and timestamps their epoch milliseconds. Everything else goes through
	 * its trimmed text, first as a Long so whole numbers keep full precision, then as a Double. A
	 * null value throws NullPointerException at the toString call, and unparsable text throws
	 * NumberFormatException.
	 */
	private static Number toNumberStrict(Object pValue)
	{
		if (pValue instanceof Number)
			return (Number)pValue;
		if (pValue instanceof Boolean)
			return ((Boolean)pValue).booleanValue() ? 1 : 0;
		if (pValue instanceof Timestamp)
			return ((Timestamp)pValue).getTime();
		String lStr = pValue.toString().trim();
		try
		{
			return Long.valueOf(lStr);
		}
		catch (NumberFormatException e)
		{
			// Example: "42" gives Long 42, " 4.5 " gives Double 4.5 and "1e3" gives Double 1000.0.
			return Double.valueOf(lStr);
		}
	}

// notification

	public synchronized boolean addNotificationListener(Task pListener)
	{
		// A null listener is refused with false, and a listener already registered also yields
		// false from the set.
		if (pListener == null)
			return false;
		if (listeners == null)
			listeners = new LinkedHashSet<Task>();
		return listeners.add(pListener);
	}

	public synchronized boolean removeNotificationListener(Task pListener)
	{
		return listeners != null && listeners.remove(pListener);
	}

	/**
	 * @return the first registered listener, null if there is none
	 */
	public synchronized Task getNotificationListener()
	{
		// Registration order makes this the earliest listener still registered.
		return (listeners == null || listeners.isEmpty()) ? null : listeners.iterator().next();
	}

	/**
	 * Runs the listeners (outside of the lock of this variant).
	 */
	public void fireNotificationEvent(Event pEvent)
	{
		Task[] lListeners;
		synchronized (this)
		{
			if (listeners == null || listeners.isEmpty())
				return;
			// The snapshot lets listeners run without the lock and add or remove listeners without
			// disturbing this loop; such changes take effect from the next event on. The event
			// itself is not passed on: each listener is simply run.
			lListeners = listeners.toArray(new Task[listeners.size()]);
		}
		for (Task lListener : lListeners)
			lListener.run();
	}

	public Logger2 getLogger()
	{
		return Logger2.forClass(getClass());
	}

// object

	@Override
	public synchronized Object clone()
		throws CloneNotSupportedException
	{
		// super.clone alone would share data with the original. The clone instead gets
		// data.clone() linked to itself through setData, and no listeners, so changes to the clone
		// notify nobody registered on the original.
		Variant lClone = (Variant)super.clone();
		lClone.setData((VariantData)data.clone());
		lClone.listeners = null;
		return lClone;
	}

	@Override
	public boolean equals(Object pOther)
	{
		// Requires the same runtime class, so a subclass instance never equals a plain Variant.
		// The data are compared by VariantData.equals, and persistent and listeners play no part.
		return pOther != null && pOther.getClass() == getClass() && getData().equals(((Variant)pOther).getData());
	}

	@Override
	public synchronized int hashCode()
	{
		return data.hashCode();
	}

	@Override
	public synchronized String toString()
	{
		// Blob variants print as base64, and a variant without an object value returns null here.
		return getAsString();
	}
}
