package com.tencent.android.tpush.service.channel.protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceStruct;
import com.tencent.android.tpush.service.channel.exception.CommandMappingException;
import com.tencent.android.tpush.service.report.ReportItem;

import java.util.Arrays;

/**
 * The push protocol's commands and their structs: 1 register, 2 heartbeat, 3 report, 4 pushed
 * message.
 */
public final class ProtocolMapper {
    /**
     * The order here is the protocol: command = index + 1. Inserting or reordering an entry
     * renumbers commands on the wire.
     */
    private static final Class<?>[] STRUCTS = {
                    Register.class, Heartbeat.class, ReportItem.class, PushMessage.class
    };

    /** The command of a struct to send, 0 for a struct of no command. */
    public static int getCommand(JceStruct struct) {
        // Exact class match only. A subclass of a listed struct gets 0 (indexOf's -1 plus 1).
        return Arrays.asList(STRUCTS).indexOf(struct.getClass()) + 1;
    }

    public static JceStruct createStruct(int command, byte[] data) throws CommandMappingException {
        if (command < 1 || command > STRUCTS.length) {
            throw new CommandMappingException("unknown command " + command);
        }
        try {
            // Every listed struct needs a no-argument constructor.
            JceStruct struct = (JceStruct) STRUCTS[command - 1].getDeclaredConstructor().newInstance();
            struct.readFrom(new JceInputStream(data));
            return struct;
        } catch (Exception e) {
            throw new CommandMappingException("command " + command + ": " + e);
        }
    }
}
