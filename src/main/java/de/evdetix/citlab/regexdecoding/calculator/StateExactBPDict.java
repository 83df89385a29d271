/*
 * Dictionary variant of the exact state that carries the knot's dictionary name, read once at
 * construction, reports it through getDictname and keeps it through copy.
 */
package de.evdetix.citlab.regexdecoding.calculator;

import de.evdetix.citlab.regexdecoding.types.IKnotDict;
import de.evdetix.citlab.regexdecoding.types.IState;

public class StateExactBPDict extends StateExactBP implements IKnotDict {
	private final String dictName;

	public StateExactBPDict(IKnotDict knot, boolean isLoop) {
		super(knot, isLoop);
		this.dictName = knot.getDictname();
	}

	@Override
	public String getDictname() {
		return dictName;
	}

	@Override
	public IState copy() {
		// The copy stays a dictionary state with the same name.
		StateExactBPDict state = new StateExactBPDict(this, isLoop);
		state.isStart = isStart;
		return state;
	}
}
