/*
 * Holds one typed value. Type carries a java.sql.Types code that decides whether IntVal, FloatVal
 * or ObjectVal holds the value, and the record also has a name, UID, sequence counter, validity
 * flag and optional Gate. equals, hashCode and clone read these fields, while toText and fromText
 * turn the record into one line of text and back. fromText also reports to the owning Variant when
 * the restored sequence counter differs.
 */
package com.belmezo.misc;

import com.belmezo.misc.concurrent.Gate;
import com.belmezo.misc.exception.ObjectNotFoundException;

import java.io.IOException;
import java.io.Serializable;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Arrays;

public class VariantData
	implements Serializable, Cloneable
{
	static final long serialVersionUID = -3208305627109703045L;

	/**
	 * Transient, so it is null after deserialization until setOwner runs; fromText reports to it
	 * only when it is set.
	 */
	transient Variant Owner;

	protected String		 Name;
	/**
	 * -1 means unassigned; getUID then fills it from the identity hash, which is not guaranteed
	 * unique.
	 */
	private long		 UID;
	protected int			 SequenceCounter;
	protected long			 IntVal;
	protected double		 FloatVal;
	protected Object		 ObjectVal;
	protected boolean		 isValid;
	protected Variant.ElemType		 Type;
	protected Gate LockEvent;

	public VariantData()
	{
		Name = "";
		UID = -1;
		SequenceCounter = 0;
		IntVal = 0;
		FloatVal = 0;
		ObjectVal = null;
		isValid = false;
		Type = new Variant.ElemType();
		LockEvent = null;
		UID = System.identityHashCode(this);
	}

	/**
	 * Keeps IntVal and FloatVal at Java's zero defaults and takes the UID as given, even -1.
	 */
	public VariantData(long pUID)
	{
		Name = "";
		UID = -1;
		SequenceCounter = 0;
		ObjectVal = null;
		isValid = false;
		Type = new Variant.ElemType();
		LockEvent = null;
		UID = pUID;
	}

	public long getUID()
	{
		if (UID == -1)
			UID = System.identityHashCode(this);

		return UID;
	}

	@Override
	public boolean equals(Object pOther)
	{
		if (pOther == null || !(pOther instanceof VariantData))
			return false;

		VariantData lData = (VariantData)pOther;
		boolean lEquals = true;

		// UID, sequence counter, gate and owner take no part in equality.
		if (!Type.equals(lData.Type))
			return false;
		if (Name == null ? lData.Name != null : !Name.equals(lData.Name))
			return false;
		if (isValid != lData.isValid)
			return false;

		// Only the field holding this kind's value is compared; any other type code counts as
		// equal once type, name and validity match.
		switch (Type.get())
		{
			case Types.INTEGER:
			case Types.SMALLINT:
			case Types.TINYINT:
			case Types.BIGINT:
			case Types.BOOLEAN:
				lEquals = (IntVal == lData.IntVal);
				break;

			case Types.DOUBLE:
			case Types.FLOAT:
			case Types.REAL:
				lEquals = (FloatVal == lData.FloatVal);
				break;

			case Types.VARCHAR:
			case Types.JAVA_OBJECT:
			case Types.TIMESTAMP:
				lEquals = ((ObjectVal != null && ObjectVal.equals(lData.ObjectVal))
					|| (ObjectVal == null && lData.ObjectVal == null)) ? true : false;
				break;

			case Types.BLOB:
				{
					lEquals = java.util.Arrays.equals(
						(byte[])ObjectVal,
						(byte[])lData.ObjectVal);
					break;
				}
		}

		return lEquals;
	}

	@Override
	public int hashCode()
	{
		// Longs and double bits fold their high half into the low half by XOR before being mixed
		// in with multiplier 53.
		int lHash = 0;
		if (Name != null)
			lHash = Name.hashCode();
		lHash += 371;
		lHash = (53 * lHash + ((int)(IntVal ^ (IntVal >>> 32))));
		lHash =
			(53 * lHash + (int)(Double.doubleToLongBits(FloatVal) ^ (Double.doubleToLongBits(FloatVal) >>> 32)));
		lHash = (53 * lHash + (ObjectVal != null ? ObjectVal.hashCode() : 0));
		lHash = (53 * lHash + (isValid ? 1 : 0));
		lHash = (53 * lHash + (Type != null ? Type.hashCode() : 0));

		return (lHash);
	}

	public void setOwner(Variant pOwner)
	{
		Owner = pOwner;
	}

	@Override
	public synchronized Object clone()
		throws CloneNotSupportedException
	{
		// super.clone copies fields shallowly, Owner included, so the clone reports to the same
		// owner; the mutable parts are replaced below.
		VariantData lClone = null;

		lClone = (VariantData)super.clone();

		// Strings are shared, timestamps and byte arrays are copied, and anything else takes a
		// serialization round trip. A shared Timestamp would follow the original, since fromText
		// updates an existing one in place.
		if (ObjectVal instanceof String)
			lClone.ObjectVal = ObjectVal; // String is immutable
		else if (ObjectVal instanceof java.sql.Timestamp)
			lClone.ObjectVal = new java.sql.Timestamp(((java.sql.Timestamp)ObjectVal).getTime());
		else if (ObjectVal instanceof byte[])
		{
			byte[] lData = (byte[])ObjectVal;
			byte[] lCpy = new byte[lData.length];

			System.arraycopy(lData, 0, lCpy, 0, lCpy.length);
			lClone.ObjectVal = lCpy;
		}
		else
			lClone.ObjectVal = deepCopy(ObjectVal);

		lClone.isValid = isValid;
		// Cloned so that later Type.set calls, as in fromText, leave the original's type alone.
		lClone.Type = (Variant.ElemType)Type.clone();

		// A gated value gets a new Gate instead of sharing the original's; a null gate stays null.
		if (LockEvent != null)
			lClone.LockEvent = new Gate((byte)0);

		return lClone;
	}

	private static Object deepCopy(Object pObject)
		throws CloneNotSupportedException
	{
		Object lCpy = null;

		// Null copies to null; a non-Serializable value or a failed round trip raises
		// CloneNotSupportedException, with the failure kept as its cause.
		if (pObject == null)
			return null;
		if (!(pObject instanceof Serializable))
			throw new CloneNotSupportedException(pObject.getClass().getName() + " can't be copied");

		try
		{
			lCpy = Serialization.deepCopy((Serializable)pObject);
		}
		catch (Exception e)
		{
			CloneNotSupportedException lEx =
				new CloneNotSupportedException(pObject.getClass().getName() + " can't be copied");
			lEx.initCause(e);
			throw lEx;
		}

		return lCpy;
	}

	/**
	 * <pre>
	 * Format (fields are separated by the ASCII group separator 0x1D):
	 * Name=%s | UID=%d | SeqCnt=%d | Valid=%s | Type=%d,%d,%d | Locking=%s,%s | ValueName=Value
	 * </pre>
	 *
	 * @throws IOException
	 */
	public String toText()
		throws IOException
	{
		// Fields go in the fixed order fromText expects, each written as key=value followed by
		// 0x1D, with the value field last and unterminated. E.g. name a, UID 7, counter 2, valid,
		// INTEGER (4) with key type 0 and length 0, no gate and value 5 give Name=a, UID=7,
		// SeqCnt=2, Valid=true, Type=4,0,0, Locking=null, IntVal=5 joined by 0x1D.
		StringBuilder lData = new StringBuilder();

		// UID, Name; Name=null -> means there is no name
		lData.append("Name=");
		// A null Name and the name null both write as null, and fromText reads both back as null.
		lData.append((Name == null) ? "null" : Name);
		lData.append('\u001d');
		lData.append("UID=").append(UID).append('\u001d');

		// SequenceCounter
		lData.append("SeqCnt=");
		lData.append(SequenceCounter);
		lData.append('\u001d');

		// isValid
		lData.append("Valid=");
		lData.append(isValid);
		lData.append('\u001d');

		// Type
		lData.append("Type=");
		if (Type == null)
			lData.append("null");
		else
		{
			lData.append(Type.get());
			lData.append(',');
			lData.append(Type.getKeyType());
			lData.append(',');
			lData.append(Type.getDefaultStringLength());
		}

		lData.append('\u001d');

		// LockEvent
		lData.append("Locking=");
		if (LockEvent == null)
			lData.append("null");
		else
		{
			lData.append(LockEvent.signaled);
			lData.append(',');
			lData.append(LockEvent.autoReset);
		}

		lData.append('\u001d');

		// Value
		switch (Type == null ? Types.NULL : Type.get())
		{
			// A null Type switches on Types.NULL; that kind, or any kind without a case here,
			// appends no value after the last separator.
			case Types.INTEGER:
			case Types.SMALLINT:
			case Types.TINYINT:
			case Types.BIGINT:
			case Types.BOOLEAN:
				{
					lData.append("IntVal=");
					lData.append(IntVal);
					break;
				}

			case Types.DOUBLE:
			case Types.FLOAT:
			case Types.REAL:
				{
					lData.append("FloatVal=");
					lData.append(FloatVal);
					break;
				}

			case Types.VARCHAR:
				{
					lData.append("StringVal=");
					lData.append((String)ObjectVal);
					break;
				}

			case Types.TIMESTAMP:
				{
					// Stored as epoch milliseconds from getTime, so precision below a millisecond
					// is not kept.
					lData.append("TimestampVal=");
					if (ObjectVal == null)
						lData.append("null");
					else
						lData.append(((Timestamp)ObjectVal).getTime());
					break;
				}

			case Types.BLOB:
				{
					lData.append("BlobVal=");
					lData.append(Serialization.encodeBase64((byte[])ObjectVal));
					break;
				}

			case Types.JAVA_OBJECT:
				{
					lData.append("ObjectVal=");
					if (ObjectVal == null)
						lData.append("null");
					else
					{
						// The value is Java-serialized and then Base64-encoded; a value that is
						// not Serializable fails the cast with ClassCastException.
						lData.append(Serialization.encodeBase64(Serialization.serialize((Serializable)ObjectVal)));
					}
					break;
				}
		}

		return lData.toString();
	}

	@SuppressWarnings("null")
	public void fromText(String pText)
		throws ObjectNotFoundException, IOException, ClassNotFoundException
	{
		// Reads the toText fields in order, each one being the text from lFrom to the next 0x1D. A
		// missing or misnamed field raises ObjectNotFoundException and a bad number raises
		// NumberFormatException. Fields are assigned as they are read, so a failure partway leaves
		// the earlier ones changed.
		int lFrom = 0;
		int lTo = pText.indexOf('\u001d', lFrom);

		// Name
		if (lTo <= 0)
			throw new ObjectNotFoundException("missing Name field in Variant data");

		// A separator at index 0 means an empty Name part and fails, as does no separator at all.
		// Limit 2 keeps any later = in the name; Name alone gives the empty name and Name=null
		// gives null.
		String[] lToks = pText.substring(lFrom, lTo).split("=", 2);

		if (lToks.length > 0 && lToks[0].equals("Name"))
			Name = (lToks.length == 1) ? "" : ((lToks[1].equals("null")) ? null : lToks[1]);
		else
			throw new ObjectNotFoundException("missing Name field in Variant data");

		lFrom = lTo + 1;
		lTo = pText.indexOf('\u001d', lFrom);

		// UID
		if (lTo <= 0)
			throw new ObjectNotFoundException("missing UID field in Variant data");

		// Limit -1 keeps empty parts, so UID= gives two tokens and fails in parseLong, while
		// UID=1=2 gives three and is rejected. Past the first field, only a missing separator (-1)
		// trips the check.
		lToks = pText.substring(lFrom, lTo).split("=", -1);

		if (lToks.length == 2 && lToks[0].equals("UID"))
			UID = Long.parseLong(lToks[1]);
		else
			throw new ObjectNotFoundException("missing UID field in Variant data");

		lFrom = lTo + 1;
		lTo = pText.indexOf('\u001d', lFrom);

		// SequenceCounter
		if (lTo <= 0)
			throw new ObjectNotFoundException("missing SeqCnt field in Variant data");

		lToks = pText.substring(lFrom, lTo).split("=", -1);

		boolean lSeqCntChanged = false;

		if (lToks.length == 2 && lToks[0].equals("SeqCnt"))
		{
			int lSeqCnt = Integer.parseInt(lToks[1]);

			lSeqCntChanged = (SequenceCounter != lSeqCnt);
			SequenceCounter = lSeqCnt; // no notification
		}
		else
			throw new ObjectNotFoundException("missing SeqCnt field in Variant data");

		lFrom = lTo + 1;
		lTo = pText.indexOf('\u001d', lFrom);

		// isValid
		if (lTo <= 0)
			throw new ObjectNotFoundException("missing Valid field in Variant data");

		lToks = pText.substring(lFrom, lTo).split("=", -1);

		if (lToks.length == 2 && lToks[0].equals("Valid"))
			isValid = Boolean.parseBoolean(lToks[1]);
		else
			throw new ObjectNotFoundException("missing Valid field in Variant data");

		lFrom = lTo + 1;
		lTo = pText.indexOf('\u001d', lFrom);

		// Type (ignore the changes this time; just restore the correct type)
		if (lTo <= 0)
			throw new ObjectNotFoundException("missing Type field in Variant data");

		lToks = pText.substring(lFrom, lTo).split("=", -1);

		if (lToks.length == 2 && lToks[0].equals("Type"))
		{
			if (lToks[1].equals("null"))
				Type = null; // no notification
			else
			{
				lToks = lToks[1].split(",", -1);

				if (lToks.length != 3)
					throw new ObjectNotFoundException("invalid Type field in Variant data");

				int lType = Integer.parseInt(lToks[0]);
				int lKeyType = Integer.parseInt(lToks[1]);
				int lDefStrLen = Integer.parseInt(lToks[2]);

				if (Type == null)
					Type = new Variant.ElemType();
				Type.set(lType); // no notification
				Type.setKeyType(lKeyType); // no notification
				Type.setDefaultStringLength(lDefStrLen); // no
															// notification
			}
		}
		else
			throw new ObjectNotFoundException("missing Type field in Variant data");

		lFrom = lTo + 1;
		lTo = pText.indexOf('\u001d', lFrom);

		// LockEvent
		if (lTo <= 0)
			throw new ObjectNotFoundException("missing Locking field in Variant data");

		lToks = pText.substring(lFrom, lTo).split("=", -1);

		if (lToks.length == 2 && lToks[0].equals("Locking"))
		{
			if (lToks[1].equals("null"))
				LockEvent = null; // no notification
			else
			{
				lToks = lToks[1].split(",", -1);

				if (lToks.length != 2)
					throw new ObjectNotFoundException("invalid Locking field in Variant data");

				boolean lLockState = Boolean.parseBoolean(lToks[0]);
				boolean lAutoUnlock = Boolean.parseBoolean(lToks[1]);

				// A missing gate is created with the no-argument constructor before autoReset
				// takes the second flag.
				if (LockEvent == null)
					LockEvent = new Gate(); // no notification

				if (LockEvent.autoReset != lAutoUnlock)
				{
					if (lAutoUnlock)
						LockEvent.autoReset = true;
					else
						LockEvent.autoReset = false;
				}
			}
		}
		else
			throw new ObjectNotFoundException("missing Locking field in Variant data");

		lFrom = lTo + 1;
		// Only the first = is searched for, since the value runs to the end of the text and may
		// itself contain = or 0x1D.
		lTo = pText.indexOf('=', lFrom);

		// Value
		if (lTo <= 0 || pText.length() <= lTo)
			throw new ObjectNotFoundException("missing Value field in Variant data");

		String lField = pText.substring(lFrom, lTo);
		String lValue = pText.substring(lTo + 1);

		// The value key must match the restored Type; with a null Type or an unlisted kind, the
		// value text is ignored.
		switch (Type == null ? Types.NULL : Type.get())
		{
			case Types.INTEGER:
			case Types.SMALLINT:
			case Types.TINYINT:
			case Types.BIGINT:
			case Types.BOOLEAN:
				{
					if (!lField.equals("IntVal"))
						throw new ObjectNotFoundException("missing IntVal field in Variant data");

					IntVal = Long.parseLong(lValue);
					break;
				}

			case Types.DOUBLE:
			case Types.FLOAT:
			case Types.REAL:
				{
					if (!lField.equals("FloatVal"))
						throw new ObjectNotFoundException("missing FloatVal field in Variant data");

					FloatVal = Double.parseDouble(lValue);
					break;
				}

			case Types.VARCHAR:
				{
					if (!lField.equals("StringVal"))
						throw new ObjectNotFoundException("missing StringVal field in Variant data");

					ObjectVal = lValue.equals("null") ? null : lValue; // no notification
					break;
				}

			case Types.TIMESTAMP:
				{
					if (!lField.equals("TimestampVal"))
						throw new ObjectNotFoundException("missing StringVal field in Variant data");

					// An existing Timestamp is changed with setTime, which any holder of that
					// object also sees.
					if (lValue.equals("null"))
						ObjectVal = null;
					else if (ObjectVal == null)
						ObjectVal = new java.sql.Timestamp(Long.parseLong(lValue));
					else
						((java.sql.Timestamp)ObjectVal).setTime(Long.parseLong(lValue));

					break;
				}

			case Types.BLOB:
				{
					if (!lField.equals("BlobVal"))
						throw new ObjectNotFoundException("missing ObjectVal field in Variant data");

					ObjectVal = Serialization.decodeBase64(lValue); // no
																	// notification
					break;
				}

			case Types.JAVA_OBJECT:
				{
					if (!lField.equals("ObjectVal"))
						throw new ObjectNotFoundException("missing ObjectVal field in Variant data");

					if (lValue.equals("null"))
					{
						ObjectVal = null; // no notification
						break;
					}

					// A null decode result counts as unreadable; deserialize can still raise
					// IOException or ClassNotFoundException.
					byte[] lOldObj = Serialization.decodeBase64(lValue);

					if (lOldObj == null)
						throw new ObjectNotFoundException(
							"couldn't restore object for ObjectVal field in Variant data");

					ObjectVal = Serialization.deserialize(lOldObj); // no
																		// notification
					break;
				}
		}

		// Runs only when the parsed counter differed and an owner is attached: the counter steps
		// back by one before the owner's setValid gets the parsed validity. E.g. stored 3, parsed
		// 5: SequenceCounter is 4 when setValid runs.
		if (lSeqCntChanged && Owner != null)
		{
			--SequenceCounter;
			Owner.setValid(isValid);
		}
	}
}
