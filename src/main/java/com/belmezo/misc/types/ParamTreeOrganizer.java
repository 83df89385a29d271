package com.belmezo.misc.types;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.param.Param;
import com.belmezo.misc.param.ParamSet;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Default implementation of IParamSetOrganizer, which is able to
 * put IParamSetHandlers into a tree structure to get further defaults and param retrieval.
 * Implicitly, to identify the parameter, the prefix of the paa gets
 * prefixed with the given name of the parameter.
 * Supported are standard Param name (single instance) and multiname (multiple instance).
 */
public class ParamTreeOrganizer extends ParamSetOrganizer implements IParamTreeOrganizer {

  private static final long serialVersionUID = 1L;
  private static final Logger2 LOG = Logger2.forTag(ParamTreeOrganizer.class.getName());
 
  /**
   * Map of loaded "members" / handlers, where class-name parameters can be set for "multi" or "members". 
   * The param-names are the key.
   */
  private final Map<String, IParamSetHandler> members = new TreeMap<String, IParamSetHandler>();
  /**
   * Holds params that name members without being own params; getParam looks here first.
   */
  private final Map<String, Param> memberParams = new TreeMap<String, Param>();

  // multiparams keys
  private final Map<String, Param> multiParams = new TreeMap<String, Param>();

  /** 
   * Flags initial loading, to avoid duplicate warnings.
   */
  private boolean loaded = false;

  
  
  
  /**
   * Adds resource with a ParameterName, to have later a Param to be taken into account. 
   * 
   * Note: Duplicate resource keys are checked. 
   * 
   * @param param             the param holding the member name and its class or file
   * @param considerParams    true -> the param is also added as own param; false -> it is only kept as member param
   */
  public void addMember(Param param, boolean considerParams) {
    addMember(param, considerParams, false);
  }
  
  /**
   * Adds a multi-member param, whose value holds several semicolon separated classes or files. 
   * 
   * Note: Duplicate resource keys are checked. 
   * 
   * @param param             the param holding the member name and its classes or files
   * @param considerParams    true -> the param is also added as own param; false -> it is only kept as member param
   */
  @Deprecated
  public void addMembers(Param param, boolean considerParams) {
    addMember(param, considerParams, true);
  }

  /**
   * Internal add method separating single and multi-members.
   * @param param
   * @param considerParams
   * @param isMultiMember
   */
  private void addMember(Param param, boolean considerParams, boolean isMultiMember) {
    String key = param.getName();
    final IParamSetHandler currentMember = getMember(key);
    // Each member name may be registered only once, across single and multi members.
    if (currentMember != null) {
      throw new RuntimeException("duplicate member name '"+key+"'");
    }

    if (considerParams) {
      if (getParam(key)!=null)
        throw new RuntimeException("duplicate param name '"+key+"'");
      this.addParam(param);
    } else {
      memberParams.put(key, param);
    }
    if (isMultiMember) {
      multiParams.put(key, param);
    } else {
      // Placeholder entry; the handler is loaded in setParamSet. TreeMap keeps members in sorted
      // key order for loading and init.
      members.put(key, null);
    }
  }  

  /**
   * Returns the member param of the given name, else the own param.
   */
  @Override
  public Param getParam(String name) {
    // A member param shadows an own param of the same name.
    if (memberParams.containsKey(name))
      return memberParams.get(name);
    return super.getParam(name);
  }


