// Part of the host that the app runs on here: Robolectric's runner, with the org.apache.http classes
// that a device's platform would hold taken from httpclient alone. Robolectric would otherwise take
// the few of them that android-all has (such as its SSLSocketFactory), which don't fit httpclient's
// and break every HTTPS request. Every test runs with it, as Robolectric may hand a test of its
// plain runner the same sandbox.
package androidhost;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

public class HttpClientTestRunner extends RobolectricTestRunner {

    public HttpClientTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Unlike the plain RobolectricTestRunner, this runner loads org.apache.http classes from
        // the parent class loader instead of Robolectric's instrumenting one.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http").build();
    }
}
