/*
 * Modes that a unit's ModeHandlerDefault is created over and switches.
 */
package de.nortetro.sprnn;

public enum TrainMode {
	CALCERROR,
	UNSUPERVISED,
	CHANGEWEIGHTS,
	CHANGEWEIGHTS_CONV,
	NET_NOISE,
	MULTITHREAD,
	TRUNCATED_GRADIENT,
	NEWTON;	
}
