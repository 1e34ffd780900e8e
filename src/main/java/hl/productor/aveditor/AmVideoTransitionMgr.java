/*
 * Maps an engine type in 1..3 to its transition name, and any other type to null.
 */
package hl.productor.aveditor;

/**
 * Names of the engine transitions.
 */
public class AmVideoTransitionMgr {
    public static String getEngineTransitionName(int engineType) {
        return engineType >= 1 && engineType <= 3 ? "eng" + engineType + "trans" : null;
    }
}
