/*
 * Moves values in both directions between fields marked with ParamAnnotation and a
 * ParamSetOrganizer, using reflection. addParams reads each annotated field of a target into the
 * organizer as a Param, a NumericalParam, a String-valued Param for enums, or a member of a
 * ParamTreeOrganizer. applyParams writes organizer values back into those fields and their member
 * fields. A param's name is its alias, or the field name when the alias is empty, so both
 * directions agree on it. Only fields declared directly on the given class are visited, and
 * reflection errors are logged and rethrown wrapped in RuntimeException.
 */
package com.belmezo.misc.types;

import com.belmezo.misc.Task;
import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.param.NumericalParam;
import com.belmezo.misc.param.Param;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Collection of static functions to facilitate parameter access using @ParamAnnotation annotation.
 */
public class ParamReflection {

    private static final Class thisClass=ParamReflection.class;
    private static final Logger2 log=Logger2.forClass(thisClass);

    /**
     * Interface which should be implemented by anything which can visit parameters.
     */
    private static interface IObjectParam {
        /**
         * Called once for each annotated field, with the param name already resolved from the
         * alias or the field name.
         */
        void visitField(Field field, String paramName, ParamAnnotation annotation) throws IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException;
    }

    /**
     * Finds the declared fields of the given class being annotated as a valid parameter and calls method visitField() for each.
     *
     * @param clazz
     * @param visitor
     */
    private static void forEachParamField(Class clazz, IObjectParam visitor) {
        // Any exception, including one the visitor throws itself, stops the remaining fields, is
        // logged, and is rethrown wrapped in RuntimeException.
        try {
            for (Field field : clazz.getDeclaredFields()) {
                // Made accessible before the annotation check, so the visitors can read and write
                // private fields.
                field.setAccessible(true);
                ParamAnnotation paramAnnotation = field.getAnnotation(ParamAnnotation.class);
                if (paramAnnotation != null) {
                    String paramName = paramAnnotation.alias();
                    // An empty alias, which is the default, falls back to the Java field name.
                    if (paramName.isEmpty()) paramName = field.getName();
                    visitor.visitField(field, paramName, paramAnnotation);
                }
            }
        } catch (Exception ex) {
            log.logThrowable(Logger2.ERROR, "error during param reflection; reason: " + ex.getMessage(), ex);
            throw new RuntimeException(ex);
        }
    }


    /**
     * Finds the type name of the member field associated with the annotated field of the given param name.
     */
    public static String findFieldTypeName(final Class clazz, final String paramName) {
        // Linear scan over the declared fields; the first match returns, and null comes back when
        // no annotated field with a memberField matches.
        try {
            for (Field field : clazz.getDeclaredFields()) {
                field.setAccessible(true);
                ParamAnnotation paramAnnotation = field.getAnnotation(ParamAnnotation.class);
                if ((paramAnnotation != null) && (!paramAnnotation.memberField().isEmpty())) {
                    // A field with an alias still matches by its Java name as well.
                    if (((! paramAnnotation.alias().isEmpty()) && paramAnnotation.alias().equals(paramName)) || (field.getName().equals(paramName))) {
                        // memberField must name a field declared on clazz itself; otherwise
                        // NoSuchFieldException is logged and wrapped.
                        Field contentField = clazz.getDeclaredField(paramAnnotation.memberField());
                        contentField.setAccessible(true);
                        // Returns the type of the member field, not of the annotated field; for
                        // example, a member field of type java.util.List yields "java.util.List".
                        return contentField.getType().getName();
                    }
                }
            }
        } catch (Exception ex) {
            log.logThrowable(Logger2.ERROR, "error during param reflection; reason: " + ex.getMessage(), ex);
            throw new RuntimeException(ex);
        }

        return null;
    }


    /**
     * Collects the non-null values of the member fields of all fields being annotated as a valid parameter.
     *
     * @param obj the containing object
     * @param clazz the class the fields are read from
     * @return List of all non-null values of the member fields.
     */
    public static List<Object> collectParamObjects(final Object obj, final Class clazz) {
        // The order follows getDeclaredFields, which the JDK does not guarantee.
        List<Object> objects = new LinkedList<Object>();

        try {
            for (Field field : clazz.getDeclaredFields()) {
                field.setAccessible(true);
                ParamAnnotation paramAnnotation = field.getAnnotation(ParamAnnotation.class);

                if ((paramAnnotation != null) && (!paramAnnotation.memberField().isEmpty())) {
                    Field contentField = clazz.getDeclaredField(paramAnnotation.memberField());
                    contentField.setAccessible(true);

                    // obj must be an instance of clazz, or Field.get throws
                    // IllegalArgumentException, which is then wrapped.
                    Object nestedObject = contentField.get(obj);
                    if (nestedObject != null) objects.add(nestedObject);
                }
            }
        } catch (Exception ex) {
            log.logThrowable(Logger2.ERROR, "error during param reflection; reason: " + ex.getMessage(), ex);
            throw new RuntimeException(ex);
        }

        return objects;
    }

