package de.seltarel.api.types;

/**
 * An interface for logging production messages
 */
public interface IProductionLogger
{
}
