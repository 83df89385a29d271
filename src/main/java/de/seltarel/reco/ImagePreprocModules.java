/*
 * Runs a configurable chain of image preprocessing modules in list order on a copy of the input
 * image, where each module is an IImagePreProcess stored under a unique key. The chain is
 * described by a string of 'key,Class' entries separated by ';', which loadModules parses, reusing
 * an existing instance when both key and class match and otherwise creating one by reflection.
 * Parameter sets, per-module parameter prefixes (parent prefix plus key plus '/'), the terminate
 * flag, modes, the debug flag and the minimum precision are passed on to the modules. init must
 * run before the mode methods, because it creates the mode handler, and it also creates the
 * per-key stop watches that preProcess times with. Static settings shared by all instances decide
 * what happens when a module yields no usable image.
 */
package de.seltarel.reco;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.param.Param;
import com.belmezo.misc.param.ParamAccessAdapter;
import com.belmezo.misc.param.ParamSet;
import com.belmezo.misc.types.IModeHandler;
import com.belmezo.misc.types.ModeHandlerDefault;
import com.belmezo.misc.types.Pair;
import com.belmezo.misc.types.ParamSetHandlerAbstract;
import com.belmezo.misc.util.Babbler;
import com.belmezo.misc.util.StopWatch;
import com.belmezo.misc.util.Timings;

