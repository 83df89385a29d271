package de.seltarel.imaging.types;

/**
 * 
 * marker interface
 * 
 */
public interface Tagged
{
}
