package com.cl.bdj.titleinfo;

import javax.tv.service.RatingDimension;
import javax.tv.service.SIException;

/**
 * The BD-ROM parental level (player status register 13): an age 0..254, 255 for no limit.
 */
public class RatingDimensionImp implements RatingDimension {

    private static final short LEVELS = 256;
    private final String m_name;

    public RatingDimensionImp(String name) {
        m_name = name;
    }

    public String getDimensionName() {
        return m_name;
    }

    public short getNumberOfLevels() {
        return LEVELS;
    }

    public String[] getRatingLevelDescription(short level) throws SIException {
        if (level < 0 || level >= LEVELS) {
            throw new SIException("no parental level " + level);
        }
        if (level == LEVELS - 1) {
            return new String[] { "255", "no parental limit" };
        }
        return new String[] { String.valueOf(level), "viewers aged " + level + " and over" };
    }
}
