/*
 * Holds one shared ClientBuilder, which is created when the class is first loaded.
 */
package signindefaults;

import remote.ClientBuilder;

public final class SignInDefaults
{
    public static final ClientBuilder clientBuilder = new ClientBuilder();
}
