package de.seltarel.api.types;

/**
 * Object that represents the result of the indexing process.
 */
public class IndexingResult
{
    private int errorCode;
    private String errorMessage;
    private String jsonXml;


    @Override
    public String toString()
    {
        // Fields are printed as they are, so a null errorMessage or jsonXml shows as the text
        // null.
        return "IndexingResult{" +
                "errorCode=" + errorCode +
                ", errorMessage=" + errorMessage
                + ", jsonXml=" + jsonXml
                + '}';
    }
}
