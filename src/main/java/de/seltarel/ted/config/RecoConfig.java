/*
 * Declares the lookups a recognition run uses to get its components for each level of a document:
 * the line finder for a page, the language model for a block, the writing decoder and language
 * model for a part, and the image preprocessor for a document. It also lists which properties were
 * set explicitly and makes deep copies of itself.
 */
package de.seltarel.ted.config;

import com.belmezo.misc.types.IParamSetHandler;

import de.seltarel.itrtech.line.LineFinder;
import de.seltarel.itrtech.reco.IImagePreProcess;
import de.seltarel.itrtech.writingdecoder.IWritingDecoder;
import de.seltarel.ted.types.Block;
import de.seltarel.ted.types.Document;
import de.seltarel.ted.types.IBlockLanguageModel;
import de.seltarel.ted.types.Page;
import de.seltarel.ted.types.Part;
import de.evdetix.citlab.langmod.types.ILangMod;

import java.util.Set;

public interface RecoConfig extends IParamSetHandler {

    LineFinder getTextFinder(Page page);

    IBlockLanguageModel getBlockLanguageModel(Block block);

    IWritingDecoder getWDec(Part part);

    ILangMod getLangMod(Part part);

    IImagePreProcess getImagePreProcessor(Document document);

    Set<String> getSpecifiedProperties();

    RecoConfig getDeepCopy();
}
