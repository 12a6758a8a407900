/*
 * Outcomes of a load attempt: started, succeeded, or failed by a connection, server or internal
 * error.
 */
package common.vsin.status;

public enum LoadStatus {
    START_LOAD,
    SUCCESFULL,
    ER_INTERNET_CONNECTION,
    ER_SERVER_ERROR,
    ER_INTERNAL_ERROR
}