  /**
   * Processes a paramSet to load required parts.
   */
  @Override
  public void setParamSet(ParamSet paramSet) {
    super.setParamSet(paramSet);

    // first check multiparams
    for (String key : paa.getParamNames()) {
      for (String mkey: multiParams.keySet()) {
        if (key.equals(mkey)) {
          // param found: add
          multiParams.put(key, paa.getParam(key));
        }
      }
    }
    // add multiparams to member set
    for (String mkey: multiParams.keySet()) {
      // Expands each multi param into members named key_0, key_1, and so on. Example: "feat" with
      // "a;b" gives feat_0 = "a" and feat_1 = "b".
      Map<String, Param> mprams = multiParam(multiParams.get(mkey));
      for (String subkey : mprams.keySet()) {
        memberParams.put(subkey, mprams.get(subkey));
        // Resets any previously loaded handler for the sub key, so it is loaded again below.
        members.put(subkey, null);
      }
    }
    
    for( String key : members.keySet() ) {
      Param param = getParam(key);
      // Every member key must resolve to a param, or setting the ParamSet fails.
      if( param == null ) {
        throw new RuntimeException("param for name '"+key+"' not existing; (Rootkey: "+getParamPrefix()+")");
      }

      // load values of down allowed types out of config and write them there:
      String classOrFile = param.getString();
      // An empty or null class string leaves the member unloaded, and init skips it too.
      if( classOrFile != null && ! "".equals(classOrFile)) {
        IParamSetHandler loadedHandler = members.get(key);
        if (loadedHandler == null) {
          loadedHandler = loadIParamSetHandler( classOrFile );
          members.put(key,loadedHandler);
          // Child prefix is the parent prefix plus the key. Example: "ch/" and "ocr" give
          // "ch/ocr/".
          loadedHandler.setParamPrefix(getParamPrefix()+key+"/");
          LOG.log(Logger2.DEBUG, "loaded class '"+classOrFile+"' for key '"+getParamPrefix()+"'.");
        } else {
          // already instanciated, so reuse
          Logger2.forTag(this.getClass().getName()).log(Logger2.INFO, "IParamSetHandler "+classOrFile+" already instanciated; should not happen");
          loadedHandler.setParamPrefix(getParamPrefix()+key+"/");
        }
        // Each child gets the whole ParamSet and reads only under its own prefix.
        loadedHandler.setParamSet(paramSet);    
      }         
    }
    // From now on multiParam skips its duplicate check, because re-expansion would otherwise hit
    // its own earlier keys.
    loaded = true;
  }


  @Override
  public ParamSet getDefaultParamSet(ParamSet paramSet) {

    // call super to get defaults
    paramSet = super.getDefaultParamSet(paramSet);

    // .. and now: check, which parameters/nodes only 
    // must be initialized for this list
    for( String key : members.keySet() ) {
      Param param = getParam(key);
      if( param == null ) {
        throw new RuntimeException("param for name '"+key+"' not existing; (Rootkey: "+getParamPrefix()+")");
      }
      // load values of down allowed types out of config and write them there:
      // evaluate default by "from where defaults come"
      String classOrFile;
      // A non-empty class in the ParamSet overrides the declared default class.
      Param p = paramSet.getParam(getParamPrefix()+key);
      if( p != null && p.getString() != null && ! p.getString().isEmpty() ) {
        classOrFile =  p.getString();
      } else {
        classOrFile = param.getString();
      }
      IParamSetHandler loadedHandler = members.get(key);
      // An instance is reused only when its class name equals the string exactly. A file path
      // never matches, so such members are loaded again here.
      if (loadedHandler != null && loadedHandler.getClass().getName().equals(classOrFile)) {
        LOG.log(Logger2.DEBUG, "reuse existing instance of class "+classOrFile+"' for key '"+loadedHandler.getParamPrefix()+"'.");
        loadedHandler.setParamPrefix(getParamPrefix()+key+"/");
        paramSet = loadedHandler.getDefaultParamSet(paramSet);
      } else {
        if( classOrFile != null && ! "".equals(classOrFile)) {
          // Handlers loaded here only collect defaults; they are not stored in members.
          loadedHandler = loadIParamSetHandler( classOrFile );
          loadedHandler.setParamPrefix(getParamPrefix()+key+"/");
          LOG.log(Logger2.DEBUG, "loaded class '"+classOrFile+"' for key '"+loadedHandler.getParamPrefix()+"'.");
          // The ParamSet is passed through each child in turn, collecting all defaults.
          paramSet = loadedHandler.getDefaultParamSet(paramSet);
        }           
      }
    }
    // asume, that somebody may have changed defaults for MultiMembers ...
    Map<String, Param> newMembers = new TreeMap<String, Param>();
    // Multi members are expanded again from the current multi param values, since they may have
    // changed since setParamSet.
    for( String key : multiParams.keySet() ) {
      Param mparam = multiParams.get(key);
      newMembers.putAll(multiParam(mparam));
    }
    
    for (String key: newMembers.keySet()) {
        // load values of down allowed types out of config and write them there:
        // evaluate default by "from where defaults come"
        String classOrFile;
        Param p = paramSet.getParam(getParamPrefix()+key);
        if( p != null && p.getString() != null && ! p.getString().isEmpty() ) {
          classOrFile =  p.getString();
        } else {
          classOrFile = newMembers.get(key).getString();
        }
        IParamSetHandler loadedHandler = members.get(key);
        if (loadedHandler != null && loadedHandler.getClass().getName().equals(classOrFile)) {
          LOG.log(Logger2.DEBUG, "reuse existing instance of class "+classOrFile+"' for key '"+loadedHandler.getParamPrefix()+"'.");
          loadedHandler.setParamPrefix(getParamPrefix()+key+"/");
          paramSet = loadedHandler.getDefaultParamSet(paramSet);
        } else {
          if( classOrFile != null && ! "".equals(classOrFile)) {
            loadedHandler = loadIParamSetHandler( classOrFile );
            loadedHandler.setParamPrefix(getParamPrefix()+key+"/");
            LOG.log(Logger2.DEBUG, "loaded class '"+classOrFile+"' for key '"+loadedHandler.getParamPrefix()+"'.");
            paramSet = loadedHandler.getDefaultParamSet(paramSet);
          }           
        }
    }

    loaded = true;
    return paramSet;
  }
  
  
  /**
   * Process a parameter containing a list (semicolon separated within ) can have multiple members
   * of a given type. Each entry becomes a param named baseKey_index.
   * 
   * @param mparam
   * @return map of the generated member params
   */
  private Map<String, Param> multiParam(Param mparam) {
    Map<String, Param> newMembers = new TreeMap<String, Param>();
    final String baseKey = mparam.getName();
    // split drops trailing empty entries, while an empty value still yields one empty entry, ""
    // becoming key_0 with no class.
    String[] multiEntries = mparam.getString().split(";");
    int ct = 0;
    for (String entry : multiEntries) {
      String key = baseKey + "_" + ct;
      // The duplicate check runs only before the first load.
      if (! loaded && getMember(key)!=null) {
        throw new RuntimeException("duplicate member name '"+baseKey+"'");
      } else {
        Param param = new Param(key, "", entry);
        newMembers.put(key, param);
      }
      ct++;
    }
    return newMembers;
  }
  
