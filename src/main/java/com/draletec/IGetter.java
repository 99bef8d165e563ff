package com.draletec;

/**
 * IGetter
 * oaid result callback
 */
public interface IGetter {
    /**
     * get oaid success .
     *
     * @param oaid oaid
     */
    void onOAIDGetComplete(String oaid);

    /**
     * get oaid error .
     *
     * @param error error
     */
    void onOAIDGetError(Exception error);
}
