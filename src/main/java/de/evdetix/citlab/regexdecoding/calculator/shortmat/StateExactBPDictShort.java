package de.evdetix.citlab.regexdecoding.calculator.shortmat;

import de.evdetix.citlab.regexdecoding.types.IKnotDict;

/**
 * Exact-match state that also carries its dictionary name.
 */
class StateExactBPDictShort extends StateExactBPShort implements IKnotDict {

  private final String dictname;

  public StateExactBPDictShort(IKnotDict dict, boolean isLoop) {
    super(dict, isLoop);
    this.dictname = dict.getDictname();
  }

  @Override
  public String getDictname() {
    return dictname;
  }
}
