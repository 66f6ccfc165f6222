package com.allalin.twixlreader.shared.kits;

import com.allalin.twixlreader.shared.core.TWXLogger;

public final class TWXClassKit {

    private TWXClassKit() {
    }

    /**
     * Calls a public method without arguments on the target; a target without it is left alone.
     */
    public static void callMethod(Object target, String methodName) {
        if (target == null) {
            return;
        }
        try {
            target.getClass().getMethod(methodName).invoke(target);
        } catch (NoSuchMethodException e) {
            TWXLogger.debug("No method " + methodName + " on " + target.getClass().getSimpleName());
        } catch (Exception e) {
            TWXLogger.error("Failed to call " + methodName, e);
        }
    }
}
