package com.jacob.com;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for Jacob's Dispatch (COM automation, Windows only): it runs no COM host,
 * it logs each call made on the object (program id, member, arguments) and hands back
 * a Variant holding the next object in the chain.
 */
public class Dispatch {

    public static final int Method = 1;

    private static final Logger log = LoggerFactory.getLogger("jacob-stand-in");

    private final String name;

    public Dispatch(String name) {
        this.name = name;
    }

    public static void put(Dispatch dispatch, String member, Object value) {
        dispatch.member("put " + member, new Object[]{value});
    }

    public static Variant call(Dispatch dispatch, String member, Object... args) {
        return dispatch.member(member, args);
    }

    public static Variant invoke(Dispatch dispatch, String member, int wFlags, Object[] args, int[] uArgErr) {
        return dispatch.member(member, args);
    }

    protected Variant member(String member, Object[] args) {
        String argText = Arrays.stream(args).map(String::valueOf).collect(Collectors.joining(", "));
        log.info("COM {} {}({})", name, member, argText);
        return new Variant(new Dispatch(name + "." + member));
    }

    @Override
    public String toString() {
        return name;
    }
}
