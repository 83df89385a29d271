package de.evdetix.citlab.citech.types;

/**
 * One decoded candidate covering frames getStart() to getEnd(), with its text, costs and label.
 */
public interface IDecodingType {

    /**
     * Set of labels, which should be possibly for the decoded data.
     */
    enum Label {
        /**
         * Renaming a constant breaks Enum.valueOf lookups and serialized values that use the old
         * name.
         */
        SPACE, NUMBER, ROMAN_NUMBER, DATE, CURRENCY, PRECHAR, POSTCHAR, RAW_ENTRY,
        DICT_ENTRY, AMPERSAND, TIME, UNDEFINED, EMPTY, HYPHEN, PERCENT, ABBREVIATION, REGEX_ENTRY
    }; 

    /** 
     * Frame (column) where the decoded string starts.
     */
    public int getStart();

    /** 
     * Framd (column) where the decoded string ends.
     */
    public int getEnd();

    /**
     * The string of the decoded text.
     */
    public String getText();
    
    /**
     * Collapsed sequence of the best path, if it exists.
     */
    public String getCollapsedBP();

    /**
     * The costs of the decoded string.
     */
    public double getCostAbs();

    /**
     * The costs of the decoded string of the best path.
     */
    public double getCostAbsBestPath();
    
    /** 
     * The label of decoded text.
     * @return Label
     * @see Label
     */
    public Label getLabel();

    /**
     * Default sorting costs. No rescoring inside this method possible.
     */
    public double getSortingCosts();

    /** 
     * Get the sorting costs for this decoded text.
     * @param sortFct a sorting function
     * @param recalc if true, the (internal) costs should be recalculate (for non normalized values)
     * @return the new sorting costs
     * @see ISortingFunction
     */
    public double getSortingCosts(ISortingFunction sortFct, boolean recalc);

}
