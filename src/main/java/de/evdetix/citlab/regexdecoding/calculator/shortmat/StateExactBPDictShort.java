package de.evdetix.citlab.regexdecoding.calculator.shortmat;

import de.evdetix.citlab.regexdecoding.types.IKnotDict;
import de.evdetix.citlab.regexdecoding.types.IState;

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

  @Override
  public IState copy() {
    // The copy stays a dictionary state with the same name.
    StateExactBPDictShort state = new StateExactBPDictShort(this, isLoop);
    state.isStart = isStart;
    return state;
  }
}
