/*
 * Abstract source of random doubles whose subclasses define sampling, bounds and a description; a
 * null generator becomes an unseeded Random.
 */
package de.nortetro.sprnn;

import java.util.Random;

public abstract class RandomDistribution {
	public Random random;
	

	public RandomDistribution(Random rnd) {
		super();
		this.random = (rnd!=null)?rnd:new Random();
	}
	
	public abstract double next();
	
	public abstract double lowerBound(); 
	public abstract double upperBound();
	public abstract String describe();
	
}
