/*
 * Stand-in for the host platform's log, writing to standard error.
 */
package kd.bos.logging;

import java.util.regex.Matcher;

public class Log {

    private final String name;

    Log(String name) {
        this.name = name;
    }

    public void info(String message, Object... args) {
        for (Object arg : args) {
            message = message.replaceFirst("\\{}", Matcher.quoteReplacement(String.valueOf(arg)));
        }
        System.err.println("INFO " + name + " - " + message);
    }

    public void error(Throwable error) {
        error(String.valueOf(error.getMessage()), error);
    }

    public void error(String message, Throwable error) {
        System.err.println("ERROR " + name + " - " + message + ": " + error);
    }
}
