package de.nortetro.sprnn;

import com.belmezo.misc.param.ParamAccessAdapter;
import com.belmezo.misc.param.ParamSet;
import com.belmezo.misc.types.IParamSetHandler;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 
 * STrainer
 * class for learning (update) rule of units or cells. it traines the network. 
 * Extend this class if you want to implement your own learning rule.
 */
public class STrainer implements IParamSetHandler,Serializable {

	private static final long serialVersionUID = -7039256701594760433L;
	protected double delta=0.0001;
	protected double mom=0.9;
	protected ParamAccessAdapter paa = new ParamAccessAdapter();
	protected boolean isTerminated=false;
	
	/**
	 * define the learning rate of gradient descent
	 * @param delta new value
	 */
	public synchronized void setDelta(double delta) {this.delta = delta;	}
	
	/**
	 * define the term for adption of last change
	 * @param mom new value
	 */	
	public synchronized void setMom(double mom) {	this.mom = mom;}
	public double getDelta() {return delta;	}
	public double getMom() {	return mom;	}

	/**
	 * applies the momentum update to every weight, adds the change to the weight
	 * and resets the accumulated gradient.
	 */
	public synchronized void train(SUnitAbstract unit,double[][] weights, double[][] gradients, double[][] dw) {
		for( int i =0 ; i<weights.length;i++) {
			double [] we=weights[i];
			double [] da=gradients[i];
			double [] dw2=dw[i];
			for(int n2=0;n2<dw2.length;n2++) {
				// Momentum step: with mom 0.9, delta 0.0001, old dw 0.5 and gradient 100, the new
				// dw is 0.45 - 0.01 = 0.44.
				dw2[n2]=train(dw2[n2],da[n2]);
				we[n2]+=dw2[n2];
				// The gradient is cleared so the next batch sums from zero.
				da[n2]=0;
			} 	
		}
	}
	
	protected double train(double dw, double da) {
		return mom * dw - delta * da; 
	}
	
	/**
	 * initiates the trainer; the net is not used by the default implementation
	 */
	public void init(SNetAbstract net) {
		init();
	}	

	/**
	 * do some preparation, may be called directly after the training to save data
	 */
	
	public void prepareSave() {}
	
	@Override
	public void setTerminate(boolean terminate) {
		this.isTerminated=terminate;		
	}
	
	@Override
	public boolean isTerminated() {
		return isTerminated;
	}

	@Override
	public void setParamPrefix(String prefix) {this.paa.setRootKey(prefix);	}
	public String getParamPrefix() {return this.paa.getRootKey();}

	@Override
	public void setParamSet(ParamSet paramSet) {this.paa.setParamSet(paramSet);	}
	public ParamSet getParamSet() { return this.paa.getParamSet();}
	public ParamAccessAdapter getPAA(){	return paa;}

	@Override
	public ParamSet getDefaultParamSet(ParamSet defaultSet) {
		if (defaultSet == null) {
			defaultSet = new ParamSet();
		}
		ParamAccessAdapter adapter = new ParamAccessAdapter();
		adapter.setRootKey(this.paa.getRootKey());
		adapter.setParamSet(defaultSet);
		// Side effect: this trainer's own parameter set is dropped; init() sets it again to the
		// returned defaults.
		this.paa.setParamSet(null);
		return defaultSet;
	}

	@Override
	public void init() {
		if (this.paa.getParamSet() == null) {
			this.paa.setParamSet(getDefaultParamSet(null));
		}
	}
	
	private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
		   in.defaultReadObject();
		   // The deserialized adapter is replaced, keeping its root key; the trainer comes back
		   // with the default parameter set.
		   String rootKey = this.paa.getRootKey();
		   this.paa = new ParamAccessAdapter();
		   this.paa.setRootKey(rootKey);
		   
		   this.paa = new ParamAccessAdapter(getDefaultParamSet(null));
		   this.paa.setRootKey(rootKey);
	}
	private void writeObject(java.io.ObjectOutputStream out) throws IOException {
		   ParamSet ps = this.paa.getParamSet();
		   // The parameter set is detached so it is not written with the trainer, then attached
		   // again.
		   this.paa.setParamSet(null);
		   out.defaultWriteObject();
		   this.paa.setParamSet(ps);
	}	
}
