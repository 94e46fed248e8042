package com.cl.bdj.titleinfo;

import java.util.HashMap;

/**
 * The number of streams of each kind in a play item's stream number table, as the player gives
 * it (pGetEachComponentLengthFromC): an Integer component type -> Integer count map. The
 * component types are BDJServiceComponent's; a kind that is absent (or a null map) has none.
 */
public final class STNComponentTable {

    public static final int PRIMARY_VIDEO = 1;
    public static final int PRIMARY_AUDIO = 2;
    public static final int PG_TEXTST = 3;
    public static final int SECONDARY_AUDIO = 6;
    public static final int SECONDARY_VIDEO = 7;
    /** The kinds, in the order the components of a play item are listed. */
    static final int[] TYPES = { PRIMARY_VIDEO, PRIMARY_AUDIO, PG_TEXTST, SECONDARY_VIDEO,
            SECONDARY_AUDIO };

    private final int[] m_counts = new int[TYPES.length];

    public STNComponentTable(HashMap table) {
        if (table == null) {
            return;
        }
        for (int i = 0; i < TYPES.length; i++) {
            Object n = table.get(Integer.valueOf(TYPES[i]));
            if (n instanceof Number) {
                m_counts[i] = Math.max(0, ((Number) n).intValue());
            }
        }
    }

    /** The number of streams of that component type. */
    public int getCount(int componentType) {
        for (int i = 0; i < TYPES.length; i++) {
            if (TYPES[i] == componentType) {
                return m_counts[i];
            }
        }
        return 0;
    }

    public String toString() {
        StringBuffer b = new StringBuffer("STN{");
        for (int i = 0; i < TYPES.length; i++) {
            b.append(i == 0 ? "" : ",").append(BDJServiceComponent.tag(TYPES[i])).append('=').append(m_counts[i]);
        }
        return b.append('}').toString();
    }
}
