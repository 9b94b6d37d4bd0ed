/*
 * Keeps name and value pairs as two-element arrays, as JsonUtil.toJsonString reads them.
 */
package com.telralor.game.chongnengbase.ext_basic;

import java.util.ArrayList;

/**
 * Name and value pairs in the order they were added; a name may come more than once.
 */
public class NamePairsList extends ArrayList<String[]> {

    public void add(String name, String value) {
        // Index 0 holds the name and index 1 the value; either may be null.
        add(new String[] {name, value});
    }
}
