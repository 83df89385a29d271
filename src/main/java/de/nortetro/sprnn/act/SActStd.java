package de.nortetro.sprnn.act;

import com.belmezo.misc.types.IModeHandler;
import com.belmezo.misc.types.ModeHandlerDefault;

import de.nortetro.sprnn.TrainMode;

import java.io.Serializable;

/**
 * Activation function of a unit. The derivatives take the activation output (act = f(net)), not
 * the net input, as the units call them with their stored outputs.
 * The units hand their training modes on to their activation function.
 */
public abstract class SActStd implements IModeHandler, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so it is created again on first use after deserialization.
	 */
	private transient ModeHandlerDefault modeHandler;

	/**
	 * @param net the net input of the unit
	 * @return f(net)
	 */
	public abstract double activate(double net);

	/**
	 * @param act the output f(net)
	 * @return f'(net), expressed through the output
	 */
	public abstract double derivateAct(double act);

	/**
	 * @param act the output f(net)
	 * @return f''(net), expressed through the output
	 */
	public abstract double derivate2Act(double act);

	private ModeHandlerDefault getModeHandler() {
		if (modeHandler == null) {
			modeHandler = new ModeHandlerDefault(TrainMode.class);
		}
		return modeHandler;
	}

	@Override
	public void setModes(Enum... modes) {
		getModeHandler().setModes(modes);
	}

	@Override
	public void activateModes(Enum... modes) {
		getModeHandler().activateModes(modes);
	}

	@Override
	public void changeActiveModes(boolean active, Enum... modes) {
		getModeHandler().changeActiveModes(active, modes);
	}

	@Override
	public void deactivateModes(Enum... modes) {
		getModeHandler().deactivateModes(modes);
	}

	@Override
	public boolean isModeActive(Enum mode) {
		return getModeHandler().isModeActive(mode);
	}
}
