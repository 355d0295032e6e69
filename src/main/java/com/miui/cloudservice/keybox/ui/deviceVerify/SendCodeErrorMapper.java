/*
 * Maps send-code error codes to messages: 421 gives the invalid-code message, 418 rejected, 414
 * unavailable, and anything else verify_error_default. The DeviceVerifyView passed to the
 * constructor is not kept.
 */
package com.miui.cloudservice.keybox.ui.deviceVerify;

import errors.ErrorMessages;

import com.miui.cloudservice.CloudServiceResources;

class SendCodeErrorMapper implements ErrorMessages.ErrorCodeMapper {
    SendCodeErrorMapper(DeviceVerifyView deviceVerifyView) {
    }

    @Override
    public int getMessageId(final Throwable e, final int code) {
        int messageId = CloudServiceResources.verify_error_default;
        switch (code) {
            case 421:
                messageId = CloudServiceResources.verify_error_invalid_code;
                break;

            case 418:
                messageId = CloudServiceResources.send_code_error_rejected;
                break;

            case 414:
                messageId = CloudServiceResources.send_code_error_unavailable;
                break;

            default:
                break;
        }
        return messageId;
    }
}
