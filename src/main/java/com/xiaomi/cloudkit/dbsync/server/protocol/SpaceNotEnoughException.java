/*
 * OperationFailedException subtype that DBCheckResponse.checkResult throws for result code 50006,
 * so callers can catch that case separately.
 */
package com.xiaomi.cloudkit.dbsync.server.protocol;

import com.xiaomi.cloudkit.filesync.server.exception.OperationFailedException;

public class SpaceNotEnoughException extends OperationFailedException {
    public SpaceNotEnoughException(int resultCode, String node, String result, String reason, String description) {
        super(resultCode, node, result, reason, description);
    }
}