    /**
     * Registers one entry for each annotated field of clazz, reading the values from target, which
     * must be an instance of clazz.
     */
    public static void addParams(
            final ParamSetOrganizer organiser,
            final Object target,
            final Class clazz) {

        forEachParamField(clazz, new IObjectParam() {
            @Override
            public final void visitField(Field field, String paramName, ParamAnnotation paramAnnotation)
                    throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {

                String paramDesc = paramAnnotation.description();
                Object value = field.get(target);
                // A duplicate name only logs a warning; whether the existing param is replaced is
                // left to addParam and the overwritable flag.
                if (organiser.getParam(paramName) != null) {
                    log.log(Logger2.WARN, "param '" + paramName + "' already existing in ParamSetOrganizer");
                }

                // When the organizer is not a tree, member params also take this flat branch and
                // are added as ordinary params.
                if ((paramAnnotation.memberField().isEmpty()) || (! (organiser instanceof ParamTreeOrganizer))) {
                    if (!paramAnnotation.memberField().isEmpty()) log.log(Logger2.WARN, "param " + paramName + " seems to be a member param, but class is not instanceof ParamTreeOrganizer to use it");
                    // A field that already holds a Param is added as that object, bypassing
                    // paramName, the numerical settings and overwritable.
                    if (value instanceof Param) {
                        organiser.addParam(((Param)value));
                    } else if (paramAnnotation.numerical()) {
                        // getDouble widens primitive numeric fields; a boxed or non-numeric field
                        // type throws IllegalArgumentException, which forEachParamField wraps.
                        organiser.addParam(paramName,
                                new NumericalParam(
                                        paramName,
                                        field.getDouble(target),
                                        paramAnnotation.scale(),
                                        paramAnnotation.minimum(),
                                        paramAnnotation.smallestStep(),
                                        paramAnnotation.maximum(),
                                        paramAnnotation.increment(),
                                        paramAnnotation.mutable(),
                                        paramDesc
                                ),
                                paramAnnotation.overwritable());

                    } else if (field.getType().isEnum()) {
                        /* for enums we create a Param with a String value being represented by the corresponding enum name();
                           the valid values are stored in the description */

                        int openBracketPos = paramDesc.indexOf(" - valid values: ");
                        // Strips any valid-values suffix already in the description so it is not
                        // appended twice; for example, "Mode - valid values: [A, B]" becomes
                        // "Mode" and gets the suffix back below.
                        if (openBracketPos >= 0) paramDesc = paramDesc.substring(0, openBracketPos);
                        Class enumClass = field.getType();

                        // values() and name() exist for every enum type
                        Method valuesMethod = enumClass.getMethod("values");
                        valuesMethod.setAccessible(true);
                        // values() is static, so the receiver passed to invoke is ignored;
                        // Arrays.toString renders the constants' toString() values, for example
                        // "[A, B]".
                        String validValues = " - valid values: " + Arrays.toString((Object[])valuesMethod.invoke(enumClass));

                        paramDesc = paramDesc + validValues;

                        // A null enum field yields a Param with a null value instead of calling
                        // name() on null.
                        if(value == null) {
                            Param tmp = new Param(paramName, paramDesc, null, paramAnnotation.mutable());
                            organiser.addParam(paramName, tmp, paramAnnotation.overwritable());

                        } else {
                            Method nameMethod = field.getType().getMethod("name");
                            // Uses name() rather than toString() so applyParams can map the string
                            // back through valueOf.
                            String enumAsString = (String) nameMethod.invoke(value);
                            Param tmp = new Param(paramName, paramDesc, enumAsString, paramAnnotation.mutable());
                            organiser.addParam(paramName, tmp, paramAnnotation.overwritable());
                        }
                    } else {
                        organiser.addParam(paramName,
                                new Param(paramName,
                                        paramDesc,
                                        field.get(target),
                                        paramAnnotation.mutable()),
                                paramAnnotation.overwritable());
                    }
                } else {
                    // In the tree branch, multiple selects addMembers over addMember and prepend
                    // is passed through; overwritable and numerical are not used here.
                    if (value instanceof Param) {
                        if (paramAnnotation.multiple()) {
                            ((ParamTreeOrganizer)organiser).addMembers(((Param)value), paramAnnotation.prepend());
                        } else {
                            ((ParamTreeOrganizer)organiser).addMember(((Param)value), paramAnnotation.prepend());
                        }
                    } else {
                        // A non-Param value is wrapped in a plain Param, even for enum or
                        // numerical fields.
                        if (paramAnnotation.multiple()) {
                            ((ParamTreeOrganizer)organiser).addMembers(
                                    new Param(paramName,
                                            paramDesc,
                                            field.get(target),
                                            paramAnnotation.mutable()),
                                    paramAnnotation.prepend());
                        } else {
                            ((ParamTreeOrganizer)organiser).addMember(
                                    new Param(paramName,
                                            paramDesc,
                                            field.get(target),
                                            paramAnnotation.mutable()),
                                    paramAnnotation.prepend());
                        }
                    }
                }
            }
        });
    }

