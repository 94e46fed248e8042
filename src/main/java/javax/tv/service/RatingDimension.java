package javax.tv.service;

/** A rating dimension (on a BD-ROM: the parental level). */
public interface RatingDimension {

    public String getDimensionName();

    public short getNumberOfLevels();

    /** {short name, long description} of a level. */
    public String[] getRatingLevelDescription(short ratingLevel) throws SIException;
}
