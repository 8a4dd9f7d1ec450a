package com.galvedex.print.model;

import com.galvedex.printerlib.interfaces.PrintResultCallback;

import java.util.Queue;

/**
 * One print transaction: its commands and the callback told the result.
 */
public class Trans {
    private Queue<TransCommand> commands;
    /**
     * One callback for the whole transaction. Each TransCommand may also carry its own
     * commandCallback.
     */
    private PrintResultCallback callback;

    public Queue<TransCommand> getCommands() {
        return commands;
    }

    public void setCommands(Queue<TransCommand> commands) {
        this.commands = commands;
    }

    public PrintResultCallback getCallback() {
        return callback;
    }

    public void setCallback(PrintResultCallback callback) {
        this.callback = callback;
    }
}
