package com.wordplat.ikvstockchart.entry;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ikvStockChart K-line chart library (com.wordplat.ikvstockchart), which no
 * registry here serves: the ordered K-line entries and their MA / volume MA / MACD indicators.
 */
public class EntrySet {
    private final List<Entry> entryList = new ArrayList<>();

    public void addEntry(Entry e) {
        entryList.add(e);
    }

    public List<Entry> getEntryList() {
        return entryList;
    }

    /** Fills MA5/10/20, volume MA5/10 and MACD (EMA 12/26, DEA EMA 9) for every entry, in order. */
    public void computeStockIndex() {
        float ema12 = 0;
        float ema26 = 0;
        float dea = 0;
        for (int i = 0; i < entryList.size(); i++) {
            Entry e = entryList.get(i);
            e.ma5 = average(i, 5, false);
            e.ma10 = average(i, 10, false);
            e.ma20 = average(i, 20, false);
            e.volumeMa5 = average(i, 5, true);
            e.volumeMa10 = average(i, 10, true);
            if (i == 0) {
                ema12 = e.getClose();
                ema26 = e.getClose();
            } else {
                ema12 = ema12 * 11f / 13f + e.getClose() * 2f / 13f;
                ema26 = ema26 * 25f / 27f + e.getClose() * 2f / 27f;
            }
            float diff = ema12 - ema26;
            dea = i == 0 ? diff : dea * 8f / 10f + diff * 2f / 10f;
            e.diff = diff;
            e.dea = dea;
            e.macd = 2f * (diff - dea);
        }
    }

    /** Average of close (or volume) over the count entries ending at index, 0 until enough. */
    private float average(int index, int count, boolean volume) {
        if (index + 1 < count) {
            return 0;
        }
        float sum = 0;
        for (int i = index - count + 1; i <= index; i++) {
            Entry e = entryList.get(i);
            sum += volume ? e.getVolume() : e.getClose();
        }
        return sum / count;
    }
}
