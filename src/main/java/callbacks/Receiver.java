/*
 * Takes one value of any type through its accept method.
 */
package callbacks;

public interface Receiver
{
    void accept(Object value);
}
