package com.belmezo.misc.types;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.io.File;
import com.belmezo.misc.param.Config;
import com.belmezo.misc.param.Param;
import com.belmezo.misc.param.ParamAccessAdapter;
import com.belmezo.misc.param.ParamSet;
import com.belmezo.misc.util.Serializer;
import com.belmezo.misc.util.TerminateFlags;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Default implementation of IParamSetHandler, which is adapter for setting/getting parameters.
 */
public abstract class ParamSetHandlerAbstract implements IParamSetHandler, Serializable {

    private static final long serialVersionUID = 1135986022545268009L;

    /**
     * Mechanism to store basic parameters set from outside.
     */
    protected ParamAccessAdapter paa;
    
    /**
     * Flag to express externally set terminated state.
     */
    protected boolean isTerminated = false;
  
    
    /**
     * Default constructor
     */
    public ParamSetHandlerAbstract() {
        // default: empty rootkey
        this.paa = new ParamAccessAdapter();
    }

  
    /** 
     * Sets a flag, which can be obtained with isTerminated().
     * @param terminate true, if now terminated
     */
    @Override
    public void setTerminate(boolean terminate) {
        this.isTerminated = terminate;
    }

  
    /** 
     * Returns true, if setTerminate(true) has been called before. 
     * By default the TerminateFlags.isTerminated() call is added with OR-call.
     * @return true, if true has been set with the last call to setTerminate(boolean)
     */  
    @Override
    public boolean isTerminated() {
        // The process-wide TerminateFlags state is OR-ed with the local flag, so this returns true
        // if either one is set; setTerminate(false) cannot clear the global flag.
        return TerminateFlags.isTerminated() | this.isTerminated;
    }


    /** 
     * Sets the prefix for all stored keys. The stored keys are used to build
     * paramX/subkey to get and store only the subkey with this adapter.
     */
    @Override
    public void setParamPrefix(String rootKey) {
        // Recreates the adapter with an empty root key if the protected field was set to null, so
        // these accessors never dereference a null paa.
        if (this.paa == null)
            this.paa = new ParamAccessAdapter();
        this.paa.setRootKey(rootKey);
    }
  
    /** 
     * Returns current prefix of all stored keys. The stored keys are used to build
     * paramX/subkey to get and store only the subkey with this adapter.
     */
    @Override
    public String getParamPrefix() {
        if (this.paa == null)
            this.paa = new ParamAccessAdapter();
        return this.paa.getRootKey();
    }

    /** 
     * Sets the ParamSet to be used for (de)serializing data.
     */
    @Override
    public void setParamSet(ParamSet paramSet) {
        if (this.paa == null)
            this.paa = new ParamAccessAdapter();

        this.paa.setParamSet(paramSet);
    }
  
    /** 
     * Returns the currently used ParamSet to be used for (de)serializing data.
     */
    @Override
    public ParamSet getParamSet() {
        if (this.paa == null)
            this.paa = new ParamAccessAdapter();

        return this.paa.getParamSet();
    }

    /**
     * Returns the ParamAccessAdapter used to store the ParamSet and rootKey.
     * @return  the currently used ParamAccessAdapter
     */
    public ParamAccessAdapter getPAA() {
        if (this.paa == null)
            this.paa = new ParamAccessAdapter();

        return this.paa;
    }

