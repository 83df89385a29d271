package de.seltarel.ted_base.types;

/**
 * A PdfAException exception transports error description for PDF/A problems
 */
public class PdfAException
        extends Exception
{
    /**
     * constructor without exception messages
     */
    public PdfAException()
    {
        // The message stays null here; use the message constructor to carry a PDF/A error
        // description.
        super();
    }

    /**
     * constructor with exception message
     *
     * @param message string with exception message
     */
    public PdfAException( String message )
    {
        super( message );
    }
}
