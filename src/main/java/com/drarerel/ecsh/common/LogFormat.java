/*
 * Holds a shared log tag and returns a fixed error tag from e().
 */
package com.drarerel.ecsh.common;

public class LogFormat {
    public static String tag = "ecshLog";
    public static String e(){
        return "ecshError";
    }
}