    /**
     * Tries the string first as a serialized file or class name. On any failure it treats the
     * string as a config file: its ###classname### entry names the organizer to create, and the
     * config's other params are copied into that organizer.
     */
    public static IParamSetHandler loadIParamSetHandler(String  classNameOrSerializedFileOrConfigmlFile ) {
      IParamSetHandler loadedHandler = null;
      try {
        loadedHandler = loadIParamSetHandlerClassOrFile(classNameOrSerializedFileOrConfigmlFile);
      } catch (Throwable t) {
        try {
          // Reached for every failure of the first attempt, including a class that was found but
          // failed to instantiate.
          ParamSet paramset = Config.load(classNameOrSerializedFileOrConfigmlFile);
          if( paramset != null && paramset.hasParam("###classname###")) {
            String className = paramset.getParam("###classname###").getString();
            // The named class must be a ParamSetOrganizer; any other type fails this cast, and the
            // outer catch rethrows it as a RuntimeException.
            ParamSetOrganizer loadedOrg = (ParamSetOrganizer) loadIParamSetHandlerClassOrFile(className);
            loadedHandler = loadedOrg;
            if( paramset.hasParam("###prefix###") && loadedHandler instanceof ParamSetOrganizer ) {
              String dir = "";
              if( classNameOrSerializedFileOrConfigmlFile.contains("/")) {
                // Keeps the config's directory, including the trailing slash. One level is dropped
                // for etc, configs and cfg folders. Example: "/opt/app/etc/feat.xml" gives
                // "/opt/app/etc/" and then "/opt/app/". A path without "/" leaves the prefix as
                // "".
                dir = classNameOrSerializedFileOrConfigmlFile.substring(0, classNameOrSerializedFileOrConfigmlFile.lastIndexOf("/")+1);
                if( dir.endsWith("/etc/") || dir.endsWith("/configs/") || dir.endsWith("/cfg/")) {
                  dir = dir.substring(0, dir.lastIndexOf("/", dir.length()-2 )+1);
                }
              }
              // The stored ###prefix### value is replaced by the derived directory, so the config
              // file's own value is not used.
              paramset.getParam("###prefix###").setString(dir);
            }
            // remove class name param from params
            paramset.removeParam("###classname###");
            
            // Known names are copied into the organizer's existing Param. Unknown names are logged
            // and added anyway with overwrite enabled.
            for( String paramName : paramset.getParamNames() ) {
              Param param = loadedOrg.getParam(paramName);
              if( param != null ) {
                param.copyFrom(paramset.getParam(paramName));
              } else {
                Logger2.forTag(ParamSetHandlerAbstract.class.getName()).log(
                    Logger2.DEBUG, 
                    "param "+paramName+" from config "+classNameOrSerializedFileOrConfigmlFile+
                    " not part of "+className+"; copy anyway"
                    );
                loadedOrg.addParam(paramName, paramset.getParam(paramName), true);
              }
            }
          } else {
            String msg;
            if (paramset != null) {
              msg = "unable to load class " +  classNameOrSerializedFileOrConfigmlFile 
                  + ", reason: loaded paramset does not have param with key '###classname###'";
            }
            else {
              // Config.load gave no ParamSet, so the first loader's message is reused and its
              // throwable becomes the cause.
              msg = t.getMessage();
            }
            throw new RuntimeException(msg, t);
          }
        }catch (Throwable t2) {
          // any other exception, other message ....
          String msg = t2.getMessage();
          // A null message or one shorter than 16 characters gets a generic prefix; longer
          // messages pass through unchanged.
          if (msg == null) {
            msg = "cannot load serialized file, classname or config, reason:" + t2.getClass().getName();
          } else if (msg.length() < 16){
            msg = "cannot load serialized file, classname or config, reason:" + t2.getMessage();
          } 
          throw new RuntimeException(msg, t2);
        }
      } 
      return loadedHandler;
    }

    private static IParamSetHandler loadIParamSetHandlerOld( String  classNameOrSerializedFile ) {
        Throwable t = null;
        IParamSetHandler loadedHandler = null;
        try {
            loadedHandler = (IParamSetHandler) Serializer.instantiate(classNameOrSerializedFile);
        } catch ( IllegalAccessException | InstantiationException e ) {
            t = e;
            throw new RuntimeException(t);
        } catch ( ClassNotFoundException e ) {
            try {
                loadedHandler = (IParamSetHandler) Serializer.loadObject(classNameOrSerializedFile);
                if (loadedHandler == null) {
                  throw new RuntimeException("cannot load class or file '" + classNameOrSerializedFile + "'");
                }
            } catch ( IOException | ClassNotFoundException | RuntimeException e1 ) {
              t = e1;
              throw new RuntimeException("cannot load class or file '" + classNameOrSerializedFile + "'", t);
            }
        }
        return loadedHandler;
    }
    
    private static IParamSetHandler loadIParamSetHandlerClassOrFile( String  classNameOrSerializedFile ) {
      Throwable t = null;
      IParamSetHandler loadedHandler = null;
      // Existence decides the path: an existing file is always deserialized, and anything else is
      // treated as a class name. A file named like a class therefore takes precedence over the
      // class.
      boolean isFile = new File(classNameOrSerializedFile).exists();
      if( isFile ) {
        try {
          loadedHandler = (IParamSetHandler) Serializer.loadObject(classNameOrSerializedFile);
          // A null deserialization result is turned into an exception, so the file branch never
          // returns null.
          if (loadedHandler == null) {
            throw new RuntimeException("cannot load class or file '" + classNameOrSerializedFile + "'");
          }
        } catch ( IOException | ClassNotFoundException | RuntimeException e ) {
          t = e;
          throw new RuntimeException("cannot load file '" + classNameOrSerializedFile + "'", t);
        }  
      } else {
        try {
          loadedHandler = (IParamSetHandler) Serializer.instantiate(classNameOrSerializedFile);
        } catch ( IllegalAccessException | InstantiationException | ClassNotFoundException e ) {
          t = e;
          throw new RuntimeException("cannot load class '" + classNameOrSerializedFile + "', if input was filename, then file was not found", t);
        }
      }
      return loadedHandler;
    }
    
