package com.belmezo.misc.types;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Runtime retention is required because ParamReflection reads this with getAnnotation. Only fields
 * declared directly in the class passed are scanned, not inherited ones. numerical needs a field
 * readable by Field.getDouble. memberField must name a field in that same class.
 */
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Target(ElementType.FIELD)
public @interface ParamAnnotation {

    /** @return The name which will be used in the organizer. If omitted (empty string) the java field name will be used. */
    public String alias() default "";

    /** @return The explaining description of the parameter. */
    public String description() default "";

    // Numerical Parameters

    /** @return True if this parameter is considered as float/double param and will be transformed to NumericalParam. */
    public boolean numerical() default false;


    /** @return The scaling parameter for real values. */
    public double scale() default 1;

    /** @return The smallest possible parameter value. */
    public double minimum() default 0;

    /** @return The smallest possible step that can be performed on this parameter. */
    public double smallestStep() default Double.MIN_VALUE;

    /** @return The largest possible parameter value. */
    public double maximum() default Double.MAX_VALUE;

    /** @return The step value that will be performed upon a parameter change. */
    public double increment() default 1;

    // Parameter Tree

    /** @return the name of the field that receives the member object(s) of this param when params are applied;
     * only used with a ParamTreeOrganizer
     * */
    public String memberField() default "";

    /** @return flag passed on when the param is added as member to a ParamTreeOrganizer */
    public boolean prepend() default true;

    /** @return true if this parameter can handle multiple children */
    public boolean multiple() default false;
    
    /**
     * @return True if the created Param is mutable.
     */
    public boolean mutable() default true;

    /**
     * @return True, if this parameter can be overwritten on add() operations.
     */
    public boolean overwritable() default true;

    /**
     * @return True if the fields of the object should be set again whenever the param notifies a change.
     */
    public boolean notifyOnChange() default false;
}
