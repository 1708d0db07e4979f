package com.jaldator.betterlaplogger;

/**
 * Lets a type supply its own JSON text through toJSONString.
 */
public interface JSONString{
    String toJSONString();
}
