/*
 * Checked exception type for utility code, created with or without a message.
 */
package common.vsin.utils.exception;

/**
 * Exceptions for utils stuff
 */
public final class UtilsException extends Exception {


    public UtilsException() {
        super();
    }


    public UtilsException(String message) {
        super(message);
    }
}
