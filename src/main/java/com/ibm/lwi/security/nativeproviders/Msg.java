package com.ibm.lwi.security.nativeproviders;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * <p>Formats the package's user-facing messages from its resource bundle.</p>
 */
public class Msg
{
    private static final String CLASS_NAME = Msg.class.getName();

    //--------------------------------------------------------------------------
    // The package's messages.  Key=message key.  Data=MessageFormat pattern
    //--------------------------------------------------------------------------
    private static final ResourceBundle _messages =
        ResourceBundle.getBundle(Msg.class.getPackage().getName() + ".Messages");

    //--------------------------------------------------------------------------
    // The formatter of the package's messages.
    //--------------------------------------------------------------------------
    public static final Msg formatter = new Msg();


    //--------------------------------------------------------------------------
    // Return the message of the key with the arguments filled in.
    //--------------------------------------------------------------------------
    public String getString(String key, Object... args)
    {
        Log.logger.entering(CLASS_NAME, "getString", key);
        String message = MessageFormat.format(_messages.getString(key), args);
        Log.logger.exiting(CLASS_NAME, "getString", message);
        return message;
    }
}
