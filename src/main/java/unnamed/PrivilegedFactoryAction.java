/*
 * Privileged action that returns ClassLoaderUtils.getDefault() when it is run.
 */
package unnamed;

import java.security.PrivilegedAction;

class PrivilegedFactoryAction implements PrivilegedAction
{
    @Override
    public Object run()
    {
        return ClassLoaderUtils.getDefault();
    }
}
