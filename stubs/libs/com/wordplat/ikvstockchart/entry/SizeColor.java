package com.wordplat.ikvstockchart.entry;

/**
 * Stand-in for the ikvStockChart K-line chart library (com.wordplat.ikvstockchart), which no
 * registry here serves: the indicator colours (ARGB) used to colour text.
 */
public class SizeColor {
    private static final int MA5 = 0xff1e88e5;
    private static final int MA10 = 0xfffb8c00;
    private static final int MA20 = 0xff8e24aa;
    private static final int BOLL_MID = 0xff00897b;
    private static final int BOLL_UPPER = 0xffd81b60;
    private static final int BOLL_LOWER = 0xff3949ab;
    private static final int KDJ_K = 0xff6d4c41;
    private static final int KDJ_D = 0xffc0ca33;
    private static final int KDJ_J = 0xff546e7a;
    private static final int MACD_HIGHLIGHT_TEXT = 0xff212121;
    private static final int DEA = 0xfff4511e;
    private static final int DIFF = 0xff039be5;
    private static final int RSI1 = 0xff7cb342;
    private static final int RSI2 = 0xff5e35b1;
    private static final int RSI3 = 0xffffb300;

    /**
     * Fixed colours with no setters or sizes, unlike the library's SizeColor, whose values can be
     * set.
     */
    public int getMa5Color() { return MA5; }
    public int getMa10Color() { return MA10; }
    public int getMa20Color() { return MA20; }
    public int getBollMidLineColor() { return BOLL_MID; }
    public int getBollUpperLineColor() { return BOLL_UPPER; }
    public int getBollLowerLineColor() { return BOLL_LOWER; }
    public int getKdjKLineColor() { return KDJ_K; }
    public int getKdjDLineColor() { return KDJ_D; }
    public int getKdjJLineColor() { return KDJ_J; }
    public int getMacdHighlightTextColor() { return MACD_HIGHLIGHT_TEXT; }
    public int getDeaLineColor() { return DEA; }
    public int getDiffLineColor() { return DIFF; }
    public int getRsi1LineColor() { return RSI1; }
    public int getRsi2LineColor() { return RSI2; }
    public int getRsi3LineColor() { return RSI3; }
}
