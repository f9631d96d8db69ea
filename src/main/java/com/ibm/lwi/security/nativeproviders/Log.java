package com.ibm.lwi.security.nativeproviders;

import java.util.logging.Logger;

/**
 * <p>The logger of the native providers package.</p>
 */
public class Log
{
    //--------------------------------------------------------------------------
    // The package's logger.  Named after the package.
    //--------------------------------------------------------------------------
    public static final Logger logger =
        Logger.getLogger(Log.class.getPackage().getName());
}
