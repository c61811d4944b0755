/*
 * Gathers two-letter command codes as public String constants in one place, so other code can
 * refer to them by name instead of repeating literals. The class holds no state and has no
 * methods; it only supplies values.
 */
package com.evvolin.kiosoft2.models;

public class CommandList {

    /**
     * These are compile-time constants, so Java copies their values into each class that uses
     * them; changing one means recompiling those users too.
     */
    public static final String Command_AR = "AR";
    public static final String Command_CB = "CB";
    public static final String Command_CM = "CM";
    public static final String Command_CO = "CO";
    public static final String Command_CS = "CS";
    public static final String Command_CU = "CU";
    public static final String Command_FC = "FC";
    public static final String Command_FU = "FU";
    public static final String Command_GI = "GI";
    public static final String Command_GP = "GP";
    public static final String Command_GR = "GR";
    public static final String Command_GV = "GV";
    public static final String Command_IT = "IT";
    public static final String Command_NR = "NR";
    public static final String Command_NS = "NS";
    public static final String Command_RB = "RB";
    public static final String Command_RP = "RP";
    public static final String Command_RS = "RS";
    public static final String Command_SC = "SC";
    public static final String Command_SE = "SE";
    public static final String Command_SK = "SK";
    public static final String Command_SP = "SP";
    public static final String Command_VI = "VI";
    public static final String Command_VK = "VK";
    public static final String Command_LC = "LC";
    public static final String Command_EK = "EK";
    public static final String Command_TK = "TK";
    public static final String Command_CG = "CG";
    public static final String Command_SU = "SU";
    public static final String Command_UT = "UT";
    public static final String Command_EE = "EE";
    public static final String Command_TN = "TN";
    public static final String Command_ND = "ND";
    public static final String Command_TD = "TD";

    /**
     * Holds the same text as Command_AR, so a comparison against either gives the same result and
     * equals-based checks cannot tell them apart.
     */
    public static final String HardCode = "AR";


}
