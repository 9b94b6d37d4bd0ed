package com.wordplat.ikvstockchart.entry;

/**
 * Stand-in for the ikvStockChart K-line chart library (com.wordplat.ikvstockchart), which no
 * registry here serves: one K-line day plus the indicators EntrySet.computeStockIndex fills in.
 */
public class Entry {
    private final float open;
    private final float high;
    private final float low;
    private final float close;
    private final int volume;
    private final String xLabel;

    float ma5;
    float ma10;
    float ma20;
    float volumeMa5;
    float volumeMa10;
    float diff;
    float dea;
    float macd;
    // KDJ, RSI and BOLL stay 0: the stand-in layout only shows MACD.
    float k;
    float d;
    float j;
    float rsi1;
    float rsi2;
    float rsi3;
    float up;
    float mb;
    float dn;

    public Entry(float open, float high, float low, float close, int volume, String xLabel) {
        this.open = open;
        this.high = high;
        this.low = low;
        this.close = close;
        this.volume = volume;
        this.xLabel = xLabel;
    }

    public float getOpen() { return open; }
    public float getHigh() { return high; }
    public float getLow() { return low; }
    public float getClose() { return close; }
    public float getVolume() { return volume; }
    public String getXLabel() { return xLabel; }
    public float getMa5() { return ma5; }
    public float getMa10() { return ma10; }
    public float getMa20() { return ma20; }
    public float getVolumeMa5() { return volumeMa5; }
    public float getVolumeMa10() { return volumeMa10; }
    public float getDiff() { return diff; }
    public float getDea() { return dea; }
    public float getMacd() { return macd; }
    public float getK() { return k; }
    public float getD() { return d; }
    public float getJ() { return j; }
    public float getRsi1() { return rsi1; }
    public float getRsi2() { return rsi2; }
    public float getRsi3() { return rsi3; }
    public float getUp() { return up; }
    public float getMb() { return mb; }
    public float getDn() { return dn; }
}
