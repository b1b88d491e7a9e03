/*
 * Reports which mod loader this build targets, always answering with the fixed name "fabric".
 */
package architectury_inject_trmtr263_common_1d3243e60c404f0984e855858a55c393_02ad576953fab8cb401a3e57a698d9e6958ff8806051aea6641c5e573e35dfabtrmtr263101devjar;

public final class PlatformMethods {
    public static String getCurrentTarget() {
        return "fabric";
    }
}
