/*
 * Walks a page's blocks, lines and parts in order and, for each part, fetches its result with
 * true, optionally also reading the result's text type and creating the part's tokens. Both flags
 * are fixed at construction and default to false, and the walk stops handling parts once
 * isTerminated reports true.
 */
package de.seltarel.ted_base.pagecallbacks;

import com.belmezo.misc.types.ParamSetOrganizer;

import de.seltarel.api.types.TEDblock;
import de.seltarel.api.types.TEDline;
import de.seltarel.api.types.TEDpage;
import de.seltarel.api.types.TEDpart;
import de.seltarel.api.types.TEDresult;
import de.seltarel.ted.types.Part;
import de.seltarel.ted_base.TED_Base;

/**
 * Page handler that only triggers the creation of the results of all parts of a page,
 * optionally with text type and tokens.
 */
public class PageInvokeOnlyConfMatCreation
        extends ParamSetOrganizer
        implements TED_Base.PageHandler
{

    /**
     * Set only by the constructors; the single-flag constructor turns on the text type step and
     * leaves tokens off.
     */
    private boolean withTexttype = false;
    private boolean withTokens = false;

    public PageInvokeOnlyConfMatCreation()
    {
        super();
    }

    public PageInvokeOnlyConfMatCreation( boolean forceTexttype )
    {
        super();
        withTexttype = forceTexttype;
    }

    public PageInvokeOnlyConfMatCreation( boolean forceTexttype, boolean forceTokens )
    {
        super();
        withTexttype = forceTexttype;
        withTokens = forceTokens;
    }

    @Override
    public void handlePage( TEDpage page, String fileName )
    {
        for ( final TEDblock block : page.getChildren() )
        {
            for ( final TEDline line : block.getChildren() )
            {
                for ( final TEDpart potPart : line.getChildren() )
                {
                    // Checked before every part; the break leaves only the part loop, so later
                    // lines are still visited but each stops at its first part while terminated.
                    if ( !isTerminated() )
                    {
                        // Every child must be a Part, otherwise the cast throws
                        // ClassCastException.
                        final Part part = ( Part ) potPart;
                        final TEDresult result = part.getResult( true );
                        if ( withTexttype )
                        {
                            //be sure texttype was retrieved and written to the document
                            result.getTexttype();
                        }
                        if ( withTokens )
                        {
                            part.createTokens();
                        }
                    }
                    else
                    {
                        break;
                    }
                }
            }
        }
    }
}
