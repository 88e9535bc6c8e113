package com.tencent.android.tpush.service.channel.exception;

/**
 * A command with no struct, or bytes its struct cannot read.
 */
public class CommandMappingException extends Exception {

    /**
     * The message names the command and, when its bytes could not be read, the cause.
     */
    public CommandMappingException(String message) {
        super(message);
    }
}
