/*
 * An interface that declares no methods of its own.
 */
package connection;

public interface ErrorMapper
{
}
