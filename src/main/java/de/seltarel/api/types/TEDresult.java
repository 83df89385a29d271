/*
 * Recognition result bounded by a polygon, carrying text, score, label and texttype, with lookup
 * of sub-results by ID and narrowing by dictionary or text.
 */
package de.seltarel.api.types;

import java.util.List;

public interface TEDresult extends TEDbound
{
    public enum Label
    {
        PART_COMPLETE,
        GROUP_USER,
        GROUP_WHITESPACE,
        GROUP_WORD_DICT,
        GROUP_WORD_FREE,
        GROUP_PUNCT,
        GROUP_REGEX;

    }


    TEDresult restrictToDict(TEDdict dict);

    TEDresult restrictToText(String text);

    String getText();

    List<TEDresult> findResults(TEDdict dict, int minOrder);

    double getScore();

    TEDresult getSubResult(String id);

    Label getLabel();

    List<TEDresult> getSubResults(String id);

    TEDtexttype getTexttype();

}
