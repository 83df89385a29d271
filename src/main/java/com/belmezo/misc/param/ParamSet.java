/*
 * Keeps named Param objects in insertion order, gives typed and untyped access to them by name,
 * and loads their values from command line words, CSV text or a static factory method found by
 * reflection. Listeners registered on the set are attached to each stored Param, skipping names
 * that start with the private prefix unless asked, and are run with no arguments whenever a name
 * is added or removed. Command line words reach params in two ways: setCommandLineArgs saves them
 * so that each later setParam applies a matching option, while parse walks them once and sets
 * params that already exist. Most methods lock on the set itself, and the listener map and
 * argument lists are transient, so they are null after deserialization.
 */
package com.belmezo.misc.param;

import com.belmezo.misc.Task;
import com.belmezo.misc.Variant;
import com.belmezo.misc.VariantContainer;
import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.exception.InvalidParameterException;
import com.belmezo.misc.exception.InvalidTypeException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The Variant methods inherited from VariantContainer are answered by the Param methods below, so
 * a ParamSet can stand wherever a VariantContainer is expected; each stored value is a Param.
 */
public class ParamSet extends VariantContainer implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Consulted only by put, and only while syntaxCheckEnabled is true; stays null until
     * enableSyntaxCheck(true), setKeyValidator or readObject supplies one.
     */
    private KeyValidator keyValidator;

    /** access to the elements of the ParamSet is possible via the parameter name, which is a String */
    private LinkedHashMap<String,Param> Params = new LinkedHashMap<String,Param>();

    /**
     * Maps each listener to its forwardPrivateParams flag, in registration order; created lazily
     * by addNotificationListener, and while it is null put, removeParam and the fire methods skip
     * all listener work.
     */
    private transient LinkedHashMap<Task,Boolean> notificationListeners = null;
    /**
     * Names starting with this prefix count as private: they get a listener only when that
     * listener's flag is true, and clone leaves them out. Changing the prefix later does not
     * re-attach or detach listeners already in place.
     */
    private String PrivateMemberPrefix = "::";
    /**
     * Option words saved by setCommandLineArgs with aliases already resolved; while non-null,
     * every setParam(name, value, overwrite) looks here for "-name" and applies the word after it.
     */
    private transient ArrayList<String> commandLineArgs = null;
    /**
     * Plain words that parse found after the options; cleared at the start of each parse and read
     * through getRemainingArgumentList.
     */
    private transient ArrayList<String> remainingArguments = null;
    /**
     * Serialized with the set, so readObject can rebuild the default validator when the check is
     * on.
     */
    private boolean syntaxCheckEnabled = false;

    /**
     * After the default field read, if the check was on but no validator came back, the same
     * default validator that enableSyntaxCheck installs is created again.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
	in.defaultReadObject();
	if(syntaxCheckEnabled && keyValidator == null){
	    keyValidator = new KeyValidator() {
		private static final long serialVersionUID = 1L;
		@Override
		public int isValid(String key) {
		    // Scans left to right and returns the index of the first whitespace, '-', '=', ',' or
		    // ';', so "max-speed" gives 3 and "speed" gives -1; an empty key also gives -1.
		    for(int i=0;i<key.length();i++){
			if(Character.isWhitespace(key.charAt(i)) || key.charAt(i) == '-' || key.charAt(i) == '=' || key.charAt(i) == ',' || key.charAt(i) == ';'){ return i; }
		    }
		    return -1;
		}
	    };
	}
    }
    
    @Override
    public synchronized boolean hasValue(String Name) { return hasParam(Name); }
    @Override
    public synchronized Variant getValue(String Name) { return getParam(Name);  }
    /**
     * The Variant is cast to Param, so any other Variant type throws ClassCastException; the call
     * goes through setParam and therefore through the command line override.
     */
    @Override
    public synchronized boolean setValue(String Name, Variant Value) { return setParam(Name,(Param)Value); }
    @Override
    public Variant removeValue(String Name) { return removeParam(Name); }
    @Override
    public synchronized String[] getValueNames() { return ParamUtils.toArray(Params.keySet()); }
    
    /** helper methods to set the visibility or validity of several params at once */
    public synchronized void setVisible(String[] visiblePrms, boolean visible) {
	// Names without a param are skipped without notice; a null array does nothing.
	if(visiblePrms != null) for(String name : visiblePrms){ Param param = getParam(name); if(param != null) param.setVisible(visible); }
    }
    /**
     * Walks every key and sets validity on each param that is not a Separator; a Param stored
     * under two keys is simply set twice.
     */
    public synchronized void setValid(boolean valid) {
	for(Iterator<String> it = iterator(); it.hasNext(); ){
	    String name = it.next();
	    Param param = getParam(name);
	    if(! (param instanceof Separator)) param.setValid(valid); }
    }
    /**
     * Unlike the overload above, this one does not skip Separators named in the array.
     */
    public synchronized void setValid(String[] prms, boolean valid) {
	if(prms != null) for(String name : prms){ Param param = getParam(name); if(param != null) param.setValid(valid); }
    }
    
    
    /**
     * Returns false and changes nothing, not even the stored flag, when the listener is already
     * registered. Otherwise the listener is recorded and attached to each current param, and put
     * attaches it with the same flag to params added later.
     */
    public synchronized boolean addNotificationListener(Task listener, boolean forwardPrivateParams )
    {
	boolean Return = false;
	if(notificationListeners == null) notificationListeners = new LinkedHashMap<Task,Boolean>();
	if(!notificationListeners.containsKey(listener)){
	    notificationListeners.put(listener, forwardPrivateParams );
	    for(Iterator<String> it = iterator(); it.hasNext(); ){
		String name = it.next(); // private params are only forwarded if requested
		// With prefix "::" and forwardPrivateParams false, "::cache" is skipped while "rate" gets
		// the listener.
		if( ! forwardPrivateParams && name.startsWith(PrivateMemberPrefix)) continue;
		getParam(name).addNotificationListener(listener); }
	    Return = true; }
	return Return;
    }
    /**
     * Registers with forwarding of private params switched on.
     */
    @Override
    public synchronized boolean addNotificationListener(Task listener){ return addNotificationListener(listener, true); } // per default, everything is forwarded

    /**
     * Detaches the listener from every stored param, private names included, then drops it from
     * the map; the returned value is the forwardPrivateParams flag it was registered with, not a
     * removal result.
     */
    @Override
    public synchronized boolean removeNotificationListener(Task listener)
    {
	for(Iterator<String> it = iterator(); it.hasNext(); ){
	    String name = it.next();
	    getParam(name).removeNotificationListener(listener); }
	return notificationListeners.remove(listener).booleanValue();
    }

   
    /**
     * Each registered listener is run once with no arguments; name, value and source are not
     * passed on. The loop walks an array copy of the keys, so a listener that adds or removes
     * listeners does not disturb it.
     */
    @Override
    protected void fireValueAddedEvent(String name, Variant value, Object source)
    {
	if(notificationListeners != null){ // always null during the readObject() deserialization
	    for(Task listener : notificationListeners.keySet().toArray(new Task[0])) listener.run(); }
    }

    /**
     * Same as the added event: every listener runs, whichever name was removed.
     */
    @Override
    protected void fireValueRemovedEvent(String name, Variant value, Object source)
    {
	if(notificationListeners != null){ // always null during the readObject() deserialization
	    for(Task listener : notificationListeners.keySet().toArray(new Task[0])) listener.run(); }
    }

    
    /**
     * Empties the map only: no removal event fires and listeners stay attached to the params that
     * were held.
     */
    public synchronized void clear() { Params.clear(); }
    /**
     * Counts keys, so a Param stored under two names counts twice.
     */
    public synchronized int size() { return Params.size(); }
    /**
     * Not synchronized; the iterator is a live view of the keys in insertion order, and the
     * methods of this class use it while holding the set's lock.
     */
    public Iterator<String> iterator() { return Params.keySet().iterator(); }

    
    public synchronized void setPrivateMemberPrefix(String prefix){ PrivateMemberPrefix = prefix; }
    public synchronized String getPrivateMemberPrefix(){ return PrivateMemberPrefix; }
    
    /**
     * Goes through containsValue and thus Param.equals, answering whether the param is stored
     * under any key.
     */
    public synchronized boolean hasParam(Param param) { return Params.containsValue(param); }
    public synchronized boolean hasParam(String name) { return Params.containsKey(name); }
    public synchronized Param getParam(String name) { return Params.get(name); }
    public synchronized NumericalParam getNumericalParam(String name){
	Param p = getParam(name);
	// Returns null both for an unknown name and for a param that is not a NumericalParam.
	return (!(p instanceof NumericalParam))  ? null : ((NumericalParam)p); }

    /**
     * Turning the check off keeps the validator, and turning it on keeps one already supplied
     * through setKeyValidator; only a null validator is replaced by the default one.
     */
    public void enableSyntaxCheck(boolean enabled){
	syntaxCheckEnabled = enabled;
	if(syntaxCheckEnabled && keyValidator == null){
	    keyValidator = new KeyValidator() {
		private static final long serialVersionUID = 1L;
		@Override
		public int isValid(String key) {
		    for(int i=0;i<key.length();i++){
			if(Character.isWhitespace(key.charAt(i)) || key.charAt(i) == '-' || key.charAt(i) == '=' || key.charAt(i) == ',' || key.charAt(i) == ';'){ return i; }
		    }
		    return -1;
		}
	    };
	}
    }
    /**
     * Returns the previous validator; the check still runs only after enableSyntaxCheck(true).
     */
    public KeyValidator setKeyValidator(KeyValidator validator){
	KeyValidator ret = keyValidator;
	keyValidator = validator;
	return ret;
    }

    /** put provides a type safe way to put, since it is not legal to put non-param Objects in a ParamSet */
    protected void put(String name, Param entry) {
	// A bad key is only logged, with a stack trace taken from a new Throwable; the param is still
	// stored below.
	if(syntaxCheckEnabled && keyValidator != null){
	    int i = -1;
	    if( (i=keyValidator.isValid(name)) != -1){
		Logger2.forTag(getClass().getName()).logThrowable(Logger2.ERROR, "invalid char "+name.charAt(i)+" in: "+name, new Throwable());
	    }
	    // When the key and the param's own name differ, for example a param named "rate" stored as
	    // "left.rate", both strings are checked.
	    if(name != null && !name.equals(entry.getName())){
		String entryName = entry.getName();
		if( (i=keyValidator.isValid(entryName)) != -1){
		    Logger2.forTag(getClass().getName()).logThrowable(Logger2.ERROR, "invalid char "+entryName.charAt(i)+" in: "+entryName, new Throwable());
		}
	    }	    
	}
	// Replaces any param under the same key without detaching listeners from it; setParam calls
	// this only for names not yet present.
	Params.put(name, entry);
	if(notificationListeners != null){ // always null during the readObject() deserialization
	    for(Task listener : notificationListeners.keySet()){
		// A private name gets only the listeners registered with forwardPrivateParams true; every
		// other name gets all listeners. Attaching comes before the added event, so listeners run
		// with the param already in place.
		if(notificationListeners.get(listener) || !name.startsWith(PrivateMemberPrefix)) // private params are only forwarded if requested
		    entry.addNotificationListener(listener); } }
	fireValueAddedEvent(name, entry, null);
    }
    
    /**
     * Returns true only when the name was new and the given object itself was stored. For an
     * existing name the stored object stays: with overwrite its contents are copied from value,
     * without it it is only marked valid. The command line step runs in both cases.
     */
    public synchronized boolean setParam(String name, Param value, boolean overwrite){
	if(name == null){ Logger2.forTag(getClass().getName()).log(Logger2.WARN, "parameter name can't be null"); return false; }
	// Only a blank at either end triggers the trim, and the log shows the name after trimming.
	if(name.charAt(0) == ' ' || name.charAt(name.length()-1) == ' '){ name = name.trim(); Logger2.forTag(getClass().getName()).log(Logger2.INFO, "removed leading/trailing blanks from name \""+name+"\" in setName()"); }
	if(value == null){ Logger2.forTag(getClass().getName()).log(Logger2.WARN, "parameter "+name+" is not allowed to be set to null"); return false; }
	boolean added = false;
	if(hasParam(name)){
	    // Copying keeps the stored object, so listeners and other keys that share it see the new
	    // value.
	    if(overwrite){ getParam(name).copyFrom( value ); }
	    else           { getParam(name).setValid(true); }
	} else {
	    put(name, value);
	    added = true; }
	// modify the value according to the command line option (if existing)
	if(commandLineArgs != null){	
	    // lastIndexOf makes the last occurrence win: with words "-n", "3", "-n", "5", the value
	    // used is "5".
	    int index = commandLineArgs.lastIndexOf("-" + name);
	    if(index >= 0){
		// This moves to the word after the option. A non-boolean option takes that word as its
		// value; an option given last leaves no word there and is logged as missing its value.
		index++;
		// A boolean option alone means true, and a following word is parsed only when it does not
		// begin with "-". Words "-verbose", "off" give false; "-verbose", "-x" give true, and so
		// does a following word that parseBoolean rejects.
		if(value.isBoolean()){
		    boolean newValue = true;
		    // use the following argument as boolean value, catch if not possible
		    try{
			if(index < commandLineArgs.size() && !commandLineArgs.get(index).startsWith("-")) newValue = parseBoolean( commandLineArgs.get(index) );
		    } catch(IllegalArgumentException exc){}
		    value.setBoolean( newValue );
		    // For an existing name, value need not be the stored object, so the stored param is
		    // set as well.
		    if(!added) getParam(name).set(newValue);
		} else if(index >= commandLineArgs.size()){
		    Logger2.forTag(getClass().getName()).log(Logger2.WARN, "missing value for parameter -"+name);
		} else {
		    // convert from string
		    value.copyFrom( commandLineArgs.get(index) );
		    // As in the boolean case, the passed object and, for an existing name, the stored
		    // param are both converted from the word.
		    if(!added) getParam(name).copyFrom( commandLineArgs.get(index) );
		}
	    } else {
		// Words were saved but none names this param, so the passed param is marked invalid.
		value.setValid(false);
	    }
	}
	return added; 
    }

    /* read factory-based parameters by calling the static method methodName(String, ParamSet) of the given class */
    public boolean getDefaultParamSet(String className, String methodName, String objectName) throws InvalidParameterException,ClassNotFoundException,IllegalAccessException,InvocationTargetException
    {
	// A SecurityException from loading the class or looking up the method is turned into
	// InvalidParameterException; the other declared exceptions pass through unchanged.
	try{
	    boolean Return = true;
	    
	    // A null method name falls back to "getDefaultParamSet".
	    if(methodName==null) methodName = "getDefaultParamSet";
	    java.lang.Class<?> HandlerClass = Class.forName(className);
	    Method HandlerMethod = null;
	    try {
		// getDeclaredMethod finds only a method declared by that class itself, not an inherited
		// one, and the parameter types must be exactly String and ParamSet.
		HandlerMethod = HandlerClass.getDeclaredMethod(methodName, new Class<?>[]{ String.class, ParamSet.class });
	    } catch(NoSuchMethodException Exc) { Logger2.forTag(getClass().getName()).log(Logger2.INFO, "can't read params from "+className+": "+Exc.getMessage() ); }
	    if(HandlerMethod != null) { 
		// The null receiver means the method must be static; it receives objectName and this set
		// and fills the set through its own calls. A missing method returns false after an info
		// log.
		Object[] Args = { objectName, this }; HandlerMethod.invoke(null, Args);
	    } else {
		Return = false;
	    }
	    
	    return Return;

	} catch(SecurityException exc){
	    throw new com.belmezo.misc.exception.InvalidParameterException("SecurityException: "+exc.getMessage());
	}
    }

    public boolean getDefaultParamSet(String className, String objectName) throws InvalidParameterException, ClassNotFoundException, IllegalAccessException, InvocationTargetException
    {
	return getDefaultParamSet(className, "getDefaultParamSet", objectName);
    }

    
    public synchronized boolean setParam(String name, Param value){
        return setParam(name, value, true);
    }
    
    /**
     * The param's own name becomes the key; a null param is logged and rejected.
     */
    public synchronized boolean setParam(Param value, boolean overwrite){
	if(value == null) { Logger2.forTag(getClass().getName()).log(Logger2.WARN, "null param passed, this is not allowed"); return false; }
	return setParam(value.getName(), value, overwrite);
    }

    public synchronized boolean setParam(Param value){
	return setParam(value, true);
    }

    
    
    /**
     * A new name gets a boolean Param that goes through setParam(Param), so a saved command line
     * option can still change it. For an existing name the value is set only when the param is
     * boolean; any other type leaves it unchanged and returns false. The numeric, string and
     * object overloads below follow the same pattern.
     */
    public synchronized boolean setParam(String name, boolean value)
    {
	boolean Return = false;
	/* check wether the param already exists, in this case, just set its value, if it has the correct type */
	if(!hasParam(name)){
	    Param P = new Param(name, null /*description*/, Boolean.valueOf(value), false);
	    Return = setParam(P);
	} else {
	    Param P = getParam(name);
	    if(P.isBoolean()){ P.setBoolean(value); Return = true;  }	    
	}
	return Return;
    }
    
    public synchronized boolean setParam(String name, double value)
    {
	boolean Return = false;
	if(!hasParam(name)){
	    Param P = new Param(name, null /*description*/, Double.valueOf(value), false);
	    Return = setParam(P);
	} else {
	    Param P = getParam(name);
	    if(P.isDouble()){ P.setDouble(value); Return = true;  }	    
	}
	return Return;
    }

    public synchronized boolean setParam(String name, float value)
    {
	boolean Return = false;
	if(!hasParam(name)){
	    Param P = new Param(name, null /*description*/, Float.valueOf(value), false);
	    Return = setParam(P);
	} else {
	    Param P = getParam(name);
	    if(P.isFloat()){ P.setFloat(value); Return = true;  }	    
	}
	return Return;
    }

        public synchronized boolean setParam(String name, int value){
	boolean Return = false;
	if(!hasParam(name)){
	    Param P = new Param(name, null /*description*/, Integer.valueOf(value), false);
	    Return = setParam(P);
	} else {
	    Param P = getParam(name);
	    if(P.isInt()){ P.setInt(value); Return = true;  }	    
	}
	return Return;
    }

    public synchronized boolean setParam(String name, long value){
	boolean Return = false;
	if(!hasParam(name)){
	    Param P = new Param(name, null /*description*/, Long.valueOf(value), false);
	    Return = setParam(P);
	} else {
	    Param P = getParam(name);
	    if(P.isLong()){ P.setLong(value); Return = true;  }	    
	}
	return Return;
    }

    public synchronized boolean setParam(String name, short value){
	boolean Return = false;
	if(!hasParam(name)){
	    Param P = new Param(name, null /*description*/, Short.valueOf(value), false);
	    Return = setParam(P);
	} else {
	    Param P = getParam(name);
	    if(P.isShort()){ P.setShort(value); Return = true;  }	    
	}
	return Return;
    }

        public synchronized boolean setParam(String name, byte value){
	boolean Return = false;
	if(!hasParam(name)){
	    Param P = new Param(name, null /*description*/, Byte.valueOf(value), false);
	    Return = setParam(P);
	} else {
	    Param P = getParam(name);
	    if(P.isByte()){ P.setByte(value); Return = true;  }	    
	}
	return Return;
    }

        public synchronized boolean setParam(String name, String value){
	boolean Return = false;
	if(!hasParam(name)){
	    // The new param starts from an empty string and receives the given value through
	    // setString.
	    Param P = new Param(name, null /*description*/, "", false);
	    P.setString(value);
	    Return = setParam(P);
	} else {
	    Param P = getParam(name);
	    if(P.isString()){ P.setString(value); Return = true;  }	    
	}
	return Return;
    }

    public synchronized boolean setParam(String name, Object value){
	boolean Return = false;
	// A Param passed as Object goes through setParam(name, Param) with overwrite, so an existing
	// entry copies its contents.
	if( value instanceof Param ) {
		Return = setParam( name, (Param) value );
	} else if(!hasParam(name)){
	    // A new param starts from a plain Object and then gets the real value through setObject.
	    Param P = new Param(name, null /*description*/, new Object(), false);
	    P.setObject(value);
	    Return = setParam(P);
	} else {
	    Param P = getParam(name);
	    if(P.isString()){ P.setObject(value); Return = true;  }	    
	}
	return Return;
    }
    
    /** if name doesn't exist, create a string parameter, else convert the value of the existing one from string */
    public synchronized boolean setParamFromString(String name, String value)
    {
	boolean Return = false;
	if(!hasParam(name)){
	    Param P = new Param(name, null /*description*/, "", false);
	    P.setString(value);
	    Return = setParam(P);
	} else {
	    Param P = getParam(name);
	    // No type check is made here; copyFrom decides how the text is read, and the result for an
	    // existing name is always true.
	    P.copyFrom(value);
	    Return = true;
	}
	return Return;
    }

    
    /**
     * These strict setters never create a param and never consult the saved command line; a
     * missing name or a different type throws InvalidParameterException.
     */
    public synchronized void setBoolean(String name, boolean value) throws InvalidParameterException
    {
	Param P = getParam(name);
	if(P == null) throw new InvalidParameterException("no parameter named "+name);
	// Types are java.sql.Types codes: BOOLEAN, DOUBLE, FLOAT, INTEGER for int, BIGINT for long,
	// SMALLINT for short, TINYINT for byte, VARCHAR for string and JAVA_OBJECT; each setter and
	// getter here checks exactly its own code.
	if(P.getType() != Types.BOOLEAN) throw new InvalidParameterException("parameter "+name+" is a "+Param.getTypeName(P.getType())+" instead of boolean");
	P.setBoolean(value);
    }

    public synchronized void setDouble(String name, double value) throws InvalidParameterException
    {
	Param P = getParam(name);
	if(P == null) throw new InvalidParameterException("no parameter named "+name);
	if(P.getType() != Types.DOUBLE) throw new InvalidParameterException("parameter "+name+" is a "+Param.getTypeName(P.getType())+" instead of double");
	P.setDouble(value);
    }
  
        public synchronized void setFloat(String name, float value) throws InvalidParameterException
    {
	Param P = getParam(name);
	if(P == null) throw new InvalidParameterException("no parameter named "+name);
	if(P.getType() != Types.FLOAT) throw new InvalidParameterException("parameter "+name+" is a "+Param.getTypeName(P.getType())+" instead of float");
	P.setFloat(value);
    }
  
        public synchronized void setInt(String name, int value) throws InvalidParameterException
    {
	Param P = getParam(name);
	if(P == null) throw new InvalidParameterException("no parameter named "+name);
	if(P.getType() != Types.INTEGER) throw new InvalidParameterException("parameter "+name+" is a "+Param.getTypeName(P.getType())+" instead of int");
	P.setInt(value);
    }

    public synchronized void setLong(String name, long value) throws InvalidParameterException
    {
	Param P = getParam(name);
	if(P == null) throw new InvalidParameterException("no parameter named "+name);
	if(P.getType() != Types.BIGINT) throw new InvalidParameterException("parameter "+name+" is a "+Param.getTypeName(P.getType())+" instead of long");
	P.setLong(value);
    }

    public synchronized void setShort(String name, short value) throws InvalidParameterException
    {
	Param P = getParam(name);
	if(P == null) throw new InvalidParameterException("no parameter named "+name);
	if(P.getType() != Types.SMALLINT) throw new InvalidParameterException("parameter "+name+" is a "+Param.getTypeName(P.getType())+" instead of short");
	P.setShort(value);
    }

    public synchronized void setByte(String name, byte value) throws InvalidParameterException
    {
	Param P = getParam(name);
	if(P == null) throw new InvalidParameterException("no parameter named "+name);
	if(P.getType() != Types.TINYINT) throw new InvalidParameterException("parameter "+name+" is a "+Param.getTypeName(P.getType())+" instead of byte");
	P.setByte(value);
    }

    public synchronized void setString(String name, String value) throws InvalidParameterException
    {
	Param P = getParam(name);
	if(P == null) throw new InvalidParameterException("no parameter named "+name);
	if(P.getType() != Types.VARCHAR) throw new InvalidParameterException("parameter "+name+" is a "+Param.getTypeName(P.getType())+" instead of string");
	P.setString(value);
    }

    public synchronized void setObject(String name, Object value) throws InvalidParameterException
    {
	Param P = getParam(name);
	if(P == null) throw new InvalidParameterException("no parameter named "+name);
	if(P.getType() != Types.JAVA_OBJECT) throw new InvalidParameterException("parameter "+name+" is a "+Param.getTypeName(P.getType())+" instead of object");
	P.setObject(value);
    }
        
    
    public synchronized boolean getBoolean(String name) throws InvalidParameterException
    {
	Param p = getParam(name);
	if(p == null) throw new InvalidParameterException("no parameter named "+name);
	if(p.getType() != Types.BOOLEAN) throw new InvalidParameterException("parameter "+name+" is a "+Param.getTypeName(p.getType())+" instead of boolean");
	return p.getBoolean();
    }

    /**
     * Catches both a missing name and a wrong type, logs with level Integer.MIN_VALUE and returns
     * defaultValue; the log text says "not found" in both cases.
     */
    public synchronized boolean getBoolean(String name, boolean defaultValue){
	try {
	    return getBoolean(name); }
	catch(InvalidParameterException exc){
	    Logger2.forTag(getClass().getName()).log(Integer.MIN_VALUE, "parameter "+name+" not found, returning default ("+defaultValue+")"); }
	return defaultValue;
    }
    
    public synchronized double getDouble(String name) throws InvalidParameterException
    {
	Param P = getParam(name);
	if(P == null) throw new InvalidParameterException("no parameter named "+name);
	// The type must be DOUBLE exactly; a FLOAT or INTEGER param throws instead of being widened.
	if(P.getType() != Types.DOUBLE) throw new InvalidParameterException("parameter "+name+" is a "+Param.getTypeName(P.getType())+" instead of double");
	return P.getDouble();
    }

    public synchronized double getDouble(String name, double defaultValue)
    {
	try{ return getDouble(name); }
	catch(InvalidParameterException exc){ Logger2.forTag(getClass().getName()).log(Integer.MIN_VALUE, "parameter "+name+" not found, returning default ("+defaultValue+")"); }
	return defaultValue;
    }

    
    public synchronized float getFloat(String name) throws InvalidParameterException
    {
	Param P = getParam(name);
	if(P == null) throw new InvalidParameterException("no parameter named "+name);
	if(P.getType() != Types.FLOAT) throw new InvalidParameterException("parameter "+name+" is a "+Param.getTypeName(P.getType())+" instead of float");
	return P.getFloat();
    }

    public synchronized float getFloat(String name, float defaultValue)
    {
	try{ return getFloat(name); }
	catch(InvalidParameterException exc){ Logger2.forTag(getClass().getName()).log(Integer.MIN_VALUE, "parameter "+name+" not found, returning default ("+defaultValue+")"); }
	return defaultValue;
    }

    
    public synchronized int getInt(String name) throws InvalidParameterException
    {
	Param P = getParam(name);
	if(P == null) throw new InvalidParameterException("no parameter named "+name);
	// Only INTEGER matches; a long, short or byte param throws here.
	if(P.getType() != Types.INTEGER) throw new InvalidParameterException("parameter "+name+" is a "+Param.getTypeName(P.getType())+" instead of int");
	return P.getInt();
    }

    public synchronized int getInt(String name, int defaultValue)
    {
	try{ return getInt(name); }
	catch(InvalidParameterException exc){ Logger2.forTag(getClass().getName()).log(Integer.MIN_VALUE, "parameter "+name+" not found, returning default ("+defaultValue+")"); }
	return defaultValue;
    }

    
    public synchronized long getLong(String name) throws InvalidParameterException
    {
	Param P = getParam(name);
	if(P == null) throw new InvalidParameterException("no parameter named "+name);
	if(P.getType() != Types.BIGINT) throw new InvalidParameterException("parameter "+name+" is a "+Param.getTypeName(P.getType())+" instead of long");
	return P.getLong();
    }

    public synchronized long getLong(String name, long defaultValue)
    {
	try{ return getLong(name); }
	catch(InvalidParameterException exc){ Logger2.forTag(getClass().getName()).log(Integer.MIN_VALUE, "parameter "+name+" not found, returning default ("+defaultValue+")"); }
	return defaultValue;
    }

    
    public synchronized short getShort(String name) throws InvalidParameterException
    {
	Param P = getParam(name);
	if(P == null) throw new InvalidParameterException("no parameter named "+name);
	if(P.getType() != Types.SMALLINT) throw new InvalidParameterException("parameter "+name+" is a "+Param.getTypeName(P.getType())+" instead of short");
	return P.getShort();
    }

    public synchronized short getShort(String name, short defaultValue)
    {
	try{ return getShort(name); }
	catch(InvalidParameterException exc){ Logger2.forTag(getClass().getName()).log(Integer.MIN_VALUE, "parameter "+name+" not found, returning default ("+defaultValue+")"); }
	return defaultValue;
    }

    
    public synchronized byte getByte(String name) throws InvalidParameterException
    {
	Param P = getParam(name);
	if(P == null) throw new InvalidParameterException("no parameter named "+name);
	if(P.getType() != Types.TINYINT) throw new InvalidParameterException("parameter "+name+" is a "+Param.getTypeName(P.getType())+" instead of byte");
	return P.getByte();
    }

    public synchronized byte getByte(String name, byte defaultValue)
    {
	try{ return getByte(name); }
	catch(InvalidParameterException exc){ Logger2.forTag(getClass().getName()).log(Integer.MIN_VALUE, "parameter "+name+" not found, returning default ("+defaultValue+")"); }
	return defaultValue;
    }

        public synchronized String getString(String name) throws InvalidParameterException
    {
	Param P = getParam(name);
	if(P == null) throw new InvalidParameterException("no parameter named "+name);
	// Requires VARCHAR; for the text of a param of any type, Param.getAsString is what toString
	// uses.
	if(P.getType() != Types.VARCHAR) throw new InvalidParameterException("parameter "+name+" is a "+Param.getTypeName(P.getType())+" instead of string");
	return P.getString();
    }
    
    public synchronized String getString(String name, String defaultValue)
    {
	try{ return getString(name); }
	catch(InvalidParameterException exc){ Logger2.forTag(getClass().getName()).log(Integer.MIN_VALUE, "parameter "+name+" not found, returning default ("+defaultValue+")"); }
	return defaultValue;	
    }

    public synchronized Object getObject(String name) throws InvalidParameterException
    {
	Param P = getParam(name);
	if(P == null) throw new InvalidParameterException("no parameter named "+name);
	if(P.getType() != Types.JAVA_OBJECT) throw new InvalidParameterException("parameter "+name+" is a "+Param.getTypeName(P.getType())+" instead of object");
	return P.getObject();
    }

    public synchronized Object getObject(String name, Object defaultValue)
    {
	try{ return getObject(name); }
	catch(InvalidParameterException exc){ Logger2.forTag(getClass().getName()).log(Integer.MIN_VALUE, "parameter "+name+" not found, returning default ("+defaultValue+")"); }
	return defaultValue;
    }
    
    
    /**
     * Removes every name getParamGroup returns for the prefix, in map order, firing one removal
     * event each; an empty prefix matches and removes every name.
     */
    public synchronized Param[] removeParams(String prefix){
	ArrayList<Param> ret = new ArrayList<Param>();
	// The names are collected first, so the map is not changed while it is being walked.
	String[] names = getParamGroup(prefix);
	for(int i=0;i<names.length;i++){
	    ret.add(removeParam(names[i])); }
	return ret.toArray(new Param[ret.size()]);
    }
    
    /**
     * Once no other key holds the param, detaches every listener of the set from it, including
     * ones never attached because the name is private. Returns null for an unknown name.
     */
    public synchronized Param removeParam(String name)
    {
	Param p = null;
	if(hasParam(name)){
	    p = Params.remove(name);
	    // A param still stored under another key keeps its listeners; only the removal of its last
	    // key detaches them.
	    if(notificationListeners != null && !Params.containsValue(p)){
		for(Task listener : notificationListeners.keySet()){
		    p.removeNotificationListener(listener); }
	    }
	    // The event fires after the map no longer holds the name.
	    fireValueRemovedEvent(name, p, null);
	}
	return p;
    }
	    
     
    public synchronized String[] getParamNames(){
	return ParamUtils.toArray(Params.keySet()); }

    
    /**
     * Selects by class: only NumericalParam instances count.
     */
    public synchronized String[] getNumericalParamNames()
    {
	Iterator<String> it = iterator();
	ArrayList<String> keyList = new ArrayList<String>();
	while(it.hasNext()){
	    String name = it.next();
	    Param p = Params.get(name);
	    if(p instanceof NumericalParam) keyList.add(name);
	}
	return ParamUtils.toArray(keyList);
    }

    public synchronized String[] getNumberParamNames()
    {
	Iterator<String> it = iterator();
	ArrayList<String> keyList = new ArrayList<String>();
	while(it.hasNext()){
	    String name = it.next();
	    Param p = Params.get(name);
	    // Selects by the param's own isNumerical answer, so any param reporting true counts, not
	    // only NumericalParam instances.
	    if(p.isNumerical()) keyList.add(name);
	}
	return ParamUtils.toArray(keyList);
    }
    
    
    /** getParamGroup retuns the Param-Identifier of all Params that share a commen prefix-string **/
    public synchronized String[] getParamGroup(String prefix)
    {
	ArrayList<String> Return = new ArrayList<String>();	
	for(Iterator<String> it = iterator(); it.hasNext(); ){
	    String name = it.next();
	    // Plain case-sensitive startsWith: an empty prefix returns every name, and prefix "cam"
	    // matches both "cam.x" and "camera".
	    if(name.startsWith(prefix)){ Return.add(name); }
	}
	return ParamUtils.toArray(Return);
    }
    
    /**
     * The target receives these same Param objects, not copies, through setParam with overwrite; a
     * name already in the target has its contents copied instead. A null target is replaced by a
     * new set.
     */
    public synchronized ParamSet getSubSet(String prefix, ParamSet targetSet){
	if(targetSet == null) targetSet = new ParamSet();
	for(Iterator<String> it = iterator(); it.hasNext(); ){
	    String name = it.next();
	    if(name.startsWith(prefix)){ targetSet.setParam(name, getParam(name)); }
	}
	return targetSet;
    }


    public synchronized ParamSet copySubSet(String from, String to, ParamSet targetSet, boolean overwrite){
	if(targetSet == null) targetSet = new ParamSet();
	for(Iterator<String> it = iterator(); it.hasNext(); ){
	    String name = it.next();
	    // With an empty from, to is put in front: from "" and to "b." turn "x" into "b.x".
	    // Otherwise replace swaps every occurrence, not only the leading one: from "a" and to "b"
	    // turn "aXa" into "bXb".
	    if(name.startsWith(from)){ targetSet.setParam((from.isEmpty() ? to+name : name.replace(from, to)), getParam(name), overwrite); }
	}
	return targetSet;
	
    }

    public String[] getRemainingArgumentList(){
        return (remainingArguments == null || remainingArguments.isEmpty()) ? new String[0] : ParamUtils.toArray( remainingArguments );
    }
        
    /** copy takes another ParamSet and adds all or some params of this other set to the own set.
     * If prefix is given, then only params with matching prefix are imported. If prefixTarget is used, this string
     * replaces the prefix for all the imported params.
     * @return true if the source set was not empty, else false */
    public static boolean copy(String prefixTarget, String prefix, ParamSet myParamSet, ParamSet sourceParamSet, boolean overwrite){
	boolean Return = true;
	// Returns false only for an empty source, even when the prefix then matches no name.
	if(sourceParamSet.size() == 0){ Return = false; }
	else {
	    if(prefixTarget == null) prefixTarget = "";
	    if(prefix == null) prefix = "";
	    // adopt selected or all params
	    final String[] paramNames = (prefix.length() == 0 ? sourceParamSet.getParamNames() : sourceParamSet.getParamGroup(prefix));
	    // The prefix is cut by length, so only the leading part changes: prefix "cam." with target
	    // "left." turns "cam.x" into "left.x". New names share the source's Param objects.
	    for(String name: paramNames) myParamSet.setParam(prefixTarget+name.substring(prefix.length()), sourceParamSet.getParam(name), overwrite);
	}
	return Return;
    }

    
    /** getPersistantParams - returns paramset that contains all the params that have set their persistant-flag to true */
    public synchronized ParamSet getPersistentParams(ParamSet targetSet, boolean cloneValues) throws CloneNotSupportedException{
	// With cloneValues false the target shares this set's Param objects; with true each persistent
	// param is cloned first.
	if(targetSet == null) targetSet = new ParamSet();
	for(Iterator<String> it = iterator(); it.hasNext(); ){
	    String name = it.next();
	    Param p = Params.get(name);
	    if(p.isPersistent()){ targetSet.setParam(name, cloneValues ? (Param)p.clone() : p); }
	}
	return targetSet;
    }

    @Override
    public synchronized String toString(){
	StringBuilder sb = new StringBuilder();
	Iterator<String> it = iterator();
	// first non-separator Param, without leading blank
	while(it.hasNext()){
	    String key = it.next();
	    Param param = getParam(key);
	    // The first loop stops at the first non-Separator and writes it without a leading blank;
	    // the second loop continues the same iterator, so {a=1, a separator, b=2} gives "a=1 b=2"
	    // and an empty set gives "".
	    if( !(param instanceof Separator) ){ sb.append( key ).append("=").append( param.getAsString() );  break; } }
	while(it.hasNext()){
	    String key = it.next();
	    Param param = getParam(key);
	    if(param instanceof Separator) continue;
	    sb.append(" ").append(key).append("=").append(param.getAsString());
	}
	return sb.toString();
    }

    @Override
    public synchronized Object clone() throws CloneNotSupportedException
    {
	// The listener map and remaining arguments are copied; every other field besides Params is
	// taken from super.clone(). Private params are left out, and
	// a Param stored under two keys becomes two separate clones.
	ParamSet NewParamSet = (ParamSet)super.clone();
	// The listener map is copied, so registering a listener on one set does not register it on the
	// other.
	if(notificationListeners != null) NewParamSet.notificationListeners = new LinkedHashMap<Task,Boolean>(notificationListeners);
	if(remainingArguments != null) NewParamSet.remainingArguments = new ArrayList<String>(remainingArguments);
	// super.clone copies the reference to Params, so a new map is needed; otherwise both sets
	// would edit the same map.
	NewParamSet.Params = new LinkedHashMap <String, Param>();
	for(Iterator<String> it = iterator(); it.hasNext(); ){
	    String name = it.next();
	    // The private prefix is read at clone time, and each kept param is cloned through
	    // Param.clone.
	    if(!name.startsWith(getPrivateMemberPrefix())) NewParamSet.Params.put(name, (Param) Params.get(name).clone());
	}
	
	return NewParamSet;
    }

    /** toCSV prints all params in a semicolon-separated format.
	A param that is stored under several keys is written once, further keys refer to its id. */
    public synchronized String toCSV(){
	StringBuilder sb = new StringBuilder();
        
	sb.append("# PARAM TYPE;UID;KEY;NAME;TYPE;VISIBLE;DESCRIPTION;VALUE;SCALE;OFFSET;MIN;MAX;STEP SIZE;ACTIVE\n");

	// Ids are given per distinct Param object in first-seen order, starting at 0.
	int uid = 0;
	LinkedHashMap<Param, Integer> storedParams = new LinkedHashMap<Param, Integer>();
	for(Iterator<String> it = iterator(); it.hasNext(); ){
	    String name = it.next();
	    Param p = getParam(name);
	    boolean inStored = false; // many keynames can point to just one parameter
	    // Compares by identity, so only the very same object counts as already written.
	    for(Iterator<Param> it2 = storedParams.keySet().iterator(); it2.hasNext(); ) {
		if(it2.next() == p){ inStored = true; break; }
	    }
	    
	    if(inStored){
		int id = storedParams.get(p).intValue();
		String commentStr = " // element already stored under id "+id+"\n";
		String parType = "PARAM    ";
		if(p instanceof Separator) parType = "SEPARATOR";
		else if(p instanceof NumericalParam) parType = "NUMERICAL";
		// A repeated key gets four fields: type, earlier id, escaped key and a "//" comment. For
		// keys "a" and "b" sharing one param, the line for b reads "PARAM    ;0;b; // element
		// already stored under id 0", which fromCSV recognizes as a reference.
		sb.append(parType); sb.append(";").append(id); sb.append(";").append(ParamUtils.escape(name, ";")).append(";");
		sb.append(commentStr);
	    } else {
		p.toCSV(sb, name, uid).append("\n");
		storedParams.put(p, Integer.valueOf(uid));
		uid++;
	    }
	}
	
	return sb.toString();	
    }
    
    /* fromCSV adds values that were stored using toCSV
     * INPUT-FORMAT ParamType;UID;KeyName;OtherPARAMData\n
       if a param was stored before, the next Datafield must be a comment string starting with //
     */
    public synchronized void fromCSV( String content ) throws InvalidParameterException, InvalidTypeException {
	// The -1 limit keeps trailing empty lines; they are skipped below as blank.
	String[] lines = content.split("\n", -1);
	
	LinkedHashMap<Integer,Param> parsedEntries = new LinkedHashMap<Integer,Param>();
	// Counts every line, comments and blanks included, so error messages point at the real line in
	// content.
	int currentLineNo = 0;
	
	for(int i=0;i<lines.length;i++){
	    currentLineNo++;
	    if(lines[i].startsWith("#") || lines[i].trim().isEmpty()) continue; // comment start char
	    // Splits only on ";" not preceded by a backslash: "a\;b;c" gives "a\;b" and "c", and the
	    // next step turns the first into "a;b".
	    String[] fields = lines[i].split("(?<!\\\\);",-1); // ";" escaped by toCSV stays in its field
	    if(fields.length < 4) throw new InvalidParameterException("too little elements, at least more than 3 elements expected (line "+currentLineNo+")");
	    for(int j=0;j<fields.length;j++) fields[j] = fields[j].trim().replace("\\;", ";");
	    // A non-numeric id throws NumberFormatException, which is neither declared nor caught
	    // here.
	    int uid = Integer.parseInt(fields[1]);
	    Param p = null;
	    // Exactly four fields with a fourth starting "//" form a reference line: the key is bound
	    // to the param read earlier under that id, so both keys share one object. An id not seen
	    // before yields null, which setParam rejects with a warning.
	    if(fields.length == 4 && fields[3].startsWith("//")){
		p = parsedEntries.get(Integer.valueOf(uid));
		setParam( fields[2], p);
	    } else {
		// The type word picks an empty object of the right class, which p.fromCSV fills from all
		// fields; the object is then remembered by its id for later references.
		if( fields[0].startsWith("PARAM") ) p = new Param( new ParamData() );
		else if( fields[0].startsWith("NUMERICAL") ) p = new NumericalParam("", 0.0);
		else if( fields[0].startsWith("SEPARATOR") ) p = new Separator("", "", 0);
		else throw new InvalidParameterException("unknown param type "+fields[0]+" in line "+currentLineNo);
		// parse he Param data
		p.fromCSV(fields, currentLineNo);
		// remember the parameter by its uid
		parsedEntries.put(Integer.valueOf(uid), p);
	    }
	    if(p != null) setParam( fields[2], p);
	}
    }

    
    /** get the parameter value named by the pPar-key within an array of command line args - static calls*/
    public static String getCmdLineParam(String[] args, String pPar, String strDef)
    {
	// Scans every word, so the last "-pPar" wins, and the inner i++ skips the value word so it is
	// never read as an option; {"-out", "a.txt"} with pPar "out" gives "a.txt".
	int i=0;
	while(i < args.length){
	    if(args[i].equals("-"+pPar)){ i++; strDef = args[i]; }
	    i++;
	}
	return strDef;
    }

    /**
     * Prints one line per param to standard output, showing each option under its alias when it
     * has one. Separators become heading lines " == description" or empty lines; other params
     * print "  -key (default: value)" padded so descriptions line up.
     */
    protected static void printUsage(ParamSet parms, StringParamMap aliases, boolean printOnlyVisibleParams)
    {
	HashMap<String, String> reversedAliases = null;	

	// Reverses the alias map to go from parameter to alias; if two aliases name the same
	// parameter, the one met last wins.
	if(aliases != null && !aliases.isEmpty()){
	    reversedAliases = (HashMap)new HashMap<String, String>();
	    for(Iterator<String> it = aliases.keyIterator(); it.hasNext(); ){
		String alias = it.next();
		reversedAliases.put(aliases.getValue(alias), alias);
	    }
	}
	
	String[] keys = parms.getParamNames();
	String[] firstCol = new String[keys.length];
	int maxl = 0;
	for(int i=0;i<keys.length; i++){
	    String key = keys[i];
	    Param prm = parms.getParam(key);
	    if(prm instanceof Separator){
		firstCol[i] = (prm.getDescr().length() == 0) ? "" : " == "+prm.getDescr();
	    } else {
		if(reversedAliases != null && reversedAliases.containsKey(key)){
		    key = reversedAliases.get(key);
		}
		firstCol[i] = "  -"+key+" (default: "+prm.getAsString()+")";
		// Only non-Separator rows that will be printed widen the column; hidden rows count only
		// when printOnlyVisibleParams is false.
		maxl = (maxl<firstCol[i].length() && ((printOnlyVisibleParams && prm.isVisible()) || !printOnlyVisibleParams)) ? firstCol[i].length() : maxl;
	    }
	}
	System.out.println("the following parameters are available:");
	for(int i=0;i<keys.length; i++){
	    Param prm = parms.getParam(keys[i]);
	    // Reads as (printOnlyVisibleParams && visible) || !printOnlyVisibleParams, so everything
	    // prints when the flag is false.
	    if(printOnlyVisibleParams && prm.isVisible() || !printOnlyVisibleParams){
		String str = (prm instanceof Separator) ? "" : prm.getDescr();
		// The field width is maxl, so with a widest option of 30 characters each description
		// starts one blank after that 30-character column.
		System.out.format("%-"+(maxl)+"s %s", firstCol[i], str+"\n");
	    }
	}
    }
    
    
    /** saves the command line arguments; they override the values of params that are set afterwards */
    public void setCommandLineArgs(String[] args){
	setCommandLineArgs( args, null );
    }
    public void setCommandLineArgs(String[] args, StringParamMap aliases){
	// A null or empty array clears the saved words, which turns the override in setParam off.
	if(args == null || args.length == 0){
	    commandLineArgs = null;
	} else {
	    commandLineArgs = new ArrayList<String>();
	    for(String arg: args){
		// Words starting "-" and not followed by a digit are options; "-5" is kept as a value so
		// negative numbers survive. Aliases apply only to options: with alias "v" for "verbose",
		// {"-v", "-3"} is saved as {"-verbose", "-3"}.
		if(arg.length() != 0
		   && arg.charAt(0) == '-'
		   && !(arg.length() > 1 && Character.isDigit(arg.charAt(1))) ){ // starting with negative number?
		    if(aliases != null && !aliases.isEmpty()){ arg = arg.substring(1); if(aliases.hasKey(arg)) arg = aliases.getValue(arg); arg = "-"+arg; }
		    commandLineArgs.add( arg );
		} else
		    commandLineArgs.add( arg );
	    }
	}
    }

    /** filters given filters from args[] and returns new array:
        filterCommandLine(String[], String[]) */
    static public String[] filterCommandLine(String[] args, String[] filters){
	// Works on a copy, leaving args unchanged.
	List<String> myArgs = new ArrayList<String>( Arrays.asList( args ) );
	for(String filter: filters){
	    // A filter with leading "!" removes only the matching word; any other filter removes the
	    // word and the one after it, and only the first occurrence either way. Args {"-gui", "-n",
	    // "3"} with filters {"-n", "!-gui"} leave an empty array.
	    boolean doNegation = filter.startsWith("!");
	    if(doNegation) filter = filter.substring(1);
	    int ix = myArgs.indexOf(filter);
	    if(ix >= 0) { myArgs.remove(ix); if(!doNegation) myArgs.remove(ix); }
	}
	return ParamUtils.toArray( myArgs );
    }

    
    /** if mandatory=true, unknown parameters are rejected (STRICT), else they are accepted (ACCEPT) */
    @Deprecated
    public static ParamSet parse(ParamSet parms, String[] args, boolean mandatory)
    {
	// An InvalidParameterException prints a message and ends the process with status -1, so this
	// overload never hands it to the caller.
	try{
	    return parse(parms, args, mandatory ? ParseMode.STRICT : ParseMode.ACCEPT); }
	catch(InvalidParameterException exc){
	    System.out.println("invalid parameter: "+exc.getMessage());
	    System.exit(-1);
	    return null;
	}
    }

    /**
     * IGNOREALL differs from IGNORE only in that "--help" words are skipped instead of printing
     * usage and exiting.
     */
    public enum ParseMode { STRICT, IGNORE, ACCEPT, IGNOREALL, FORCE };

    public static ParamSet parse(ParamSet parms, String[] args, ParseMode acceptance) throws InvalidParameterException
    {
	return parse(parms, args, null, acceptance);
    }

    /** parses command line args: STRICT and FORCE throw an exception if parameters are unknown,
	ACCEPT adds unknown params as string params, IGNORE and IGNOREALL skip them.
	FORCE additionally fails if non-parameter arguments remain.
    */
    public static ParamSet parse(ParamSet parms, String[] args, StringParamMap aliases, ParseMode acceptance) throws InvalidParameterException
    {
	// Each alias that is also a param name must map to itself; otherwise parsing stops with
	// InvalidParameterException before any word is read.
	if(aliases != null && parms != null){
	    if(aliases != null && !aliases.isEmpty()){
		for(Iterator<String> it=aliases.keyIterator(); it.hasNext(); ){
		    String alias = it.next();
		    if(parms.hasParam(alias) && !aliases.getValue(alias).equals(alias))
			throw new InvalidParameterException("alias "+alias+" exists as a parameter, but has different parameter assigned ("+aliases.getValue(alias)+")");
		}
	    }
	}
	// Leftover words from an earlier parse are dropped; the list itself is created only when a
	// plain word is met.
	if( parms.remainingArguments != null ) parms.remainingArguments.clear();
	int i=0;
	try{ 
	    while(i < args.length){
                // "---" is skipped wherever it appears among the options.
                if(args[i].equals("---")){ i++; continue; }
                else if( !(args[i].startsWith("-")) ){
                    // From the first word without "-" on, words are collected as remaining
                    // arguments; a "--help" word ends the block and is handled below, while any
                    // other word starting with "-" throws.
                    if(parms.remainingArguments == null) parms.remainingArguments = new ArrayList<String>();
                    while( i < args.length && !args[i].startsWith("--help")) {
                        if( args[i].startsWith("-") ) throw new InvalidParameterException("after parameter list there are only non-parameter arguments allowed, but found this instead: "+args[i] );
                        parms.remainingArguments.add( args[i++] );
                    }
                    // A block running to the end of args ends the loop.
                    if( i >= args.length ) break;
                }
		// "--help" prints visible params, "--helpall" prints all, any other "--help" word prints a
		// notice, and each then exits the process with status 0 unless the mode is IGNOREALL.
		if(args[i].startsWith("--help")){
		    if(acceptance.equals(ParseMode.IGNOREALL)){
			i++; continue;
		    } else {
			if(args[i].equals("--help")) printUsage(parms, aliases, true);
			else if(args[i].substring("--help".length()).equals("all")) printUsage(parms, aliases, false);
			else System.out.println("unknown commandline option "+args[i]);
			System.exit(0);
		    }
		}
		// Only the first "-" is removed, so "--rate" looks up "-rate".
		String key = args[i].substring(1);
		String keyAlias = null;
		// An alias is swapped for its parameter name; keyAlias keeps the word as typed for the
		// error message.
		if(aliases != null && !aliases.isEmpty()){
		    if(aliases.hasKey(key)){
			keyAlias = key;
			key = aliases.getValue(key);
		    }
		}
		// "-scan name min max step suffix" sets the range of a numerical param: "-scan gain 0 1
		// 0.1 -" gives min 0, max 1, step 0.1 and an empty suffix. If the word after "-scan" is
		// not a numerical param, "scan" is then looked up as an ordinary key.
		if(key.equals("scan")){
		    try{
			if(parms.getNumericalParam(args[i+1]) != null){
			    final NumericalParam nprm = parms.getNumericalParam(args[i+1]);
			    if(nprm == null) throw new InvalidParameterException("unknown parameter "+args[i]+" "+args[i+1]);
			    i += 2; // skip the parameter name
			    nprm.setMin( Double.parseDouble(args[i]) );
			    nprm.setMax( Double.parseDouble(args[++i]) );
			    nprm.setStepSize( Double.parseDouble(args[++i]) );
			    String S = args[++i];
			    nprm.setSuffix(S.equals("-") ? "" : S);
			    i++; continue;
			}
		    } catch(InvalidParameterException exc){
			throw exc;
		    } catch(Exception exc){
			// A bad number or too few words, which shows up as an index error, is rethrown as
			// InvalidParameterException naming the expected form.
			throw new InvalidParameterException(exc.getClass().getName()+": "+exc.getMessage()+"; "+"command line option -scan expects 5 elements: parameter name, start value (minimum), end value (maximum), step size, job suffix (\"-\" for none)");
		    }
		}
		Param P = parms.getParam(key);
		if(P != null){
		    i++;
		    // A comma is read only for a NumericalParam, in the form
		    // "val[,scale[,shift[,min[,max[,step[,suffix]]]]]]".
		    if(P instanceof NumericalParam && args[i].contains(",")){
			try{
			    /* parse <val>[,scale[,shift[,min[,max[,step[,suffix]]]]]] format */
			    final String[] ps = args[i].split(",", -1);
			    NumericalParam np = (NumericalParam) P;
			    // Fall-through sets the properties from the last one given back to scale:
			    // "2,10,0.5" has 3 parts, so shift becomes 0.5, scale 10, and then the value 2.
			    // More than seven parts throws.
			    switch(ps.length){
			    case 7: np.setSuffix(ps[6].equals("-") ? "" : ps[6]);       /*FALLTHRU*/
			    case 6: np.setStepSize(Double.parseDouble(ps[5]));          /*FALLTHRU*/
			    case 5: np.setMax(Double.parseDouble(ps[4]));               /*FALLTHRU*/
			    case 4: np.setMin(Double.parseDouble(ps[3]));               /*FALLTHRU*/
			    case 3: np.setShift(Double.parseDouble(ps[2]));             /*FALLTHRU*/
			    case 2: np.setScale(Double.parseDouble(ps[1]));             /*FALLTHRU*/
			    case 1:
				break;
			    default: throw new InvalidParameterException("wrong number of parameter properties");
			    }
			    np.setDouble(Double.parseDouble(ps[0]));
			} catch(Exception exc){
			    // Any failure, including a bad number, is rethrown naming the option and the
			    // expected format.
			    throw new InvalidParameterException(exc.getClass().getName()+": "+exc.getMessage()+" while parsing parameter "+args[i-1]+"; expected was "+args[i-1]+" val[,scale[,shift[,min[,max[,step[,suffix]]]]]]");
			}
			i++; continue;
		    }
		    // Each typed branch below converts args[i] with the matching standard parse method and
		    // only logs when the setter returns false. A malformed number throws
		    // NumberFormatException, which leaves parse; only the boolean and timestamp branches
		    // catch IllegalArgumentException. A missing value word gives
		    // ArrayIndexOutOfBoundsException, caught after the loop.
		    Logger2 logger = Logger2.forTag(ParamSet.class.getName());
		    // Boolean options may stand alone. When the next word is missing or not a boolean word,
		    // i steps back so that word is read again as the next option, and the flag becomes true.
		    if(P.getType() == Types.BOOLEAN){
			try{ if( !P.setBoolean(parseBoolean(i < args.length ? args[i] : "")) ){ logger.log( Logger2.WARN,  "invalid boolean param "+key+": "+args[i]); } }
			catch(IllegalArgumentException exc){ i--; if( !P.setBoolean( true ) ){ logger.log(Logger2.WARN,  "invalid boolean param "+key+": "+args[i]); } }
		    }
		    else if(P.getType() == Types.DOUBLE){  if( !P.setDouble( Double.parseDouble(args[i]) ) ){ logger.log(Logger2.WARN,  "invalid double param "+key+": "+args[i]); } }
		    else if(P.getType() == Types.FLOAT){  if( !P.setFloat( Float.parseFloat(args[i]) ) ){ logger.log( Logger2.WARN,  "invalid float param "+key+": "+args[i]); } }
		    else if(P.getType() == Types.INTEGER){  if( !P.setInt( Integer.parseInt(args[i]) ) ){ logger.log(Logger2.WARN,  "invalid integer param "+key+": "+args[i]); } }
		    else if(P.getType() == Types.BIGINT){  if( !P.setLong( Long.parseLong(args[i]) ) ){ logger.log(Logger2.WARN,  "invalid long param "+key+": "+args[i]); } }
		    else if(P.getType() == Types.SMALLINT){  if( !P.setShort( Short.parseShort(args[i]) ) ){ logger.log(Logger2.WARN,  "invalid short param "+key+": "+args[i]); } }
		    else if(P.getType() == Types.TINYINT){  if( !P.setByte( Byte.parseByte(args[i]) ) ){ logger.log(Logger2.WARN,  "invalid byte param "+key+": "+args[i]); } }
		    else if(P.getType() == Types.VARCHAR){  if( !P.setString(args[i]) ){ logger.log(Logger2.WARN,  "invalid string param "+key+": "+args[i]); } }
		    else if(P.getType() == Types.TIMESTAMP){
			// The word is first read in Timestamp.valueOf's "yyyy-mm-dd hh:mm:ss[.fffffffff]"
			// form; if that fails it is read as a long and passed to setTimestamp(long).
			try{ if( !P.setTimestamp( Timestamp.valueOf(args[i]) ) ){ logger.log(Logger2.WARN,  "invalid timestamp param "+key+": "+args[i]); } }
			catch(IllegalArgumentException exc){
			    if( !P.setTimestamp( Long.parseLong(args[i]) ) ){ logger.log(Logger2.WARN,  "invalid timestamp param "+key+": "+args[i]+", "+exc.getMessage()); } 
			}
		    } else if(P.getType() == Types.JAVA_OBJECT && P.getObject() == null){
			// Reached only while the object is null; a JAVA_OBJECT param that already holds an
			// object falls to the final setString branch instead.
			P.setAsString( args[i] ); // set object to String value
		    }
		    else { if( !P.setString(args[i]) ){ logger.log(Logger2.WARN,  "invalid long param "+key+": "+args[i]); } } // strings are default
		} else {
		    // The message quotes the option and, when present, the word after it, plus the typed
		    // alias if one was replaced.
		    if(acceptance.equals(ParseMode.STRICT) || acceptance.equals(ParseMode.FORCE)){
			String msg = "unknown parameter "+"\""+"-"+key;
			if(args.length > i+1){ msg += " "+args[i+1]; }
			msg += "\"";
			if(keyAlias != null){ msg += " (aliased to \"-"+keyAlias+"\")"; }
			throw new InvalidParameterException(msg);
		    } else if(acceptance.equals( ParseMode.ACCEPT )) {
			if(!parms.hasParam(key)){
			    // A following word starting with "-" counts as the next option, so the unknown one
			    // is dropped with a log; otherwise that word becomes the value of a new param
			    // stored through setParam, which also applies any saved command line words. An
			    // unknown option as the last word makes args[i+1] run past the end, which is
			    // caught below.
			    if(args[i+1].startsWith("-")){
				Logger2.forTag(ParamSet.class.getName()).log(Logger2.INFO, "ignoring unknown optional parameter \""+key+"\" without value");
			    } else {
				Param pNew = new Param( key, "added as unknown optional parameter by command line", args[++i], false);
				parms.setParam(pNew);
				Logger2.forTag(ParamSet.class.getName()).log(Logger2.INFO, "setting unknown optional parameter \""+key+"\" to "+args[i]);
			    }
			} }
		    else if(acceptance.equals(ParseMode.IGNORE) || acceptance.equals( ParseMode.IGNOREALL ) ) {
			if(!parms.hasParam(key)){
			    if(args[i+1].startsWith("-")){
				Logger2.forTag(ParamSet.class.getName()).log(Logger2.INFO, "ignoring unknown optional parameter \""+key+"\" without value");
			    } else {
				// The value word is consumed so it is not read as an option.
				i++;
				Logger2.forTag(ParamSet.class.getName()).log(Logger2.INFO, "ignoring unknown optional parameter \""+key+"\" with value "+args[i]);
			    }
			}
		    }
		} 
		// Each branch leaves i on the last word it used, so this step moves to the next option.
		i++;
	    } } catch(ArrayIndexOutOfBoundsException exc){
	    // The loop stops at the first word that needs a missing value, and i-1 names the word
	    // before that point. Later words are not processed, but the FORCE check below still runs.
	    Logger2.forTag(ParamSet.class.getName()).log(Logger2.WARN,  "missing value for parameter "+args[i-1]);
	}

	// Under FORCE, any plain words left after the options make the parse fail, after all params
	// were already set.
	if(acceptance.equals( ParseMode.FORCE ) && parms.getRemainingArgumentList().length != 0) throw new InvalidParameterException("ParseMode "+ParseMode.FORCE.toString()+" returned with remaining arguments: "+Arrays.toString(parms.getRemainingArgumentList()));
	
	return parms;
    }


    /**
     * Lower-cases the word with the default locale and matches it against two fixed word lists, so
     * "Yes" gives true and "OFF" gives false. Any other word throws IllegalArgumentException,
     * which callers catch to treat a boolean option as standing alone.
     */
    private static boolean parseBoolean(String arg){
	arg = arg.toLowerCase(); boolean Return = false;
	String[] trueStrings = "true on yes 1 wahr an ja".split(" ");
	String[] falseStrings = "false off no 0 falsch aus nein".split(" ");
	HashSet trues = new HashSet(Arrays.asList(trueStrings));
	HashSet falses = new HashSet(Arrays.asList(falseStrings));
	if(trues.contains(arg)) Return = true;
	else if(falses.contains(arg)) Return = false;
	else throw new IllegalArgumentException(arg+" is not a valid boolean string");
	return Return;
    }

    /** checks a key, returns the index of the first invalid char or -1 if the key is valid */
    public interface KeyValidator extends Serializable {
	/**
	 * KeyValidator extends Serializable because keyValidator is a non-transient field written out
	 * with the set.
	 */
	int isValid(String key);
    }
    
}
