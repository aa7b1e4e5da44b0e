// Stand-in for Xiaomi MiPush's com.xiaomi.mipush.sdk.MiPushCommandMessage (a command result).
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.List;

/**
 * Three fields only; the SDK's result also carries a reason and a category.
 */
public class MiPushCommandMessage implements Serializable {

    private final String command;
    private final List<String> commandArguments;
    private final long resultCode;

    public MiPushCommandMessage(String command, List<String> commandArguments, long resultCode) {
        this.command = command;
        this.commandArguments = commandArguments;
        this.resultCode = resultCode;
    }

    // getCommand
    public String a() {
        return command;
    }

    // getCommandArguments
    public List<String> b() {
        return commandArguments;
    }

    // getResultCode (0 = 成功)
    public long c() {
        return resultCode;
    }
}
