/*
 * Extends the recognition config with decoder lookup by any base element, access to every decoder
 * it holds, and a per-part text classifier.
 */
package de.seltarel.ted.config;

import de.seltarel.itrtech.writingdecoder.IWritingDecoder;
import de.seltarel.ted.types.Base;
import de.seltarel.ted.types.Part;

import java.util.Collection;

public interface WritingConfig extends RecoConfig {

    IWritingDecoder getWDec(Base base);

    Collection<IWritingDecoder> getWDecs();

    IWritingDecoder getTextClassifier(Part part);
}
