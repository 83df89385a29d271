/*
 * Defines the enumerations the converter uses for unit roles, cell types, activation functions and
 * filter types, and maps them to Types.ActivationFunctionType and to positions in role arrays.
 * roleIndex and roleIndexWithLg return positions that follow the order of IN_ROLES_WITHOUT_LG and
 * IN_ROLES, with OUT placed after the last input role.
 */
package de.seltarel.reco.convert.recurrent;

import java.util.EnumSet;

public final class TypesPlanet {

    /**
     * Every role except IN and OUT.
     */
    public static EnumSet<UnitRoleType> hiddenRoles = EnumSet.of(UnitRoleType.LG,
                    UnitRoleType.FG, UnitRoleType.NG0, UnitRoleType.NG1);

    /**
     * This enumeration contains the values, that are used for identifying units/neurons.
     */
    public enum UnitRoleType {
        IN,
        LG,
        FG,
        NG0,
        NG1,
        OUT;
    }

    /**
     * The two input arrays differ only by LG, which sits second in IN_ROLES.
     */
    public static final UnitRoleType[] OUT_ROLES = {UnitRoleType.OUT};
    public static final UnitRoleType[] IN_ROLES_WITHOUT_LG = {
                    UnitRoleType.IN, UnitRoleType.FG, UnitRoleType.NG0, UnitRoleType.NG1
    };
    public static final UnitRoleType[] IN_ROLES = {
        UnitRoleType.IN, UnitRoleType.LG, UnitRoleType.FG, UnitRoleType.NG0, UnitRoleType.NG1
    };


    public enum SupportedCellTypes {
        CellDft,
        CellD1LeakyS0u1OG,
        CellD2LeakyS0u1OG,
        CellConvKerneluNorm,
        CellConvKerneluNormuNoise
    }

    public enum SupportedActivationFunctionTypes {
        SActIdent(0),
        SActFermi(1),
        SActTanh(2),
        /**
         * SActTanh and SUnitCollaps both carry id 2, so getId alone does not tell them apart;
         * toActivationFunctionType maps them to TANH and COLLAPSE.
         */
        SUnitCollaps(2);


        private SupportedActivationFunctionTypes(final int id) {
            this.id = id;
        }
        private final int id;

        public final int getId() {
            return this.id;
        }
    }

    public enum SupportedFilterTypes {
        FilterHarmonicAndHann
    }


    /**
     * Each constant maps one-to-one; a null argument makes the switch throw NullPointerException
     * before the default branch is reached.
     */
    public static Types.ActivationFunctionType toActivationFunctionType(
                    final SupportedActivationFunctionTypes act) {
        final Types.ActivationFunctionType retVal;
        switch (act) {
            case SActFermi:
                retVal = Types.ActivationFunctionType.FERMI;
                break;
            case SActIdent:
                retVal = Types.ActivationFunctionType.NONE;
                break;
            case SActTanh:
                retVal = Types.ActivationFunctionType.TANH;
                break;
            case SUnitCollaps:
                retVal = Types.ActivationFunctionType.COLLAPSE;
                break;
            default:
                throw new IllegalArgumentException("invalid activation function type");
        }
        return retVal;
    }

    /**
     * The result keeps the input's length and order, e.g. [SActTanh, SActIdent] becomes [TANH,
     * NONE].
     */
    public static Types.ActivationFunctionType[] toActivationFunctionTypes(
                    final SupportedActivationFunctionTypes[] act) {
        final Types.ActivationFunctionType[] retVal = new Types.ActivationFunctionType[act.length];
        for (int i = 0; i < act.length; i++) {
            retVal[i] = toActivationFunctionType(act[i]);
        }
        return retVal;
    }

    /**
     * Positions without LG: IN 0, FG 1, NG0 2, NG1 3, OUT 4; LG falls to the default branch and
     * throws.
     */
    public static int roleIndex(final UnitRoleType role) {
        final int retVal;
        switch (role) {
            case FG:
                retVal = 1;
                break;
            case IN:
                retVal = 0;
                break;
            case NG0:
                retVal = 2;
                break;
            case NG1:
                retVal = 3;
                break;
            case OUT:
                retVal = 4;
                break;
            default:
                throw new IllegalArgumentException("invalid role argument");
        }
        return retVal;
    }

    /**
     * Positions with LG: IN 0, LG 1, FG 2, NG0 3, NG1 4, OUT 5, so every role has a position.
     */
    public static int roleIndexWithLg(final UnitRoleType role) {
        final int retVal;
        switch (role) {
            case FG:
                retVal = 2;
                break;
            case IN:
                retVal = 0;
                break;
            case LG:
                retVal = 1;
                break;
            case NG0:
                retVal = 3;
                break;
            case NG1:
                retVal = 4;
                break;
            case OUT:
                retVal = 5;
                break;
            default:
                throw new IllegalArgumentException("invalid role argument");
        }
        return retVal;
    }
}
