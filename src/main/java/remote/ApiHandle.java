/*
 * An interface that declares no methods of its own.
 */
package remote;

public interface ApiHandle
{
}