    /**
     * Tries to load the given class with its default constructor or a serialized object from
     * given filename. 
     * 
     * @param name      the name of the pipeline 
     * @param proposedClassOrFile  string describing a class name or the filename of a serialized object to load
     * @param logTag    tag to use for logging
     * @param rootKey   the remaining key for adding to context, like "ch/features"
     * @return      the loaded handler or null, if not loaded
     */
    public static IParamSetHandler loadIParamSetHandler( String name, String proposedClassOrFile, String logTag, String rootKey) {
      IParamSetHandler handler = null;

      if ( proposedClassOrFile==null || proposedClassOrFile.equals("")) {
        Logger2.forTag(logTag).log(Logger2.TRACE, "nothing loaded for '" + name + "'");
      } else if( proposedClassOrFile.equals("")) {
        Logger2.forTag(logTag).log(Logger2.TRACE, "nothing loaded for '" + name + "'");
      } else {
        IParamSetHandler loadedHandler = loadIParamSetHandler(proposedClassOrFile);
  
        if ( loadedHandler==null ) {
          Logger2.forTag(logTag).logThrowable(Logger2.ERROR, "String '" + proposedClassOrFile + "' is neither a class nor a serialized file.", new Throwable());
        } else {
          // rootKey is prepended as it is, so it should end with "/". Example: rootKey
          // "ch/features/" and name "ocr" give "ch/features/ocr/"; a name already ending in "/"
          // gets no extra slash.
          loadedHandler.setParamPrefix( rootKey+name+(name.endsWith("/") ? "" : "/"));
          Logger2.forTag(logTag).log(Logger2.TRACE, "For '"+name+"' instance '"+proposedClassOrFile+"' loaded.");
          handler = loadedHandler;
        }
      }

      return handler;
    }  


  /** 
   * Tries to do call all important init-methods IParamSetHandler: 
   * setParamSet(paramSet) + init()
   * 
   * @param loadedHandler  the handler to use
   * @param logTag         tag to use for logging
   * @param paramSet       the paramSet holding all defaults or saved values
   * @return true, if all steps have been executed in the written order without error
   */
  public static boolean tryInitParamSetHandler( IParamSetHandler loadedHandler, String logTag, ParamSet paramSet) {
    // setParamSet must come before init, since init reads values from the set. Exceptions thrown
    // by init propagate rather than producing false.
    boolean success = false;
    if (loadedHandler == null) {
      Logger2.forTag(logTag).log(Logger2.ERROR, "cannot initialize IParamSetHandler because it is null.");
    } else {
      // ok, loaded correctly, so set paramset 
      loadedHandler.setParamSet(paramSet);
      // ... and init
      loadedHandler.init();
      success = true;
    }
    return success;
  }

  
  /** 
   * initializes a ParamSetOrganizer but only to get the ParamSet out of it. 
   * For actual use, please create it again normally, to set a correct paramset and initialize it.
   * 
   * @return the initialized and correct default paramset of a feature
   */
  public static ParamSet getParamSetOfIParamSetHandler( String name, String proposedClassOrFile, ParamSet paramSet, String logTag, String rootKey ) {
    // When nothing is loaded (null or empty class string), the given paramSet is returned
    // unchanged.
    IParamSetHandler loadedHandler = loadIParamSetHandler(name, proposedClassOrFile, logTag, rootKey);
    if( loadedHandler != null ) {
      paramSet = loadedHandler.getDefaultParamSet(paramSet);
    }
    return paramSet;
  }
  
  /** 
   * Writes the object without its ParamSet.
   */
  private void writeObject(ObjectOutputStream out) throws IOException
  {
      // ensure that no paramset is written:
      ParamSet paramSet = paa.getParamSet();
      // The ParamSet is detached during default serialization so it is not written with the
      // handler, then reattached afterwards.
      paa.setParamSet(null);
      
      try {
        out.defaultWriteObject();
      } finally {
        // and set back:
        paa.setParamSet(paramSet);
      }
      
  }
}
