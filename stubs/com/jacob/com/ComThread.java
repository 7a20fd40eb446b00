package com.jacob.com;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for Jacob's ComThread: there is no COM apartment off Windows, so it only logs.
 */
public class ComThread {

    private static final Logger log = LoggerFactory.getLogger("jacob-stand-in");

    /**
     * Only logs; Jacob's InitSTA enters a COM single-threaded apartment.
     */
    public static void InitSTA() {
        log.info("COM InitSTA");
    }

    public static void Release() {
        log.info("COM Release");
    }
}
