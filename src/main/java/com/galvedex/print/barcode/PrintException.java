/*
 * An unchecked exception that carries a numeric error code, which toString renders together with
 * the message as JSON.
 */
package com.galvedex.print.barcode;

public class PrintException extends RuntimeException{

    public int errorCode;

    public PrintException(int errorCode,String message) {
        super(message);
        this.errorCode=errorCode;
    }

    @Override
    public String toString() {
        return "{\"error\":"+errorCode+",\"msg\":\""+getMessage()+"\"}";
    }
}
