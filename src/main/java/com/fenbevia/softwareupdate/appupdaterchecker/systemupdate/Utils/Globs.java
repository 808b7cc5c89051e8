/*
 * Mutable static ad unit id strings, both starting empty.
 */
package com.fenbevia.softwareupdate.appupdaterchecker.systemupdate.Utils;

public class Globs {

    public static String appopen_id="";
    public static String native_id="";
}
