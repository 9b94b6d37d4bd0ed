package com.youth.banner;

/**
 * Stand-in for the banner's page animations (com.youth.banner, not served here): see Banner.
 */
public class Transformer {
    /**
     * These are ints here; the library's constants are page-transformer classes.
     */
    public static final int Accordion = 1;
    public static final int DepthPage = 2;
}
