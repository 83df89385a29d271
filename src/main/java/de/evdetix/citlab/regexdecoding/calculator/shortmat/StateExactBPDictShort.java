package de.evdetix.citlab.regexdecoding.calculator.shortmat;

import de.evdetix.citlab.regexdecoding.types.IKnotDict;

/**
 * Exact-match state that also carries its dictionary name; isMulti is passed on as the loop flag.
 */
class StateExactBPDictShort extends StateExactBPShort implements IKnotDict {

  private final String dictname;

  public StateExactBPDictShort(IKnotDict dict, boolean isMulti) {
    super(dict, isMulti);
    this.dictname = dict.getDictname();
  }

  @Override
  public String getDictname() {
    return dictname;
  }
}
