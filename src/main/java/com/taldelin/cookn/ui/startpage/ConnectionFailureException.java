/*
 * Unchecked failure whose message is built with MessageFormat, so ("Cannot reach {0}", "host")
 * becomes "Cannot reach host".
 */
package com.taldelin.cookn.ui.startpage;

import java.text.MessageFormat;

public class ConnectionFailureException extends RuntimeException {
    private static final long serialVersionUID = -1385562253744675020L;

    public ConnectionFailureException(String message, Object... messageParameters) {
        super(MessageFormat.format(message, messageParameters));
    }
}