import de.seltarel.imaging.types.HybridImage;
import de.seltarel.imaging.types.ImageChecker;
import de.seltarel.itrtech.reco.IImagePreProcess;
import de.seltarel.reco.types.RecoTrainMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ImagePreprocModules extends ParamSetHandlerAbstract implements IImagePreProcess, MinimumPrecisionSettable {
   /**
    * Parameter name whose value is the module string, e.g.
    * 'bin,ImagePreprocessBinarizer;ceh,ImagePreprocessContrastenhancement', which defines both the
    * keys and the execution order.
    */
   public static final String KEY_MODULES = "modules";

   private static final long serialVersionUID = 1L;

   /**
    * True when the VM name contains "RoboVM"; it is only used to skip the TRACE timing log lines
    * in runPreprocess.
    */
   private static final boolean runningOnRoboVM = System.getProperty("java.vm.name").contains("RoboVM");
   /*
    * Attention: don't forget to add any ipp module package that should be
    * searched for to this list!
    */
   private static final HashSet<String> searchPackages;

   static {
      // Packages tried for class names without a dot, both when creating and when matching
      // modules. modulesToString writes only the simple name for classes in these packages, so
      // "ImagePreprocessBinarizer" stands for de.seltarel.reco.preproc.ImagePreprocessBinarizer.
      HashSet<String> lSearchPackages = new HashSet<String>();
      lSearchPackages.add("de.seltarel.reco.preproc");
      searchPackages = lSearchPackages;
   }

   /**
    * Chosen when a module returns null, an empty or a released image, or when
    * imagePreprocAllowanceCheck fails after a module. The options are to return the caller's
    * original image, return the working image from before that module, skip that module's result
    * and go on, or return null.
    */
   public static enum PreProcAllowanceHandlingMode {
      RETURN_INPUT, RETURN_LAST_VALID, CONTINUE_PREPROC, RETURN_NULL
   };

   /**
    * Static and shared by every instance. When set and invalid before the chain starts, all
    * modules are skipped and the caller's image is returned as is. It is checked again after each
    * module.
    */
   public static ImageChecker imagePreprocAllowanceCheck = null;

   public static PreProcAllowanceHandlingMode preProcAllowanceHandlingMode = PreProcAllowanceHandlingMode.CONTINUE_PREPROC;

   /**
    * Static stop watches keyed by module key. init puts a fresh one for each key, and
    * runPreprocess looks them up by the same key.
    */
   private static LinkedHashMap<String, StopWatch> moduleTimers = new LinkedHashMap<String, StopWatch>();
   static {
      Timings.addListener(new Timings.TimingListener() {
      });
   }

   @Override
   public void setMinimumPrecision(RecoGlobals.Precision minimumPrecision) {
      // The instanceof test also fails for a null module, so null entries take the INFO branch
      // instead of receiving the call.
      for (Pair<String, IImagePreProcess> lModule : moduleList) {
         if (lModule.second != null && lModule.second instanceof MinimumPrecisionSettable) {
            Babbler.babble("setting minimum precision of:" + lModule + " to: " + minimumPrecision.name());
            ((MinimumPrecisionSettable) lModule.second).setMinimumPrecision(minimumPrecision);
         } else {
            Logger2.forTag(ImagePreprocModules.class.getName()).log(Logger2.INFO,
                  "preproc module:" + lModule + " is not an instance of " + MinimumPrecisionSettable.class.getName());
         }
      }
   }

   @Override
   public void setTerminate(boolean terminate) {
      // super stores the flag in isTerminated, and that stored value is then passed on.
      // runPreprocess checks it before each module.
      super.setTerminate(terminate);
      // forward terminate to all contained modules
      for (Pair<String, IImagePreProcess> lModule : moduleList) {
         lModule.second.setTerminate(isTerminated);
      }
   }

   /**
    * Created only in init, so the mode methods below need init to have run first.
    */
   private transient IModeHandler modeHandler;

   /*
    * ArrayList keeps the order in which preproc modules are executed.
    */
   private ArrayList<Pair<String, IImagePreProcess>> moduleList = new ArrayList<Pair<String, IImagePreProcess>>();

   /**
    * Module string from the last getDefaultParamSet call, taken from the parameter set after the
    * current list was offered as its default.
    */
   private String modulesStr = "";

   /**
    * Null unless setDebugFlag(true). When set, each run clears it, then adds a copy of the input
    * followed by each module's debug images.
    */
   private transient ArrayList<HybridImage> debugImages = null;

   public List<IImagePreProcess> getModuleList() {
      // Returns a new list of the instances in execution order without their keys, so changing the
      // returned list does not change the chain.
      List<IImagePreProcess> lModules = new ArrayList<IImagePreProcess>();
      for (Pair<String, IImagePreProcess> lModule : moduleList) {
         lModules.add(lModule.second);
      }
      return lModules;
   }

   public void addModule(String key, IImagePreProcess module) {
      // Linear scan over existing keys. A duplicate throws before anything is added, and a new
      // module is appended, so it runs last.
      boolean keyExists = false;
      for (Pair<String, IImagePreProcess> lModule : moduleList) {
         if (key.equals(lModule.first)) {
            keyExists = true;
            break;
         }
      }
      if (keyExists) {
         throw new RuntimeException("key for module is not unique (" + moduleList.toString() + ")");
      }
      moduleList.add(new Pair<String, IImagePreProcess>(key, module));
   }

   public static ImagePreprocModules newInstance(String modulesStr) {
      // Modules are only created here, not initialised; init still has to be called.
      ImagePreprocModules lModules = new ImagePreprocModules();
      lModules.loadModules(modulesStr);
      return lModules;
   }

   private IImagePreProcess instantiateModule(String className) {
      IImagePreProcess loadedModuleInstance = null;
      // A name containing a dot is treated as fully qualified and needs a public no-argument
      // constructor. Reflection failures are wrapped in a RuntimeException.
      if (className.contains(".")) {
         try {
            loadedModuleInstance = (IImagePreProcess) Class.forName(className).newInstance();
         } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
            throw new RuntimeException("of class '" + className + "' cannot be made an instance", e);
         }
      } else {
         // A bare name is tried in each search package through the recursive call. If more than
         // one package yields a class, a warning is logged and the instance from the last package
         // tried is kept.
         for (String cp : searchPackages) {
            IImagePreProcess loadedModuleInstanceNew = instantiateModule(cp + "." + className);
            if (loadedModuleInstanceNew != null) {
               if (loadedModuleInstance != null) {
                  Logger2.forTag(ImagePreprocModules.class.getName()).log(Logger2.WARN,
                        "double available preprocess class:" + loadedModuleInstanceNew.getClass().getName() + " and "
                              + loadedModuleInstance.getClass().getName());
               }
               loadedModuleInstance = loadedModuleInstanceNew;
            }
         }
         if (loadedModuleInstance == null) {
            throw new RuntimeException("class '" + className + "' cannot be found (also not in packages '"
                  + searchPackages + "').");
         }
      }
      return loadedModuleInstance;
   }

   private String modulesToString() {
      String currentModulesStr;
      // Produces the same format that loadModules parses, so the two strings can be compared. For
      // example, [("bin", de.seltarel.reco.preproc.ImagePreprocessBinarizer)] gives
      // "bin,ImagePreprocessBinarizer". An empty list gives "".
      if (moduleList.isEmpty()) {
         currentModulesStr = "";
      } else {
         StringBuilder b = new StringBuilder();
         for (Pair<String, IImagePreProcess> module : moduleList) {
            IImagePreProcess processInstance = module.second;
            b.append(module.first).append(",").append(//
                  searchPackages.contains(processInstance.getClass().getPackage().getName()) ? processInstance
                        .getClass().getSimpleName() : processInstance.getClass().getName()).append(";");
         }
         // remove last ';'
         currentModulesStr = b.substring(0, b.length() - 1);
      }
      return currentModulesStr;
   }

   @Override
   public ParamSet getDefaultParamSet(ParamSet paramSet) {
      {
         // paa is attached to the given set only for the duration of this call and is detached
         // again before returning.
         if (paa == null) {
            paa = new ParamAccessAdapter();
         }
         if (paramSet == null) {
            paramSet = new ParamSet();
         }
         paa.setParamSet(paramSet);

         // first, add parameter for modules to access the parameter set
         modulesStr = modulesToString();
         // The current list is offered as the default value of the modules parameter, and the
         // value is then read back from the set. The string that is loaded is whatever the set
         // holds.
         paa.setParam(new Param(KEY_MODULES,
               "list of modules, e.g. 'bin,ImagePreprocessBinarizer;ceh,ImagePreprocessContrastenhancement",
               modulesStr, true), false);
         modulesStr = paa.getParam(KEY_MODULES).getString();
         /*
          * from now on we have a paramset, so we can getParam with prefix
          */
         loadModules(modulesStr);

         // second loop to add default paramset
         for (Pair<String, IImagePreProcess> module : moduleList) {
            IImagePreProcess processInstance = module.second;
            // Prefix is parent prefix plus key plus '/', e.g. "reco/" and "bin" give "reco/bin/",
            // so two modules of the same class keep separate parameters. Each module adds its
            // defaults to the same set.
            processInstance.setParamPrefix(getParamPrefix() + module.first + "/");
            processInstance.getDefaultParamSet(paramSet);
         }
      }
      paa.setParamSet(null);
      return paramSet;
   }

   @Override
   public void setParamSet(ParamSet paramSet) {
      super.setParamSet(paramSet);

      // forward paramSet to all contained modules
      for (Pair<String, IImagePreProcess> lModule : moduleList) {
         // Only modules in the list at this moment receive the set. Instances that loadModules
         // creates later are not given it here.
         lModule.second.setParamSet(paramSet);
      }
   }

   @Override
   public void setParamPrefix(String paramPrefix) {
      super.setParamPrefix(paramPrefix);
      // forward paramPrefix to all contained modules
      for (Pair<String, IImagePreProcess> lModule : moduleList) {
         // Uses the prefix just stored by super, giving each module its own key-based namespace.
         lModule.second.setParamPrefix(getParamPrefix() + lModule.first + "/");
      }
   }

   /**
    * looks for an already instantiated module with a certain key and class name
    * (including package or not)
    */
   private IImagePreProcess findModule(String key, String classnameOrNot) {
      // Only the first pair with the given key is examined. It is returned only if its class
      // matches, either by full name or as a search package plus the bare name. Otherwise null is
      // returned, so the caller creates a new instance. For example,
      // "bin,ImagePreprocessContrastenhancement" replaces an existing binarizer under "bin".
      IImagePreProcess existingModule = null;
      for (Pair<String, IImagePreProcess> existingFullPair : moduleList) {
         if (!existingFullPair.first.equals(key)) {
            continue;
         }
         String existingName = existingFullPair.second.getClass().getName();
         if (!classnameOrNot.contains(".")) {
            for (String cp : searchPackages) {
               if (existingName.equals(cp + "." + classnameOrNot)) {
                  existingModule = existingFullPair.second;
                  break;
               }
            }
         } else if (existingName.equals(classnameOrNot)) {
            existingModule = existingFullPair.second;
         }
         break;
      }
      return existingModule;
   }

   private static void checkUniqueKeys(ArrayList<Pair<String, String>> keyClassList) {
      // Throws on the first repeated key, e.g. "a,X;a,Y", before any module is created.
      HashSet<String> usedKeys = new HashSet<String>();
      for (Pair<String, String> keyClassPair : keyClassList) {
         if (usedKeys.contains(keyClassPair.first)) {
            throw new RuntimeException("key for mudule is not unique (" + keyClassList.toString() + ")");
         }
         usedKeys.add(keyClassPair.first);
      }
   }

   private static void checkUniqueModuleKeys(ArrayList<Pair<String, IImagePreProcess>> keyModuleList) {
      HashSet<String> usedKeys = new HashSet<String>();
      for (Pair<String, IImagePreProcess> keyClassPair : keyModuleList) {
         if (usedKeys.contains(keyClassPair.first)) {
            throw new RuntimeException("key for mudule is not unique (" + keyModuleList.toString() + ")");
         }
         usedKeys.add(keyClassPair.first);
      }
   }

   private void loadModules(String modulesStr) {
      // The list is rebuilt only when the string differs from the current list's text, so the mode
      // methods can call this on every change without recreating modules.
      if (!modulesStr.equals(modulesToString())) {
         ArrayList<Pair<String, String>> keyClassList = new ArrayList<Pair<String, String>>();
         String modulePairs[] = modulesStr.split(";");

         for (String modulePair : modulePairs) {
            // No trimming is done. An entry without a comma fails with
            // ArrayIndexOutOfBoundsException, and fields after the second comma are ignored.
            String mp[] = modulePair.split(",");
            keyClassList.add(new Pair<String, String>(mp[0], mp[1]));
         }
         checkUniqueKeys(keyClassList);

         ArrayList<Pair<String, IImagePreProcess>> newModuleList = new ArrayList<Pair<String, IImagePreProcess>>();
         for (Pair<String, String> module : keyClassList) {
            // A reused instance keeps its state and parameters. Modules left out of the new string
            // are simply dropped with the old list.
            IImagePreProcess processInstance = findModule(module.first, module.second);
            if (processInstance == null) {
               processInstance = instantiateModule(module.second);
            }
            newModuleList.add(new Pair<String, IImagePreProcess>(module.first, processInstance));
         }
         moduleList = newModuleList;
         checkUniqueModuleKeys(moduleList);
      }
   }

   @Override
   public void init() {
      modeHandler = new ModeHandlerDefault(RecoTrainMode.class);

      // The module string is read through paa, so a change to the modules parameter since
      // getDefaultParamSet takes effect here.
      loadModules(paa.getParam(KEY_MODULES).getString());

      for (Pair<String, IImagePreProcess> module : moduleList) {
         if (module.second != null) {
            Babbler.babble("instantiating preproc module: " + module);
            module.second.init();
         } else {
            Babbler.babble("not instantiating preproc module (reason:null): " + module);
         }
         // Each init replaces the watch for the key. Keys of dropped modules keep their old
         // entries in the static map.
         moduleTimers.put(module.first, new StopWatch());
      }
   }

   /**
    * collects preProcessor intermediate results from image getProperties() into
    * a common map. Therefore all keys of intermediate results are removed from
    * the image getProperties() map.
    */
   private static void collectPreprocResults(HybridImage resultImage, HashMap<String, Object> resultsMapKeepList,
         Pair<String, IImagePreProcess> module) {
      // Keys are gathered first and removed after the loop, so the property map is not changed
      // while it is being iterated. The class segment is renamed to the module key: for key "bin",
      // "PREPROC/ImagePreprocessBinarizer/x" becomes "PREPROC/bin/x". A later module writing the
      // same key overwrites the value.
      List<String> imageMapKeysToDrop = new ArrayList<String>();
      for (Map.Entry<String, Object> imageMapEntry : resultImage.getProperties().entrySet()) {
         if (imageMapEntry.getKey().startsWith("PREPROC/")) {
            imageMapKeysToDrop.add(imageMapEntry.getKey());
            resultsMapKeepList.put(
                  imageMapEntry.getKey().replace("/" + module.second.getClass().getSimpleName() + "/", "/" + module.first + "/"),
                  imageMapEntry.getValue());
         }
      }
      for (String keyToDrop : imageMapKeysToDrop) {
         resultImage.removeProperty(keyToDrop);
      }
   }

   private HybridImage runPreprocess(HybridImage inputImage) {
      if (RecoGlobals.debugMode) {
         Babbler.babble("preprocessing image: " + inputImage);
      }
      HybridImage preprocessInputImage = null;

      // The caller's own object is returned (see the end of this method), not a copy.
      if (imagePreprocAllowanceCheck != null && !imagePreprocAllowanceCheck.isValid()) {
         Babbler.babble("### skipping complete preproc ###");
         Babbler.babble(
               "image: mem: " + inputImage.getByteCount() + " width:" + inputImage.getWidth() + " height:"
                     + inputImage.getHeight());
      } else {
         // the modules work on a copy, so the input image stays untouched
         if (debugImages != null) {
            debugImages.clear();
            HybridImage debugInput = inputImage.copy();
            debugInput.setProperty("debug_descr", "input image");
            debugImages.add(debugInput);
         }
         // Modules work on this copy, so the caller's image is never changed or released by the
         // chain. Each step then owns whichever image is the current working image.
         preprocessInputImage = inputImage.copy();

         HashMap<String, Object> keepPreprocResultList = new HashMap<String, Object>();
         for (Pair<String, IImagePreProcess> module : moduleList) {
            // Checked before each module; returning here releases the working image.
            if (isTerminated() || preprocessInputImage == null || preprocessInputImage.isEmpty()
                  || preprocessInputImage.isReleased()) {
               // Releasing an image that is already released is avoided.
               if (preprocessInputImage != null && !preprocessInputImage.isReleased()) {
                  preprocessInputImage.releaseSlots(-1, false);
               }
               return null;
            }
            try {
               long startTime = System.currentTimeMillis();
               Timings.startTiming(moduleTimers.get(module.first));

               if (RecoGlobals.debugMode) {
                  Babbler.babble("executing preproc " + module.first + "/" + module.second.getClass().getName()
                        + " on image: " + preprocessInputImage);
               }

               // A module may return the same object after working in place, or a new image.
               HybridImage preProcessReturnedImage = module.second.preProcess(preprocessInputImage);

               // an empty result image is treated like no result
               if (preProcessReturnedImage != null
                     && (preProcessReturnedImage.isEmpty() || preProcessReturnedImage.isReleased())) {
                  Babbler.babble("preproc returned an empty image");
                  preProcessReturnedImage.releaseSlots(-1, false);
                  preProcessReturnedImage = null;
               }

               // A usable result can still be rejected if the allowance check has become invalid
               // while the module ran.
               if (preProcessReturnedImage == null
                     || (imagePreprocAllowanceCheck != null && !imagePreprocAllowanceCheck.isValid())) {
                  Babbler.babble("### invalid preproc image ###: " + module);
                  if (preProcessReturnedImage == null) {
                     Babbler.babble("preproc result image is null");
                  } else {
                     Babbler.babble("preproc result image: mem: " + preProcessReturnedImage.getByteCount()
                           + " width:" + preProcessReturnedImage.getWidth() + " height:"
                           + preProcessReturnedImage.getHeight());
                  }

                  switch (preProcAllowanceHandlingMode) {
                  // The working copy is released and the caller's original image is returned.
                  case RETURN_INPUT:
                     Babbler.babble("returning input");
                     // returning original input image, so destroy immediately
                     // the working copy and any temporary image
                     if (preprocessInputImage != null) {
                        preprocessInputImage.releaseSlots(-1, false);
                     }
                     if (preProcessReturnedImage != null) {
                        preProcessReturnedImage.releaseSlots(-1, false);
                     }
                     Timings.stopTiming(moduleTimers.get(module.first));
                     long stopTime = System.currentTimeMillis();
                     if (!runningOnRoboVM) {
                        Logger2.forTag(getClass().getName()).log(Logger2.TRACE, "time (in msec) used for preprocess '"
                              + module.first + "': " + (stopTime - startTime));
                     }
                     return inputImage;
                  // The working image from before this module is kept. The result is released only
                  // if it is a different object.
                  case RETURN_LAST_VALID:
                     Babbler.babble("returning last valid");
                     // delete any temporary images, and return last valid
                     // input
                     if (preProcessReturnedImage != null && preProcessReturnedImage != preprocessInputImage) {
                        preProcessReturnedImage.releaseSlots(-1, false);
                     }
                     Timings.stopTiming(moduleTimers.get(module.first));
                     stopTime = System.currentTimeMillis();
                     if (!runningOnRoboVM) {
                        Logger2.forTag(getClass().getName()).log(Logger2.TRACE, "time (in msec) used for preprocess '"
                              + module.first + "': " + (stopTime - startTime));
                     }

                     return preprocessInputImage;
                  // A null result alone just leaves the switch. The block below is then skipped,
                  // so the next module receives the previous working image. Only a failed
                  // allowance check takes the continue path, which also skips this module's debug
                  // images.
                  case CONTINUE_PREPROC:
                     if (imagePreprocAllowanceCheck != null && !imagePreprocAllowanceCheck.isValid()) {
                        Babbler.babble("continuing preproc");
                        if (preProcessReturnedImage != null && preProcessReturnedImage != preprocessInputImage) {
                           preProcessReturnedImage.releaseSlots(-1, false);
                        }

                        Timings.stopTiming(moduleTimers.get(module.first));
                        stopTime = System.currentTimeMillis();
                        if (!runningOnRoboVM) {
                           Logger2.forTag(getClass().getName()).log(Logger2.TRACE,
                                 "time (in msec) used for preprocess '" + module.first + "': " + (stopTime - startTime));
                        }
                        continue;
                     }
                     break;
                  // Both images are released and the whole run yields null.
                  case RETURN_NULL:
                     Babbler.babble("returning null");
                     // returning NULL, so destroy immediately the working copy
                     // and any temporary image
                     if (preprocessInputImage != null) {
                        preprocessInputImage.releaseSlots(-1, false);
                     }
                     if (preProcessReturnedImage != null) {
                        preProcessReturnedImage.releaseSlots(-1, false);
                     }
                     Timings.stopTiming(moduleTimers.get(module.first));
                     stopTime = System.currentTimeMillis();
                     if (!runningOnRoboVM) {
                        Logger2.forTag(getClass().getName()).log(Logger2.TRACE, "time (in msec) used for preprocess '"
                              + module.first + "': " + (stopTime - startTime));
                     }

                     return null;
                  default:
                     break;
                  }
               }
               // The result becomes the new working image. The old one is released only when the
               // module returned a different object, so an in-place module's image stays alive.
               if (preProcessReturnedImage != null) {
                  /*
                   * destroy the previous working image, if preProcessReturnedImage
                   * is NOT the same image
                   */
                  if (preProcessReturnedImage != preprocessInputImage) {
                     preprocessInputImage.releaseSlots(-1, false);
                  }
                  /*
                   * the intermediate result image is the input of the next
                   * module
                   */
                  preprocessInputImage = preProcessReturnedImage;
                  collectPreprocResults(preprocessInputImage, keepPreprocResultList, module);
                  Timings.stopTiming(moduleTimers.get(module.first));
                  long stopTime = System.currentTimeMillis();
                  if (!runningOnRoboVM) {
                     Logger2.forTag(getClass().getName()).log(Logger2.TRACE, "time (in msec) used for preprocess '"
                           + module.first + "': " + (stopTime - startTime));
                  }
               }

            } catch (RuntimeException runtimeException) {
               Logger2.forTag(ImagePreprocModules.class.getName()).logThrowable(Logger2.DEBUG,
                     "preprocess '" + module.first + "' produces an error. preprocess is off for this image",
                     runtimeException);
            }

            // Debug images are collected after each module, including one that threw.
            if (debugImages != null) {
               debugImages.addAll(module.second.getDebugImages());
            }
         }
         // The PREPROC results gathered from all modules are put back on the final image under
         // their key-based names.
         if (preprocessInputImage != null) {
            preprocessInputImage.mergeProperties(keepPreprocResultList);
         }
         if (RecoGlobals.debugMode) {
            Babbler.babble("returning preprocessed image: " + preprocessInputImage);
         }
         return preprocessInputImage;
      }
      return inputImage;
   }

   @Override
   public HybridImage preProcess(HybridImage sourceImage) {
      return runPreprocess(sourceImage);
   }

   @Override
   @Deprecated
   public void setDebugFlag(boolean debugFlag) {
      // Each call replaces the list with a fresh empty one or with null, and passes the flag to
      // every current module.
      this.debugImages = debugFlag ? new ArrayList<HybridImage>() : null;
      for (Pair<String, IImagePreProcess> module : moduleList) {
         module.second.setDebugFlag(debugFlag);
      }
   }

   @Override
   @Deprecated
   public ArrayList<HybridImage> getDebugImages() {
      // Returns the live list, which the next run clears and refills.
      return debugImages;
   }


   @Override
   public void activateModes(Enum... modes) {
      this.modeHandler.activateModes(modes);
      loadModules(paa.getParam(KEY_MODULES).getString());
      for (Pair<String, IImagePreProcess> e : moduleList) {
         e.second.activateModes(modes);
      }
   }

   @Override
   public void deactivateModes(Enum... modes) {
      this.modeHandler.deactivateModes(modes);
      loadModules(paa.getParam(KEY_MODULES).getString());
      for (Pair<String, IImagePreProcess> e : moduleList) {
         e.second.deactivateModes(modes);
      }
   }

   @Override
   public void changeActiveModes(boolean state, Enum... modes) {
      this.modeHandler.changeActiveModes(state, modes);
      loadModules(paa.getParam(KEY_MODULES).getString());
      for (Pair<String, IImagePreProcess> e : moduleList) {
         e.second.changeActiveModes(state, modes);
      }
   }

   @Override
   public void setModes(Enum... modes) {
      this.modeHandler.setModes(modes);
      loadModules(paa.getParam(KEY_MODULES).getString());
      for (Pair<String, IImagePreProcess> e : moduleList) {
         e.second.setModes(modes);
      }
   }

   @Override
   public boolean isModeActive(Enum mode) {
      return this.modeHandler.isModeActive(mode);
   }
}
