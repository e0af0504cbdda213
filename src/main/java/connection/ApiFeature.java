/*
 * Holds nothing; a CallbackQueue is built with an array of these, which is empty in the tests.
 */
package connection;

public final class ApiFeature
{
}
