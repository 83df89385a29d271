package com.belmezo.misc.types;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.param.Param;
import com.belmezo.misc.param.ParamSet;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.TreeMap;

/**
 * Default implementation of IParamSetOrganizer.
 */
public class ParamSetOrganizer extends ParamSetHandlerAbstract implements IParamSetOrganizer {

  private static final long serialVersionUID = 1L;
  private static final Logger2 LOG = Logger2.forTag(ParamSetOrganizer.class.getName());
  
  /** Resource Map for ParamSet Creation. For each ResourceKey a corresponding param 
   * will be put into the DefaultParamSet.
   * */ 
  private final Map<String, Param> params = new TreeMap<String, Param>();
  
  private boolean useReflection = false;
  private Object instance;
  private HashSet<Class> clazzes;
  
  /**
   * Provides a way to generate parameters from annotations in the
   * specialized Class.
   * @param obj
   * @param clazz
   */
  public void addReflection(Object obj, Class clazz) {
    // obj, if not null, must be an instance of clazz. Several classes may be registered, but each call replaces
    // the instance they are all applied to.
    if (obj != null && ! clazz.isInstance(obj)) {
      throw new IllegalArgumentException("Instance " + obj.getClass().getSimpleName() + " is not type of given class " + clazz.getName());
    }
    useReflection = true;
    this.instance = obj;
    if (clazzes == null) {
      clazzes = new LinkedHashSet<Class>();
    }
    clazzes.add(clazz);
    ParamReflection.addParams(this, obj == null ? this : obj, clazz);
  }
  
  /**
   * Returns the JavaCode that represents the Interface of this Parameters.
   * @param tag
   * @return
   */
  public String getInterface( String tag) {

    // remove a trailing slash
    if( tag.endsWith("/")) {
      tag = tag.substring(0, tag.length()-1);
    }
    
    // fetch separate items / interfaces of connected feature
    {
      String prefix = this.getParamPrefix();
      // A tag that still contains "/" after the prefix is removed points into a nested organizer.
      // Child organizers are asked first, and the first non-null answer wins. Example: prefix
      // "ch/" and tag "ch/sub/x" give "sub/x".
      if ((prefix.isEmpty() && tag.contains("/")) || (tag.replace(prefix, "").contains("/")))  {
        if (clazzes != null && !clazzes.isEmpty()) {
          for (Class<?> clazz: clazzes) {
            Object[] objs = ParamReflection.collectParamObjects(instance != null ? instance : this, clazz).toArray();
            for (Object obj : objs) {
              if (obj instanceof ParamSetOrganizer) {
                ParamSetOrganizer child = (ParamSetOrganizer) obj;
                String intface = child.getInterface(tag);
                if (intface != null)
                  return intface;
              }
            }
          }
        } else {
          Object[] objs = ParamReflection.collectParamObjects(instance != null ? instance : this, instance != null ? instance.getClass() : this.getClass()).toArray();
          for (Object obj : objs) {
            if (obj instanceof ParamSetOrganizer) {
              ParamSetOrganizer child = (ParamSetOrganizer) obj;
              String intface = child.getInterface(tag);
              if (intface != null)
                return intface;
            }
          }
        }
      }
    }
    String iface = null;
    if (this.clazzes != null && !this.clazzes.isEmpty()) {
      for (Class clazz: this.clazzes) {
        // The first registered class that defines the field decides the result.
        iface = iface != null ? iface :  ParamReflection.findFieldTypeName(clazz, tag.replace(getParamPrefix(), ""));
      } 
    } else {
      iface = ParamReflection.findFieldTypeName(this.getClass(), tag.replace(getParamPrefix(), ""));
    }
    return iface;
  }
  
  @Override
  public void init() {
    
    // update params based on fields in paa from outside
    for( String key : params.keySet() ) {
      // Replaces every known Param with the adapter's value for that key, so values from the
      // outside ParamSet take over the defaults.
      params.put(key, paa.getParam(key));
    }
    
    // Reflection pushes the refreshed param values into the annotated fields, which is why it runs
    // after the loop above.
    if(useReflection) {
      if (clazzes != null && !clazzes.isEmpty()) {
        for (Class clazz : clazzes) {
          ParamReflection.applyParams(this, this.instance != null ? this.instance : this, clazz);    
        }
      } else {
        ParamReflection.applyParams(this, this.instance != null ? this.instance : this, this.instance != null ? this.instance.getClass(): this.getClass());    
      }
    }
  }
   
  @Override
  public void setParamSet(ParamSet paramSet) {
    super.setParamSet(paramSet);

    // update params based on fields in paa from outside
    for( String key : params.keySet() ) {
      params.put(key, paa.getParam(key));
    }
  }  
    
  @Override
  public ParamSet getDefaultParamSet(ParamSet paramSet) {
    
    // Without a ParamSet a new one is created; otherwise the defaults are written into the
    // caller's set.
    paa.setParamSet(paramSet == null ? new ParamSet() : paramSet);
    
    // fill params
    for( String key : params.keySet() ) {
      paa.setParam(key, params.get(key),false);
    }
    
    paramSet = paa.getParamSet();
    
    // Afterwards the organizer holds no ParamSet, so setParamSet must be called again before init.
    paa.setParamSet(null);   
    return paramSet;
  }  
  
  public Param getParam(String name) {
    return params.get(name);
  }

  /**
   * Add a Param with a fixed key to the list.
   * @param key
   * @param param
   * @param overwrite
   */
  public void addParam(final String key, final Param param, boolean overwrite) {
    // A duplicate key is replaced only when overwrite is true; either way the decision is logged.
    if (params.containsKey(key)) {
      // duplicate key found
      if (overwrite) {
        LOG.log(Logger2.DEBUG, "overwrite key '" + key + "' from '" + (params.get(key) 
            == null ? "null" : params.get(key).getAsString()) + "' to '" + (param == null ? "null" : param.getAsString()) + "'.");
        params.put(key, param);
      } else {
        LOG.log(Logger2.DEBUG, "for key '"+key+"' ignore new param value '" + (params.get(key) 
            == null ? "null" : params.get(key).getAsString()) + "', leave '" 
                + (param == null ? "null" : param.getAsString()) + "'.");
      }
    } else {
      params.put(key, param);
    }
  }
  
  /**
   * Add a Param by the value of it.
   * @param param
   */
  public void addParam(final Param param) {
    // Uses the param's own name as the key and always overwrites.
    addParam(param.getName(), param, true);
  }
  
  /**
   * Possibility to override the loading of classes.
   * This is used to have different lookup paths or other sources of classes.
   * @param proposedClassOrFile
   * @return loaded object
   */
  protected IParamSetHandler loadClass( String proposedClassOrFile ) {
    return loadIParamSetHandler( proposedClassOrFile );
  }
  
}
