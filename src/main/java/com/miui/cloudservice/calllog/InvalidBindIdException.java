/*
 * Checked exception with a message; call-log push catches it and clears the bind id.
 */
package com.miui.cloudservice.calllog;

public class InvalidBindIdException extends Exception {
    public InvalidBindIdException(String detailMessage){
        super(detailMessage);
    }
}