  /**
   *  Using the filled ParamSet, read all Keys and set them for each resource, with searching for "members" also.
   */ 
  @Override
  public void init() {

    // use paa to get own params
    super.init();

    // initialize members with read values
    for( String key : members.keySet() ) {
      Param param = getParam(key);
      if( param == null ) {
        throw new RuntimeException("param for name '"+key+"' not existing; (Rootkey: "+getParamPrefix()+")");
      }

      // load values of down allowed types out of config and write them there:
      String classOrFile = param.getString();
      if( classOrFile != null && ! "".equals(classOrFile)) {
        IParamSetHandler loadedHandler = members.get(key);
        // A non-empty class with no handler means setParamSet was not called first.
        if (loadedHandler == null) {
          throw new RuntimeException("cannot load parameter '"+getParamPrefix()+key+"/' with instance '"+getParam(key).getString()+"' in class "+getClass().getName());
        }
        loadedHandler.init();
      }         
    }
  }
 

  public IParamSetHandler getMember(String key) {
    return members.get(key);
  }

  /**
   * Getting a list of multiple Entries, as loaded before.
   * @param key
   * @return List of found members. If no member was defined, the List is empty.
   */
  public List<IParamSetHandler> getMembers(String key) {
    // Counts from _0 until the first missing or unloaded member. Example: if feat_1 has an empty
    // class, only feat_0 is returned even when feat_2 exists.
    List<IParamSetHandler> result = new LinkedList<IParamSetHandler>();
    int ct = 0;
    while(true) {
      String mkey = key + "_" + ct;
      IParamSetHandler mem = getMember(mkey);
      if (mem == null) {
        break;
      }
      result.add(mem);
      ct++;
    }
    return result;    
  }

    
  /** 
   * Writes the default fields.
   */
  private void writeObject(ObjectOutputStream out) throws IOException {
    // Java serialization calls each class's writeObject for its own fields, so the ParamSet
    // detaching in ParamSetHandlerAbstract still applies to paa.
    out.defaultWriteObject();
  }

  /**
   * Reads the default fields and marks the organizer as loaded.
   */
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
  {
    in.defaultReadObject();
    // Restored members count as loaded, so multiParam does not report them as duplicates.
    loaded = true;
  }

  
}
