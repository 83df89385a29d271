/*
 * Empty marker interface; implementing it adds no methods to a class.
 */
package de.seltarel.api.types;

public interface IIndexing_core
{
}