    /**
     * Set the values from the given {@code organizer} to fields in {@code target}.
     * If {@code notifyOnChange()=true}, the method applyParams is set as notifier.
     *
     * @param organizer.
     * @param target
     * @param clazz
     */
    public static void applyParams(
            final ParamSetOrganizer organizer,
            final Object target,
            final Class clazz) {

        // Writes organizer values into the annotated fields of target, then fills the member
        // fields when the organizer is a ParamTreeOrganizer.
        forEachParamField(clazz, new IObjectParam() {
            @Override
            public final void visitField(
                    Field field,
                    String paramName,
                    ParamAnnotation paramAnnotation)
                    throws IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {

                if (paramAnnotation.notifyOnChange()) {
                    Param parameter = organizer.getParam(paramName);
                    // Registers a listener only when none is set, so the re-run that a change
                    // triggers does not stack another listener.
                    if (parameter != null && parameter.getNotificationListener() == null){
                        parameter.addNotificationListener(new Task() {
                            @Override
                            public final void run() {
                                // Re-applies every annotated field of clazz, not only the one that
                                // changed.
                                applyParams(organizer, target, clazz);
                            }
                        });
                    }
                }

                // A field holding a Param object is left alone, but its member field is still set
                // below.
                if (!(field.get(target) instanceof Param)) {
                    // A missing param leaves the field at its current value.
                    if (organizer.getParam(paramName) == null) {
                        log.log(Logger2.INFO, "no parameter for field " + field);
                    } else if (field.getType().isEnum()) {
                        Class enumClass = field.getType();
                        // A string value goes through the enum's static valueOf(String); a param
                        // without a string value sets the field to null.
                        if (organizer.getParam(paramName).isString()) {
                            Method valuesMethod = enumClass.getMethod("valueOf", String.class);
                            valuesMethod.setAccessible(true);
                            try {
                                // valueOf needs the exact constant name: with constants A and B,
                                // "B" sets B while "b" fails.
                                Object ne = valuesMethod.invoke(enumClass, organizer.getParam(paramName).getAsString());
                                field.set(target, ne);
                            } catch (InvocationTargetException evt) {
                                // valueOf reports an unknown name as an IllegalArgumentException
                                // inside InvocationTargetException. It is rethrown with the valid
                                // constants listed, and forEachParamField then wraps it in
                                // RuntimeException.
                                if(evt.getCause() instanceof IllegalArgumentException){
                                    // In this case we can _assume_ that the arguemnt was wrong, so we add the correct values to the user message
                                    Method valuesMethod2 = enumClass.getMethod("values");
                                    valuesMethod2.setAccessible(true);
                                    String validValues = Arrays.toString((Object[])valuesMethod2.invoke(enumClass));
                                    throw new IllegalArgumentException("bad enum constant, should be one of "+ validValues);
                                }
                            }
                        }else{
                            // a param without a string value leaves the enum field unset
                            field.set(target, null);
                        }
                    } else {
                        // The param's object is assigned as it is, so it must be assignable to the
                        // field type, or unboxable for a primitive field; otherwise Field.set
                        // throws.
                        field.set(target, organizer.getParam(paramName).getAsObject());
                    }
                }

                // Member fields are written only for tree organizers: getMembers for multiple
                // params, getMember otherwise.
                if ((! (paramAnnotation.memberField().isEmpty())) && (organizer instanceof ParamTreeOrganizer)) {
                    ParamTreeOrganizer organiserTree = (ParamTreeOrganizer)organizer;
                    String contentFieldName = paramAnnotation.memberField();
                    // memberField must name a field declared on clazz itself.
                    Field contentField = clazz.getDeclaredField(contentFieldName);
                    contentField.setAccessible(true);

                    if (paramAnnotation.multiple()) {
                        contentField.set(target, organiserTree.getMembers(paramName));
                    } else {
                        contentField.set(target, organiserTree.getMember(paramName));
                    }
                }
            }
        });
    }

}
